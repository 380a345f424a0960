package nl.jalneria.souls.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import nl.jalneria.souls.TestGame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// SoulsConfig fixes its path when the class loads, so the test works in whatever config dir is set (./config by default).
class SoulsConfigTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("souls.json");

    private static JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        Files.deleteIfExists(FILE);
        SoulsConfig config = SoulsConfig.reload();
        assertEquals(3, config.maxLives);
        assertEquals(3, written().get("maxLives").getAsInt());
        assertEquals(600, written().get("draconicRitualSeconds").getAsInt());
    }

    @Test
    void outOfRangeLivesAreClampedAndWrittenBack() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"maxLives\": 99, \"soulBindLives\": 1, \"necroChargeSeconds\": 0}");
        SoulsConfig config = SoulsConfig.reload();
        assertEquals(SoulsConfig.MAX_MAX_LIVES, config.maxLives);
        assertEquals(SoulsConfig.MIN_SOUL_BIND_LIVES, config.soulBindLives);
        assertEquals(10, written().get("maxLives").getAsInt());
        assertEquals(3, written().get("soulBindLives").getAsInt());
        assertEquals(1, written().get("necroChargeSeconds").getAsInt());
    }

    /** A typo in any of the three files the mod reads: the game starts and reloads on the defaults, and the files stay for the user to fix. */
    @Test
    void mistypedFilesLeaveTheDefaultsInForceAndAreKept(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("world/config"));
        String typo = "{\"maxLives\": 5,,";
        for (String name : new String[] {"souls.json", "souls_rare_items.json", "souls_poems.json"}) Files.writeString(config.resolve(name), typo);
        String out = TestGame.console(dir, "join Alice\nop Alice\nsouls reload\ninfo Alice\nstop\n");
        TestGame.assertPrinted(out, "Souls initialized.", "Reloaded souls.json, the book poems and the rare item pool (", "lives=3");
        for (String name : new String[] {"souls.json", "souls_rare_items.json", "souls_poems.json"}) assertEquals(typo, Files.readString(config.resolve(name)));
    }
}
