/*
 * Client mirror of per-player soul records and of three server config values. Records arrive one
 * at a time, keyed by player UUID. The config values keep their defaults until a config payload
 * sets them.
 */
package nl.jalneria.souls.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import nl.jalneria.souls.soul.PlayerSoulData;

public final class ClientSoulCache {

    /**
     * Each put replaces that player's previous record whole.
     */
    private static final Map<UUID, PlayerSoulData> DATA = new ConcurrentHashMap<>();

    // Mirror of the server config values, synced in a SoulConfigPayload.
    private static volatile int maxLives = 3;
    private static volatile int soulBindLives = 5;
    private static volatile boolean showTabLives = true;

    private ClientSoulCache() {
    }

    public static void put(PlayerSoulData data) {
        DATA.put(data.player(), data);
    }

    public static PlayerSoulData get(UUID player) {
        return DATA.get(player);
    }

    /**
     * A player with no cached record counts as not eliminated.
     */
    public static boolean isEliminated(UUID player) {
        PlayerSoulData data = get(player);
        return data != null && data.eliminated();
    }

    public static void setMaxLives(int value) {
        maxLives = value;
    }

    public static int getMaxLives() {
        return maxLives;
    }

    public static void setSoulBindLives(int value) {
        soulBindLives = value;
    }

    public static int getSoulBindLives() {
        return soulBindLives;
    }

    public static void setShowTabLives(boolean value) {
        showTabLives = value;
    }

    public static boolean showTabLives() {
        return showTabLives;
    }

    /**
     * Empties only the records; the config mirror keeps its last synced values.
     */
    public static void clear() {
        DATA.clear();
    }
}
