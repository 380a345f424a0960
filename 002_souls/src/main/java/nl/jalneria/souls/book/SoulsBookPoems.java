/*
 * Loads the ritual book texts from a JSON file in the config directory and caches them in a static
 * field on first use. buildContent and titleFor read through get(), which loads only once, while
 * reload() forces a fresh read. Each load fills in any gaps from built-in defaults, writes the
 * defaults out when the file is missing or holds no rituals, and bumps a counter that callers can
 * compare to notice that the text changed.
 */
package nl.jalneria.souls.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.WrittenBookContent;

import nl.jalneria.souls.Souls;

/**
 * The poems written into each ritual book. Each book holds an opening and
 * closing verse for its ritual, with a riddle in between that hints at the
 * ritual's required item.
 *
 * <p>All text lives in a hand-editable JSON file
 * ({@code config/souls_poems.json}). Delete the file to regenerate the default
 * poems.
 */
public final class SoulsBookPoems {

    /**
     * Author name written into every book that buildContent builds.
     */
    public static final String AUTHOR = "§kquillmoth";

    /**
     * The empty-string initializers stand when a key is missing from the JSON, because Gson builds
     * the object through its no-argument constructor.
     */
    private static final class RitualPoem {
        String title = "";
        String opening = "";
        String closing = "";
    }

    /**
     * rituals is keyed by BookRitual.poemKey(), such as "draconic". itemHints is keyed by full
     * item id, such as "minecraft:trident". The linked maps keep insertion order, so the written
     * file lists entries in the order defaults() adds them.
     */
    private static final class PoemFile {
        Map<String, RitualPoem> rituals = new LinkedHashMap<>();
        Map<String, String> itemHints = new LinkedHashMap<>();
        String genericHint = "";
    }

    /**
     * Pretty printing keeps the generated file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class load, inside the Fabric loader's config directory.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("souls_poems.json");

    /** Bumped each time the poems are (re)loaded, so caches can refresh. */
    private static int generation = 0;

    /**
     * Null until the first get() or reload(). Every reader shares the same instance afterwards,
     * and a reload swaps it wholesale.
     */
    private static PoemFile file;

    private SoulsBookPoems() {
    }

    /**
     * get() comes first so at least one load has counted; the first call on a fresh class returns
     * 1.
     */
    public static int generation() {
        get();
        return generation;
    }

    public static PoemFile get() {
        if (file == null) {
            file = load();
        }
        return file;
    }

    /**
     * Reads the file again even when a cached copy exists, and advances generation.
     */
    public static PoemFile reload() {
        file = load();
        return file;
    }

    /** Builds the written book for a ritual, hinting at the required item. */
    public static WrittenBookContent buildContent(BookRitual ritual, Item item) {
        // The single page is built as opening, blank line, hint, blank line, closing. For example,
        // a ritual whose item is minecraft:trident gets the "drowned and drifting hands" riddle,
        // while an item with no entry gets genericHint.
        PoemFile data = get();
        RitualPoem poem = poemFor(data, ritual);
        // Item ids turn into "namespace:path" strings here, the same form as the itemHints keys.
        String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
        String hint = data.itemHints.getOrDefault(itemId, data.genericHint);
        String page = String.join("\n\n", poem.opening, hint, poem.closing);
        List<Filterable<Component>> pages = new ArrayList<>();
        pages.add(Filterable.passThrough(Component.literal(page)));
        // A blank configured title falls back to "Souls - P" plus the part number, so VIGIL
        // becomes "Souls - P3"; titleFor applies the same rule.
        String title = poem.title.isBlank() ? defaultTitle(ritual) : poem.title;
        // The book is built with generation 0 and its pages marked as resolved.
        return new WrittenBookContent(Filterable.passThrough(title), AUTHOR, 0, pages, true);
    }

    public static String titleFor(BookRitual ritual) {
        RitualPoem poem = poemFor(get(), ritual);
        return poem.title.isBlank() ? defaultTitle(ritual) : poem.title;
    }

    private static RitualPoem poemFor(PoemFile data, BookRitual ritual) {
        // Load fills in every default ritual key, so the generic poem below is only built when no
        // entry exists for this ritual's key.
        RitualPoem poem = data.rituals.get(ritual.poemKey());
        if (poem != null) {
            return poem;
        }
        RitualPoem generic = new RitualPoem();
        generic.title = defaultTitle(ritual);
        generic.opening = "A soul unlike the common kind\nawaits the seeker, sharp of mind.";
        generic.closing = "But such a gift is never cheap:\none offering the altar keeps -\nthe thing these very lines describe,\nlaid where the lantern-fires imbibe.";
        return generic;
    }

    private static String defaultTitle(BookRitual ritual) {
        return "Souls - P" + ritual.part();
    }

    private static PoemFile load() {
        PoemFile loaded = null;
        boolean unreadable = false;
        if (Files.exists(PATH)) {
            try {
                // Gson returns null for empty file contents, and the check below also catches that
                // case.
                loaded = GSON.fromJson(Files.readString(PATH), PoemFile.class);
            } catch (IOException | JsonSyntaxException e) {
                Souls.LOGGER.warn("Failed to read souls_poems.json, falling back to defaults.", e);
                unreadable = true;
            }
        }
        // The defaults replace the content when the file is absent, empty, unparsable, or lists no
        // rituals.
        if (loaded == null || loaded.rituals == null || loaded.rituals.isEmpty()) {
            loaded = defaults();
            // A file that could not be read or parsed is kept as is, so hand edits are not lost.
            if (!unreadable) {
                try {
                    Files.createDirectories(PATH.getParent());
                    // Parent directories are created first so the write succeeds on a fresh
                    // install. A write failure is only logged, and the in-memory defaults are
                    // still used.
                    Files.writeString(PATH, GSON.toJson(loaded));
                } catch (IOException e) {
                    Souls.LOGGER.warn("Failed to write souls_poems.json.", e);
                }
            }
        }
        // Fill any entries missing from the loaded file from the defaults.
        PoemFile fallback = defaults();
        if (loaded.rituals == null) {
            loaded.rituals = new LinkedHashMap<>();
        }
        for (Map.Entry<String, RitualPoem> entry : fallback.rituals.entrySet()) {
            // putIfAbsent also replaces keys that the JSON mapped to null, so an explicit null
            // entry gets its default back.
            loaded.rituals.putIfAbsent(entry.getKey(), entry.getValue());
        }
        if (loaded.itemHints == null) {
            loaded.itemHints = new LinkedHashMap<>();
        }
        for (Map.Entry<String, String> entry : fallback.itemHints.entrySet()) {
            loaded.itemHints.putIfAbsent(entry.getKey(), entry.getValue());
        }
        // A blank hint counts as missing too, so riddle pages never have an empty middle verse.
        if (loaded.genericHint == null || loaded.genericHint.isBlank()) {
            loaded.genericHint = fallback.genericHint;
        }
        // Counted on every load, including ones that fell back to defaults.
        generation++;
        return loaded;
    }

    private static final TypeToken<Map<String, String>> STRING_MAP = new TypeToken<Map<String, String>>() {
    };

    /**
     * Built fresh on each call; load() relies on this when it merges.
     */
    private static PoemFile defaults() {
        PoemFile poemFile = new PoemFile();

        RitualPoem draconic = new RitualPoem();
        draconic.title = "Souls - P1";
        draconic.opening = "Would you wear the wyrm's own crown,\nand burn the meek and mighty down?\nA Draconic soul is scale and flame -\nendless breath, and dread of name.";
        draconic.closing = "But hoarded power asks its fee:\none treasure, laid where lanterns be.\nBring the thing these lines describe,\nand rise above the mortal tribe.";
        // Keys come from poemKey(), so they stay in step with the lookups in poemFor.
        poemFile.rituals.put(BookRitual.DRACONIC.poemKey(), draconic);

        RitualPoem corrupted = new RitualPoem();
        corrupted.title = "Souls - P2";
        corrupted.opening = "There is a rot that learns to spread,\nthat turns the living toward the dead.\nA Corrupted soul is spite made whole -\neach kill you claim will claim a soul.";
        corrupted.closing = "Yet blight is bought, not freely grown:\none relic must be set alone\nbeside the ring of lantern-light -\nthe piece these verses bring to sight.";
        poemFile.rituals.put(BookRitual.CORRUPTED.poemKey(), corrupted);

        RitualPoem vigil = new RitualPoem();
        vigil.title = "Souls - P3";
        vigil.opening = "For every tyrant, there's an eye\nthat watches walls and cannot lie.\nA Vigil soul reveals the proud,\nand thins the strength they wore so loud.";
        vigil.closing = "The watcher, too, must pay to see:\none offering of what should be\nlaid at the altar, plain and true -\nthe token that these words construe.";
        poemFile.rituals.put(BookRitual.VIGIL.poemKey(), vigil);

        // Riddles for specific items, keyed by item id.
        Map<String, String> hints = poemFile.itemHints;
        // Hint keys must be exact item ids; any item absent from this map gets genericHint in
        // buildContent.
        hints.put("minecraft:wither_skeleton_skull", "Seek the grinning, charcoal crown\na soot-black soldier carried down.");
        hints.put("minecraft:trident", "From drowned and drifting hands below,\nthe storm's own fork the tides bestow.");
        hints.put("minecraft:heavy_core", "A weight that sank the sky to stone,\ncradled in a trial alone.");
        hints.put("minecraft:mace", "The falling star made hammer-head -\nit strikes the ground and wakes the dead.");
        hints.put("minecraft:elytra", "The tattered wings the towers wore,\ntorn from ships on the End's cold shore.");
        hints.put("minecraft:dragon_head", "The hollow face of she who guards\nthe island bridged by obsidian shards.");
        hints.put("minecraft:end_crystal", "A caged and singing beacon-flame\nthat heals the tyrant of that same.");
        hints.put("minecraft:enchanted_golden_apple", "The apple gods would never bite,\naglow with old, forbidden light.");
        hints.put("minecraft:netherite_sword", "The blackened blade no fire will melt,\nforged from what the deep once felt.");
        hints.put("minecraft:netherite_pickaxe", "The dark, unbreaking tooth that bites\nthe roots of stone in lava-lights.");
        hints.put("minecraft:netherite_axe", "The heavy, ash-forged cleaving thing\nno anvil's heat could ever sing.");
        hints.put("minecraft:netherite_shovel", "The gloom-cast spade that scorns the flame,\nborn where the ancient debris came.");
        hints.put("minecraft:netherite_hoe", "The humble tool in darkest guise,\nforged past the fire that never dies.");
        hints.put("minecraft:netherite_helmet", "The crown of gloom no fire can claim,\nthat guards the brow it hides from flame.");
        hints.put("minecraft:netherite_chestplate", "The shell of dusk about the heart,\nfrom molten ruin set apart.");
        hints.put("minecraft:netherite_leggings", "The dark-clad greaves that will not burn,\nfor lava's love they give no turn.");
        hints.put("minecraft:netherite_boots", "The shadowed tread that walks on fire\nand leaves the ashes none the higher.");
        // Disc hints share one opening line through diskHint and differ only in the described
        // tune.
        hints.put("minecraft:music_disc_13", diskHint("a hiss of dread, an unmarked '13'"));
        hints.put("minecraft:music_disc_cat", diskHint("a lazy, purring, sunlit air"));
        hints.put("minecraft:music_disc_blocks", diskHint("a bright and blocky marching tune"));
        hints.put("minecraft:music_disc_chirp", diskHint("a crackled, chirping, dusty groove"));
        hints.put("minecraft:music_disc_far", diskHint("a distant, drifting, faraway hum"));
        hints.put("minecraft:music_disc_mall", diskHint("a neon, strolling, mall-lit beat"));
        hints.put("minecraft:music_disc_mellohi", diskHint("a slow and mournful, low refrain"));
        hints.put("minecraft:music_disc_stal", diskHint("a jaunty, jazzy, wandering line"));
        hints.put("minecraft:music_disc_strad", diskHint("a warm and wistful, strolling song"));
        hints.put("minecraft:music_disc_ward", diskHint("a swelling, tender, guarded strain"));
        hints.put("minecraft:music_disc_11", diskHint("a shattered, gasping, running fear"));
        hints.put("minecraft:music_disc_wait", diskHint("a hopeful, waiting, tidewater tune"));
        hints.put("minecraft:music_disc_otherside", diskHint("a bright adventure, the other side"));
        hints.put("minecraft:music_disc_5", diskHint("a fractured, echoing sculk-lit call"));
        hints.put("minecraft:music_disc_pigstep", diskHint("a strutting, brassy, bastion stomp"));
        hints.put("minecraft:music_disc_relic", diskHint("an old, forgotten, ruin-worn song"));
        hints.put("minecraft:music_disc_creator", diskHint("a shining, dancing, maker's beat"));
        hints.put("minecraft:music_disc_creator_music_box", diskHint("a tiny, tinkling music-box turn"));
        hints.put("minecraft:music_disc_precipice", diskHint("a trembling hush upon the edge"));

        // Fallback riddle for items without their own hint, and also for a file whose genericHint
        // is blank.
        poemFile.genericHint = "Seek the rarest thing you own -\nthe prize few hands have ever known.";
        return poemFile;
    }

    private static String diskHint(String description) {
        // For example, "a lazy, purring, sunlit air" becomes the shared first line, a line break,
        // then that phrase ending with a full stop.
        return "A song is pressed in spinning shard:\n" + description + ".";
    }
}
