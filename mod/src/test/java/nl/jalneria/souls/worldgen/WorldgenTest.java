/*
 * Starts test servers and checks the structures the mod places into new worlds, together with its
 * portal gating. Placed structures are found through StructureGenState and SpawnStructureState,
 * both looked up from the server. Several tests start the server a second time to show that
 * nothing is placed again. The console test drives a scripted session and matches its printed
 * output. Two helpers join a player by the normal join path and set an End portal frame that holds
 * an eye.
 */
package nl.jalneria.souls.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.mojang.authlib.GameProfile;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.entity.EyeOfSorrowEntity;
import nl.jalneria.souls.mixin.EnderEyeItemMixin;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The structures the mod stamps into a world from the templates it ships (data/souls/structure), and the portal rules. */
class WorldgenTest {
    @Test
    void spawnPlatformIsPlacedOnceAndANewcomerStandsOnIt() {
        MinecraftServer server = TestGame.start();
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getRespawnData().pos();
        // The tests take shroomlight right under the respawn point as the sign that the platform
        // was placed.
        assertTrue(overworld.getBlockState(spawn.below()).is(Blocks.SHROOMLIGHT));

        // First joins: without a bed or set spawn the player is put on the platform; with one, left alone.
        ServerPlayer newcomer = arrive(server, "Newcomer", null);
        // arrive snaps the player to 7.5, 64, 7.5, so standing at the bottom centre of the spawn
        // block shows the player was moved.
        assertEquals(Vec3.atBottomCenterOf(spawn), newcomer.position());
        ServerPlayer sleeper = arrive(server, "Sleeper", new ServerPlayer.RespawnConfig(LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(7, 64, 7), 0, 0), false));
        // With a respawn point set, the player keeps the 7.5, 64, 7.5 position from arrive.
        assertEquals(new Vec3(7.5, 64, 7.5), sleeper.position());

        // A second start places nothing again.
        overworld.removeBlock(spawn.below(), false);
        // The shroomlight is removed before this start, so a second placement would bring it back.
        server.start();
        assertFalse(overworld.getBlockState(spawn.below()).is(Blocks.SHROOMLIGHT));
    }

    @Test
    void bookShrinesEachHoldADifferentLoreBookInTheirBarrel() {
        MinecraftServer server = TestGame.start();
        List<BlockPos> shrines = StructureGenState.get(server).positions(CustomStructure.BOOK_OVERWORLD.id);
        assertEquals(3, shrines.size());
        Set<Item> books = new HashSet<>();
        // Reads the centre slot of each shrine's barrel; the books found must equal the full set
        // of lore books.
        for (BlockPos p : shrines) books.add(((BarrelBlockEntity) server.overworld().getBlockEntity(p)).getItem(ShrineUtil.BARREL_CENTER_SLOT).getItem());
        assertEquals(Set.copyOf(ModItems.LORE_BOOKS.values()), books);
        // After a second start the count is still three, so the shrines are not generated twice.
        server.start();
        assertEquals(3, StructureGenState.get(server).count(CustomStructure.BOOK_OVERWORLD.id));
    }

    /** From the start: the barrel that souls locate names opens with its lore book, which is taken and read; a new barrel opens empty. */
    @Test
    void aShrineBarrelOpensFromTheConsoleAndItsBookIsRead(@TempDir Path dir) throws Exception {
        // Each step gets the output printed so far and returns the next console lines; the first
        // step joins Alice and asks for the shrine's position.
        String out = TestGame.console(dir, List.of(printed -> "join Alice\nsouls locate book_overworld\n", printed -> {
            // The coordinates may be negative; they become the x y z arguments for the next
            // commands.
            Matcher at = Pattern.compile("Overworld Soul Book Shrine: minecraft:overworld at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(printed);
            assertTrue(at.find(), printed);
            String pos = at.group(1) + " " + at.group(2) + " " + at.group(3);
            // Alice opens the shrine barrel, takes slot 13 (the middle of slots 0 to 26), uses the
            // book, shows the screen, then opens a newly set barrel at 3, 64, 3.
            return "move Alice overworld " + pos + "\nuseblock Alice " + pos + "\ntake Alice 13\nhold Alice 1\nuse Alice\nscreen\nclose Alice\n"
                    + "setblock 3 64 3 barrel\nmove Alice overworld 3 65 3\nuseblock Alice 3 64 3\nstop\n";
        }));
        TestGame.assertPrinted(out, "12: 0 minecraft:air, 13: 1 souls:souls_book_p1, 14:", "Alice took 1 souls:souls_book_p1",
                "Client screen: BookViewScreen", "The ink still settles");
        // Only the output after the last ChestMenu line is checked, which belongs to the new
        // barrel: all 27 of its slots must be empty air.
        assertTrue(out.substring(out.lastIndexOf("Alice sees menu ChestMenu")).matches("(?s)Alice sees menu ChestMenu \\[(\\d+: 0 minecraft:air(, )?){27}\\].*"), out);
    }

    /** Nether generation waits, once per game run, for the first player in the Nether: so this runs as a fresh program. */
    @Test
    void netherAltarsArePlacedOnEnteringTheNetherAndTheEyeOfSorrowFliesToOne() throws Exception {
        // The named static method runs in a separate program, and its return value comes back
        // here.
        assertEquals("flies", TestGame.inFreshProgram(WorldgenTest.class, "netherAltars"));
    }

    static String netherAltars() {
        MinecraftServer server = TestGame.start();
        ServerLevel nether = server.getLevel(Level.NETHER);
        ServerPlayer player = server.getPlayerList().join("Seeker");
        TestGame.tick(server, 2);
        // After two ticks with the player still in the overworld, no altar may exist yet.
        assertTrue(StructureGenState.get(server).positions(CustomStructure.NETHER_SOUL_ALTAR.id).isEmpty());
        player.teleportTo(nether, 0.5, 41, 0.5, Set.of(), 0, 0, true);
        // One tick after the teleport into the Nether, three altars must exist, each a deactivated
        // altar block.
        TestGame.tick(server, 1);
        List<BlockPos> altars = StructureGenState.get(server).positions(CustomStructure.NETHER_SOUL_ALTAR.id);
        assertEquals(3, altars.size());
        for (BlockPos p : altars) assertTrue(nether.getBlockState(p).is(ModBlocks.SOUL_ALTAR_DEACTIVATED), p.toString());

        // The eye sets off toward the nearest altar.
        assertEquals(InteractionResult.SUCCESS, TestGame.use(player, new ItemStack(ModItems.EYE_OF_SORROW)));
        Entity eye = nether.getAllEntities().stream().filter(e -> e instanceof EyeOfSorrowEntity).findFirst().orElseThrow();
        // Ordering by squared distance gives the same nearest altar as ordering by plain distance.
        BlockPos nearest = altars.stream().min(Comparator.comparingDouble(p -> p.distSqr(player.blockPosition()))).orElseThrow();
        Vec3 heading = eye.getDeltaMovement().multiply(1, 0, 1).normalize();
        // Y is zeroed and both vectors are normalised, so only the horizontal direction is
        // compared; a gap below 1e-6 means the same heading.
        assertTrue(heading.distanceTo(Vec3.atCenterOf(nearest).subtract(eye.position()).multiply(1, 0, 1).normalize()) < 1e-6, heading + " to " + nearest);
        return "flies";
    }

    @Test
    void structureTogglesInSoulsJsonAreRespected() {
        TestGame.boot();
        // The server is built by hand after boot so the config can be changed before its first
        // start.
        MinecraftServer server = new MinecraftServer();
        SoulsConfig config = SoulsConfig.get();
        config.setStructureEnabled(CustomStructure.SPAWN_PLATFORM.id, false);
        config.setStructureEnabled(CustomStructure.BOOK_OVERWORLD.id, false);
        config.save();
        try {
            // The test reloads the saved config, so the toggles are read back from the file.
            SoulsConfig.reload();
            server.start();
            assertFalse(SpawnStructureState.get(server).isPlaced());
            assertTrue(StructureGenState.get(server).positions(CustomStructure.BOOK_OVERWORLD.id).isEmpty());
        } finally {
            // Both structures are switched back on and saved, so later tests still get them.
            config.setStructureEnabled(CustomStructure.SPAWN_PLATFORM.id, true);
            config.setStructureEnabled(CustomStructure.BOOK_OVERWORLD.id, true);
            config.save();
            SoulsConfig.reload();
        }
    }

    @Test
    void portalRulesRefuseANetherPortalAndHoldBackTheEndPortal() throws Exception {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.getPlayerList().join("Porter");
        BlockPos obsidian = new BlockPos(20, 64, 20);
        level.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState(), 3);
        PortalRulesState.get(server).setNetherPortalEnabled(false);
        // With Nether portals off, flint and steel on obsidian fails and the refusal appears last
        // in the action bar; switched back on, the use passes through.
        assertEquals(InteractionResult.FAIL, TestGame.useOn(player, obsidian, new ItemStack(Items.FLINT_AND_STEEL)));
        assertEquals("Nether Portal creation is currently disabled.", player.connection.actionBar.get(player.connection.actionBar.size() - 1).getString());
        PortalRulesState.get(server).setNetherPortalEnabled(true);
        assertEquals(InteractionResult.PASS, TestGame.useOn(player, obsidian, new ItemStack(Items.FLINT_AND_STEEL)));

        // The last eye goes into a ring of frames: the game lights the portal, then the mod's hook on that use removes it.
        BlockPos corner = new BlockPos(30, 64, 30);
        // Twelve frames, three to a side, each facing inward, ring a 3 by 3 square from 31, 64, 31
        // to 33, 64, 33.
        for (int i = 1; i <= 3; i++) {
            frame(level, corner.offset(i, 0, 0), Direction.SOUTH);
            frame(level, corner.offset(i, 0, 4), Direction.NORTH);
            frame(level, corner.offset(0, 0, i), Direction.EAST);
            frame(level, corner.offset(4, 0, i), Direction.WEST);
        }
        // This frame on the z = 30 side loses its eye, so the ring is one eye short.
        BlockPos last = corner.offset(2, 0, 0);
        level.setBlock(last, level.getBlockState(last).setValue(EndPortalFrameBlock.HAS_EYE, false), 2);
        PortalRulesState.get(server).setEndPortalEnabled(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new EnderEyeItem(new Item.Properties())));
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(last), Direction.UP, last, false));
        assertEquals(InteractionResult.SUCCESS, player.getMainHandItem().getItem().useOn(context));
        // The game's own useOn fills the last frame and lights the portal, seen here at the
        // centre, 32, 64, 32.
        assertTrue(level.getBlockState(corner.offset(2, 0, 2)).is(Blocks.END_PORTAL));
        Method hook = EnderEyeItemMixin.class.getDeclaredMethod("souls$gateEndPortalActivation", UseOnContext.class, CallbackInfoReturnable.class);
        hook.setAccessible(true);
        // The mixin hook is invoked by reflection with the same context and a SUCCESS result; it
        // must turn all nine inner blocks back to air.
        hook.invoke(new EnderEyeItemMixin(), context, new CallbackInfoReturnable<>("useOn", false, InteractionResult.SUCCESS));
        for (int i = 1; i <= 3; i++) for (int j = 1; j <= 3; j++) assertTrue(level.getBlockState(corner.offset(i, 0, j)).isAir());
    }

    /**
     * Builds a player at 7.5, 64, 7.5 with the given respawn config, which may be null, and joins
     * it through placeNewPlayer.
     */
    static ServerPlayer arrive(MinecraftServer server, String name, ServerPlayer.RespawnConfig respawn) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(java.util.UUID.randomUUID(), name));
        player.snapTo(7.5, 64, 7.5, 0, 0);
        player.setRespawnPosition(respawn, false);
        server.getPlayerList().placeNewPlayer(new Connection(), player, new CommonListenerCookie());
        return player;
    }

    static void frame(ServerLevel level, BlockPos pos, Direction facing) {
        // Flag UPDATE_CLIENTS alone sends the change to clients without notifying neighbouring
        // blocks.
        level.setBlock(pos, Blocks.END_PORTAL_FRAME.defaultBlockState().setValue(EndPortalFrameBlock.FACING, facing)
                .setValue(EndPortalFrameBlock.HAS_EYE, true), Block.UPDATE_CLIENTS);
    }
}
