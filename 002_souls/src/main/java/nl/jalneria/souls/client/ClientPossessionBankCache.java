/*
 * Keeps the latest possession bank figures from the server in volatile statics, with a flag that
 * tells whether any figures have arrived since the last clear.
 */
package nl.jalneria.souls.client;

/** Client-side cache of the connected ghost's possession bank. */
public final class ClientPossessionBankCache {

    private static volatile long bankMillis;
    private static volatile long maxMillis = 1;
    private static volatile long minStartMillis;
    private static volatile boolean known;

    private ClientPossessionBankCache() {
    }

    public static void set(long bankMillis, long maxMillis, long minStartMillis) {
        ClientPossessionBankCache.bankMillis = bankMillis;
        // Clamped to at least 1, so a sent 0 or -5 is stored as 1, matching the initial value.
        ClientPossessionBankCache.maxMillis = Math.max(1, maxMillis);
        ClientPossessionBankCache.minStartMillis = minStartMillis;
        ClientPossessionBankCache.known = true;
    }

    public static long bankMillis() {
        return bankMillis;
    }

    public static long maxMillis() {
        return maxMillis;
    }

    public static long minStartMillis() {
        return minStartMillis;
    }

    public static boolean isKnown() {
        return known;
    }

    /**
     * Only drops the flag; the old numbers stay readable through the getters until the next set.
     */
    public static void clear() {
        known = false;
    }
}
