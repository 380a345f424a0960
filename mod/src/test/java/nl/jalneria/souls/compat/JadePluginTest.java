/*
 * Checks the Jade tooltip lines that the mod's plug-in gives for three blocks in one level: a Soul
 * Altar part-way through a ritual, a deactivated altar with one of its required items deposited,
 * and a soul lantern. Each block is placed and its state is set up before the host is asked for
 * the lines. A second test runs the same lantern check from a console script and compares the
 * printed output.
 */
package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import snownee.jade.impl.JadeHost;

/** Jade loads the plug-in from fabric.mod.json and shows the lines for what the player looks at. */
class JadePluginTest {
    /**
     * Flattens components to plain text, so the assertions ignore styles.
     */
    private static List<String> text(List<Component> lines) { return lines.stream().map(Component::getString).toList(); }

    /**
     * Display name of the i-th item, built the way the tooltip lists it.
     */
    private static String name(List<Item> items, int i) { return new ItemStack(items.get(i)).getHoverName().getString(); }

    @Test
    void jadeShowsAltarDeactivatedAltarAndLanternLines() {
        // Set before the altar is read, so 6000 saved ticks out of 600 × 20 = 12000 reads as 50%.
        SoulsConfig.get().draconicRitualSeconds = 600;
        JadeHost jade = JadeHost.load();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();

        // An altar saved mid-way through a Draconic ritual (600 s = 12000 ticks), rare slot empty, 12 dust.
        BlockPos altarPos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(altarPos, ModBlocks.SOUL_ALTAR.defaultBlockState());
        SoulAltarBlockEntity altar = (SoulAltarBlockEntity) level.getBlockEntity(altarPos);
        altar.setItem(2, new ItemStack(ModItems.SOUL_DUST, 12));
        // Ritual state is written through the saved tag and loaded back, since the test sets it
        // without running the ritual.
        CompoundTag saved = altar.saveCustomOnly(server.registryAccess());
        saved.putBoolean("Processing", true);
        saved.putBoolean("DraconicRitual", true);
        saved.putInt("Progress", 6000);
        altar.loadCustomOnly(saved, server.registryAccess());
        assertEquals(List.of("Draconic Infusion: 50%", "Rare item: required", "Soul Dust reserve: 12"), text(jade.tooltip(level, altarPos)));

        // A deactivated altar rolls its three required items on its first tick; one is deposited.
        BlockPos deadPos = new BlockPos(20, 64, 0);
        level.setBlockAndUpdate(deadPos, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState());
        // One block-entity tick lets the deactivated altar roll its required items before they are
        // read.
        level.tickBlockEntities();
        SoulAltarDeactivatedBlockEntity dead = (SoulAltarDeactivatedBlockEntity) level.getBlockEntity(deadPos);
        List<Item> required = dead.getRequiredItems();
        // Only slot 0 gets its item, so the first line shows a tick and the other two show a
        // bullet.
        dead.setItem(0, new ItemStack(required.get(0)));
        assertEquals(List.of("Requires:", " ✔ " + name(required, 0), " • " + name(required, 1), " • " + name(required, 2)),
                text(jade.tooltip(level, deadPos)));

        // A soul lantern names its soul in the soul's colour.
        BlockPos lanternPos = new BlockPos(40, 64, 0);
        SoulType hope = SoulRegistry.byId("hope");
        level.setBlockAndUpdate(lanternPos, ModBlocks.getSoulLantern(hope).defaultBlockState());
        Component line = jade.tooltip(level, lanternPos).get(0);
        // The soul's colour is checked on the first sibling of the first line, which holds the
        // soul's name.
        assertEquals(hope.rgb(), line.getSiblings().get(0).getStyle().getColor().getValue());
    }

    /** From the start: Jade's lines for the block a player looks at. */
    @Test
    void lookFromTheConsole(@TempDir Path dir) throws Exception {
        // The script joins Alice, places a Hope lantern, makes her look at it and stops the game.
        String out = TestGame.console(dir, "join Alice\nsetblock 2 64 2 souls:lantern_hope\nlook Alice 2 64 2\nstop\n");
        TestGame.assertPrinted(out, "Alice looks at Block{souls:lantern_hope} at 2, 64, 2; Jade shows 1 lines\n  Soul: Hope\n");
    }
}
