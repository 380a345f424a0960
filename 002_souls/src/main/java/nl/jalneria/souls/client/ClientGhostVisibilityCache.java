/*
 * Tracks which player UUIDs the server last reported as visible; a player with no entry counts as
 * hidden. Entries change one player at a time and are wiped on disconnect.
 */
package nl.jalneria.souls.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cache of which players are currently visible (server-broadcast state). */
public final class ClientGhostVisibilityCache {

    /**
     * A concurrent key set, so the client thread's writes are safe to read from other threads.
     */
    private static final Set<UUID> VISIBLE = ConcurrentHashMap.newKeySet();

    private ClientGhostVisibilityCache() {
    }

    public static void set(UUID player, boolean visible) {
        if (visible) {
            VISIBLE.add(player);
        } else {
            VISIBLE.remove(player);
        }
    }

    public static boolean isVisible(UUID player) {
        return VISIBLE.contains(player);
    }

    public static void clear() {
        VISIBLE.clear();
    }
}
