/*
 * Signal-only packet on souls:ghost_special_ability with no fields; its arrival is the whole
 * message.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhostSpecialAbilityPayload() implements CustomPacketPayload {
    public static final Type<GhostSpecialAbilityPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "ghost_special_ability"));
    /**
     * Nothing is written or read, so the packet body is empty.
     */
    public static final StreamCodec<ByteBuf, GhostSpecialAbilityPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
        },
        buf -> new GhostSpecialAbilityPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
