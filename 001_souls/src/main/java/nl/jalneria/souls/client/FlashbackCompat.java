package nl.jalneria.souls.client;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

/**
 * Optional Flashback client interop. Dormant unless flashback is loaded.
 */
public final class FlashbackCompat {
    /**
     * Read once when the class loads. The loaded mod list stays the same while the game runs.
     */
    private static final boolean FLASHBACK_LOADED =
            FabricLoader.getInstance().isModLoaded("flashback");

    private static final String REPLAY_SERVER_CLASS =
            "com.moulberry.flashback.playback.ReplayServer";

    private FlashbackCompat() {}

    /**
     * Whether the integrated server is a Flashback replay server, as opposed to a live
     * singleplayer world. Reads the server's class live on each call and matches the exact
     * class name.
     */
    public static boolean isInReplay() {
        if (!FLASHBACK_LOADED) return false;
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        // Compared by name string, so the Flashback class is never referenced when the mod is
        // missing. Only that exact class matches, not a subclass.
        return server != null && server.getClass().getName().equals(REPLAY_SERVER_CLASS);
    }
}
