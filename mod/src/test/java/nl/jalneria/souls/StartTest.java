package nl.jalneria.souls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the console is launched as its own program on a scripted input. */
class StartTest {
    @Test
    void consoleLoadsTheModThenRunsPlayersAndCommands(@TempDir Path dir) throws Exception {
        String out = TestGame.console(dir, "join Alice\njoin Bob\nkill Bob by Alice\nsouls setlives Alice 1\ninfo Alice\nstop\n");
        assertTrue(out.contains("Souls initialized."), out);
        assertTrue(out.contains("Server started: [minecraft:overworld, minecraft:the_nether, minecraft:the_end]"), out);
        assertTrue(out.contains("[Bob] chat: Bob joined the game"), out);
        assertTrue(out.contains("[Bob] payload: SoulConfigPayload[maxLives=3"), out);
        assertTrue(out.contains("Bob died; respawning"), out);
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[Alice] payload: SoulSyncPayload[") && l.contains("lives=2")), out);
        assertTrue(out.contains("Alice now has 1 lives."), out);
        assertTrue(out.contains("inventory [1 patchouli:guide_book]"), out); // the guide book a joining player gets
        assertTrue(out.contains("Server stopped."), out);
        assertTrue(Files.exists(dir.resolve("world/config/souls.json")));
    }

    /** The local player's client in the console: an eliminated ghost presses G, then phases into the ground and sees the vignette. */
    @Test
    void consoleClientVerbsPressAKeyAndDrawTheHud(@TempDir Path dir) throws Exception {
        String out = TestGame.console(dir, "join Alice\nsouls setlives Alice 1\nkill Alice\nkey G\nmove Alice overworld 3 62 3\ntick 40\nhud\nstop\n");
        assertTrue(out.contains("[Alice] actionbar: You are now visible to the living.\nPressed G [key.souls.ghost_visibility]"), out);
        // The soul-coloured wash and the darkening, as one block deep (HudTest checks the colours by depth).
        assertTrue(out.matches("(?s).*\nHUD: \\d+ drawn\n  rect 0,0 427x240 #05\\p{XDigit}{6}\n  rect 0,0 427x240 #2E000000\n.*"), out);
    }
}
