/*
 * Holds gameplay settings as a lazily created singleton read with Gson from souls.json in the
 * Fabric config folder. load starts from a default instance and replaces it with the parsed file
 * when one exists and parses. It then clamps fields to their minimums and always writes the result
 * back. That write also adds any field missing from the file. get loads once, while reload
 * replaces the shared instance. Callers still holding the earlier object keep its old values.
 * Structure toggles live in a map keyed by id, written as a JSON object.
 */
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

import nl.jalneria.souls.Souls;

/**
 * Gameplay settings, loaded from {@code config/souls.json}. Out-of-range
 * values are clamped on load and the file is written back, so a missing
 * file is created with defaults.
 */
public final class SoulsConfig {
    /**
     * Pretty printing writes indented JSON, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH =
            FabricLoader.getInstance().getConfigDir().resolve("souls.json");

    /**
     * Stays null until the first get or reload.
     */
    private static SoulsConfig instance;

    /**
     * Gson builds the object through the implicit no-argument constructor, so these initialisers
     * remain as defaults for fields absent from the JSON.
     */
    public int maxLives = 3;
    public int necroCooldownSeconds = 60;
    public int necroChargeSeconds = 60;
    public int draconicRitualSeconds = 600;
    /**
     * 86400 seconds is 24 hours.
     */
    public int artificialLifeCooldownSeconds = 86400;
    public int corruptedRitualSeconds = 600;
    public int soulBindRitualSeconds = 60;
    public int soulBindLives = 5;
    public int vigilRitualSeconds = 300;
    public int vigilRevealRange = 64;
    /** Interval in ticks (20 = once per second). */
    public int vigilRevealIntervalTicks = 20;
    public int vigilPenaltyIntervalSeconds = 300;
    public int soulUnbindRitualSeconds = 300;
    public int soulUnbindCooldownSeconds = 300;
    public int possessionBankMaxSeconds = 300;
    /** Capped at {@link #possessionBankMaxSeconds} on load. */
    public int possessionBankMinStartSeconds = 120;
    public int enderPearlCooldownSeconds = 20;
    public int echoCooldownSeconds = 120;
    public int soulrenderCooldownSeconds = 900;
    public int deactivatedAltarConversionSeconds = 60;
    public int lanternInfusionSeconds = 60;
    public int soulBoundBookSeconds = 60;
    public int artificialLifeRitualSeconds = 150;
    public int soulLanternActivation = 0;
    public boolean netherPortalEnabled = true;
    public boolean endPortalEnabled = true;
    public boolean giveGuideBookOnJoin = true;
    public boolean revealRareItemsToOps = false;
    public boolean showTabLives = true;
    /** Per-structure generation toggles by id. An absent entry falls back to the caller's default. */
    public Map<String, Boolean> structureGeneration = new LinkedHashMap<>();

    public boolean isStructureEnabled(String structureId, boolean defaultEnabled) {
        // The map can be null if the JSON sets "structureGeneration" to null.
        if (structureGeneration == null) return defaultEnabled;
        Boolean value = structureGeneration.get(structureId);
        // A stored false overrides a true default; only a missing key uses the default.
        return value != null ? value : defaultEnabled;
    }

    public void setStructureEnabled(String structureId, boolean enabled) {
        // Only changes memory; the file updates when save is called.
        if (structureGeneration == null) structureGeneration = new LinkedHashMap<>();
        structureGeneration.put(structureId, enabled);
    }

    /**
     * Tells an absent entry apart from one that matches the default.
     */
    public boolean hasStructureEntry(String structureId) {
        return structureGeneration != null && structureGeneration.containsKey(structureId);
    }

    public static SoulsConfig get() {
        // Lazy: the file is read only on first use.
        if (instance == null) instance = load();
        return instance;
    }

    public static SoulsConfig reload() {
        instance = load();
        return instance;
    }

    private static SoulsConfig load() {
        SoulsConfig config = new SoulsConfig();
        if (Files.exists(PATH)) {
            try {
                // Gson returns null for an empty file, so the defaults are kept in that case.
                SoulsConfig loaded = GSON.fromJson(Files.readString(PATH), SoulsConfig.class);
                if (loaded != null) config = loaded;
            } catch (IOException | JsonParseException e) {
                // On failure the defaults stay, and the save below then overwrites the unreadable
                // file with them.
                Souls.LOGGER.warn("Failed to read souls.json, falling back to defaults.", e);
            }
        }
        // Ritual lengths, lives and ranges must be at least 1, while cooldowns may be 0 to turn
        // them off.
        if (config.maxLives < 1) config.maxLives = 1;
        if (config.necroCooldownSeconds < 0) config.necroCooldownSeconds = 0;
        if (config.necroChargeSeconds < 1) config.necroChargeSeconds = 1;
        if (config.draconicRitualSeconds < 1) config.draconicRitualSeconds = 1;
        if (config.artificialLifeCooldownSeconds < 0) config.artificialLifeCooldownSeconds = 0;
        if (config.corruptedRitualSeconds < 1) config.corruptedRitualSeconds = 1;
        if (config.soulBindRitualSeconds < 1) config.soulBindRitualSeconds = 1;
        if (config.soulBindLives < 1) config.soulBindLives = 1;
        if (config.vigilRitualSeconds < 1) config.vigilRitualSeconds = 1;
        if (config.vigilRevealRange < 1) config.vigilRevealRange = 1;
        if (config.vigilRevealIntervalTicks < 1) config.vigilRevealIntervalTicks = 1;
        if (config.vigilPenaltyIntervalSeconds < 1) config.vigilPenaltyIntervalSeconds = 1;
        if (config.soulUnbindRitualSeconds < 1) config.soulUnbindRitualSeconds = 1;
        if (config.soulUnbindCooldownSeconds < 0) config.soulUnbindCooldownSeconds = 0;
        if (config.possessionBankMaxSeconds < 1) config.possessionBankMaxSeconds = 1;
        if (config.possessionBankMinStartSeconds < 0) config.possessionBankMinStartSeconds = 0;
        // Runs after the max has been clamped, so it compares against a valid max. For example,
        // max 100 with min-start 120 becomes 100.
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
        if (config.soulLanternActivation < 0) config.soulLanternActivation = 0;
        // Writes clamped and default values back, so the file always reflects what is in effect.
        config.save();
        return config;
    }

    public void save() {
        try {
            // Creates the config folder if it does not exist yet.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(this));
        } catch (IOException e) {
            // A write failure is only logged; the in-memory settings stay in use.
            Souls.LOGGER.warn("Failed to write souls.json.", e);
        }
    }
}
