/*
 * Ghost behaviour is driven the way a client and the game would drive it: client payloads go
 * through the server-side networking receiver, chat goes through the player's connection, and
 * possession goes through the Fabric interaction event invokers. Each test makes its ghosts by
 * joining a player and eliminating them at once. It then reads the results from GhostState, the
 * possessed mob, the player's inventory and game mode, and the action bar, chat and payload lists
 * recorded on each connection. The server, join, tick, text and payloads are inherited from
 * ServerTestBase.
 */
package nl.jalneria.souls.ghost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import nl.jalneria.souls.ServerTestBase;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.network.GhostEchoPayload;
import nl.jalneria.souls.network.GhostFootprintPayload;
import nl.jalneria.souls.network.GhostGlowPayload;
import nl.jalneria.souls.network.GhostGlowStatePayload;
import nl.jalneria.souls.network.GhostPossessionExitPayload;
import nl.jalneria.souls.network.GhostSpecialAbilityPayload;
import nl.jalneria.souls.network.GhostSpectatePayload;
import nl.jalneria.souls.network.GhostVisibilityPayload;
import nl.jalneria.souls.network.GhostVisibilityStatePayload;
import nl.jalneria.souls.network.PossessionBankPayload;
import nl.jalneria.souls.registry.ModBlocks;

import org.junit.jupiter.api.Test;

/** Ghost actions from the ghost's client, ghost chat, and possession through the game's interaction events. */
class GhostManagerTest extends ServerTestBase {

    /**
     * Eliminates the new player straight away, so the returned player is already a ghost without
     * dying through the damage path.
     */
    private ServerPlayer ghost(String name) {
        ServerPlayer p = join(name);
        LivesManager.eliminateInstantly(server, p.getUUID());
        return p;
    }

    /**
     * Hands the payload to the server-side receiver as if it came from that player's client, so
     * its effect can be asserted on the very next line.
     */
    private void send(ServerPlayer from, CustomPacketPayload payload) {
        ServerPlayNetworking.receive(from, payload);
    }

    /**
     * Creates the mob one block east (+x) of the player at the same height and adds it to the
     * player's level, so it stands right next to the ghost for use and attack events.
     */
    private <T extends Mob> T spawn(EntityType<T> type, ServerPlayer near) {
        T mob = type.create(near.level(), null);
        mob.setPos(near.getX() + 1, near.getY(), near.getZ());
        near.level().addFreshEntity(mob);
        return mob;
    }

    /**
     * Fires the use-entity event with the main hand and no hit result; this is how possession
     * starts, and the returned result shows whether a handler took the interaction.
     */
    private InteractionResult useOn(ServerPlayer p, Mob mob) {
        return UseEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, mob, null);
    }

    @Test
    void ghostPayloadsToggleVisibilityGlowFootprintsEchoAndSpectating() {
        // Liv is alive, so her visibility and spectate payloads must change nothing.
        ServerPlayer gus = ghost("Gus"), liv = join("Liv");
        send(liv, new GhostVisibilityPayload());
        send(liv, new GhostSpectatePayload(true));
        assertFalse(GhostState.get(server).isVisible(liv.getUUID()));
        assertFalse(GhostManager.isSpectatingEntity(liv.getUUID()));

        // Glow depends on visibility: the first glow payload is refused with a message, and only
        // after the visibility toggle does glow take. Other players then receive state payloads
        // for both flags.
        send(gus, new GhostGlowPayload());
        assertTrue(text(gus.connection.actionBar).contains("You must be visible to toggle your glow."));
        send(gus, new GhostVisibilityPayload());
        send(gus, new GhostGlowPayload());
        assertTrue(GhostState.get(server).isVisible(gus.getUUID()) && GhostState.get(server).isGlowing(gus.getUUID()));
        assertTrue(payloads(liv, GhostVisibilityStatePayload.class).contains(new GhostVisibilityStatePayload(gus.getUUID(), true)));
        assertTrue(payloads(liv, GhostGlowStatePayload.class).contains(new GhostGlowStatePayload(gus.getUUID(), true)));
        LivesManager.setLives(server, gus.getUUID(), 2); // a revived player is no longer visible or glowing as a ghost
        assertFalse(GhostState.get(server).isVisible(gus.getUUID()) || GhostState.get(server).isGlowing(gus.getUUID()));
        assertTrue(payloads(liv, GhostGlowStatePayload.class).contains(new GhostGlowStatePayload(gus.getUUID(), false)));
        // Makes Gus a ghost again, so the remaining payloads come from a ghost.
        LivesManager.eliminateInstantly(server, gus.getUUID());

        // The second footprint payload arrives while the first ten seconds still run, so it is
        // refused; the joined action-bar text shows both messages in order.
        send(gus, new GhostFootprintPayload());
        send(gus, new GhostFootprintPayload());
        assertTrue(text(gus.connection.actionBar).contains("You are now leaving footprints for 10 seconds.\nAlready leaving footprints"));

        // The leading spaces are dropped and the text is cut to 64 characters: two spaces plus 100
        // 'e' becomes 64 'e'. The second echo hits the cooldown, so exactly one text display
        // stands within two blocks.
        send(gus, new GhostEchoPayload("  " + "e".repeat(100)));
        send(gus, new GhostEchoPayload("again"));
        List<Display.TextDisplay> echoes = gus.level().getEntitiesOfClass(Display.TextDisplay.class, gus.getBoundingBox().inflate(2));
        assertEquals(1, echoes.size());
        assertEquals("e".repeat(64), echoes.get(0).getText().getString());
        assertTrue(text(gus.connection.actionBar).contains("You can't leave another echo for"));

        send(gus, new GhostSpectatePayload(true));
        assertTrue(GhostManager.isSpectatingEntity(gus.getUUID()));
        // Removing the player from the list ends their spectating and also removes the echo
        // display they left behind.
        server.getPlayerList().remove(gus);
        assertFalse(GhostManager.isSpectatingEntity(gus.getUUID()));
        assertTrue(echoes.get(0).isRemoved());
    }

    @Test
    void aGhostsChatReachesOnlyOtherGhosts() {
        // Ghost chat is reformatted as "[Ghost] name: message" and reaches every ghost, the sender
        // included, but no living player.
        ServerPlayer ga = ghost("Ga"), gb = ghost("Gb"), al = join("Al");
        ga.connection.handleChat("boo");
        // Gb's chat count is taken before the living player speaks, so the next assert proves that
        // exactly one line arrived.
        int heard = gb.connection.chat.size();
        al.connection.handleChat("hi"); // the living are heard by all
        assertEquals(heard + 1, gb.connection.chat.size());
        String line = "[Ghost] " + ga.getGameProfile().name() + ": boo";
        assertTrue(text(gb.connection.chat).contains(line));
        assertTrue(text(ga.connection.chat).contains(line));
        assertFalse(text(al.connection.chat).contains("boo"));
    }

    @Test
    void possessionSwapsTheHotbarAndTheMobFightsForTheGhostUntilTheExitPayload() {
        // Slot 0 holds a stick before possession; the zombie's golden sword replaces it during
        // possession and the stick comes back on exit.
        ServerPlayer gil = ghost("Gil");
        gil.getInventory().setItem(0, new ItemStack(Items.STICK));
        Zombie body = spawn(EntityType.ZOMBIE, gil), foe = spawn(EntityType.ZOMBIE, gil);
        body.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_SWORD));

        // A successful use mounts the ghost on the body, turns off the body's AI, switches the
        // ghost to adventure mode and sends one bank payload.
        assertEquals(InteractionResult.SUCCESS, useOn(gil, body));
        assertSame(body, gil.getVehicle());
        assertTrue(PossessionAttachment.isPossessed(body) && body.isNoAi());
        assertTrue(gil.getInventory().getItem(0).is(Items.GOLDEN_SWORD));
        assertEquals(GameType.ADVENTURE, gil.gameMode());
        assertEquals(1, payloads(gil, PossessionBankPayload.class).size());

        // The player's attack event returns FAIL even though the foe is hurt, because the strike
        // is made by the body on the ghost's behalf.
        assertEquals(InteractionResult.FAIL, AttackEntityCallback.EVENT.invoker().interact(gil, gil.level(), InteractionHand.MAIN_HAND, foe, null));
        assertEquals(18.0f, foe.getHealth()); // the zombie's own 2 attack damage
        assertSame(body, foe.getTarget()); // the struck mob turns on the possessed one
        // A soul altar three blocks above the ghost; both breaking it and using it are refused
        // while the ghost possesses a body.
        BlockPos altar = gil.blockPosition().above(3);
        gil.level().setBlockAndUpdate(altar, ModBlocks.SOUL_ALTAR.defaultBlockState());
        assertEquals(InteractionResult.FAIL, AttackBlockCallback.EVENT.invoker().interact(gil, gil.level(), InteractionHand.MAIN_HAND, altar, Direction.UP));
        assertEquals(InteractionResult.FAIL, UseBlockCallback.EVENT.invoker().interact(gil, gil.level(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false)));

        // The exit payload dismounts the ghost, ends possession, restores the stick to slot 0 and
        // returns the ghost to spectator mode.
        send(gil, new GhostPossessionExitPayload());
        assertNull(gil.getVehicle());
        assertFalse(PossessionAttachment.isPossessed(body));
        assertTrue(gil.getInventory().getItem(0).is(Items.STICK));
        assertEquals(GameType.SPECTATOR, gil.gameMode());
        assertTrue(text(gil.connection.actionBar).contains("You leave the body behind."));
    }

    @Test
    void possessionEndsWhenTheMobDiesTheGhostLeavesOrTheBankRunsDry() {
        // Each section ends possession one way: the body dies, the bank is drained, or the ghost
        // leaves the server.
        ServerPlayer gia = ghost("Gia");
        Zombie first = spawn(EntityType.ZOMBIE, gia);
        useOn(gia, first);
        // A bone put in slot 3 during possession is dropped into the world as an item entity when
        // the body dies.
        gia.getInventory().setItem(3, new ItemStack(Items.BONE));
        first.kill((ServerLevel) first.level());
        assertNull(gia.getVehicle());
        assertTrue(gia.level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(Items.BONE)));

        Zombie second = spawn(EntityType.ZOMBIE, gia);
        useOn(gia, second);
        // Sets 200,000 ms banked with a timestamp ten seconds back. After 20 ticks the latest bank
        // payload must be at most 190,000 and above 180,000, so about those ten seconds were
        // drained and not much more.
        GhostState.get(server).setPossessionBank(gia.getUUID(), 200_000L, System.currentTimeMillis() - 10_000L);
        tick(20);
        long left = payloads(gia, PossessionBankPayload.class).get(payloads(gia, PossessionBankPayload.class).size() - 1).bankMillis();
        assertTrue(left <= 190_000L && left > 180_000L, "drained: " + left);
        // Only 500 ms banked and a timestamp one second back: the bank runs dry within the next
        // ticks, which forces the ghost out with a message.
        GhostState.get(server).setPossessionBank(gia.getUUID(), 500L, System.currentTimeMillis() - 1_000L);
        tick(20);
        assertNull(gia.getVehicle());
        assertTrue(text(gia.connection.actionBar).contains("Your possession time ran out."));

        // Too little banked time refuses a new possession.
        assertEquals(InteractionResult.FAIL, useOn(gia, second));
        assertTrue(text(gia.connection.actionBar).contains("Not enough possession time banked"));

        // A second ghost shows that leaving the server also frees the body it possessed.
        ServerPlayer gwen = ghost("Gwen");
        Zombie third = spawn(EntityType.ZOMBIE, gwen);
        useOn(gwen, third);
        server.getPlayerList().remove(gwen);
        assertFalse(PossessionAttachment.isPossessed(third));
    }

    /** The block a possessed enderman shows is the ghost's held item, which the enderman keeps in its stored inventory. */
    @Test
    void anEndermanLeftBehindCarriesNoSecondCopyOfTheGhostsBlock() {
        ServerPlayer gus = ghost("Gus");
        EnderMan body = spawn(EntityType.ENDERMAN, gus);
        useOn(gus, body);
        // A soul lantern goes into the selected slot after possession starts. One tick later the
        // enderman shows a carried block, and after exit that block is cleared.
        gus.getInventory().setItem(gus.getInventory().getSelectedSlot(), new ItemStack(Items.SOUL_LANTERN));
        tick(1);
        assertNotNull(body.getCarriedBlock());
        send(gus, new GhostPossessionExitPayload());
        assertNull(body.getCarriedBlock());
    }

    @Test
    void theSpecialAbilityPayloadUsesThePossessedMobsAbility() {
        // A special-ability payload from a living player must have no effect. For the creeper the
        // ability ignites it.
        ServerPlayer gem = ghost("Gem"), liv = join("Lev");
        Creeper creeper = spawn(EntityType.CREEPER, gem);
        send(liv, new GhostSpecialAbilityPayload()); // a living player possesses nothing
        useOn(gem, creeper);
        send(gem, new GhostSpecialAbilityPayload());
        assertTrue(creeper.isIgnited());
        send(gem, new GhostPossessionExitPayload());

        // A fresh llama is possessed without keeping a reference; its ability must spawn exactly
        // one llama spit in the level.
        useOn(gem, spawn(EntityType.LLAMA, gem));
        send(gem, new GhostSpecialAbilityPayload());
        assertEquals(1, gem.level().getAllEntities().stream().filter(LlamaSpit.class::isInstance).count());
    }
}
