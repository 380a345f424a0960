/*
 * Signal-only packet on souls:ghost_glow with no fields; receiving it is the entire signal.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostGlowPayload() implements CustomPacketPayload {
    public static final Type<GhostGlowPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_glow"));
    /**
     * Nothing is written or read, so the body is empty.
     */
    public static final StreamCodec<ByteBuf, GhostGlowPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
        },
        buf -> new GhostGlowPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
