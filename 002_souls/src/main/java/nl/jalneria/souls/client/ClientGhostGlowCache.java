/*
 * Tracks which player UUIDs the server last reported as glowing; a player with no entry counts as
 * not glowing. Entries change one at a time and are wiped on disconnect.
 */
package nl.jalneria.souls.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cache of who is currently glowing (server-broadcast state). */
public final class ClientGhostGlowCache {

    /**
     * A concurrent key set, so the client thread's writes are safe to read from other threads.
     */
    private static final Set<UUID> GLOWING = ConcurrentHashMap.newKeySet();

    private ClientGhostGlowCache() {
    }

    public static void set(UUID player, boolean glowing) {
        if (glowing) {
            GLOWING.add(player);
        } else {
            GLOWING.remove(player);
        }
    }

    public static boolean isGlowing(UUID player) {
        return GLOWING.contains(player);
    }

    public static void clear() {
        GLOWING.clear();
    }
}
