package nl.jalneria.souls.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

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
}
