/*
 * Uses the mod's items in a player's hand on one server started for the whole class. Each item is
 * driven through TestGame.use, client payloads and ticks, and its effect is checked in the action
 * bar, chat, sent packets and world entities. The class does not extend ServerTestBase; players
 * join directly under distinct names. The server persists between tests, so players and world
 * changes from one test stay for the next.
 */
package nl.jalneria.souls.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.book.SoulsBookPoems;
import nl.jalneria.souls.entity.EyeOfSorrowEntity;
import nl.jalneria.souls.necro.SoulrenderCooldownState;
import nl.jalneria.souls.network.SoulrenderActivatePayload;
import nl.jalneria.souls.network.SoulrenderChannelPayload;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.worldgen.CustomStructure;
import nl.jalneria.souls.worldgen.StructureGenState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's own items in a player's hand: Eye of Sorrow, Soulrender, lore books. */
class SoulItemsTest {
    /**
     * Set once before all tests and shared by them.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestGame.start(); }

    /**
     * Text of the last entry in the player's recorded action-bar list.
     */
    static String lastActionBar(ServerPlayer p) { return p.connection.actionBar.get(p.connection.actionBar.size() - 1).getString(); }

    @Test
    void eyeOfSorrowFliesToTheNearestNetherAltarOnlyInTheNether() {
        ServerLevel nether = server.getLevel(Level.NETHER);
        // A deactivated altar block stands at (60, 50, 0) and is registered as a structure. A
        // second position at x = -30 is registered with no block there, so the eye must skip it.
        BlockPos altar = new BlockPos(60, 50, 0);
        nether.setBlock(altar, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState(), 3);
        StructureGenState.get(server).add(CustomStructure.NETHER_SOUL_ALTAR.id, altar);
        StructureGenState.get(server).add(CustomStructure.NETHER_SOUL_ALTAR.id, new BlockPos(-30, 50, 0)); // broken: no altar left there
        ServerPlayer seeker = server.getPlayerList().join("Seeker");

        // In the overworld the use fails with a message.
        assertEquals(InteractionResult.FAIL, TestGame.use(seeker, new ItemStack(ModItems.EYE_OF_SORROW)));
        assertEquals("The Eye of Sorrow senses no Soul Altar here.", lastActionBar(seeker));

        // In the Nether at (0.5, 41, 0.5), one of the two eyes is used and one eye entity appears
        // within four blocks. After 20 ticks it has risen above y = 42 and passed x = 4, so it
        // flies toward the real altar at x = 60 and not toward x = -30.
        seeker.teleportTo(nether, 0.5, 41, 0.5, Set.of(), 0, 0, true);
        ItemStack eyes = new ItemStack(ModItems.EYE_OF_SORROW, 2);
        assertTrue(TestGame.use(seeker, eyes).consumesAction());
        assertEquals(1, eyes.getCount());
        List<EyeOfSorrowEntity> flying = nether.getEntitiesOfClass(EyeOfSorrowEntity.class, new AABB(seeker.blockPosition()).inflate(4));
        assertEquals(1, flying.size());
        TestGame.tick(server, 20);
        assertTrue(flying.get(0).getX() > 4 && flying.get(0).getY() > 42, flying.get(0).position().toString());
    }

    @Test
    void soulrenderChannelTearsOutTheSoulThenCoolsDownAndWears() {
        ServerPlayer wielder = server.getPlayerList().join("Wielder"), victim = server.getPlayerList().join("Victim");
        // The victim stands three blocks south at z = 103.5, facing back; the channel needs the
        // wielder looking at the victim.
        wielder.snapTo(100.5, 64, 100.5, 0, 0);   // yaw 0 looks south (+z), at the victim
        victim.snapTo(100.5, 64, 103.5, 180, 0);
        ItemStack blade = new ItemStack(ModItems.SOULRENDER);
        wielder.setItemInHand(InteractionHand.MAIN_HAND, blade);

        // Activation notifies the victim with an active channel payload. After 101 ticks the
        // wielder holds one soul heart, gets the chat line, and the blade has taken 100 damage and
        // is on cooldown.
        ServerPlayNetworking.receive(wielder, new SoulrenderActivatePayload());
        assertTrue(victim.connection.packets.stream().anyMatch(p -> p instanceof SoulrenderChannelPayload c && c.active()));
        TestGame.tick(server, 101);
        assertEquals(1, wielder.getInventory().countItem(ModItems.SOUL_HEART));
        assertTrue(wielder.connection.chat.stream().anyMatch(m -> m.getString().equals("You tore out Victim's soul.")));
        assertEquals(100, blade.getDamageValue());
        assertFalse(SoulrenderCooldownState.get(server).isReady(wielder.getUUID()));

        // A second activation during the cooldown is refused with the recharging message.
        ServerPlayNetworking.receive(wielder, new SoulrenderActivatePayload());
        assertTrue(lastActionBar(wielder).startsWith("The Soulrender is still recharging"));
    }

    @Test
    void loreBookCarriesTheVerseForTheWorldsRareItemAndOpens() {
        ServerPlayer reader = server.getPlayerList().join("Scholar");
        ItemStack book = new ItemStack(ModItems.LORE_BOOKS.get(BookRitual.DRACONIC));
        // One tick with the book in slot 5 fills its written content with the draconic poem built
        // for this world's required item; using the book then sends an open-book packet.
        reader.getInventory().setItem(5, book);
        TestGame.tick(server, 1);
        var expected = SoulsBookPoems.buildContent(BookRitual.DRACONIC, BookRitual.DRACONIC.requiredItem(server.overworld()));
        assertEquals(expected.pages(), book.get(DataComponents.WRITTEN_BOOK_CONTENT).pages());

        TestGame.use(reader, book);
        assertTrue(reader.connection.packets.stream().anyMatch(p -> p instanceof ClientboundOpenBookPacket));
    }
}
