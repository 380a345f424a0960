/*
 * Carries four config values in one custom payload under the souls:config_sync id. The values are
 * the life counts, the tab-lives toggle and the soulrender recipe toggle. The stream codec writes
 * and reads them in a fixed order.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SoulConfigPayload(
    int maxLives,
    int soulBindLives,
    boolean showTabLives,
    boolean soulrenderRecipeEnabled
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SoulConfigPayload> ID = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("souls", "config_sync")
    );

    /**
     * The wire order is maxLives, soulBindLives, showTabLives, soulrenderRecipeEnabled, and both
     * sides decode in this order. Changing the pairs here shifts every later field. VAR_INT takes
     * fewer bytes for small non-negative values, while a negative value takes five bytes.
     */
    public static final StreamCodec<ByteBuf, SoulConfigPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        SoulConfigPayload::maxLives,
        ByteBufCodecs.VAR_INT,
        SoulConfigPayload::soulBindLives,
        ByteBufCodecs.BOOL,
        SoulConfigPayload::showTabLives,
        ByteBufCodecs.BOOL,
        SoulConfigPayload::soulrenderRecipeEnabled,
        SoulConfigPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
