/*
 * Runs a single-player client against its integrated server and checks that server state and
 * payloads land in the client caches, and that disconnecting empties them. The soul record sent on
 * join is compared first. The config is then changed and broadcast inside try/finally, so the
 * shared config and the Patchouli flag are restored for other tests. Five payloads naming a second
 * UUID are then sent and read back from their caches without any ticking. Finally a disconnect is
 * checked against every cache.
 */
package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.network.GhostGlowStatePayload;
import nl.jalneria.souls.network.GhostVisibilityStatePayload;
import nl.jalneria.souls.network.PossessionBankPayload;
import nl.jalneria.souls.network.SoulrenderChannelPayload;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.PatchouliAPI;

/** Job 2: what the server sends crosses its codec into the client caches; leaving the server clears them all. */
class ClientCachesTest {
    @Test
    void serverPayloadsFillTheCachesAndDisconnectClearsThem() {
        ServerPlayer cal = SinglePlayer.start("ClientCal");
        // zed is a random UUID that never joins, so the caches are shown to accept entries about
        // players the client has never seen.
        UUID id = cal.getUUID(), zed = UUID.randomUUID();
        // Joining sent Cal's soul record and the config.
        PlayerSoulData onServer = SoulState.get(SinglePlayer.server).getOrAssign(id);
        // Comparing the soul id and the lives shows that the client copy matches the record the
        // server holds.
        assertEquals(onServer.soulId(), ClientSoulCache.get(id).soulId());
        assertEquals(onServer.lives(), ClientSoulCache.get(id).lives());

        SoulsConfig config = SoulsConfig.get();
        // The original values are saved so the finally block can put them back even if an
        // assertion fails.
        int maxLives = config.maxLives, bindLives = config.soulBindLives;
        boolean tabLives = config.showTabLives, recipe = config.soulrenderRecipeEnabled;
        try {
            config.maxLives = 4;
            config.soulBindLives = 6;
            config.showTabLives = false;
            // Negating the current value guarantees the Patchouli flag changes, whatever it
            // started as.
            config.soulrenderRecipeEnabled = !recipe;
            // The assertions run right after the broadcast, so in this harness the client has
            // already applied the config once the call returns.
            LivesManager.broadcastConfig(SinglePlayer.server);
            assertEquals(4, ClientSoulCache.getMaxLives());
            assertEquals(6, ClientSoulCache.getSoulBindLives());
            assertFalse(ClientSoulCache.showTabLives());
            assertEquals(!recipe, PatchouliAPI.get().getConfigFlag("souls_soulrender_recipe"));
        } finally {
            config.maxLives = maxLives;
            config.soulBindLives = bindLives;
            config.showTabLives = tabLives;
            config.soulrenderRecipeEnabled = recipe;
            // Broadcasting again pushes the restored values to the client as well, which is why
            // the flag matches the original value afterwards.
            LivesManager.broadcastConfig(SinglePlayer.server);
        }
        assertEquals(recipe, PatchouliAPI.get().getConfigFlag("souls_soulrender_recipe"));

        ServerPlayNetworking.send(cal, new VigilRevealPayload(List.of(new VigilRevealPayload.Entry(zed, "Zed", VigilRevealPayload.Kind.DRACONIC, 2))));
        ServerPlayNetworking.send(cal, new GhostVisibilityStatePayload(zed, true));
        ServerPlayNetworking.send(cal, new GhostGlowStatePayload(zed, true));
        // The bank of 60_000 comes back unchanged from bankMillis. The middle argument of zero is
        // the maximum the cache raises to 1.
        ServerPlayNetworking.send(cal, new PossessionBankPayload(60_000, 0, 120_000));
        // Marks zed as the victim of Cal's Soulrender channel, which also makes zed a participant.
        ServerPlayNetworking.send(cal, new SoulrenderChannelPayload(id, zed, true));
        assertEquals("Zed", VigilClientCache.get(zed).name());
        assertTrue(ClientGhostVisibilityCache.isVisible(zed));
        assertTrue(ClientGhostGlowCache.isGlowing(zed));
        assertTrue(ClientPossessionBankCache.isKnown());
        assertEquals(60_000, ClientPossessionBankCache.bankMillis());
        assertEquals(1, ClientPossessionBankCache.maxMillis(), "a zero maximum is kept as 1");
        assertEquals(zed, ClientSoulrenderCache.victimOf(id));
        assertTrue(ClientSoulrenderCache.isParticipant(zed));

        // After the disconnect every lookup must report its empty default: null, an empty
        // collection, or false.
        SinglePlayer.MC.disconnect();
        assertNull(ClientSoulCache.get(id));
        assertTrue(VigilClientCache.all().isEmpty());
        assertFalse(ClientGhostVisibilityCache.isVisible(zed));
        assertFalse(ClientGhostGlowCache.isGlowing(zed));
        assertFalse(ClientPossessionBankCache.isKnown());
        assertFalse(ClientSoulrenderCache.isParticipant(zed));
    }
}
