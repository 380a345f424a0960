/*
 * Runs two tick-driven mechanics on a test server and checks their effects on players. The first
 * test gives one player the Vigil soul, a second the Draconic soul nearby and a third the
 * Corrupted soul far away. It then ticks one reveal interval and checks the last reveal sent, the
 * Vigil's penalty heart and both maximum healths. The second makes one player the Omnipotent
 * holder and checks that its soul stays through the grace period and changes on the next tick.
 */
package nl.jalneria.souls.vigil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import nl.jalneria.souls.ServerTestBase;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.omnipotent.OmnipotentManager;

import org.junit.jupiter.api.Test;

/** The Vigil scan and the Omnipotent timer, both driven by server ticks. */
class VigilAndOmnipotentTest extends ServerTestBase {

    @Test
    void theVigilScanRevealsNearbyTargetsSuppressesTheirBonusAndAddsPenaltyHearts() {
        ServerPlayer hol = join("Hol"), dra = join("Dra"), far = join("Far");
        LivesManager.consumeVigilSoul(server, hol.getUUID());
        LivesManager.consumeDraconicSoul(server, dra.getUUID());
        LivesManager.consumeCorruptedSoul(server, far.getUUID(), data(far).soulId());
        far.setPos(hol.getX() + 500, hol.getY(), hol.getZ()); // out of reveal range
        int interval = SoulsConfig.get().vigilPenaltyIntervalSeconds;
        // A one-second penalty interval lets a penalty heart land within a single reveal interval;
        // the finally block puts the old value back so later tests see it.
        SoulsConfig.get().vigilPenaltyIntervalSeconds = 1;
        try {
            tick(SoulsConfig.get().vigilRevealIntervalTicks);
        } finally {
            SoulsConfig.get().vigilPenaltyIntervalSeconds = interval;
        }
        List<VigilRevealPayload> reveals = payloads(hol, VigilRevealPayload.class);
        assertEquals(List.of(new VigilRevealPayload.Entry(dra.getUUID(), dra.getGameProfile().name(), VigilRevealPayload.Kind.DRACONIC, 3)),
                reveals.get(reveals.size() - 1).revealed());
        assertEquals(1, data(hol).vigilPenaltyHearts());
        // One penalty heart takes the Vigil player from 20 to 18 maximum health, two points per
        // heart.
        assertEquals(18.0f, hol.getMaxHealth());
        assertEquals(20.0f, dra.getMaxHealth()); // Draconic bonus suppressed near the Vigil
    }

    @Test
    void theOmnipotentHoldersSoulChangesOnItsTimerAfterTheGracePeriod() {
        ServerPlayer omn = join("Omn"), oth = join("Oth");
        String own = data(omn).soulId();
        assertTrue(LivesManager.becomeOmnipotent(server, omn.getUUID()));
        assertFalse(LivesManager.becomeOmnipotent(server, oth.getUUID())); // one holder at a time
        tick(OmnipotentManager.GRACE_TICKS - 1);
        assertEquals(own, data(omn).soulId());
        tick(1);
        assertNotEquals(own, data(omn).soulId());
        assertTrue(text(omn.connection.chat).contains("You start feeling"));
    }
}
