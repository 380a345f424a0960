/*
 * Drives a single-player game through three mod screens and checks what each one draws, as sprite
 * names with their widths or as text. A test builds each block in the shared level, has the shared
 * player use it, fills the open menu's slots, ticks both sides, and then compares the drawn list
 * in draw order. The ritual and conversion times are cut to one second while the altars run and
 * are restored in a finally block. The lectern part runs after that restore, with the lore book
 * placed and then read.
 */
package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.jalneria.souls.client.SinglePlayer.MC;
import static nl.jalneria.souls.client.SinglePlayer.tick;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.client.screen.SoulAltarDeactivatedScreen;
import nl.jalneria.souls.client.screen.SoulAltarScreen;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import org.junit.jupiter.api.Test;

/** Job 5: the screens the server opens for the local player, as they draw. */
class ScreensTest {
    static ServerPlayer fay;
    static ServerLevel level;

    /** An altar block of this kind with a soul lantern on each corner and the soul dust ring. */
    static BlockPos altar(Block block, int x) {
        // Each caller passes its own x (100, 130), so every built altar sits on a separate spot at
        // height 64.
        BlockPos pos = new BlockPos(x, 64, 0);
        level.setBlock(pos, block.defaultBlockState(), 3);
        // The lantern and ring positions come from SoulAltarLogic's own offset lists, so the built
        // layout follows whatever it defines.
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) level.setBlock(pos.offset(o), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        for (Vec3i o : SoulAltarLogic.RING_OFFSETS) level.setBlock(pos.offset(o), ModBlocks.SOUL_DUST.defaultBlockState(), 3);
        return pos;
    }

    static void use(BlockPos pos) {
        // Stands the player centred on the block's x, three and a half blocks along +z: block
        // (100, 64, 0) gives (100.5, 64, 3.5).
        fay.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        // Uses whatever is in the main hand on the block's top face at its centre, as a
        // right-click would, so the server opens the block's screen for the local player.
        fay.gameMode.useItemOn(fay, level, fay.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static List<String> sprites() {
        // Keeps only sprite entries, in draw order, and strips the mod's GUI texture prefix:
        // "souls:textures/gui/soul_altar.png" drawn 176 wide becomes "soul_altar.png 176".
        return SinglePlayer.screen().stream().filter(d -> d.kind().equals("sprite"))
                .map(d -> d.what().replace("souls:textures/gui/", "") + " " + d.width()).toList();
    }

    @Test
    void altarProgressAndDustBadgeConversionBarAndTheLecternBook() {
        fay = SinglePlayer.start("ClientFay");
        level = SinglePlayer.server.overworld();
        SoulsConfig config = SoulsConfig.get();
        // The configured values are kept so the finally block can put them back for later tests
        // sharing the config.
        int ritual = config.artificialLifeRitualSeconds, conversion = config.deactivatedAltarConversionSeconds;
        config.artificialLifeRitualSeconds = config.deactivatedAltarConversionSeconds = 1;
        try {
            // The altar: Artificial Life runs 20 ticks; after 5 the arrow shows 6 of its 24 pixels, the 12-dust reserve is ready.
            use(altar(ModBlocks.SOUL_ALTAR, 100));
            // assertInstanceOf both fails when another screen (or none) is open and returns the
            // screen already cast.
            SoulAltarScreen screen = assertInstanceOf(SoulAltarScreen.class, MC.screen);
            screen.getMenu().getSlot(3).set(new ItemStack(ModItems.SOUL_DUST, 12));
            screen.getMenu().getSlot(2).set(new ItemStack(Items.TOTEM_OF_UNDYING));
            screen.getMenu().getSlot(1).set(new ItemStack(Items.NETHER_STAR));
            tick(5);
            // The arrow width follows elapsed ticks: 24 × 5 / 20 = 6 pixels.
            assertEquals(List.of("soul_altar.png 176", "soul_altar_progress.png 6", "dust_reserve_ready.png 8"), sprites());
            fay.closeContainer();
            // The close is sent from the server side, so one tick is needed before the client's
            // screen clears.
            tick(1);
            assertEquals(null, MC.screen);

            // The deactivated altar: its three wanted items start the conversion; after 5 of 20 ticks the bar fills 13 of 52.
            BlockPos dead = altar(ModBlocks.SOUL_ALTAR_DEACTIVATED, 130);
            tick(1); // it picks its wanted items on its first tick
            use(dead);
            SoulAltarDeactivatedScreen deactivated = assertInstanceOf(SoulAltarDeactivatedScreen.class, MC.screen);
            // The wanted items are read from the server-side block entity, so the slots get
            // exactly what it picked.
            List<Item> needed = ((SoulAltarDeactivatedBlockEntity) level.getBlockEntity(dead)).getRequiredItems();
            for (int i = 0; i < 3; i++) deactivated.getMenu().getSlot(i).set(new ItemStack(needed.get(i)));
            tick(5);
            // The fill width follows the same ratio as the altar's arrow: 52 × 5 / 20 = 13 pixels.
            assertEquals(List.of("soul_altar_deactivated.png 176", "deactivated_altar_bar_border.png 54",
                    "deactivated_altar_bar_track.png 52", "deactivated_altar_bar_fill.png 13"), sprites());
            fay.closeContainer();
        } finally {
            // Runs even when an assertion fails, so other tests keep the configured durations.
            config.artificialLifeRitualSeconds = ritual;
            config.deactivatedAltarConversionSeconds = conversion;
        }

        // The lectern: a lore book is put on it, then using it sends OpenSoulBookPayload and the reader opens on the book.
        BlockPos lectern = new BlockPos(160, 64, 0);
        level.setBlock(lectern, ModBlocks.SOUL_LECTERN.defaultBlockState(), 3);
        fay.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LORE_BOOKS.get(BookRitual.VIGIL)));
        // The first use puts the held book on the lectern, and the second use opens it.
        use(lectern);
        use(lectern);
        BookViewScreen book = assertInstanceOf(BookViewScreen.class, MC.screen);
        // Checks the book's content through the screen's book access, and the next line checks
        // that the same words are actually drawn as text.
        assertTrue(book.getBookAccess().getPage(0).getString().startsWith("The ink still settles"));
        assertTrue(SinglePlayer.screen().stream().anyMatch(d -> d.kind().equals("text") && d.what().startsWith("The ink still settles")));
    }
}
