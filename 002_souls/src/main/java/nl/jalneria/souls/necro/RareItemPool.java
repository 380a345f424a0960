package nl.jalneria.souls.necro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import nl.jalneria.souls.Souls;

/**
 * Rare / valuable items, loaded from a JSON config in the Fabric config folder ({@code souls_rare_items.json}). The
 * file is written with the default pool when it is missing or empty; item ids missing from the registry are skipped.
 */
public final class RareItemPool {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("souls_rare_items.json");

    /**
     * Null until the first get or reload, then cached for the rest of the run.
     */
    private static List<Item> pool;

    private record PoolFile(List<String> items) {}

    private RareItemPool() {}

    /** The rare item pool, loaded lazily from the config folder. */
    public static List<Item> get() {
        if (pool == null) {
            pool = load();
        }
        return pool;
    }

    /** Reloads the pool from disk. Returns the reloaded pool. */
    public static List<Item> reload() {
        // Replaces the cached pool even when the reloaded list comes out empty.
        pool = load();
        return pool;
    }

    private static List<Item> load() {
        PoolFile file = null;
        boolean unreadable = false;
        if (Files.exists(PATH)) {
            try {
                // A read failure leaves file null, which falls through to the defaults below.
                file = GSON.fromJson(Files.readString(PATH), PoolFile.class);
            } catch (IOException | JsonParseException e) {
                Souls.LOGGER.warn("Failed to read souls_rare_items.json, falling back to defaults.", e);
                unreadable = true;
            }
        }
        // A missing file, empty file, absent items key or empty list all count as unset. The
        // defaults are then used and written back so there is a file to edit, unless the file
        // could not be read or parsed: it is kept as is, so hand edits are not lost. If the write
        // fails, the defaults still apply for this run.
        if (file == null || file.items() == null || file.items().isEmpty()) {
            file = new PoolFile(defaultItemIds());
            if (!unreadable) {
                try {
                    Files.createDirectories(PATH.getParent());
                    Files.writeString(PATH, GSON.toJson(file));
                } catch (IOException e) {
                    Souls.LOGGER.warn("Failed to write souls_rare_items.json.", e);
                }
            }
        }
        List<Item> items = new ArrayList<>();
        for (String id : file.items()) {
            Identifier identifier = Identifier.tryParse(id);
            // Ids that do not parse are skipped. Parsed ids that give no item or give air are
            // skipped too, so air can never enter the pool.
            Item item = identifier != null ? BuiltInRegistries.ITEM.getValue(identifier) : null;
            if (item == null || item == Items.AIR) {
                Souls.LOGGER.warn("souls_rare_items.json: unknown item id '{}', skipping.", id);
            } else {
                items.add(item);
            }
        }
        // Order follows the file, and a duplicate id adds the same item twice.
        return items;
    }

    private static List<String> defaultItemIds() {
        // Mutable copy so the music discs can be appended below.
        List<String> ids = new ArrayList<>(List.of(
                "minecraft:wither_skeleton_skull",
                "minecraft:trident",
                "minecraft:heavy_core",
                "minecraft:mace",
                "minecraft:elytra",
                "minecraft:dragon_head",
                "minecraft:end_crystal",
                "minecraft:enchanted_golden_apple",
                "minecraft:netherite_sword",
                "minecraft:netherite_pickaxe",
                "minecraft:netherite_axe",
                "minecraft:netherite_shovel",
                "minecraft:netherite_hoe",
                "minecraft:netherite_helmet",
                "minecraft:netherite_chestplate",
                "minecraft:netherite_leggings",
                "minecraft:netherite_boots"
        ));
        // Music discs, added after the gear so the written file lists them in this order.
        ids.addAll(List.of(
                "minecraft:music_disc_13",
                "minecraft:music_disc_cat",
                "minecraft:music_disc_blocks",
                "minecraft:music_disc_chirp",
                "minecraft:music_disc_far",
                "minecraft:music_disc_mall",
                "minecraft:music_disc_mellohi",
                "minecraft:music_disc_stal",
                "minecraft:music_disc_strad",
                "minecraft:music_disc_ward",
                "minecraft:music_disc_11",
                "minecraft:music_disc_wait",
                "minecraft:music_disc_otherside",
                "minecraft:music_disc_5",
                "minecraft:music_disc_pigstep",
                "minecraft:music_disc_relic",
                "minecraft:music_disc_creator",
                "minecraft:music_disc_creator_music_box",
                "minecraft:music_disc_precipice"
        ));
        return ids;
    }
}
