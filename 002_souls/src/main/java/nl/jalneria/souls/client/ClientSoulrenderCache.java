package nl.jalneria.souls.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cache of directional Soulrender bonds (wielder → victim), synced over the Soulrender channel. */
public final class ClientSoulrenderCache {

    /**
     * Keyed by wielder, so each wielder has at most one victim, and a new bond replaces the old
     * one.
     */
    private static final Map<UUID, UUID> WIELDER_TO_VICTIM = new ConcurrentHashMap<>();

    private ClientSoulrenderCache() {
    }

    public static void set(UUID wielder, UUID victim, boolean active) {
        if (active) {
            WIELDER_TO_VICTIM.put(wielder, victim);
        } else {
            // Removal goes by wielder alone. The victim in the payload is ignored.
            WIELDER_TO_VICTIM.remove(wielder);
        }
    }

    /** {@code true} if {@code player} is a wielder or a victim in any active bond. */
    public static boolean isParticipant(UUID player) {
        // containsValue scans every bond, so this costs time in proportion to the number of active
        // bonds.
        return WIELDER_TO_VICTIM.containsKey(player) || WIELDER_TO_VICTIM.containsValue(player);
    }

    /** The victim of {@code wielder}'s bond, or null if it has none. */
    public static UUID victimOf(UUID wielder) {
        return WIELDER_TO_VICTIM.get(wielder);
    }

    public static void clear() {
        WIELDER_TO_VICTIM.clear();
    }
}
