package nl.jalneria.souls.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

import nl.jalneria.souls.Souls;

/**
 * Every configurable setting of the mod. Loaded from {@code config/souls.json} and written
 * back after loading, so a missing file is created with defaults.
 *
 * <p>Durations are stored in seconds unless the field name says ticks.
 */
public final class SoulsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("souls.json");

    public static final int MIN_MAX_LIVES = 3;
    public static final int MAX_MAX_LIVES = 10;
    public static final int MIN_SOUL_BIND_LIVES = 3;
    public static final int MAX_SOUL_BIND_LIVES = 15;

    private static SoulsConfig instance;
    /** Set when souls.json could not be read or parsed, so nothing writes the defaults over it. */
    private transient boolean readFailed;

    // --- Lives ---
    public int maxLives = 3;                        // clamped to [MIN_MAX_LIVES, MAX_MAX_LIVES]
    // --- Necromancer ---
    public int necroCooldownSeconds = 60;
    public int necroChargeSeconds = 60;
    // --- Rituals ---
    public int draconicRitualSeconds = 600;
    public int artificialLifeCooldownSeconds = 86400; // default value: 24 hours (60*60*24)
    public int corruptedRitualSeconds = 600;
    public int soulBindRitualSeconds = 60;
    public int soulBindLives = 5; // clamped
    // --- Vigil ---
    public int vigilRitualSeconds = 300;
    public int vigilRevealRange = 64;
    public int vigilRevealIntervalTicks = 20;
    public int vigilPenaltyIntervalSeconds = 300;
    // --- Possession ---

    public int soulUnbindRitualSeconds = 300;
    public int soulUnbindCooldownSeconds = 300;
    public int possessionBankMaxSeconds = 300;
    public int possessionBankMinStartSeconds = 120;
    // --- Item cooldowns ---
    public int enderPearlCooldownSeconds = 20;
    public int echoCooldownSeconds = 120;
    public int soulrenderCooldownSeconds = 900;
    // --- Altar conversion durations ---
    public int deactivatedAltarConversionSeconds = 60;
    public int lanternInfusionSeconds = 60;
    public int soulBoundBookSeconds = 60;
    // --- Altar ritual durations ---
    public int artificialLifeRitualSeconds = 150;
    public int soulTemplateRitualSeconds = 1800;
    public int soulIngotRitualSeconds = 600;
    public int soulrenderRitualSeconds = 900;
    public boolean soulrenderRecipeEnabled = false;
    // --- Lecterns ---
    public boolean lecternsLocked = false;
    // --- Soul lanterns ---
    public int soulLanternActivation = 0;
    // --- Dimension portals ---
    public boolean netherPortalEnabled = true;
    public boolean endPortalEnabled = true;

    /** Whether joining players are given the guide book. */
    public boolean giveGuideBookOnJoin = true;
    /** Whether rare items are revealed to operators. */
    public boolean revealRareItemsToOps = false;
    /** Whether lives are shown in the player list. */
    public boolean showTabLives = true;
    /** Structure generation toggles, keyed by structure id. Missing entries use the caller's default. */
    public Map<String, Boolean> structureGeneration = new LinkedHashMap<>();

    /**
     * The map can be null when souls.json sets it to null, so a null map means every structure
     * uses its default.
     */
    public boolean isStructureEnabled(String structureId, boolean defaultEnabled) {
        if (structureGeneration == null) return defaultEnabled;
        Boolean value = structureGeneration.get(structureId);
        return value != null ? value : defaultEnabled;
    }

    public void setStructureEnabled(String structureId, boolean enabled) {
        // Recreates the map if the JSON load left it null.
        if (structureGeneration == null) structureGeneration = new LinkedHashMap<>();
        structureGeneration.put(structureId, enabled);
    }

    public boolean hasReadFailed() {
        return readFailed;
    }

    public boolean hasStructureEntry(String structureId) {
        return structureGeneration != null && structureGeneration.containsKey(structureId);
    }

    /** The live config (loads from disk on first call). */
    public static SoulsConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Re-reads {@code souls.json} from disk. */
    public static SoulsConfig reload() {
        // This replaces the shared instance. Anyone still holding the old object keeps its old
        // values.
        instance = load();
        return instance;
    }

    /**
     * Starts from defaults. An absent file, an empty file (fromJson gives null) or a read error
     * all leave the defaults in place. Fields missing from the JSON keep their initializer values.
     */
    private static SoulsConfig load() {
        SoulsConfig config = new SoulsConfig();
        if (Files.exists(PATH)) {
            try {
                SoulsConfig loaded = GSON.fromJson(Files.readString(PATH), SoulsConfig.class);
                if (loaded != null) config = loaded;
            } catch (IOException | JsonParseException e) {
                config.readFailed = true;
                Souls.LOGGER.warn("Failed to read souls.json, falling back to defaults.", e);
            }
        }
        // Durations are held to at least 1 second and cooldowns to at least 0. Only the two life
        // counts have an upper bound.
        config.maxLives = Mth.clamp(config.maxLives, MIN_MAX_LIVES, MAX_MAX_LIVES);
        if (config.necroCooldownSeconds < 0) config.necroCooldownSeconds = 0;
        if (config.necroChargeSeconds < 1) config.necroChargeSeconds = 1;
        if (config.draconicRitualSeconds < 1) config.draconicRitualSeconds = 1;
        if (config.artificialLifeCooldownSeconds < 0) config.artificialLifeCooldownSeconds = 0;
        if (config.corruptedRitualSeconds < 1) config.corruptedRitualSeconds = 1;
        if (config.soulBindRitualSeconds < 1) config.soulBindRitualSeconds = 1;
        config.soulBindLives = Mth.clamp(config.soulBindLives, MIN_SOUL_BIND_LIVES, MAX_SOUL_BIND_LIVES);
        if (config.vigilRitualSeconds < 1) config.vigilRitualSeconds = 1;
        if (config.vigilRevealRange < 1) config.vigilRevealRange = 1;
        if (config.vigilRevealIntervalTicks < 1) config.vigilRevealIntervalTicks = 1;
        if (config.vigilPenaltyIntervalSeconds < 1) config.vigilPenaltyIntervalSeconds = 1;
        if (config.soulUnbindRitualSeconds < 1) config.soulUnbindRitualSeconds = 1;
        if (config.soulUnbindCooldownSeconds < 0) config.soulUnbindCooldownSeconds = 0;
        // Max must be fixed before the min-start check below, so the cap compares against a valid
        // max.
        if (config.possessionBankMaxSeconds < 1) config.possessionBankMaxSeconds = 1;
        if (config.possessionBankMinStartSeconds < 0) config.possessionBankMinStartSeconds = 0;
        // The starting bank can never exceed the bank size. For example, max 100 with min start
        // 150 stores 150 as 100.
        if (config.possessionBankMinStartSeconds > config.possessionBankMaxSeconds) {
            config.possessionBankMinStartSeconds = config.possessionBankMaxSeconds;
        }
        if (config.enderPearlCooldownSeconds < 0) config.enderPearlCooldownSeconds = 0;
        if (config.echoCooldownSeconds < 0) config.echoCooldownSeconds = 0;
        if (config.soulrenderCooldownSeconds < 0) config.soulrenderCooldownSeconds = 0;
        if (config.deactivatedAltarConversionSeconds < 1) config.deactivatedAltarConversionSeconds = 1;
        if (config.lanternInfusionSeconds < 1) config.lanternInfusionSeconds = 1;
        if (config.soulBoundBookSeconds < 1) config.soulBoundBookSeconds = 1;
        if (config.artificialLifeRitualSeconds < 1) config.artificialLifeRitualSeconds = 1;
        if (config.soulTemplateRitualSeconds < 1) config.soulTemplateRitualSeconds = 1;
        if (config.soulIngotRitualSeconds < 1) config.soulIngotRitualSeconds = 1;
        if (config.soulrenderRitualSeconds < 1) config.soulrenderRitualSeconds = 1;
        if (config.soulLanternActivation < 0) config.soulLanternActivation = 0;
        // Writes back unless the existing file could not be read, so a new or partial file gains
        // every field and clamped values are stored as clamped.
        if (!config.readFailed) config.save();
        return config;
    }

    /** Writes the current values back to disk. */
    public void save() {
        // Re-clamp here too, since values may be changed in memory before saving.
        maxLives = Mth.clamp(maxLives, MIN_MAX_LIVES, MAX_MAX_LIVES);
        soulBindLives = Mth.clamp(soulBindLives, MIN_SOUL_BIND_LIVES, MAX_SOUL_BIND_LIVES);
        try {
            // Creates the config folder when it does not exist yet.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(this));
        } catch (IOException e) {
            // A failed write is only logged, and the in-memory values stay in effect.
            Souls.LOGGER.warn("Failed to write souls.json.", e);
        }
    }

}
