/*
 * Keeps a per-player timestamp of the last Artificial Life craft and answers whether the
 * configured cooldown has passed. One instance lives in the overworld's saved-data storage and is
 * fetched through get. CODEC writes its map as a flat list of player/timestamp entries, and every
 * change calls setDirty so the game writes it back. The cooldown length is read from SoulsConfig
 * on every check, so a config change applies at once to timestamps already stored.
 */
package nl.jalneria.souls.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import nl.jalneria.souls.config.SoulsConfig;

/**
 * Persistent storage of when each player last crafted Artificial Life.
 * Stored on the overworld level data so the cooldown survives restarts.
 */
public class ArtificialLifeCooldownState extends SavedData {

    /**
     * Serial form of one map entry; the saved data is a list of these.
     */
    private record Stored(UUID player, long lastCraftedMillis) {
        private static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Stored::player),
                Codec.LONG.fieldOf("lastCraftedMillis").forGetter(Stored::lastCraftedMillis)
        ).apply(i, Stored::new));
    }

    /**
     * Decoding rebuilds the map entry by entry, so if a player appears twice in the list the later
     * timestamp wins. Encoding follows HashMap iteration order, so the saved order is not stable
     * between saves.
     */
    public static final Codec<ArtificialLifeCooldownState> CODEC = Stored.CODEC.listOf().xmap(list -> {
        ArtificialLifeCooldownState state = new ArtificialLifeCooldownState();
        for (Stored s : list) {
            state.lastCraftedMillis.put(s.player(), s.lastCraftedMillis());
        }
        return state;
    }, state -> {
        List<Stored> list = new ArrayList<>();
        state.lastCraftedMillis.forEach((player, millis) -> list.add(new Stored(player, millis)));
        return list;
    });

    /**
     * The constructor reference supplies an empty state when nothing has been saved under this
     * identifier yet.
     */
    public static final SavedDataType<ArtificialLifeCooldownState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "artificial_life_cooldown"),
            ArtificialLifeCooldownState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<UUID, Long> lastCraftedMillis = new HashMap<>();

    public static ArtificialLifeCooldownState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Converts seconds to milliseconds in long arithmetic: 300 seconds gives 300000.
     */
    private static long cooldownMillis() {
        return SoulsConfig.get().artificialLifeCooldownSeconds * 1000L;
    }

    public boolean isReady(UUID playerId) {
        Long last = lastCraftedMillis.get(playerId);
        // A player with no entry is ready. Example: cooldown 60000, last 10000, now 70000 gives
        // 60000 >= 60000, so ready exactly at the boundary.
        return last == null || System.currentTimeMillis() - last >= cooldownMillis();
    }

    public long remainingMillis(UUID playerId) {
        Long last = lastCraftedMillis.get(playerId);
        if (last == null) return 0L;
        // Example: cooldown 60000 and 45000 elapsed gives 15000; once elapsed time passes the
        // cooldown the result is clamped to 0 rather than going negative.
        return Math.max(0L, cooldownMillis() - (System.currentTimeMillis() - last));
    }

    public void markUsed(UUID playerId) {
        // Overwrites any earlier timestamp; without setDirty the change would be lost when the
        // world is saved.
        lastCraftedMillis.put(playerId, System.currentTimeMillis());
        setDirty();
    }

    public void reset(UUID playerId) {
        // Marks dirty only when an entry was really removed, so resetting a player with no
        // cooldown does not force a save.
        if (lastCraftedMillis.remove(playerId) != null) {
            setDirty();
        }
    }

    public void resetAll() {
        if (!lastCraftedMillis.isEmpty()) {
            lastCraftedMillis.clear();
            setDirty();
        }
    }
}
