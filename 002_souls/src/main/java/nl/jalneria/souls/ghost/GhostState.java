/*
 * Per-player ghost settings are stored in overworld saved data and keyed by UUID. Each player's
 * entry is an immutable record that a setter replaces with an updated copy. Setters call
 * `setDirty` so the data gets saved. A player with no entry reads as all false or zero. On disk
 * the map is flattened into a list of records that carry the UUID.
 */
package nl.jalneria.souls.ghost;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-level persisted ghost toggles for eliminated players:
 * - Visibility
 * - Glow
 * - Possession bank: banked Possession millis and when the bank was last updated
 * - No Possession cooldown: a per-player toggle exempting the player from the Possession cooldown
 */
public class GhostState extends SavedData {
	/**
	 * Immutable per-player values. Setters copy the fields they don't change. `DEFAULT` stands in
	 * for absent players, so the first setter call creates their entry.
	 */
	private record Entry(boolean visible, boolean glowEnabled, long possessionBankMillis, long possessionBankUpdatedMillis,
	                     boolean noPossessionCooldown) {
		private static final Entry DEFAULT = new Entry(false, false, 0L, 0L, false);
	}

	/**
	 * Disk form of one entry with its key. Every field uses `fieldOf`, so each one is required
	 * when decoding.
	 */
	private record Stored(UUID player, boolean visible, boolean glowEnabled, long possessionBankMillis,
	                      long possessionBankUpdatedMillis, boolean noPossessionCooldown) {
		private static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
				UUIDUtil.CODEC.fieldOf("player").forGetter(Stored::player),
				Codec.BOOL.fieldOf("visible").forGetter(Stored::visible),
				Codec.BOOL.fieldOf("glowEnabled").forGetter(Stored::glowEnabled),
				Codec.LONG.fieldOf("possessionBankMillis").forGetter(Stored::possessionBankMillis),
				Codec.LONG.fieldOf("possessionBankUpdatedMillis").forGetter(Stored::possessionBankUpdatedMillis),
				Codec.BOOL.fieldOf("noPossessionCooldown").forGetter(Stored::noPossessionCooldown)
		).apply(i, Stored::new));
	}

	/**
	 * Decodes the list into the map, where a later duplicate UUID overwrites an earlier one.
	 * Encodes in whatever order the `HashMap` iterates.
	 */
	public static final Codec<GhostState> CODEC =
			Stored.CODEC.listOf().xmap(list -> {
				GhostState state = new GhostState();
				for (Stored s : list) {
					state.data.put(s.player(), new Entry(s.visible(), s.glowEnabled(),
							s.possessionBankMillis(), s.possessionBankUpdatedMillis(), s.noPossessionCooldown()));
				}
				return state;
			}, state -> {
				List<Stored> list = new ArrayList<>();
				for (Map.Entry<UUID, Entry> e : state.data.entrySet()) {
					Entry v = e.getValue();
					list.add(new Stored(e.getKey(), v.visible(), v.glowEnabled(),
							v.possessionBankMillis(), v.possessionBankUpdatedMillis(), v.noPossessionCooldown()));
				}
				return list;
			});

	public static final SavedDataType<GhostState> TYPE =
			new SavedDataType<>(Identifier.fromNamespaceAndPath("souls", "ghost"), GhostState::new, CODEC, DataFixTypes.LEVEL);

	private final Map<UUID, Entry> data = new HashMap<>();

	/**
	 * Always reads the overworld's storage, so every dimension shares one instance. It is created
	 * empty on first access.
	 */
	public static GhostState get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean isVisible(UUID playerId) {
		Entry entry = data.get(playerId);
		return entry != null && entry.visible();
	}

	public void setVisible(UUID playerId, boolean visible) {
		Entry current = data.getOrDefault(playerId, Entry.DEFAULT);
		// An unchanged value returns early, so no save is triggered.
		if (current.visible() == visible) return;
		data.put(playerId, new Entry(visible, current.glowEnabled(), current.possessionBankMillis(), current.possessionBankUpdatedMillis(), current.noPossessionCooldown()));
		setDirty();
	}

	/**
	 * Builds a new set each call, so callers get a snapshot.
	 */
	public Set<UUID> visiblePlayers() {
		Set<UUID> result = new HashSet<>();
		for (Map.Entry<UUID, Entry> e : data.entrySet()) {
			if (e.getValue().visible()) result.add(e.getKey());
		}
		return result;
	}

	public boolean isGlowing(UUID playerId) {
		Entry entry = data.get(playerId);
		return entry != null && entry.glowEnabled();
	}

	public void setGlowing(UUID playerId, boolean glowing) {
		Entry current = data.getOrDefault(playerId, Entry.DEFAULT);
		if (current.glowEnabled() == glowing) return;
		data.put(playerId, new Entry(current.visible(), glowing, current.possessionBankMillis(), current.possessionBankUpdatedMillis(), current.noPossessionCooldown()));
		setDirty();
	}

	public Set<UUID> glowingPlayers() {
		Set<UUID> result = new HashSet<>();
		for (Map.Entry<UUID, Entry> e : data.entrySet()) {
			if (e.getValue().glowEnabled()) result.add(e.getKey());
		}
		return result;
	}

	/**
	 * Clears only visibility and glow. The Possession bank and the no-cooldown flag are kept.
	 */
	public void reset(UUID playerId) {
		setVisible(playerId, false);
		setGlowing(playerId, false);
	}

	public long possessionBankMillis(UUID playerId) {
		Entry entry = data.get(playerId);
		return entry == null ? 0L : entry.possessionBankMillis();
	}

	public long possessionBankUpdatedMillis(UUID playerId) {
		Entry entry = data.get(playerId);
		return entry == null ? 0L : entry.possessionBankUpdatedMillis();
	}

	/**
	 * Overwrites both bank values and always marks dirty, even if nothing changed.
	 */
	public void setPossessionBank(UUID playerId, long bankMillis, long updatedMillis) {
		Entry current = data.getOrDefault(playerId, Entry.DEFAULT);
		data.put(playerId, new Entry(current.visible(), current.glowEnabled(), bankMillis, updatedMillis, current.noPossessionCooldown()));
		setDirty();
	}

	public boolean hasInfinitePossession(UUID playerId) {
		Entry entry = data.get(playerId);
		return entry != null && entry.noPossessionCooldown();
	}

	/**
	 * Toggles infinite Possession for the given player and returns the *new* state.
	 */
	public boolean toggleInfinitePossession(UUID playerId) {
		Entry current = data.getOrDefault(playerId, Entry.DEFAULT);
		// An absent player starts from `DEFAULT` (false), so the first toggle returns true and
		// creates an entry.
		boolean next = !current.noPossessionCooldown();
		data.put(playerId, new Entry(current.visible(), current.glowEnabled(), current.possessionBankMillis(), current.possessionBankUpdatedMillis(), next));
		setDirty();
		return next;
	}

	/**
	 * Only touches players who already have an entry. Banks already at `maxMillis` keep their old
	 * timestamp. Example: max 60000 with a bank of 20000 becomes 60000, stamped with the current
	 * time.
	 */
	public void refillAllPossessionBanks(long maxMillis) {
		boolean changed = false;
		long now = System.currentTimeMillis();
		for (Map.Entry<UUID, Entry> e : data.entrySet()) {
			if (e.getValue().possessionBankMillis() != maxMillis) {
				// Replacing a value through the entry is not a structural change, so iteration
				// continues normally.
				e.setValue(new Entry(e.getValue().visible(), e.getValue().glowEnabled(), maxMillis, now, e.getValue().noPossessionCooldown()));
				changed = true;
			}
		}
		if (changed) {
			setDirty();
		}
	}
}
