/*
 * Carries a single on/off flag for spectating on the souls:ghost_spectate channel.
 */
package nl.jalneria.souls.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostSpectatePayload(boolean spectating) implements CustomPacketPayload {
    public static final Type<GhostSpectatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_spectate"));
    /**
     * The codec is typed to RegistryFriendlyByteBuf even though its one boolean needs no registry,
     * so it can only be registered where that buffer type is supplied.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GhostSpectatePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, GhostSpectatePayload::spectating,
        GhostSpectatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
