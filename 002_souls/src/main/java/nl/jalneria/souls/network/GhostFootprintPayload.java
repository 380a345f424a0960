/*
 * Signal-only packet on souls:ghost_footprint with no fields, so its arrival is the whole message.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostFootprintPayload() implements CustomPacketPayload {
    public static final Type<GhostFootprintPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_footprint"));
    /**
     * The encoder writes nothing and the decoder builds a new empty record, so the packet body is
     * zero bytes.
     */
    public static final StreamCodec<ByteBuf, GhostFootprintPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
        },
        buf -> new GhostFootprintPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
