/*
 * Sends one text message on the souls:ghost_echo channel, written and read as a single UTF-8
 * string.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostEchoPayload(String message) implements CustomPacketPayload {
    public static final Type<GhostEchoPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_echo"));
    /**
     * ofMember takes the encoder as (value, buffer). The decoder reads back the same single
     * string, so the message must be the only field on the wire.
     */
    public static final StreamCodec<ByteBuf, GhostEchoPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> ByteBufCodecs.STRING_UTF8.encode(buf, value.message()),
        buf -> new GhostEchoPayload(ByteBufCodecs.STRING_UTF8.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
