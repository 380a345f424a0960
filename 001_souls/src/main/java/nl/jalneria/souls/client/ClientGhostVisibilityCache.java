package nl.jalneria.souls.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import nl.jalneria.souls.soul.PlayerSoulData;

/**
 * Client-side set of players currently rendered visibly as a ghost, fed by
 * {@code GhostVisibilityStatePayload}.
 */
public final class ClientGhostVisibilityCache {
    /**
     * Concurrent key set, so it can be read and written from more than one thread without extra
     * locking.
     */
    private static final Set<UUID> VISIBLE = ConcurrentHashMap.newKeySet();

    private ClientGhostVisibilityCache() {}

    public static void set(UUID player, boolean visible) {
        if (visible) {
            VISIBLE.add(player);
        } else {
            VISIBLE.remove(player);
        }
    }

    /**
     * True if the player is flagged visible, or, during a Flashback replay, if the player
     * is eliminated according to the client soul cache.
     */
    public static boolean isVisible(UUID player) {
        if (VISIBLE.contains(player)) {
            return true;
        }
        // Replay fallback: elimination in the soul cache takes the place of the visibility flag. A
        // player with no cache entry counts as not visible.
        if (FlashbackCompat.isInReplay()) {
            PlayerSoulData data = ClientSoulCache.get(player);
            return data != null && data.eliminated();
        }
        return false;
    }

    public static void clear() {
        VISIBLE.clear();
    }
}
