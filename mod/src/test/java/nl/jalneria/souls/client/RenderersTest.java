/*
 * Renders single frames of the mod's block entities on the single-player client and compares the
 * submissions. It also checks the soul dust tint around an altar and runs console sessions. Blocks
 * are set on the server level and read back through the client level MC.level. The two in-world
 * tests share the player and level set up once, and use separate rows (z 40 and z 80) so their
 * blocks do not meet. The console tests run their own game from a script in a temporary directory
 * and match its text output.
 */
package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.jalneria.souls.client.SinglePlayer.MC;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import nl.jalneria.souls.block.AltarTint;
import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulLecternBlockEntity;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;
import nl.jalneria.souls.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: what the block entity and entity renderers submit for a frame, the particles the client makes, and the soul dust tint. */
class RenderersTest {
    /**
     * Set once in start() and shared by every test in the class.
     */
    static ServerPlayer gus;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        gus = SinglePlayer.start("ClientGus");
        level = SinglePlayer.server.overworld();
    }

    /** One frame of the block entity at pos, as the client level shows it: kind and what of each submission. */
    static List<String> render(BlockPos pos) {
        // Extracts the render state at partial tick 0 and submits it into a fresh collector with
        // an empty pose stack and a default camera. The submissions are then listed as "kind what"
        // strings in submission order.
        BlockEntityRenderDispatcher dispatcher = MC.getBlockEntityRenderDispatcher();
        // The block entity is read from the client level, so this shows what the client sees, not
        // the server object.
        BlockEntityRenderState state = dispatcher.tryExtractRenderState(MC.level.getBlockEntity(pos), 0f);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        dispatcher.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector.submitted().stream().map(s -> s.kind() + " " + s.what()).toList();
    }

    @Test
    void altarDeactivatedAltarAndLecternSubmitTheirBookHeadItemsAndOverlay() {
        SoulType hope = SoulRegistry.byId("hope");
        BlockPos altar = new BlockPos(0, 64, 40);
        level.setBlock(altar, ModBlocks.SOUL_ALTAR.defaultBlockState(), 3);
        Container altarItems = (SoulAltarBlockEntity) level.getBlockEntity(altar);
        // With a soul heart in the head slot, the altar submits the book model textured for the
        // heart's soul, then the heart as a ground item.
        altarItems.setItem(SoulAltarBlockEntity.HEAD_SLOT, ModItems.createSoulHeart(hope, gus.getUUID(), "ClientGus"));
        assertEquals(List.of("model BookModel souls:entity/book/hope", "item souls:soul_heart x1 GROUND"), render(altar));
        // Lit, the crystal overlay model registered by SoulsClient is drawn first, as emissive geometry.
        level.setBlock(altar, level.getBlockState(altar).setValue(SoulAltarBlock.LIT, true).setValue(SoulAltarBlock.TINT, AltarTint.SOUL_LANTERN), 3);
        // Only the first submission is checked, because the overlay is drawn before the book and
        // the item.
        assertEquals("geometry entity_translucent_emissive(minecraft:textures/atlas/blocks.png) quads 0", render(altar).get(0));

        BlockPos dead = new BlockPos(10, 64, 40);
        level.setBlock(dead, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState(), 3);
        Container stored = (Container) level.getBlockEntity(dead);
        // Slot 1 is left empty, and the expected list holds just the bone and the string in slot
        // order, so an empty slot submits nothing.
        stored.setItem(0, new ItemStack(Items.BONE));
        stored.setItem(2, new ItemStack(Items.STRING));
        assertEquals(List.of("item minecraft:bone x1 GROUND", "item minecraft:string x1 GROUND"), render(dead));

        BlockPos lectern = new BlockPos(20, 64, 40);
        level.setBlock(lectern, ModBlocks.SOUL_LECTERN.defaultBlockState(), 3);
        SoulLecternBlockEntity be = (SoulLecternBlockEntity) level.getBlockEntity(lectern);
        be.setHeldItem(new ItemStack(ModItems.LORE_BOOKS.get(BookRitual.VIGIL)));
        // A lore book on the lectern renders the book model textured by the vigil soul's id. A
        // soul heart instead renders as a FIXED item with no book.
        assertEquals(List.of("model BookModel souls:entity/book/" + SoulRegistry.VIGIL_SOUL.id()), render(lectern));
        be.setHeldItem(ModItems.createSoulHeart(hope, gus.getUUID(), "ClientGus"));
        assertEquals(List.of("item souls:soul_heart x1 FIXED"), render(lectern));
    }

    @Test
    void soulDustTintFollowsTheCornerLanternsOfALitAltar() {
        SoulType hope = SoulRegistry.byId("hope");
        BlockPos altar = new BlockPos(0, 64, 80);
        level.setBlock(altar, ModBlocks.SOUL_ALTAR.defaultBlockState(), 3);
        // The hope lantern sits at corner (2, 0, -2) and a vanilla soul lantern at (2, 0, 2). The
        // dust positions at (2, 0, -1) and (2, 0, 1) are each one step from their own lantern.
        level.setBlock(altar.offset(2, 0, -2), ModBlocks.getSoulLantern(hope).defaultBlockState(), 3);
        level.setBlock(altar.offset(2, 0, 2), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        BlockTintSource tint = BlockColorRegistry.get(ModBlocks.SOUL_DUST).get(0);
        BlockState dust = ModBlocks.SOUL_DUST.defaultBlockState();
        BlockPos nearHope = altar.offset(new Vec3i(2, 0, -1)), nearVanilla = altar.offset(new Vec3i(2, 0, 1));
        // -1 is 0xFFFFFFFF, which is opaque white.
        assertEquals(-1, tint.colorInWorld(dust, MC.level, nearHope), "white while the altar is unlit");
        level.setBlock(altar, level.getBlockState(altar).setValue(SoulAltarBlock.LIT, true), 3);
        // Once the altar is lit, the dust beside the hope lantern takes hope's colour with alpha
        // forced to 0xFF.
        assertEquals(0xFF000000 | hope.rgb(), tint.colorInWorld(dust, MC.level, nearHope));
        assertEquals(0xFF2AC9CF, tint.colorInWorld(dust, MC.level, nearVanilla), "soul-fire blue by a vanilla lantern");
        // Without a world position the tint stays white.
        assertEquals(-1, tint.color(dust));
    }

    /** In the console, the entity render dispatcher draws the Eye of Sorrow through the renderer SoulsClient registered. */
    @Test
    void consoleRendersTheEyeOfSorrowAsItsItem(@TempDir Path dir) throws Exception {
        // The script joins a player, spawns an Eye of Sorrow at 0 70 0, renders it and stops. The
        // output is returned as one string.
        String out = TestGame.console(dir, "join Alice\nspawn souls:eye_of_sorrow 0 70 0\nrender souls:eye_of_sorrow\nstop\n");
        // (?s) lets .* span lines. The entity's UUID is matched as hex digits and hyphens, and the
        // item is reported at 0.50,70.00,0.50.
        assertTrue(out.matches("(?s).*\nRender souls:eye_of_sorrow [-\\p{XDigit}]+: 1 drawn\n  item souls:eye_of_sorrow x1 GROUND at 0.50,70.00,0.50 .*"), out);
    }

    /** In the console, particles the server sends reach the local client, which makes the mod's through their providers. */
    @Test
    void consoleClientMakesGhostFootprintsAndTheEyesSoulParticles(@TempDir Path dir) throws Exception {
        String out = TestGame.console(dir, "join Alice\nsouls setlives Alice 1\nkill Alice\nkey I\nmove Alice overworld 0 62 0\ntick 4\n"
                + "spawn souls:eye_of_sorrow 0 70 0\ntick\nstop\n");
        // The footprint is expected at height 63.02 and is reported by its particle class name,
        // which shows the mod's provider made it.
        assertTrue(out.contains("\nClient particles: 1 souls:footprint at 0.50 63.02 0.50 [FootprintParticle]\n"), out);
        assertTrue(out.contains("\nClient particles: 1 minecraft:soul at 0.50 70.15 0.50\n"), out);
    }
}
