package nl.jalneria.souls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the console is launched as its own program on a scripted input. */
class StartTest {
    @Test
    void consoleLoadsTheModThenRunsPlayersAndCommands(@TempDir Path dir) throws Exception {
        String out = launch(dir, "join Alice\njoin Bob\nkill Bob by Alice\nsouls setlives Alice 1\nstop\n");
        assertTrue(out.contains("Souls initialized."), out);
        assertTrue(out.contains("Server started: [minecraft:overworld, minecraft:the_nether, minecraft:the_end]"), out);
        assertTrue(out.contains("[Bob] chat: Bob joined the game"), out);
        assertTrue(out.contains("[Bob] payload: SoulConfigPayload[maxLives=3"), out);
        assertTrue(out.contains("Bob died; respawning"), out);
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[Alice] payload: SoulSyncPayload[") && l.contains("lives=2")), out);
        assertTrue(out.contains("Alice now has 1 lives."), out);
        assertTrue(out.contains("Server stopped."), out);
        assertTrue(Files.exists(dir.resolve("world/config/souls.json")));
    }

    /** The local player's client in the console: an eliminated ghost presses G, then phases into the ground and sees the vignette. */
    @Test
    void consoleClientVerbsPressAKeyAndDrawTheHud(@TempDir Path dir) throws Exception {
        String out = launch(dir, "join Alice\nsouls setlives Alice 1\nkill Alice\nkey G\nmove Alice overworld 0 62 0\ntick 40\nhud\nstop\n");
        assertTrue(out.contains("[Alice] actionbar: You are now visible to the living.\nPressed G [key.souls.ghost_visibility]"), out);
        // The soul-coloured wash and the darkening, as one block deep (HudTest checks the colours by depth).
        assertTrue(out.matches("(?s).*\nHUD: \\d+ drawn\n  rect 0,0 427x240 #05\\p{XDigit}{6}\n  rect 0,0 427x240 #2E000000\n.*"), out);
    }

    /** Runs the console as its own program on a scripted input and returns what it printed. */
    private static String launch(Path dir, String script) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();

        // A class loader of its own, so the program starts with fresh classes like a new game process.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        URL[] urls = new URL[classPath.split(File.pathSeparator).length];
        for (int i = 0; i < urls.length; i++) urls[i] = Path.of(classPath.split(File.pathSeparator)[i]).toUri().toURL();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (URLClassLoader program = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            thread.setContextClassLoader(program);
            program.loadClass("net.minecraft.server.Main").getMethod("run", String[].class, InputStream.class, PrintStream.class)
                    .invoke(null, new String[]{dir.resolve("world").toString()},
                            new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), new PrintStream(printed, true, StandardCharsets.UTF_8));
        } finally {
            thread.setContextClassLoader(previous);
        }

        return printed.toString(StandardCharsets.UTF_8);
    }
}
