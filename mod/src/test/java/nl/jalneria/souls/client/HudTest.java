package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.jalneria.souls.client.SinglePlayer.hud;
import static nl.jalneria.souls.client.SinglePlayer.tick;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.server.level.ServerPlayer;
import nl.jalneria.souls.ghost.GhostState;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.soul.SoulState;
import org.junit.jupiter.api.Test;

/** Job 4: the ghost's HUD, drawn one frame at a time, and the no-clip controller's client tick. */
class HudTest {
    static List<String> sprites() {
        return hud().stream().filter(d -> d.kind().equals("sprite")).map(d -> d.what().replace("souls:textures/gui/", "") + " " + d.width()).toList();
    }

    /** The colours of the full-screen rectangles: the soul-coloured wash, then the darkening. */
    static List<Integer> vignette() {
        return hud().stream().filter(d -> d.kind().equals("rect") && d.width() == 427 && d.height() == 240).map(Drawn::color).toList();
    }

    @Test
    void possessionBarVignetteByDepthAndNoClipReturn() {
        ServerPlayer eve = SinglePlayer.start("ClientEve");
        LivesManager.eliminateInstantly(SinglePlayer.server, eve.getUUID());
        eve.teleportTo(3.5, 64, 3.5);
        tick(20);
        assertTrue(sprites().isEmpty(), "a full bank shows no bar");
        GhostState.get(SinglePlayer.server).setPossessionBank(eve.getUUID(), 60_000, System.currentTimeMillis());
        tick(20);
        // 60 s of the 300 s maximum fills 16 of 81 pixels, in the low colour (under the 120 s needed to start).
        assertEquals(List.of("possession_bar_background.png 83", "possession_bar_empty.png 81", "possession_bar_fill_low.png 16"), sprites());
        assertTrue(vignette().isEmpty(), "no vignette in the open");

        int soul = SoulState.get(SinglePlayer.server).getOrAssign(eve.getUUID()).soul().rgb() & 0xFFFFFF;
        eve.teleportTo(3.5, 62, 3.5); // eyes in the grass block, one block from the air
        tick(40);
        assertEquals(List.of(5 << 24 | soul, 46 << 24), vignette());
        eve.teleportTo(3.5, 55, 3.5); // eight blocks deep: fully phased, still a valid spot
        tick(40);
        assertEquals(List.of(22 << 24 | soul, 185 << 24), vignette());
        eve.teleportTo(3.5, 40, 3.5); // more than eight blocks deep: back to the last valid spot
        tick(1);
        assertEquals(55, eve.getY(), 1e-9);
    }
}
