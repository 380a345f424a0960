/*
 * Drives one Soul Lectern through a single player's uses on a test server. After each use it
 * checks the block entity, the player's inventory, the packets sent to the player, or the dropped
 * items. The steps share one lectern and one reader, and each relies on what the step before left
 * behind. The sequence is: a stick is refused, a lore book is placed, an empty-handed use opens
 * it, a sneaking use takes it back, a soul heart is placed, and breaking the block drops it.
 */
package nl.jalneria.souls.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.network.OpenSoulBookPayload;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The Soul Lectern used by a player: place, read, take back, break. */
class SoulLecternTest {
    @Test
    void lecternHoldsBooksAndHeartsOpensTheBookGivesItBackAndDropsItWhenBroken() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        ServerPlayer reader = server.getPlayerList().join("Reader");
        BlockPos pos = new BlockPos(40, 64, 40);
        // Flag 3 is the vanilla combination that updates neighbours and sends the change to
        // clients.
        level.setBlock(pos, ModBlocks.SOUL_LECTERN.defaultBlockState(), 3);
        SoulLecternBlockEntity lectern = (SoulLecternBlockEntity) level.getBlockEntity(pos);

        // A stick is not a held item the lectern accepts, so the lectern must still be empty
        // afterwards.
        TestGame.useOn(reader, pos, new ItemStack(Items.STICK));
        assertTrue(lectern.isEmpty());
        // Using a stack of two means the count falling to 1 proves that exactly one book moved
        // from the hand to the lectern.
        ItemStack book = new ItemStack(ModItems.LORE_BOOKS.get(BookRitual.VIGIL), 2);
        TestGame.useOn(reader, pos, book);
        assertTrue(lectern.getHeldItem().is(ModItems.LORE_BOOKS.get(BookRitual.VIGIL)));
        assertEquals(1, book.getCount());

        // An empty hand on a lectern holding a book sends the reader an OpenSoulBookPayload
        // carrying that book, and the book stays on the lectern.
        TestGame.useOn(reader, pos, ItemStack.EMPTY);
        assertTrue(reader.connection.packets.stream().anyMatch(p -> p instanceof OpenSoulBookPayload o
                && o.book().is(ModItems.LORE_BOOKS.get(BookRitual.VIGIL))));

        // Sneaking with an empty hand takes the book back. The sneak flag is cleared straight
        // after, so later uses count as normal uses.
        reader.setShiftKeyDown(true);
        TestGame.useOn(reader, pos, ItemStack.EMPTY);
        reader.setShiftKeyDown(false);
        assertTrue(lectern.isEmpty());
        assertEquals(1, reader.getInventory().countItem(ModItems.LORE_BOOKS.get(BookRitual.VIGIL)));

        TestGame.useOn(reader, pos, new ItemStack(ModItems.SOUL_HEART));
        assertFalse(lectern.isEmpty());
        // Passing false suppresses the block's own drops, so the soul heart found within two
        // blocks has to come from the lectern's held item.
        level.destroyBlock(pos, false);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .anyMatch(e -> e.getItem().is(ModItems.SOUL_HEART)));
    }
}
