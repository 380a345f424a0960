/*
 * Keeps one item per book ritual in saved data on the overworld, drawn at random from the rare
 * item pool and stored so the choice lasts across restarts. Every public accessor first calls
 * rollIfNeeded, so rituals missing from the map are filled in the first time anything asks. reroll
 * and set then change one entry and mark the data dirty. Random picks skip items already assigned,
 * so rituals get distinct items for as long as the pool has unused entries.
 */
package nl.jalneria.souls.necro;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import nl.jalneria.souls.book.BookRitual;

public class UniqueSoulRitualItems extends SavedData {
    /**
     * Saved as a map from ritual enum name to item id. On load, a name that matches no BookRitual
     * constant is dropped without error, and that ritual is rolled again on its next access.
     */
    public static final Codec<UniqueSoulRitualItems> CODEC = Codec.unboundedMap(Codec.STRING, BuiltInRegistries.ITEM.byNameCodec())
        .xmap(map -> {
            UniqueSoulRitualItems state = new UniqueSoulRitualItems();
            map.forEach((name, item) -> {
                BookRitual ritual = parseRitual(name);
                if (ritual != null) {
                    state.items.put(ritual, item);
                }
            });
            return state;
        }, state -> {
            // LinkedHashMap keeps the EnumMap's declaration order in the saved output.
            Map<String, Item> map = new LinkedHashMap<>();
            state.items.forEach((ritual, item) -> map.put(ritual.name(), item));
            return map;
        });
    public static final SavedDataType<UniqueSoulRitualItems> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("souls", "unique_soul_ritual_items"),
        UniqueSoulRitualItems::new,
        CODEC,
        DataFixTypes.LEVEL
    );

    /**
     * May hold only some rituals until rollIfNeeded runs; after it runs, every ritual has an
     * entry.
     */
    private final Map<BookRitual, Item> items = new EnumMap<>(BookRitual.class);

    public static UniqueSoulRitualItems get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one instance;
        // computeIfAbsent either loads the saved copy or builds an empty one through the no-arg
        // constructor.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns null for unknown names so the loader can skip them instead of failing the whole
     * load.
     */
    private static BookRitual parseRitual(String name) {
        try {
            return BookRitual.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Because rollIfNeeded fills every ritual first, this returns an item for any non-null ritual.
     */
    public Item item(ServerLevel world, BookRitual ritual) {
        rollIfNeeded(world);
        return items.get(ritual);
    }

    public Item draconicItem(ServerLevel world) {
        return item(world, BookRitual.DRACONIC);
    }

    public Item corruptedItem(ServerLevel world) {
        return item(world, BookRitual.CORRUPTED);
    }

    public Item vigilItem(ServerLevel world) {
        return item(world, BookRitual.VIGIL);
    }

    /**
     * Does nothing, not even setting the dirty flag, when every ritual already has an item;
     * otherwise it assigns only the missing ones.
     */
    private void rollIfNeeded(ServerLevel world) {
        boolean complete = true;
        for (BookRitual ritual : BookRitual.values()) {
            if (!items.containsKey(ritual)) {
                complete = false;
                break;
            }
        }
        if (complete) {
            return;
        }
        List<Item> pool = new ArrayList<>(RareItemPool.get());
        // Removes items already in use so new picks don't duplicate them; for example, a pool of
        // [A, B, C] with DRACONIC already on A leaves [B, C] for the other rituals.
        pool.removeAll(items.values());
        var random = world.getRandom();
        for (BookRitual ritual : BookRitual.values()) {
            if (items.containsKey(ritual)) {
                continue;
            }
            // remove(index) takes the picked item out, so a single pass never hands the same item
            // out twice; once the pool runs out, later rituals reuse an item through fallbackItem.
            Item picked = pool.isEmpty() ? fallbackItem() : pool.remove(random.nextInt(pool.size()));
            items.put(ritual, picked);
        }
        setDirty();
    }

    /**
     * The nether star is used only when nothing has been assigned yet; otherwise the item of the
     * first assigned ritual in enum order is repeated.
     */
    private Item fallbackItem() {
        return items.isEmpty() ? Items.NETHER_STAR : items.values().iterator().next();
    }

    /**
     * The candidates exclude every assigned item, including this ritual's current one, so a reroll
     * always changes the item; with no candidates left it returns without changing anything.
     */
    public void reroll(ServerLevel world, BookRitual ritual) {
        rollIfNeeded(world);
        List<Item> candidates = new ArrayList<>(RareItemPool.get());
        candidates.removeAll(items.values());
        if (candidates.isEmpty()) {
            return;
        }
        items.put(ritual, candidates.get(world.getRandom().nextInt(candidates.size())));
        setDirty();
    }

    /**
     * Fills the other rituals first, then stores the given item as is with no uniqueness check, so
     * it can match another ritual's item.
     */
    public void set(ServerLevel world, BookRitual ritual, Item item) {
        rollIfNeeded(world);
        items.put(ritual, item);
        setDirty();
    }
}
