package nl.jalneria.souls.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import nl.jalneria.souls.config.SoulsConfig;

/**
 * The mod's custom generated structures: their stable ids (used as config
 * keys), display names, the dimension they live in and how to locate their
 * placements at runtime.
 *
 * <p>{@link #SPAWN_PLATFORM} reports at most one spot, and only once it has
 * been placed.
 */
public enum CustomStructure {

    /**
     * Both checks are needed: List.of rejects null, so a placed state without a spawn block yields
     * an empty list instead of throwing.
     */
    SPAWN_PLATFORM("spawn_structure", "Spawn Platform", true, Level.OVERWORLD, server -> {
        SpawnStructureState state = SpawnStructureState.get(server);
        return state.isPlaced() && state.spawnBlock() != null ? List.of(state.spawnBlock()) : List.of();
    }),
    /**
     * This key must stay equal to the enum id, since NetherAltarPlacer records positions under
     * NETHER_SOUL_ALTAR.id.
     */
    NETHER_SOUL_ALTAR("nether_soul_altar", "Nether Soul Altar", true, Level.NETHER,
            server -> StructureGenState.get(server).positions("nether_soul_altar")),
    BOOK_OVERWORLD("book_overworld", "Overworld Soul Book Shrine", true, Level.OVERWORLD,
            server -> StructureGenState.get(server).positions("book_overworld")),
    BOOK_NETHER("book_nether", "Nether Soul Book Shrine", true, Level.NETHER,
            server -> StructureGenState.get(server).positions("book_nether")),
    BOOK_END("book_end", "End Soul Book Shrine", true, Level.END,
            server -> StructureGenState.get(server).positions("book_end"));

    /** A single located structure placement: the dimension it lives in plus its block position. */
    public record StructureLocation(ResourceKey<Level> dimension, BlockPos pos) {}

    /** How to find this structure's positions at runtime. */
    @FunctionalInterface
    public interface Locator {
        List<BlockPos> locate(MinecraftServer server);
    }

    /**
     * Config and position lookups go by this id, so entries stored under an old id are not found
     * after a rename.
     */
    public final String id;
    public final String displayName;
    /** Whether the structure spawns out of the box (may still be disabled in the config). */
    public final boolean defaultEnabled;
    public final ResourceKey<Level> dimension;
    private final Locator locator;

    CustomStructure(String id, String displayName, boolean defaultEnabled, ResourceKey<Level> dimension, Locator locator) {
        this.id = id;
        this.displayName = displayName;
        this.defaultEnabled = defaultEnabled;
        this.dimension = dimension;
        this.locator = locator;
    }

    /** Every placement of this structure, tagged with its dimension. */
    public List<StructureLocation> locate(MinecraftServer server) {
        // A fresh list on each call, empty when the locator finds nothing.
        List<StructureLocation> out = new ArrayList<>();
        for (BlockPos pos : locator.locate(server)) {
            out.add(new StructureLocation(dimension, pos));
        }
        return out;
    }

    /** Looks up a structure by its stable id, or {@code null} when unknown. */
    public static CustomStructure byId(String id) {
        for (CustomStructure structure : values()) {
            if (structure.id.equals(id)) {
                return structure;
            }
        }
        // Callers must handle null for ids no constant declares.
        return null;
    }

    /** Whether this structure's world generation is enabled in the config. */
    public boolean isGenerationEnabled() {
        return SoulsConfig.get().isStructureEnabled(id, defaultEnabled);
    }

    /**
     * Ensures the config has an entry for every structure, defaulted from
     * {@link #defaultEnabled}, and saves the config when any entry was added and souls.json could
     * be read.
     */
    public static void ensureConfigDefaults() {
        SoulsConfig config = SoulsConfig.get();
        boolean changed = false;
        for (CustomStructure structure : values()) {
            // Only missing entries are written, so values already in the config are never
            // overwritten; the save runs only when something was added.
            if (!config.hasStructureEntry(structure.id)) {
                config.setStructureEnabled(structure.id, structure.defaultEnabled);
                changed = true;
            }
        }
        if (changed && !config.hasReadFailed()) {
            config.save();
        }
    }
}
