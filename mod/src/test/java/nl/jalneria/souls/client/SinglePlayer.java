package nl.jalneria.souls.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.network.SoulConfigPayload;

/** A single-player game for the client tests: the entrypoints of fabric.mod.json ran once, the local player joined. */
final class SinglePlayer {
    /**
     * Keeps one client, the integrated server it starts and the joined player in static fields, so
     * the test helpers share them. start boots the game once for this JVM, drops any earlier
     * world, starts a fresh server and joins the named player on it and on the client. tick then
     * advances both sides in order. hud and screen capture what the client would draw, and
     * lastActionBar reads the player's latest action bar message.
     */
    static final Minecraft MC = Minecraft.getInstance();
    static IntegratedServer server;
    static ServerPlayer player;

    private SinglePlayer() {}

    static ServerPlayer start(String name) {
        // The config folder moves to a new temp directory only while SoulConfigPayload is not yet
        // registered as a clientbound play payload; later starts keep the directory already set.
        if (!PayloadTypeRegistry.clientboundPlay().has(SoulConfigPayload.ID)) {
            try {
                FabricLoader.getInstance().setConfigDir(Files.createTempDirectory("souls-client"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        TestGame.boot();
        // Leaves any earlier world first, so each start begins with a fresh server and player.
        MC.disconnect();
        server = new IntegratedServer();
        server.start();
        // The player is also kept in the static field that lastActionBar reads.
        player = server.getPlayerList().join(name);
        MC.joinLocal(player);
        return player;
    }

    /** One game tick: the server's, then the client's. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // The client ticks after the server, so it sees that tick's changes; n of zero or less
            // ticks nothing.
            MC.tick();
        }
    }

    /** A key press (GLFW key code), handled in the next client tick. */
    static void press(int key) {
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        MC.tick();
    }

    static List<GuiGraphicsExtractor.Drawn> hud() {
        // Captures at the GUI-scaled window size, so drawn positions and widths are in GUI units.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(MC.getWindow().getGuiScaledWidth(), MC.getWindow().getGuiScaledHeight());
        MC.gui.extractRenderState(g, DeltaTracker.ONE);
        return g.drawn();
    }

    static List<GuiGraphicsExtractor.Drawn> screen() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(MC.getWindow().getGuiScaledWidth(), MC.getWindow().getGuiScaledHeight());
        // Draws with the mouse at 0, 0 and partial tick 1; with no screen open, MC.screen is null
        // and this throws.
        MC.screen.extractRenderState(g, 0, 0, 1f);
        return g.drawn();
    }

    static String lastActionBar() {
        List<net.minecraft.network.chat.Component> bar = player.connection.actionBar;
        // Returns the newest action bar message, or an empty string when none has been sent.
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1).getString();
    }
}
