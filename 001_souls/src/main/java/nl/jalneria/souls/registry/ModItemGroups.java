/*
 * Registers the mod's creative tab under the souls id, first slot of the top row, with the soul
 * altar as icon. SOULS_GROUP stays null until init runs. The icon and contents are given as
 * lambdas, so ModBlocks and ModItems are read only when the game builds the tab, not during init.
 */
package nl.jalneria.souls.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.book.SoulsGuideBook;

public final class ModItemGroups {
    public static CreativeModeTab SOULS_GROUP;

    private ModItemGroups() {
    }

    public static void init() {
        SOULS_GROUP = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Souls.id("souls"),
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .title(Component.translatable("itemGroup.souls"))
                .icon(() -> new ItemStack(ModBlocks.SOUL_ALTAR))
                .displayItems((context, entries) -> {
                    // The guide book goes in as a stack built by SoulsGuideBook rather than as a
                    // plain item.
                    entries.accept(SoulsGuideBook.stack());
                    entries.accept(ModBlocks.SOUL_ALTAR);
                    entries.accept(ModBlocks.SOUL_ALTAR_DEACTIVATED);
                    entries.accept(ModBlocks.SOUL_LECTERN);
                    entries.accept(ModBlocks.POLISHED_BLACKSTONE_FENCE);
                    entries.accept(ModBlocks.POLISHED_BLACKSTONE_FENCE_GATE);
                    entries.accept(ModBlocks.POLISHED_DEEPSLATE_FENCE);
                    entries.accept(ModBlocks.POLISHED_DEEPSLATE_FENCE_GATE);
                    entries.accept(ModBlocks.POLISHED_DEEPSLATE_BUTTON);
                    entries.accept(ModBlocks.POLISHED_BLACKSTONE_LADDER);
                    entries.accept(ModBlocks.POLISHED_DEEPSLATE_LADDER);
                    entries.accept(ModItems.SOUL_DUST);
                    entries.accept(ModItems.SOUL_HEART);
                    // These factory calls run again each time the tab contents are rebuilt, so
                    // every listing gets a freshly created stack.
                    entries.accept(ModItems.createArtificialLife());
                    entries.accept(ModItems.createWardenHeart());
                    entries.accept(ModItems.EYE_OF_SORROW);
                    entries.accept(ModItems.SOUL_TEMPLATE);
                    entries.accept(ModItems.SOUL_INGOT);
                    entries.accept(ModItems.SOULRENDER);
                    entries.accept(ModItems.createDraconicSoulPreview());
                    entries.accept(ModItems.createCorruptedSoulPreview());
                    entries.accept(ModItems.createVigilSoulPreview());
                    // One lore book per ritual, in the enum's declaration order.
                    for (BookRitual ritual : BookRitual.values()) {
                        entries.accept(ModItems.LORE_BOOKS.get(ritual));
                    }
                    // Lanterns are listed in whatever order the map's values() yields, after every
                    // other entry.
                    for (Block lantern : ModBlocks.SOUL_LANTERNS.values()) {
                        entries.accept(lantern);
                    }
                })
                .build()
        );
    }
}
