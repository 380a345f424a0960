package nl.jalneria.souls.compat;

import java.nio.file.Path;

import net.minecraft.core.Vec3i;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.necro.SoulAltarLogic;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Optional mods that the start names as installed. */
class OptionalModsTest {
    /** Dice: an enchanted book offered with an Artificial Life in the head slot becomes Soul-bound; the Artificial Life is used up. */
    @Test
    void diceSoulBoundBookWithArtificialLife(@TempDir Path dir) throws Exception {
        StringBuilder script = new StringBuilder("join Alice\nsetblock 3 64 3 souls:soul_altar\n");
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) script.append("setblock " + (3 + o.getX()) + " 64 " + (3 + o.getZ()) + " minecraft:soul_lantern\n");
        for (Vec3i o : SoulAltarLogic.RING_OFFSETS) script.append("setblock " + (3 + o.getX()) + " 64 " + (3 + o.getZ()) + " souls:soul_dust\n");
        script.append("give Alice souls:artificial_life\ngive Alice minecraft:enchanted_book\nuseblock Alice 3 64 3\n"
                + "hold Alice 1\nslot Alice 2\nhold Alice 2\nslot Alice 1\ntick 1220\nclose Alice\nuseblock Alice 3 64 3\nstop\n");
        String out = TestGame.console(dir, script.toString(), "dice");
        TestGame.assertPrinted(out, "[Alice] chat: The book has been bound to the soul.",
                "Alice sees menu SoulAltarScreenHandler [0: 0 minecraft:air, 1: 1 minecraft:enchanted_book, 2: 0 minecraft:air,");
    }

    /** Flashback: a ghost who lit its glow and then faded is drawn outlined in a replay, not in the live world. */
    @Test
    void flashbackReplayShowsTheFadedGhost(@TempDir Path dir) throws Exception {
        String out = TestGame.console(dir, "join Bob\njoin Alice\nsouls setlives Bob 1\nkill Bob\nkey key.souls.ghost_visibility\n"
                + "key key.souls.ghost_glow\nkey key.souls.ghost_visibility\nreplay start\nreplay stop\nstop\n", "flashback");
        TestGame.assertPrinted(out, "Replay playing; players drawn outlined: [Bob]\nBack in the live world; players drawn outlined: []");
    }
}
