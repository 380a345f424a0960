package nl.jalneria.souls.book;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

import nl.jalneria.souls.necro.UniqueSoulRitualItems;

/**
 * The three book rituals. Each requires a unique item; book item ids are
 * {@code souls_book_p1..3}.
 */
public enum BookRitual {
    /**
     * part() comes from the ordinal, so reordering these changes book ids and default titles.
     */
    DRACONIC,  // book I
    CORRUPTED, // book II
    VIGIL;     // book III

    /** Unique item that this ritual requires. */
    public Item requiredItem(ServerLevel world) {
        return UniqueSoulRitualItems.get(world.getServer()).item(world, this);
    }

    /** 1-based part number, used for display and book ids. */
    public int part() {
        // DRACONIC gives 1 and VIGIL gives 3.
        return ordinal() + 1;
    }

    /** Item id of this ritual's book. */
    public String bookItemId() {
        return "souls_book_p" + part();
    }

    /** Lowercase key into souls_poems.json ("draconic", ...). */
    public String poemKey() {
        // Locale.ROOT keeps the key the same in every system locale, e.g. "vigil".
        return this.name().toLowerCase(Locale.ROOT);
    }

    /** Legacy NBT key ("draconicItem", ...). */
    public String legacyNbtKey() {
        // For example "corruptedItem".
        return poemKey() + "Item";
    }
}
