/*
 * Carries three millisecond counts, the bank, the maximum and the minimum start, on the
 * souls:possession_bank channel.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PossessionBankPayload(long bankMillis, long maxMillis, long minStartMillis) implements CustomPacketPayload {
    public static final Type<PossessionBankPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "possession_bank"));
    /**
     * VAR_LONG stores small values in fewer bytes, one byte below 128, while a negative value
     * takes the full ten. The field order listed here is the wire order.
     */
    public static final StreamCodec<ByteBuf, PossessionBankPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_LONG, PossessionBankPayload::bankMillis,
        ByteBufCodecs.VAR_LONG, PossessionBankPayload::maxMillis,
        ByteBufCodecs.VAR_LONG, PossessionBankPayload::minStartMillis,
        PossessionBankPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
