package nl.jalneria.souls.worldgen;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Runs a one-shot generation task shortly after a player first enters a target
 * dimension rather than at server start.
 */
public final class DeferredWorldgen {

    private DeferredWorldgen() {
    }

    /**
     * Runs {@code task} on the first server tick where a player occupies
     * {@code dimension}. At most once per registration.
     */
    public static void whenPlayerEnters(ResourceKey<Level> dimension, Consumer<MinecraftServer> task) {
        // One-element array so the lambda can flip the flag; the listener stays registered and
        // becomes a no-op once fired.
        final boolean[] fired = {false};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (fired[0]) {
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level().dimension().equals(dimension)) {
                    // The flag is set before the task runs, so a task that throws is not retried
                    // on later ticks.
                    fired[0] = true;
                    task.accept(server);
                    return;
                }
            }
        });
    }
}
