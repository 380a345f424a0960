/*
 * Exercises the lives system on ServerTestBase's shared server. Deaths are caused through the
 * inherited hit helper, where hit(victim, attacker, amount) reports whether the damage went
 * through. Binding, special souls and corruption come from direct LivesManager calls or item use.
 * State is read back as PlayerSoulData through data and written with put. Effects on players are
 * checked through health, game mode, inventory, dropped item entities and the chat and action-bar
 * lines recorded on each connection.
 */
package nl.jalneria.souls.lives;

import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import nl.jalneria.souls.ServerTestBase;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.network.SoulConfigPayload;
import nl.jalneria.souls.network.SoulSyncPayload;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModStatusEffects;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;

import org.junit.jupiter.api.Test;

import vazkii.patchouli.api.PatchouliAPI;

/** Lives, deaths, elimination, corruption, respawn, soul items and health, driven by the game's own events. */
class LivesManagerTest extends ServerTestBase {

    /**
     * Counts Patchouli guide books among the inventory's non-equipment items only.
     */
    private static long guideBooks(ServerPlayer p) {
        return p.getInventory().getNonEquipmentItems().stream().filter(s -> s.getItem() instanceof PatchouliAPI.BookItem).count();
    }

    @Test
    void joinAssignsAnUnusedSoulAndSendsEveryRecordTheConfigAndTheGuideBookOnce() {
        // Ben starts on maxLives with a randomizable soul unlike Ann's, and receives a sync
        // payload for both players and exactly one config payload.
        ServerPlayer ann = join("Ann");
        ServerPlayer ben = join("Ben");
        SoulsConfig c = SoulsConfig.get();
        assertEquals(c.maxLives, data(ben).lives());
        assertTrue(SoulRegistry.RANDOMIZABLE.contains(data(ben).soul()));
        assertNotEquals(data(ann).soulId(), data(ben).soulId());
        assertEquals(Set.of(ann.getUUID(), ben.getUUID()), payloads(ben, SoulSyncPayload.class).stream().map(SoulSyncPayload::player).collect(toSet()));
        assertEquals(List.of(new SoulConfigPayload(c.maxLives, c.soulBindLives, c.showTabLives, c.soulrenderRecipeEnabled)),
                payloads(ben, SoulConfigPayload.class));
        assertEquals(1, guideBooks(ben));

        // Leaving and joining again under the same name gives back the same UUID but no second
        // guide book.
        server.getPlayerList().remove(ben);
        ServerPlayer back = server.getPlayerList().join(ben.getGameProfile().name());
        assertEquals(0, guideBooks(back));
        assertEquals(ben.getUUID(), back.getUUID());
    }

    @Test
    void aKillCostsTheVictimALifeGivesTheKillerOneAndMirrorsToTheBoundPartner() {
        ServerPlayer ada = join("Ada"), bo = join("Bo"), cy = join("Cy");
        put(data(ada).withLives(2));
        // The bind returns null here and takes effect at once.
        assertNull(LivesManager.soulBind(server, bo.getUUID(), cy.getUUID()));
        assertEquals(5, data(bo).lives()); // 3 + 3 + 1, capped at soulBindLives

        // A lethal hit on Bo costs a life on both bound partners (5 to 4) and raises the killer
        // Ada from 2 to 3.
        assertTrue(hit(bo, ada, 1000));
        assertEquals(4, data(bo).lives());
        assertEquals(4, data(cy).lives());
        assertEquals(3, data(ada).lives());
        assertTrue(text(ada.connection.chat).contains("You gained a life for the kill!"));

        // At the cap the killer gains nothing; a name nobody had reads as "A player".
        assertTrue(hit(cy, ada, 1000));
        assertEquals(3, data(ada).lives());
        assertEquals("A player", LivesManager.resolveName(server, UUID.randomUUID()));
    }

    @Test
    void aDeathOnTheLastLifeIsCancelledAndEliminatesThePlayerAndTheirPartner() {
        ServerPlayer al = join("Al"), vi = join("Vi"), pi = join("Pi");
        LivesManager.soulBind(server, vi.getUUID(), pi.getUUID());
        // Both partners are on their last life, and Vi carries a stick so the drop can be checked.
        put(data(vi).withLives(1));
        put(data(pi).withLives(1));
        vi.getInventory().add(new ItemStack(Items.STICK));

        // The lethal hit is cancelled (false) and Vi stays at full health, yet both partners are
        // eliminated and put in spectator mode.
        assertFalse(hit(vi, al, 1000));
        assertEquals(vi.getMaxHealth(), vi.getHealth());
        assertTrue(data(vi).eliminated() && data(pi).eliminated());
        assertEquals(GameType.SPECTATOR, vi.gameMode());
        assertEquals(GameType.SPECTATOR, pi.gameMode());
        List<ItemStack> dropped = vi.level().getAllEntities().stream().filter(ItemEntity.class::isInstance)
                .map(e -> ((ItemEntity) e).getItem()).toList();
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.STICK)));
        // The dropped soul hearts belong to Vi then Pi, in that order, next to Vi's own stick.
        assertEquals(List.of(vi.getUUID(), pi.getUUID()), dropped.stream().map(ModItems::getSoulHeartOwner).flatMap(Optional::stream).toList());
        assertTrue(text(al.connection.chat).contains(vi.getGameProfile().name() + " has been eliminated!"));

        // A second elimination of the same player drops nothing more.
        LivesManager.eliminateInstantly(server, vi.getUUID());
        // The item-entity count stays as it was after the first elimination.
        assertEquals(dropped.size(), vi.level().getAllEntities().stream().filter(ItemEntity.class::isInstance).count());
    }

    @Test
    void aCorruptedOriginalsKillCorruptsTheVictimWhoThenCannotHurtThem() {
        ServerPlayer oz = join("Oz"), vy = join("Vy"), sy = join("Sy");
        // Consuming a corrupted soul made from Oz's own soul makes Oz a corrupted original.
        LivesManager.consumeCorruptedSoul(server, oz.getUUID(), data(oz).soulId());
        String vyOwn = data(vy).soulId();
        put(data(vy).withLives(1));

        // Vy's last-life death to Oz is cancelled: Vy is not eliminated but corrupted, keeps the
        // old soul as preCorruptionSoulId and is left on 2 health. Oz counts one corruption and
        // gets an item linked to Vy.
        assertFalse(hit(vy, oz, 1000));
        PlayerSoulData v = data(vy);
        assertEquals(SoulRegistry.CORRUPTED_SOUL.id(), v.soulId());
        assertEquals(vyOwn, v.preCorruptionSoulId());
        assertFalse(v.eliminated());
        assertEquals(2.0f, vy.getHealth());
        assertEquals(1, data(oz).corruptionCount());
        assertTrue(oz.getInventory().getNonEquipmentItems().stream().anyMatch(s -> ModItems.getCorruptedVictimLink(s).equals(Optional.of(vy.getUUID()))));

        // A corrupted victim's hit on its original is blocked with no health lost and a message;
        // Sy's hit on Oz still lands.
        float health = oz.getHealth();
        assertFalse(hit(oz, vy, 4));
        assertEquals(health, oz.getHealth());
        assertTrue(text(vy.connection.actionBar).contains("can't bring yourself to harm"));
        assertTrue(hit(oz, sy, 1)); // anyone else still can
    }

    @Test
    void theCorruptionEndsWhenTheOriginalTakesTheDraconicSoulOrGivesAwayTheirLastLife() {
        ServerPlayer ora = join("Ora"), vik = join("Vik");
        String oraOwn = data(ora).soulId();
        LivesManager.consumeCorruptedSoul(server, ora.getUUID(), oraOwn);
        put(data(vik).withLives(1));
        // Vik is corrupted by Ora, then Ora taking the Draconic soul lifts it, and Ora's own soul
        // is kept as preSpecialSoulId.
        assertFalse(hit(vik, ora, 1000));
        LivesManager.consumeDraconicSoul(server, ora.getUUID());
        assertFalse(data(vik).isCorrupted());
        assertEquals(oraOwn, data(ora).preSpecialSoulId());

        ServerPlayer wes = join("Wes"), tam = join("Tam");
        LivesManager.consumeCorruptedSoul(server, wes.getUUID(), data(wes).soulId());
        // Wes on 1 life gives that life by book to the eliminated Tam: Wes is eliminated and loses
        // the corruption, and Tam comes back uncorrupted.
        put(data(wes).withLives(1));
        put(data(tam).withEliminated(true).withLives(0));
        LivesManager.giveLifeViaBook(server, wes.getUUID(), tam.getUUID());
        assertTrue(data(wes).eliminated() && !data(wes).isCorrupted());
        assertFalse(data(tam).eliminated() || data(tam).isCorrupted());
    }

    @Test
    void respawnPutsGameModeSoulEffectAndHealthModifiersOnTheNewPlayer() {
        ServerPlayer dra = join("Dra");
        LivesManager.consumeDraconicSoul(server, dra.getUUID());
        // A lethal hit with no attacker still costs a life: 3 lives become 2. The respawned player
        // has 20 + 4 × 2 = 28 max health and the Draconic effect.
        assertTrue(hit(dra, null, 1000));
        ServerPlayer fresh = respawn(dra);
        assertEquals(2, data(fresh).lives());
        assertEquals(28.0f, fresh.getMaxHealth()); // +4 per Draconic life
        assertTrue(fresh.hasEffect(ModStatusEffects.get(SoulRegistry.DRACONIC_SOUL.id())));

        ServerPlayer gho = join("Gho");
        // An eliminated player respawns in spectator mode.
        put(data(gho).withEliminated(true));
        assertEquals(GameType.SPECTATOR, respawn(gho).gameMode());
    }

    @Test
    void uniqueSoulItemsConvertOnlyTheirOwner() {
        ServerPlayer uma = join("Uma"), ott = join("Ott"), vic = join("Vic"), cor = join("Cor");
        String umaOwn = data(uma).soulId(), vicOwn = data(vic).soulId();
        // Ott's Draconic soul item fails for Uma and stays in the stack.
        ItemStack foreign = ModItems.createDraconicSoulItem(ott.getUUID(), "Ott");
        assertEquals(InteractionResult.FAIL, use(uma, foreign));
        assertEquals(1, foreign.getCount());
        // Uma's own item is used up and gives her the Draconic soul, storing her old soul as
        // preSpecialSoulId.
        ItemStack draconic = ModItems.createDraconicSoulItem(uma.getUUID(), "Uma");
        assertTrue(use(uma, draconic).consumesAction());
        assertTrue(draconic.isEmpty());
        assertEquals(SoulRegistry.DRACONIC_SOUL.id(), data(uma).soulId());
        assertEquals(umaOwn, data(uma).preSpecialSoulId());

        // The Vigil soul leaves a revert item that only Vic can use; using it gives back Vic's own
        // soul.
        assertTrue(use(vic, ModItems.createVigilSoulItem(vic.getUUID(), "Vic")).consumesAction());
        assertEquals(SoulRegistry.VIGIL_SOUL.id(), data(vic).soulId());
        ItemStack revert = vic.getInventory().getNonEquipmentItems().stream().filter(ModItems::isVigilRevertItem).findFirst().orElseThrow();
        assertEquals(InteractionResult.FAIL, use(ott, revert));
        assertTrue(use(vic, revert).consumesAction());
        assertEquals(vicOwn, data(vic).soulId());

        // A corrupted soul item made from Cor's own soul makes Cor a corrupted original; one made
        // from another soul id fails.
        assertTrue(use(cor, ModItems.createCorruptedSoulItem(cor.getUUID(), "Cor", data(cor).soulId())).consumesAction());
        assertTrue(data(cor).corruptedOriginal());
        assertEquals(InteractionResult.FAIL, use(cor, ModItems.createCorruptedSoulItem(cor.getUUID(), "Cor", "x")));
    }

    @Test
    void artificialLifeAddsALifeUpToTheCapAndOwnSacrificeHeartRestoresTheSoul() {
        ServerPlayer art = join("Art"), sac = join("Sac");
        put(data(art).withLives(2));
        // Two artificial lives raise 2 to 3; the second use fails at the cap, leaves one in the
        // stack and gives a message.
        ItemStack lives = ModItems.createArtificialLife();
        lives.setCount(2);
        assertTrue(use(art, lives).consumesAction());
        assertEquals(3, data(art).lives());
        assertEquals(InteractionResult.FAIL, use(art, lives));
        assertEquals(1, lives.getCount());
        assertTrue(text(art.connection.actionBar).contains("already at full lives"));

        String own = data(sac).soulId();
        // Self-sacrifice leaves Sac soulless. A heart of Sac's old soul marked as a sacrifice
        // passes for Art but restores Sac's soul on 1 life, with necroRevived cleared.
        LivesManager.selfSacrifice(server, sac.getUUID());
        assertEquals(SoulRegistry.SOULLESS.id(), data(sac).soulId());
        ItemStack heart = ModItems.markSelfSacrifice(ModItems.createSoulHeart(SoulRegistry.byId(own), sac.getUUID(), "Sac"));
        assertEquals(InteractionResult.PASS, use(art, heart));
        assertTrue(use(sac, heart).consumesAction());
        assertEquals(own, data(sac).soulId());
        assertEquals(1, data(sac).lives());
        assertFalse(data(sac).necroRevived());
    }

    @Test
    void maxHealthFollowsNecroDraconicCorruptionAndVigilPenalty() {
        ServerPlayer nec = join("Nec"), drc = join("Drc"), crp = join("Crp"), vgl = join("Vgl");
        // Self-sacrifice sets max health to 10 and health to 1.
        LivesManager.selfSacrifice(server, nec.getUUID());
        assertEquals(10.0f, nec.getMaxHealth());
        assertEquals(1.0f, nec.getHealth());

        // Draconic max health is 20 + 4 per life: 32 on 3 lives, 24 on 1.
        LivesManager.consumeDraconicSoul(server, drc.getUUID());
        assertEquals(32.0f, drc.getMaxHealth());
        LivesManager.setLivesAmount(server, drc.getUUID(), 1);
        assertEquals(24.0f, drc.getMaxHealth());

        LivesManager.consumeCorruptedSoul(server, crp.getUUID(), data(crp).soulId());
        // A corrupted original with 12 corruptions gets 20 + min(2 × 12, 20) = 40 max health.
        LivesManager.broadcast(server, put(data(crp).withCorruption(data(crp).preCorruptionSoulId(), true, 12)));
        assertEquals(40.0f, crp.getMaxHealth()); // +2 per corruption, at most +20

        LivesManager.consumeVigilSoul(server, vgl.getUUID());
        // Seven penalty increments reach the maximum penalty hearts and leave 10 max health.
        for (int i = 0; i < 7; i++) LivesManager.incrementVigilPenalty(server, vgl.getUUID());
        assertEquals(LivesManager.VIGIL_PENALTY_MAX_HEARTS, data(vgl).vigilPenaltyHearts());
        assertEquals(10.0f, vgl.getMaxHealth());
    }
}
