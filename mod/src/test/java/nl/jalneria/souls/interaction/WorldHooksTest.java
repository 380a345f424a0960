/*
 * Checks hooks into vanilla systems. Loot tables are read back from the server's loaded registries
 * after the mod altered them. A full console-run game prints the drop of each player kill, and the
 * armor-stand use event is fired directly. A voice-chat host is asked whether a locational sound
 * reaches a given listener. Most tests use the shared ServerTestBase server; the console test
 * starts its own game in a temporary directory through TestGame.console and parses the printed
 * lines.
 */
package nl.jalneria.souls.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import de.maxhenkel.voicechat.plugins.VoicechatHost;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;
import nl.jalneria.souls.ServerTestBase;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.registry.ModItems;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hooks into the game's own systems: loot tables as they load and as mobs die, armor stand use, and the voice chat plug-in. */
class WorldHooksTest extends ServerTestBase {

    /**
     * Looks the type's default loot table up in the loaded registries, so the result includes any
     * pools added while tables loaded; orElseThrow fails the test for a type without a default
     * table.
     */
    private LootTable table(EntityType<?> type) {
        return server.reloadableRegistries().getLootTable(type.getDefaultLootTable().orElseThrow());
    }

    @Test
    void loadingTheNamedLootTablesAddsSoulDustAndWardenHeartPools() {
        // The zombie table has no pools, and the skeleton and wither skeleton tables one each.
        assertEquals(0, table(EntityType.ZOMBIE).pools().size());
        assertEquals(1, table(EntityType.SKELETON).pools().size());
        assertEquals(1, table(EntityType.WITHER_SKELETON).pools().size());
        // Seed 7 makes the 1000 ghast rolls repeatable. Every stack must be one or two soul dust,
        // and 150 to 250 stacks out of 1000 rolls means about one roll in five.
        RandomSource random = RandomSource.create(7);
        LootTable ghast = table(EntityType.GHAST);
        List<ItemStack> dust = IntStream.range(0, 1000).mapToObj(i -> ghast.getRandomItems(random)).flatMap(List::stream).toList();
        assertTrue(dust.stream().allMatch(s -> s.is(ModItems.SOUL_DUST) && s.getCount() >= 1 && s.getCount() <= 2));
        assertTrue(dust.size() > 150 && dust.size() < 250, "about one kill in five: " + dust.size());
        LootTable warden = table(EntityType.WARDEN);
        // The first stack over up to 1000 warden rolls must be a warden heart with the mod's name
        // and lore.
        ItemStack heart = IntStream.range(0, 1000).mapToObj(i -> warden.getRandomItems(random)).flatMap(List::stream).findFirst().orElseThrow();
        assertTrue(heart.is(ModItems.WARDEN_HEART));
        assertEquals("Warden Heart", heart.getHoverName().getString());
        assertEquals(ModItems.wardenHeartLore().lines(), heart.get(DataComponents.LORE).lines());
    }

    /** From the start: a mob killed by a player drops what its table rolls (rolls are random, so enough kills that each drop shows). */
    @Test
    void consoleKillsDropTheWardenHeartAndSoulDustWhenTheirRollsPass(@TempDir Path dir) throws Exception {
        // 300 warden kills and 100 ghast kills, each spawned fresh and killed by Alice; only kills
        // that drop something print a "; dropped " line.
        String out = TestGame.console(dir, "join Alice\n" + "spawn warden\nkill warden by Alice\n".repeat(300)
                + "spawn ghast\nkill ghast by Alice\n".repeat(100) + "stop\n");
        List<String> drops = out.lines().filter(l -> l.contains("; dropped ")).toList();
        // A heart line drops exactly one warden heart; a dust line drops one or two soul dust; any
        // other drop fails the second assert.
        String heart = "Killed minecraft:warden \\S+; dropped \\[1 souls:warden_heart \\(Warden Heart\\)]";
        String dust = "Killed minecraft:ghast \\S+; dropped \\[[12] souls:soul_dust \\(Soul Dust\\)]";
        assertTrue(drops.stream().anyMatch(l -> l.matches(heart)) && drops.stream().anyMatch(l -> l.matches(dust)), out);
        assertTrue(drops.stream().allMatch(l -> l.matches(heart) || l.matches(dust)), out);
        // At one in twenty and one in five the expected count is 300/20 + 100/5 = 35 drops, so
        // fewer than 100 out of 400 kills rules out a drop on every kill.
        assertTrue(drops.size() < 100, "one kill in twenty or five, not every kill: " + drops.size());
    }

    @Test
    void usingAnArmorStandWithTwoSticksGivesItArms() {
        ServerPlayer arm = join("Arm");
        ArmorStand stand = EntityType.ARMOR_STAND.create(arm.level(), null);
        arm.level().addFreshEntity(stand);
        arm.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // A single stick leaves the event unhandled (PASS) and the stand armless.
        assertEquals(InteractionResult.PASS, UseEntityCallback.EVENT.invoker().interact(arm, arm.level(), InteractionHand.MAIN_HAND, stand, null));
        assertFalse(stand.showArms());
        // A stack of three succeeds, gives arms and uses two sticks, leaving one.
        ItemStack sticks = new ItemStack(Items.STICK, 3);
        arm.setItemInHand(InteractionHand.MAIN_HAND, sticks);
        assertEquals(InteractionResult.SUCCESS, UseEntityCallback.EVENT.invoker().interact(arm, arm.level(), InteractionHand.MAIN_HAND, stand, null));
        assertTrue(stand.showArms());
        assertEquals(1, sticks.getCount());
    }

    @Test
    void aGhostsVoiceIsCancelledForListenersWhoCannotHearGhosts() {
        // sendLocationalSound returns whether the speaker's sound is delivered to that listener.
        VoicechatHost voice = VoicechatHost.load();
        ServerPlayer ghost = join("Gho"), liv = join("Liv"), keeper = join("Kee"), other = join("Oth");
        LivesManager.eliminateInstantly(server, ghost.getUUID());
        LivesManager.eliminateInstantly(server, other.getUUID());
        keeper.getInventory().add(ModItems.createSoulHeart(data(ghost).soul(), ghost.getUUID(), "Gho"));
        assertFalse(voice.sendLocationalSound(ghost, liv));
        assertTrue(voice.sendLocationalSound(ghost, keeper)); // holds the ghost's soul heart
        assertTrue(voice.sendLocationalSound(ghost, other)); // spectating ghosts hear everyone
        assertTrue(voice.sendLocationalSound(liv, keeper)); // the living are not filtered
    }
}
