/*
 * Defines a payload with no fields, where receiving its `soulrender_activate` type is the whole
 * signal. `encode` writes nothing and `decode` reads nothing, so the packet body is empty.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Empty signal payload that activates the soulrender. */
public record SoulrenderActivatePayload() implements CustomPacketPayload {
	public static final Type<SoulrenderActivatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "soulrender_activate"));

	public static final StreamCodec<ByteBuf, SoulrenderActivatePayload> CODEC = StreamCodec.ofMember(
			SoulrenderActivatePayload::encode, SoulrenderActivatePayload::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	/**
	 * The buffer is ignored because nothing was written for this payload.
	 */
	private static SoulrenderActivatePayload decode(ByteBuf b) {
		return new SoulrenderActivatePayload();
	}

	private static void encode(SoulrenderActivatePayload p, ByteBuf b) {
	}
}
