/*
 * Registers one creative inventory tab listing the mod's guide book, blocks and items, plus one
 * lore book per ritual and every soul lantern. It reads fields of ModBlocks and ModItems when its
 * contents are built, so those entries must already be registered by then.
 */
package nl.jalneria.souls.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.book.SoulsGuideBook;

public final class ModItemGroups {

    /**
     * Null until init() assigns it.
     */
    public static CreativeModeTab SOULS_GROUP;

    private ModItemGroups() {
    }

    public static void init() {
        Identifier id = Souls.id("souls");

        SOULS_GROUP = Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                id,
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                        .title(Component.translatable("itemGroup.souls"))
                        .icon(() -> new ItemStack(ModBlocks.SOUL_ALTAR))
                        .displayItems((context, entries) -> {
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
                            entries.accept(ModItems.createArtificialLife());
                            entries.accept(ModItems.createWardenHeart());
                            entries.accept(ModItems.EYE_OF_SORROW);
                            entries.accept(ModItems.SOULRENDER);
                            entries.accept(ModItems.createDraconicSoulPreview());
                            entries.accept(ModItems.createCorruptedSoulPreview());
                            entries.accept(ModItems.createVigilSoulPreview());
                            // One lore book per ritual, in the enum's declaration order.
                            for (BookRitual ritual : BookRitual.values()) {
                                entries.accept(ModItems.LORE_BOOKS.get(ritual));
                            }
                            // Lantern order follows the map's iteration, which Map.copyOf in
                            // ModBlocks does not tie to soul order.
                            for (Block lantern : ModBlocks.SOUL_LANTERNS.values()) {
                                entries.accept(lantern);
                            }
                        })
                        .build()
        );
    }
}
