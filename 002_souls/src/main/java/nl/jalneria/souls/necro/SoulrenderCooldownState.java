/*
 * Tracks per-player last Soulrender use times plus a set of players exempt from the cooldown, both
 * kept in the overworld's saved data. Exempt players always pass isReady, report zero remaining
 * time, and markUsed records nothing for them. The codec saves two named lists, cooldowns and
 * zeroCooldown, and rebuilds the map and set from them on load. toggleZeroCooldown flips a
 * player's exemption, reset clears only a timestamp, and resetAll clears both collections.
 */
package nl.jalneria.souls.necro;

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

import nl.jalneria.souls.config.SoulsConfig;

/**
 * Persistent storage of when each player last used the Soulrender. Stored on the overworld level data so the cooldown
 * survives restarts. Also tracks players for whom the cooldown is disabled.
 */
public class SoulrenderCooldownState extends SavedData {

    private record Stored(UUID player, long lastUsedMillis) {
        private static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Stored::player),
                Codec.LONG.fieldOf("lastUsedMillis").forGetter(Stored::lastUsedMillis)
        ).apply(i, Stored::new));
    }

    /**
     * Unlike the other cooldown states this codec is a record with two named fields, both required
     * through fieldOf, so saved data missing either list does not decode.
     */
    public static final Codec<SoulrenderCooldownState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Stored.CODEC.listOf().fieldOf("cooldowns").forGetter(state -> {
                // Flattens the map into entries for saving; order follows HashMap iteration.
                List<Stored> list = new ArrayList<>();
                state.lastUsedMillis.forEach((player, millis) -> list.add(new Stored(player, millis)));
                return list;
            }),
            UUIDUtil.CODEC.listOf().fieldOf("zeroCooldown").forGetter(state -> new ArrayList<>(state.zeroCooldown))
    ).apply(i, (cooldowns, zeroCooldown) -> {
        SoulrenderCooldownState state = new SoulrenderCooldownState();
        for (Stored s : cooldowns) {
            state.lastUsedMillis.put(s.player(), s.lastUsedMillis());
        }
        // A UUID listed twice collapses into one set entry.
        state.zeroCooldown.addAll(zeroCooldown);
        return state;
    }));

    public static final SavedDataType<SoulrenderCooldownState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "soulrender_cooldown"),
            SoulrenderCooldownState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<UUID, Long> lastUsedMillis = new HashMap<>();
    private final Set<UUID> zeroCooldown = new HashSet<>();

    public static SoulrenderCooldownState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Seconds times 1000 as long: 30 seconds gives 30000 milliseconds.
     */
    private static long cooldownMillis() {
        return SoulsConfig.get().soulrenderCooldownSeconds * 1000L;
    }

    public boolean isReady(UUID playerId) {
        // Exemption is checked before any timestamp, so an exempt player is ready even if an old
        // timestamp exists.
        if (zeroCooldown.contains(playerId)) return true;
        Long last = lastUsedMillis.get(playerId);
        return last == null || System.currentTimeMillis() - last >= cooldownMillis();
    }

    public long remainingMillis(UUID playerId) {
        if (zeroCooldown.contains(playerId)) return 0L;
        Long last = lastUsedMillis.get(playerId);
        if (last == null) return 0L;
        // Example: cooldown 30000 with 12000 elapsed gives 18000; values past the cooldown clamp
        // to 0.
        return Math.max(0L, cooldownMillis() - (System.currentTimeMillis() - last));
    }

    public void markUsed(UUID playerId) {
        // No timestamp is written for exempt players, so when exemption is turned off they start
        // ready.
        if (zeroCooldown.contains(playerId)) return;
        lastUsedMillis.put(playerId, System.currentTimeMillis());
        setDirty();
    }

    /**
     * Toggles the zero-cooldown setting for a player, clearing any active cooldown either way. Returns whether it is
     * now enabled.
     */
    public boolean toggleZeroCooldown(UUID playerId) {
        // Cleared before toggling, so both enabling and disabling leave the player with no running
        // cooldown.
        lastUsedMillis.remove(playerId);
        boolean nowEnabled;
        // Set.remove returns true only if the player was exempt, which means this call turns the
        // exemption off.
        if (zeroCooldown.remove(playerId)) {
            nowEnabled = false;
        } else {
            zeroCooldown.add(playerId);
            nowEnabled = true;
        }
        setDirty();
        return nowEnabled;
    }

    public void reset(UUID playerId) {
        // Clears only the timestamp; an exempt player stays exempt.
        if (lastUsedMillis.remove(playerId) != null) {
            setDirty();
        }
    }

    public void resetAll() {
        // Clears timestamps and exemptions together, marking dirty only if either held something.
        if (!lastUsedMillis.isEmpty() || !zeroCooldown.isEmpty()) {
            lastUsedMillis.clear();
            zeroCooldown.clear();
            setDirty();
        }
    }
}
