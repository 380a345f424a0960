/*
 * Tells the receiver whether the player with the given UUID is visible, on the
 * souls:ghost_visibility_state channel.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostVisibilityStatePayload(UUID player, boolean visible) implements CustomPacketPayload {
    public static final Type<GhostVisibilityStatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_visibility_state"));
    /**
     * UUID first, then the boolean. Constructor arguments are evaluated left to right, so the
     * decoder reads in the same order the encoder writes; keep both orders in step.
     */
    public static final StreamCodec<ByteBuf, GhostVisibilityStatePayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
            UUIDUtil.STREAM_CODEC.encode(buf, value.player());
            ByteBufCodecs.BOOL.encode(buf, value.visible());
        },
        buf -> new GhostVisibilityStatePayload(UUIDUtil.STREAM_CODEC.decode(buf), ByteBufCodecs.BOOL.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
