/*
 * Tells the receiver whether the player with the given UUID is glowing, on the
 * souls:ghost_glow_state channel.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostGlowStatePayload(UUID player, boolean glowing) implements CustomPacketPayload {
    public static final Type<GhostGlowStatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_glow_state"));
    /**
     * The wire order is UUID then boolean. The decoder reads in that order because Java evaluates
     * constructor arguments left to right, so swapping either side alone would misread the bytes.
     */
    public static final StreamCodec<ByteBuf, GhostGlowStatePayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
            UUIDUtil.STREAM_CODEC.encode(buf, value.player());
            ByteBufCodecs.BOOL.encode(buf, value.glowing());
        },
        buf -> new GhostGlowStatePayload(UUIDUtil.STREAM_CODEC.decode(buf), ByteBufCodecs.BOOL.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
