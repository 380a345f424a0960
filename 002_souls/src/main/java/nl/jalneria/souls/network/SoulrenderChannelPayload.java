/*
 * Carries a wielder UUID, a victim UUID and an active flag for a soulrend channel. `encode` and
 * `decode` handle the fields in the same order, so each body is two 16-byte UUIDs plus one boolean
 * byte. Any field change must be made in both methods so the receiver reads what the sender wrote.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Soulrend channel state between a wielder and a victim, and whether it is active. */
public record SoulrenderChannelPayload(UUID wielder, UUID victim, boolean active) implements CustomPacketPayload {
	public static final Type<SoulrenderChannelPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "soulrender_channel"));

	public static final StreamCodec<ByteBuf, SoulrenderChannelPayload> CODEC = StreamCodec.ofMember(
			SoulrenderChannelPayload::encode, SoulrenderChannelPayload::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	private static SoulrenderChannelPayload decode(ByteBuf b) {
		var wielder = UUIDUtil.STREAM_CODEC.decode(b);
		var victim = UUIDUtil.STREAM_CODEC.decode(b);
		// The flag comes last, matching `encode`. Read earlier, it would take a byte of a UUID
		// instead.
		boolean active = ByteBufCodecs.BOOL.decode(b);
		return new SoulrenderChannelPayload(wielder, victim, active);
	}

	private static void encode(SoulrenderChannelPayload p, ByteBuf b) {
		UUIDUtil.STREAM_CODEC.encode(b, p.wielder());
		UUIDUtil.STREAM_CODEC.encode(b, p.victim());
		ByteBufCodecs.BOOL.encode(b, p.active());
	}
}
