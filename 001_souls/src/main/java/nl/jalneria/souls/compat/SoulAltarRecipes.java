/*
 * Builds the Soul Altar recipe list for display, reading each ritual's duration from SoulsConfig
 * whenever all() is called. Each recipe record holds its head, sacrifice and rare item lists and a
 * dust count; allInputs flattens these into one list. Four fixed recipes come first. One lantern
 * infusion recipe follows for each soul lantern with a known soul id. A soul-bound book recipe is
 * added only when DiceCompat reports its mod loaded.
 */
package nl.jalneria.souls.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

/** Soul Altar recipe definitions, built from the current config. */
public final class SoulAltarRecipes {
    public record SoulAltarRecipe(String id, List<ItemStack> head, List<ItemStack> sacrifice,
                                  List<ItemStack> rare, int dustCount, List<ItemStack> output, int completionSeconds) {
        /**
         * Returns a new list in a fixed order: head items, then sacrifice, then rare, then a
         * single dust stack last.
         */
        public List<ItemStack> allInputs() {
            List<ItemStack> list = new ArrayList<>();
            list.addAll(head);
            list.addAll(sacrifice);
            list.addAll(rare);
            list.add(dustStack());
            return list;
        }

        /**
         * The count is raised to at least 1, so a zero or negative dustCount still gives a
         * one-item dust stack.
         */
        public ItemStack dustStack() {
            return new ItemStack(ModItems.SOUL_DUST, Math.max(1, dustCount));
        }
    }

    private static final UUID PREVIEW_UUID = new UUID(0L, 0L);

    private SoulAltarRecipes() {
    }

    public static ItemStack catalyst() { return new ItemStack(ModBlocks.SOUL_ALTAR); }

    public static Component timeTooltip(int completionSeconds) {
        // Rounds to the nearest minute with a floor of one. For example, 90 seconds gives 1.5 and
        // rounds to 2, while 20 seconds gives 0.33, rounds to 0 and is raised to 1.
        int minutes = Math.max(1, Math.round(completionSeconds / 60.0F));
        return Component.literal("Ritual time: " + minutes + (minutes == 1 ? " minute" : " minutes"));
    }

    public static List<SoulAltarRecipe> all() {
        // Called on every build, so durations follow the live config; the first call loads
        // souls.json from disk.
        SoulsConfig config = SoulsConfig.get();
        // Each recipe asks for one dust per ring offset.
        int standardDust = SoulAltarLogic.RING_OFFSETS.size();
        List<SoulAltarRecipe> out = new ArrayList<>();
        out.add(new SoulAltarRecipe("draconic_soul", one(ModItems.SOUL_HEART), one(Items.DRAGON_EGG), loreBookHint(BookRitual.DRACONIC), standardDust, List.of(ModItems.createDraconicSoulPreview()), config.draconicRitualSeconds));
        out.add(new SoulAltarRecipe("vigil_soul", one(ModItems.SOUL_HEART), one(Items.HEAVY_CORE), loreBookHint(BookRitual.VIGIL), standardDust, List.of(ModItems.createVigilSoulPreview()), config.vigilRitualSeconds));
        out.add(new SoulAltarRecipe("corrupted_soul", one(ModItems.SOUL_HEART), one(ModItems.WARDEN_HEART), loreBookHint(BookRitual.CORRUPTED), standardDust, List.of(ModItems.createCorruptedSoulPreview()), config.corruptedRitualSeconds));
        out.add(new SoulAltarRecipe("artificial_life", List.of(new ItemStack(Items.TOTEM_OF_UNDYING), new ItemStack(Items.ENCHANTED_GOLDEN_APPLE)), one(Items.NETHER_STAR), List.of(), standardDust, List.of(ModItems.createArtificialLife()), config.artificialLifeRitualSeconds));
        for (Map.Entry<String, Block> entry : ModBlocks.SOUL_LANTERNS.entrySet()) {
            // A lantern key with no matching soul type is skipped, so that lantern gets no recipe.
            SoulType soul = SoulRegistry.byId(entry.getKey());
            if (soul == null) continue;
            // The preview heart is built with the fixed PREVIEW_UUID and the soul's display name
            // instead of a real player's data.
            out.add(new SoulAltarRecipe("lantern_infusion_" + entry.getKey(), List.of(ModItems.createSoulHeart(soul, PREVIEW_UUID, soul.displayName())), List.of(new ItemStack(Items.SOUL_LANTERN)), List.of(), standardDust, List.of(new ItemStack(entry.getValue().asItem())), config.lanternInfusionSeconds));
        }
        if (DiceCompat.DICE_LOADED) {
            ItemStack boundBook = new ItemStack(Items.ENCHANTED_BOOK);
            boundBook.set(DataComponents.CUSTOM_NAME, Component.literal("Soul-Bound Book").withStyle(style -> style.withItalic(false)));
            out.add(new SoulAltarRecipe("soul_bound_book", List.of(new ItemStack(ModItems.SOUL_HEART), new ItemStack(ModItems.ARTIFICIAL_LIFE)), List.of(new ItemStack(Items.ENCHANTED_BOOK)), List.of(), standardDust, List.of(boundBook), config.soulBoundBookSeconds));
        }
        return out;
    }

    private static List<ItemStack> one(Item item) { return List.of(new ItemStack(item)); }

    private static List<ItemStack> loreBookHint(BookRitual ritual) {
        ItemStack book = new ItemStack(ModItems.LORE_BOOKS.get(ritual));
        // The custom name "?" replaces the book's shown title, so the rare input appears only as a
        // hint.
        book.set(DataComponents.CUSTOM_NAME, Component.literal("?").withStyle(style -> style.withItalic(false)));
        return List.of(book);
    }
}
