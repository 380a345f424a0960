/*
 * Sends two life counts and a flag for showing lives in the tab list, on the souls:config_sync
 * channel.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SoulConfigPayload(int maxLives, int soulBindLives, boolean showTabLives) implements CustomPacketPayload {
    public static final Type<SoulConfigPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "config_sync"));
    /**
     * The two counts go out as VAR_INT, then the boolean. The composite order fixes the byte
     * layout, so both sides must list the fields in the same order.
     */
    public static final StreamCodec<ByteBuf, SoulConfigPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, SoulConfigPayload::maxLives,
        ByteBufCodecs.VAR_INT, SoulConfigPayload::soulBindLives,
        ByteBufCodecs.BOOL, SoulConfigPayload::showTabLives,
        SoulConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
