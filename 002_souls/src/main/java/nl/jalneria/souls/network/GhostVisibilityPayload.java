/*
 * Signal-only packet on souls:ghost_visibility with no fields; its arrival alone is the signal.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostVisibilityPayload() implements CustomPacketPayload {
    public static final Type<GhostVisibilityPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_visibility"));
    /**
     * The encoder writes nothing and the decoder rebuilds an empty record, so the body is zero
     * bytes.
     */
    public static final StreamCodec<ByteBuf, GhostVisibilityPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
        },
        buf -> new GhostVisibilityPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
