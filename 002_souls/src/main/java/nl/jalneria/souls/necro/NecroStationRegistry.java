package nl.jalneria.souls.necro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.jalneria.souls.block.NecroStationBlockEntity;

/**
 * In-memory registry of Necro Stations currently running a ritual, keyed by the
 * player they're trying to revive. Lets a revival from elsewhere cancel the
 * station's ritual for that player.
 */
public final class NecroStationRegistry {

    /**
     * This map is in memory only and holds one station per target; a second register for the same
     * target replaces the first.
     */
    private static final Map<UUID, NecroStationBlockEntity> ACTIVE = new HashMap<>();

    private NecroStationRegistry() {
    }

    public static void register(UUID targetId, NecroStationBlockEntity station) {
        ACTIVE.put(targetId, station);
    }

    public static void unregister(UUID targetId, NecroStationBlockEntity station) {
        // The station is removed only while it is still the one mapped, so a replaced station
        // cannot remove its successor's entry.
        ACTIVE.remove(targetId, station);
    }

    public static void cancelFor(UUID targetId, String targetName) {
        // The entry is removed before cancelling, so the station's own unregister afterwards finds
        // nothing.
        NecroStationBlockEntity station = ACTIVE.remove(targetId);
        if (station != null) {
            station.cancelForExternalRevival(targetName);
        }
    }
}
