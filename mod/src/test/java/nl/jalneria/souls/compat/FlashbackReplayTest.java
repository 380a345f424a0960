package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import com.moulberry.flashback.playback.ReplayServer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import nl.jalneria.souls.client.ClientGhostVisibilityCache;
import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.soul.PlayerSoulData;
import org.junit.jupiter.api.Test;

/** During a Flashback replay, an eliminated player counts as visible. */
class FlashbackReplayTest {
    /** Runs in a class loader of its own: FlashbackCompat reads "is flashback loaded" once, when its class loads. */
    public static class Visibility implements Supplier<List<Boolean>> {
        public List<Boolean> get() {
            FabricLoader.getInstance().setModLoaded("flashback", true);
            UUID ghost = UUID.randomUUID();
            ClientSoulCache.put(new PlayerSoulData(ghost, "hope", 0, 0, true, false, false, null, false, 0, null, null, 0, null));
            Minecraft.getInstance().setSingleplayerServer(new IntegratedServer());
            boolean live = ClientGhostVisibilityCache.isVisible(ghost);
            Minecraft.getInstance().setSingleplayerServer(new ReplayServer());
            boolean replay = ClientGhostVisibilityCache.isVisible(ghost);
            boolean stranger = ClientGhostVisibilityCache.isVisible(UUID.randomUUID());
            return List.of(live, replay, stranger);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void eliminatedPlayerIsVisibleOnlyInAReplay() throws Exception {
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) urls[i] = new File(paths[i]).toURI().toURL();
        try (URLClassLoader isolated = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Supplier<List<Boolean>> run = (Supplier<List<Boolean>>) isolated.loadClass(Visibility.class.getName())
                    .getDeclaredConstructor().newInstance();
            assertEquals(List.of(false, true, false), run.get());
        }
    }
}
