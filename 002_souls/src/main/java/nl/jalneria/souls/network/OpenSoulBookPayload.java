/*
 * Sends a soul book item stack on the souls:open_soul_book channel, encoded with the standard item
 * stack codec.
 */
package nl.jalneria.souls.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Carries the soul book stack that should be opened in the reader.
 */
public record OpenSoulBookPayload(ItemStack book) implements CustomPacketPayload {
    public static final Type<OpenSoulBookPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "open_soul_book"));
    /**
     * ItemStack.STREAM_CODEC needs registry access to encode item components, hence
     * RegistryFriendlyByteBuf. It also refuses an empty stack, so the book must be a real item.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSoulBookPayload> CODEC = StreamCodec.composite(
        ItemStack.STREAM_CODEC,
        OpenSoulBookPayload::book,
        OpenSoulBookPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
