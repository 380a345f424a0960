package nl.jalneria.souls.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import nl.jalneria.souls.config.SoulsConfig;

/**
 * The soul shrines the mod knows about, and how to find them again.
 */
public enum CustomStructure {

    /**
     * Each locator key repeats the constant's id string; changing one without the other makes
     * locate read positions under a different key.
     */
    NETHER_SOUL_ALTAR("nether_soul_altar", "Nether Soul Altar", true, Level.NETHER,
            server -> StructureGenState.get(server).positions("nether_soul_altar")),
    BOOK_OVERWORLD("book_overworld", "Overworld Soul Book Shrine", true, Level.OVERWORLD,
            server -> StructureGenState.get(server).positions("book_overworld")),
    BOOK_NETHER("book_nether", "Nether Soul Book Shrine", true, Level.NETHER,
            server -> StructureGenState.get(server).positions("book_nether")),
    BOOK_END("book_end", "End Soul Book Shrine", true, Level.END,
            server -> StructureGenState.get(server).positions("book_end"));

    /**
     * A located instance: where one sits, and in which dimension.
     */
    public record StructureLocation(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Resolves every known instance of a structure.
     */
    @FunctionalInterface
    public interface Locator {
        List<BlockPos> locate(MinecraftServer server);
    }

    public final String id;
    public final String displayName;
    public final boolean defaultEnabled;
    public final ResourceKey<Level> dimension;
    private final Locator locator;

    CustomStructure(String id, String displayName, boolean defaultEnabled,
                    ResourceKey<Level> dimension, Locator locator) {
        this.id = id;
        this.displayName = displayName;
        this.defaultEnabled = defaultEnabled;
        this.dimension = dimension;
        this.locator = locator;
    }

    /**
     * All known instances (dimension + position) of this structure.
     */
    public List<StructureLocation> locate(MinecraftServer server) {
        List<StructureLocation> out = new ArrayList<>();
        // Every result is tagged with this constant's dimension, whatever the locator returns. A
        // fresh list is built on each call, and an empty locator result gives an empty list.
        for (BlockPos pos : locator.locate(server)) {
            out.add(new StructureLocation(dimension, pos));
        }
        return out;
    }

    public static CustomStructure byId(String id) {
        for (CustomStructure s : values()) {
            if (s.id.equals(id)) return s;
        }
        // An unknown or null id returns null rather than throwing, so callers must check.
        return null;
    }

    /**
     * Whether this structure is enabled in the config, falling back to
     * {@link #defaultEnabled}.
     */
    public boolean isGenerationEnabled() {
        return SoulsConfig.get().isStructureEnabled(id, defaultEnabled);
    }

    /**
     * Ensure the config carries an entry for every known structure, seeding it
     * from the enum default. Saves only when an entry was added.
     */
    public static void ensureConfigDefaults() {
        SoulsConfig config = SoulsConfig.get();
        boolean changed = false;
        for (CustomStructure s : values()) {
            // Existing entries are never overwritten, so a value set in the config survives even
            // when it differs from the enum default.
            if (!config.hasStructureEntry(s.id)) {
                config.setStructureEnabled(s.id, s.defaultEnabled);
                changed = true;
            }
        }
        // Saving only when an entry was added means repeated calls on a complete config write
        // nothing.
        if (changed) config.save();
    }
}
