package nl.jalneria.souls.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import nl.jalneria.souls.network.VigilRevealPayload;

/** Client-side map of target-uuid → revealed entry, replaced wholesale on each {@link #set}. */
public final class VigilClientCache {

    /**
     * Volatile so a map swapped in by set is seen by readers on other threads; it starts empty so
     * get never meets a null map.
     */
    private static volatile Map<UUID, VigilRevealPayload.Entry> REVEALED = Map.of();

    private VigilClientCache() {
    }

    public static void set(VigilRevealPayload payload) {
        // Build a fresh map and swap it in, so readers never see a half-filled one.
        Map<UUID, VigilRevealPayload.Entry> next = new ConcurrentHashMap<>();
        for (VigilRevealPayload.Entry entry : payload.revealed()) {
            // If two entries share a target, the later one in the payload wins.
            next.put(entry.target(), entry);
        }
        REVEALED = next;
    }

    /** Revealed entry for the given target, or null if none. */
    public static VigilRevealPayload.Entry get(UUID target) {
        return REVEALED.get(target);
    }

    /** Full reveal snapshot (target uuid → entry). */
    public static java.util.Map<UUID, VigilRevealPayload.Entry> all() {
        return REVEALED;
    }

    public static void clear() {
        REVEALED = Map.of();
    }
}
