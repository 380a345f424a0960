package nl.jalneria.souls.necro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.jalneria.souls.block.SoulAltarBlockEntity;

/**
 * Tracks the Soul Altars that currently hold a live channel, keyed by the target's id. Used to cancel a channel from
 * outside the station.
 */
public final class SoulAltarRegistry {

    /**
     * Held in memory only and empty after a restart. At most one station per target.
     */
    private static final Map<UUID, SoulAltarBlockEntity> ACTIVE = new HashMap<>();

    private SoulAltarRegistry() {}

    public static void register(UUID targetId, SoulAltarBlockEntity station) {
        // Overwrites an earlier station for the same target without cancelling it.
        ACTIVE.put(targetId, station);
    }

    public static void unregister(UUID targetId, SoulAltarBlockEntity station) {
        // The two-argument remove drops the entry only if it still points to this station, so a
        // stale station cannot unregister a newer one.
        ACTIVE.remove(targetId, station);
    }

    /** Cancels any channel in progress on the target with this id. */
    public static void cancelFor(UUID targetId, String targetName) {
        // Removed before cancelling, so an unregister from the station during the cancel finds
        // nothing.
        SoulAltarBlockEntity station = ACTIVE.remove(targetId);
        if (station != null) {
            station.cancelForExternalRevival(targetName);
        }
    }
}
