/*
 * Signal-only packet on souls:ghost_possession_exit with no fields; receiving it is the whole
 * message.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostPossessionExitPayload() implements CustomPacketPayload {
    public static final Type<GhostPossessionExitPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_possession_exit"));
    /**
     * The encoder writes nothing and the decoder returns a fresh empty record, so the body is zero
     * bytes.
     */
    public static final StreamCodec<ByteBuf, GhostPossessionExitPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
        },
        buf -> new GhostPossessionExitPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
