/*
 * Carries one player's soul record as a custom packet payload. `of` copies the fields out of a
 * `PlayerSoulData`, and `CODEC` hands the wire work to `encode` and `decode`. Those two must walk
 * the fields in the same order: player UUID, soul id, lives, gifted lives, the two flags,
 * pre-corruption soul id, then the optional bound partner. Adding or reordering a field means
 * changing both methods together.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.soul.PlayerSoulData;

/** A player's full soul snapshot. */
public record SoulSyncPayload(UUID player, String soulId, int lives, int giftedLives, boolean eliminated, boolean necroRevived, String preCorruptionSoulId, UUID boundPartnerId) implements CustomPacketPayload {
	public static final Type<SoulSyncPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "soul_sync"));

	// Bound (nullable) UUID: write a presence boolean, then the 16 bytes only when bound.
	public static final StreamCodec<ByteBuf, SoulSyncPayload> CODEC = StreamCodec.ofMember(
			SoulSyncPayload::encode, SoulSyncPayload::decode);

	public static SoulSyncPayload of(PlayerSoulData d) {
		// A null pre-corruption soul id is sent as an empty string, so receivers see "" rather
		// than null when there is none.
		return new SoulSyncPayload(d.player(), d.soulId(), d.lives(), d.giftedLives(), d.eliminated(), d.necroRevived(), d.preCorruptionSoulId() == null ? "" : d.preCorruptionSoulId(), d.boundPartnerId());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	private static SoulSyncPayload decode(ByteBuf b) {
		var player = UUIDUtil.STREAM_CODEC.decode(b);
		var soulId = ByteBufCodecs.STRING_UTF8.decode(b);
		// Both life counts are var ints, so small counts stay short on the wire; for example, 3
		// lives takes a single byte.
		var lives = ByteBufCodecs.VAR_INT.decode(b);
		var gifted = ByteBufCodecs.VAR_INT.decode(b);
		var eliminated = ByteBufCodecs.BOOL.decode(b);
		var necroRevived = ByteBufCodecs.BOOL.decode(b);
		var preCorruption = ByteBufCodecs.STRING_UTF8.decode(b);
		boolean hasBound = ByteBufCodecs.BOOL.decode(b);
		// A false flag means `encode` wrote no UUID bytes, so none are read and the partner stays
		// null.
		var bound = hasBound ? UUIDUtil.STREAM_CODEC.decode(b) : null;
		return new SoulSyncPayload(player, soulId, lives, gifted, eliminated, necroRevived, preCorruption, bound);
	}

	private static void encode(SoulSyncPayload p, ByteBuf b) {
		UUIDUtil.STREAM_CODEC.encode(b, p.player());
		ByteBufCodecs.STRING_UTF8.encode(b, p.soulId());
		ByteBufCodecs.VAR_INT.encode(b, p.lives());
		ByteBufCodecs.VAR_INT.encode(b, p.giftedLives());
		ByteBufCodecs.BOOL.encode(b, p.eliminated());
		ByteBufCodecs.BOOL.encode(b, p.necroRevived());
		ByteBufCodecs.STRING_UTF8.encode(b, p.preCorruptionSoulId());
		ByteBufCodecs.BOOL.encode(b, p.boundPartnerId() != null);
		if (p.boundPartnerId() != null) UUIDUtil.STREAM_CODEC.encode(b, p.boundPartnerId());
	}
}
