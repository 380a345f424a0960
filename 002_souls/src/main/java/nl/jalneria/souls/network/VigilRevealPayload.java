/*
 * Carries the list of players revealed by the Vigil. The body is a var-int count followed by that
 * many entries, each written by `ENTRY_CODEC` as UUID, name, kind and lives. `encode`/`decode` and
 * `encodeEntry`/`decodeEntry` must keep the same field order. An empty list is sent as a single
 * zero count and decodes to an empty list.
 */
package nl.jalneria.souls.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The set of players revealed by the Vigil, each with a name, kind and life count. */
public record VigilRevealPayload(List<Entry> revealed) implements CustomPacketPayload {

	/** The kind of reveal for a player. */
	public enum Kind { DRACONIC, CORRUPTED_ORIGINAL, CORRUPTED_NEW }

	/** One revealed player: their id, name, kind and how many lives they have. */
	public record Entry(UUID target, String name, Kind kind, int lives) { }

	public static final Type<VigilRevealPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("souls", "vigil_reveal"));

	/**
	 * Private per-entry codec, used only by `encode` and `decode` below.
	 */
	private static final StreamCodec<ByteBuf, Entry> ENTRY_CODEC = StreamCodec.ofMember(
			VigilRevealPayload::encodeEntry, VigilRevealPayload::decodeEntry);

	public static final StreamCodec<ByteBuf, VigilRevealPayload> CODEC = StreamCodec.ofMember(
			VigilRevealPayload::encode, VigilRevealPayload::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	private static VigilRevealPayload decode(ByteBuf b) {
		var size = ByteBufCodecs.VAR_INT.decode(b);
		var revealed = new ArrayList<Entry>(size);
		// Entries are read back in the order they were written, so the list order survives the
		// trip.
		for (int i = 0; i < size; i++) revealed.add(ENTRY_CODEC.decode(b));
		return new VigilRevealPayload(revealed);
	}

	private static void encode(VigilRevealPayload p, ByteBuf b) {
		ByteBufCodecs.VAR_INT.encode(b, p.revealed().size());
		for (Entry e : p.revealed()) ENTRY_CODEC.encode(b, e);
	}

	private static Entry decodeEntry(ByteBuf b) {
		var target = UUIDUtil.STREAM_CODEC.decode(b);
		var name = ByteBufCodecs.STRING_UTF8.decode(b);
		// `Kind` travels as its ordinal, for example `CORRUPTED_ORIGINAL` as 1. Sender and
		// receiver need the same constant order, and an index outside the enum throws
		// `ArrayIndexOutOfBoundsException`.
		var kind = Kind.values()[ByteBufCodecs.VAR_INT.decode(b)];
		var lives = ByteBufCodecs.VAR_INT.decode(b);
		return new Entry(target, name, kind, lives);
	}

	private static void encodeEntry(Entry e, ByteBuf b) {
		UUIDUtil.STREAM_CODEC.encode(b, e.target());
		ByteBufCodecs.STRING_UTF8.encode(b, e.name());
		ByteBufCodecs.VAR_INT.encode(b, e.kind().ordinal());
		ByteBufCodecs.VAR_INT.encode(b, e.lives());
	}
}
