/*
 * Runs a periodic scan that lets Vigil soul holders see nearby Draconic and Corrupted players and
 * penalises holders who stay near certain of them. A shared tick counter fires a scan once every
 * configured reveal interval. Each scan first sets every target's resurrection-suppression flag in
 * LivesManager, then sends each holder a reveal payload and advances that holder's penalty
 * accumulator. `init` must run once to register the tick hook. `clearReveal` resets one viewer's
 * accumulator and sends that viewer an empty reveal.
 */
package nl.jalneria.souls.vigil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;

public final class VigilSoulManager {

    /**
     * Counts server ticks since the last scan and resets to 0 when a scan fires. For example, with
     * an interval of 40, scans run on ticks 40, 80 and so on. With an interval of 1 or less, a
     * scan runs on every tick.
     */
    private static int tickCounter = 0;
    /**
     * Maps a holder's UUID to accumulated seconds, not ticks, because each scan adds
     * `scanIntervalSeconds`. An entry exists only while a penalty source stayed near that holder
     * on consecutive scans.
     */
    private static final Map<UUID, Integer> PENALTY_PROGRESS_TICKS = new HashMap<>();

    private VigilSoulManager() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(VigilSoulManager::onServerTick);
    }

    /** Clears a viewer's reveal (and penalty accumulation). */
    public static void clearReveal(MinecraftServer server, UUID viewer) {
        // Dropping the entry means the next penalty needs a full penalty interval of fresh
        // exposure.
        PENALTY_PROGRESS_TICKS.remove(viewer);
        ServerPlayer player = server.getPlayerList().getPlayer(viewer);
        if (player != null) {
            // A payload is sent only when the viewer is online. An offline viewer's accumulator is
            // still cleared.
            ServerPlayNetworking.send(player, new VigilRevealPayload(List.of()));
        }
    }

    private static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < SoulsConfig.get().vigilRevealIntervalTicks) {
            return;
        }
        tickCounter = 0;
        scan(server);
    }

    private static void scan(MinecraftServer server) {
        SoulState state = SoulState.get(server);

        List<ServerPlayer> vigilHolders = new ArrayList<>();
        List<ServerPlayer> targets = new ArrayList<>();
        // Players whose presence near a Vigil holder builds up a penalty: every Draconic and the
        // original soul of a corrupted pair.
        List<ServerPlayer> penaltySources = new ArrayList<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerSoulData data = state.get(player.getUUID());
            // Players with no soul data or who are eliminated are neither holders nor targets.
            // Their suppression flag is therefore not touched by this scan.
            if (data == null || data.eliminated()) {
                continue;
            }
            if (SoulRegistry.VIGIL_SOUL.id().equals(data.soulId())) {
                vigilHolders.add(player);
            } else if (SoulRegistry.DRACONIC_SOUL.id().equals(data.soulId())
                    || SoulRegistry.CORRUPTED_SOUL.id().equals(data.soulId())) {
                targets.add(player);
                // A Corrupted player who is the new soul of a pair is revealed but never counts as
                // a penalty source.
                if (SoulRegistry.DRACONIC_SOUL.id().equals(data.soulId()) || data.corruptedOriginal()) {
                    penaltySources.add(player);
                }
            }
        }

        // Suppress 2nd-life resurrection for any target currently near a Vigil holder; it clears when
        // they move away. Uses the same near/not-near check as what the Vigil reveals.
        double rangeSq = (double) SoulsConfig.get().vigilRevealRange * SoulsConfig.get().vigilRevealRange;
        for (ServerPlayer target : targets) {
            boolean near = false;
            for (ServerPlayer holder : vigilHolders) {
                // Players in different levels never count as near, however close their coordinates
                // are.
                if (holder.level() == target.level() && holder.distanceToSqr(target) <= rangeSq) {
                    near = true;
                    break;
                }
            }
            // The flag is written for every target on every scan, both true and false, so
            // suppression lifts on the first scan after the target leaves range.
            LivesManager.setVigilSuppressed(server, target.getUUID(), near);
        }

        // This return comes after the suppression pass, so targets are still un-suppressed when no
        // holder is online.
        if (vigilHolders.isEmpty()) {
            return;
        }

        // Integer division truncates the interval to whole seconds. For example, 50 ticks gives 2
        // and 30 ticks gives 1. Intervals under 20 ticks would give 0, so the value is clamped to
        // 1.
        int scanIntervalSeconds = Math.max(1, SoulsConfig.get().vigilRevealIntervalTicks / 20);

        for (ServerPlayer holder : vigilHolders) {
            boolean wrongPlayerNear = false;
            List<VigilRevealPayload.Entry> entries = new ArrayList<>();
            for (ServerPlayer target : targets) {
                if (holder.level() == target.level() && holder.distanceToSqr(target) <= rangeSq) {
                    // This is non-null because targets were collected only from players with
                    // non-null data.
                    PlayerSoulData data = state.get(target.getUUID());
                    entries.add(new VigilRevealPayload.Entry(
                            target.getUUID(), target.getGameProfile().name(), kindOf(data), data.lives()
                    ));
                    if (penaltySources.contains(target)) {
                        wrongPlayerNear = true;
                    }
                }
            }
            // The payload is sent even when `entries` is empty, so each holder's reveal list is
            // replaced on every scan.
            ServerPlayNetworking.send(holder, new VigilRevealPayload(entries));

            UUID holderId = holder.getUUID();
            if (wrongPlayerNear) {
                // The remainder carries over, and a scan grants at most one penalty. For example,
                // with 2-second scans and a 5-second penalty interval, the accumulator goes 2, 4,
                // 6 (penalty, then 1), 3, 5 (penalty, then 0).
                int acc = PENALTY_PROGRESS_TICKS.getOrDefault(holderId, 0) + scanIntervalSeconds;
                if (acc >= SoulsConfig.get().vigilPenaltyIntervalSeconds) {
                    acc -= SoulsConfig.get().vigilPenaltyIntervalSeconds;
                    LivesManager.incrementVigilPenalty(server, holderId);
                }
                PENALTY_PROGRESS_TICKS.put(holderId, acc);
            } else {
                // A single scan with no penalty source nearby resets the holder's progress
                // completely.
                PENALTY_PROGRESS_TICKS.remove(holderId);
            }
        }
    }

    /**
     * This is only called for targets, so any soul that is not Draconic is treated as Corrupted
     * and split by `corruptedOriginal`.
     */
    private static VigilRevealPayload.Kind kindOf(PlayerSoulData data) {
        if (SoulRegistry.DRACONIC_SOUL.id().equals(data.soulId())) {
            return VigilRevealPayload.Kind.DRACONIC;
        }
        return data.corruptedOriginal() ? VigilRevealPayload.Kind.CORRUPTED_ORIGINAL : VigilRevealPayload.Kind.CORRUPTED_NEW;
    }
}
