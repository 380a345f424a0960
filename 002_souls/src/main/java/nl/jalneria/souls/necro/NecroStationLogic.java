/*
 * Runs the server-side checks, effects and world changes for rituals at the altar block: revive,
 * three one-time soul infusions (Draconic, Vigil, Corrupted), Soul Bind, Soul Unbind and the
 * Artificial Life craft. Most rituals pair a start-time validator, which returns a player-facing
 * error message or null, with a complete method that reruns the core checks against the block
 * entity's current slots, because lanterns, dust, player data and claim gates can change while a
 * ritual runs. Altar power is structural: the four corner lantern positions and the twelve dust
 * positions of the 5x5 ring must all hold the expected blocks. On success a complete method
 * changes persistent state through SoulState, LivesManager or a claim or cooldown state, then
 * edits the station's slots, spawns particles and consumes the dust ring.
 */
package nl.jalneria.souls.necro;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import nl.jalneria.souls.block.NecroStationBlock;
import nl.jalneria.souls.block.NecroStationBlockEntity;
import nl.jalneria.souls.block.SoulDustBlock;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;

import org.joml.Vector3f;

/** Helpers and ritual logic for the Necro Station. */
public final class NecroStationLogic {

    /**
     * Dust color shared by the rotating charging pentagon and the bursts that finish a revive and
     * a Soul Bind.
     */
    private static final Vector3f SOUL_LIGHT_BLUE = new Vector3f(0.165f, 0.788f, 0.812f);
    /**
     * Paler dust color, used as the third layer of the revive burst and as the main Soul Unbind
     * burst.
     */
    private static final Vector3f SOUL_PALE_BLUE = new Vector3f(0.55f, 0.92f, 0.94f);
    /** Dust color of the finishing burst of {@link #completeArtificialLife}. */
    private static final Vector3f ARTIFICIAL_LIFE_RED = new Vector3f(0.9f, 0.15f, 0.15f);
    /**
     * Distance in blocks from the station's center to each pentagon vertex, so the pentagon spans
     * about 1.8 blocks across.
     */
    private static final double PENTAGON_RADIUS = 0.9;
    /**
     * Particles drawn per pentagon edge, 20 per call in total. Each edge samples t = 0, 0.25, 0.5
     * and 0.75, so the end vertex is drawn as the start of the next edge rather than twice.
     */
    private static final int POINTS_PER_EDGE = 4;

    /** Lantern positions at the four corners of the 5x5 ring around the station. */
    public static final List<class_2382> LANTERN_OFFSETS = List.of(
            new class_2382(2, 0, 2), new class_2382(2, 0, -2),
            new class_2382(-2, 0, 2), new class_2382(-2, 0, -2));

    /**
     * Holds only static helpers and constants, so it is never instantiated.
     */
    private NecroStationLogic() {}

    /**
     * Returns the corner positions that currently hold the lantern block, in LANTERN_OFFSETS order
     * and at the station's own height. The list may have zero to four entries.
     * spawnLanternParticles staggers its particles by index in this list.
     */
    public static List<class_2338> findLanternPositions(class_3218 world, class_2338 stationPos) {
        List<class_2338> found = new ArrayList<>();
        for (class_2382 offset : LANTERN_OFFSETS) {
            class_2338 lanternPos = stationPos.method_10081(offset);
            // Only the block type is compared, so any state of that block counts.
            if (world.method_8320(lanternPos).method_27852(class_2246.field_22110)) {
                found.add(lanternPos);
            }
        }
        return found;
    }

    /**
     * Power needs all four corners filled; three lanterns still give false.
     */
    public static boolean hasLanternPower(class_3218 world, class_2338 stationPos) {
        return findLanternPositions(world, stationPos).size() == LANTERN_OFFSETS.size();
    }

    /** Perimeter positions of the 5x5 ring around the station, excluding the lantern corners. */
    public static final List<class_2382> RING_OFFSETS = buildRingOffsets();

    /** Ticks for a lantern particle to travel from its lantern to the station. */
    private static final int LANTERN_PARTICLE_CYCLE_TICKS = 40;

    /**
     * Radius in blocks, compared squared (64) against each player's block-position distance in
     * findNearbyCorruptedOriginal.
     */
    private static final double CORRUPTOR_PROXIMITY_RANGE = 8.0;

    /**
     * Walks the 5x5 square in dx-major order and keeps the cells whose Chebyshev distance is 2 but
     * which are not corners. For example, (2, 1) is kept, (1, 1) lies inside the ring and (2, 2)
     * is a lantern corner, which leaves 12 offsets at y = 0.
     */
    private static List<class_2382> buildRingOffsets() {
        List<class_2382> offsets = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean onPerimeter = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                boolean isLanternCorner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (onPerimeter && !isLanternCorner) {
                    offsets.add(new class_2382(dx, 0, dz));
                }
            }
        }
        return offsets;
    }

    /**
     * Stops at the first ring position that is not soul dust, so all 12 positions at the station's
     * own height must hold dust.
     */
    public static boolean hasDustRing(class_3218 world, class_2338 stationPos) {
        for (class_2382 offset : RING_OFFSETS) {
            if (!world.method_8320(stationPos.method_10081(offset)).method_27852(ModBlocks.SOUL_DUST)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes only those dust blocks whose LIT value differs from the requested one, which avoids
     * redundant block updates. Ring positions without dust are skipped, so a broken ring does not
     * fail.
     */
    public static void setRingLit(class_3218 world, class_2338 stationPos, boolean lit) {
        for (class_2382 offset : RING_OFFSETS) {
            class_2338 dustPos = stationPos.method_10081(offset);
            class_2680 state = world.method_8320(dustPos);
            if (state.method_27852(ModBlocks.SOUL_DUST) && state.method_11654(SoulDustBlock.LIT) != lit) {
                world.method_8652(dustPos, state.method_11657(SoulDustBlock.LIT, lit), 2);
            }
        }
    }

    /**
     * Does nothing if the block at stationPos is no longer the station, or if it already has the
     * requested LIT value.
     */
    public static void setStationLit(class_3218 world, class_2338 stationPos, boolean lit) {
        class_2680 state = world.method_8320(stationPos);
        if (state.method_27852(ModBlocks.NECRO_STATION) && state.method_11654(NecroStationBlock.LIT) != lit) {
            world.method_8652(stationPos, state.method_11657(NecroStationBlock.LIT, lit), 2);
        }
    }

    /**
     * Overwrites each remaining dust block with a fixed replacement state and leaves other
     * positions alone, so a partly broken ring is consumed only where dust remains. Every
     * successful complete method calls this as its last step.
     */
    public static void consumeDustRing(class_3218 world, class_2338 stationPos) {
        for (class_2382 offset : RING_OFFSETS) {
            class_2338 dustPos = stationPos.method_10081(offset);
            if (world.method_8320(dustPos).method_27852(ModBlocks.SOUL_DUST)) {
                world.method_8652(dustPos, class_2246.field_10124.method_9564(), 2);
            }
        }
    }

    /**
     * Draws one particle per lantern on each call, placed on the straight line from just above the
     * lantern to above the station. Its position along that line follows the tick counter
     * progress, so calling this every tick makes each particle glide inward and then restart.
     */
    public static void spawnLanternParticles(class_3218 world, class_2338 stationPos,
                                             List<class_2338> lanternPositions, int progress) {
        double targetX = stationPos.method_10263() + 0.5;
        double targetY = stationPos.method_10264() + 1.2;
        double targetZ = stationPos.method_10260() + 0.5;

        int lanternCount = lanternPositions.size();
        for (int i = 0; i < lanternCount; i++) {
            class_2338 lanternPos = lanternPositions.get(i);
            double startX = lanternPos.method_10263() + 0.5;
            double startY = lanternPos.method_10264() + 0.7;
            double startZ = lanternPos.method_10260() + 0.5;

            // Staggers the lanterns evenly around the 40-tick cycle. With four lanterns the step
            // is 40 / 4 = 10, so at progress 5 lantern 2 is at phase (5 + 20) % 40 = 25. An empty
            // list never enters the loop, so the division by lanternCount cannot run with zero.
            int phase = (progress + i * (LANTERN_PARTICLE_CYCLE_TICKS / lanternCount))
                    % LANTERN_PARTICLE_CYCLE_TICKS;
            // t ranges from 0 to 39/40 = 0.975, so a particle comes close to the target and then
            // jumps back to its lantern when the phase wraps.
            double t = phase / (double) LANTERN_PARTICLE_CYCLE_TICKS;

            double x = startX + (targetX - startX) * t;
            double y = startY + (targetY - startY) * t;
            double z = startZ + (targetZ - startZ) * t;

            // Spawns a count of one with zero spread and speed, so the particle sits exactly on
            // the interpolated point.
            world.method_14199(class_2398.field_23114, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Draws a horizontal pentagon outline 1.5 blocks above the station that turns slowly as
     * progress grows.
     */
    public static void spawnChargingParticles(class_3218 world, class_2338 pos, int progress) {
        class_2390 effect = new class_2390(SOUL_LIGHT_BLUE, 1.0f);

        double centerX = pos.method_10263() + 0.5;
        double centerY = pos.method_10264() + 1.5;
        double centerZ = pos.method_10260() + 0.5;

        // Turns 0.02 radians per tick of progress. Because the pentagon repeats every 2π/5
        // radians, the pattern looks the same again after about 63 ticks.
        double rotation = progress * 0.02;

        // Vertex coordinates are computed once up front so that adjacent edges share exact
        // endpoints.
        double[] vx = new double[5];
        double[] vz = new double[5];
        for (int i = 0; i < 5; i++) {
            double angle = rotation + i * (2 * Math.PI / 5);
            vx[i] = centerX + PENTAGON_RADIUS * Math.cos(angle);
            vz[i] = centerZ + PENTAGON_RADIUS * Math.sin(angle);
        }

        for (int i = 0; i < 5; i++) {
            // The modulo closes the outline: edge 4 runs from vertex 4 back to vertex 0.
            int next = (i + 1) % 5;
            for (int p = 0; p < POINTS_PER_EDGE; p++) {
                // For example, p = 2 gives t = 0.5, the midpoint between vertex i and vertex next.
                double t = p / (double) POINTS_PER_EDGE;
                double x = vx[i] + (vx[next] - vx[i]) * t;
                double z = vz[i] + (vz[next] - vz[i]) * t;
                world.method_14199(effect, x, centerY, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /** Lives a sacrifice item grants: 1 for the revive sacrifice item, otherwise 0. */
    public static int livesFor(class_1799 stack) {
        // Matches on the item alone, so the stack count plays no part. completeRevive and
        // completeArtificialLife treat a result of 0 as an invalid sacrifice.
        return stack.method_31574(class_1802.field_8137) ? 1 : 0;
    }

    /**
     * Revive gate, used both before a revive and again inside completeRevive. It returns the first
     * failing message in a fixed order: no owner on the heart, then an ineligible target, then an
     * unpowered altar. It returns null when the revive may proceed.
     */
    public static String validate(class_3218 world, class_2338 stationPos, class_1799 head) {
        MinecraftServer server = world.method_8503();
        UUID targetId = readHeadOwner(head);
        if (targetId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        // data is null for a UUID that SoulState does not track; that case falls through to the
        // not-eliminated message below.
        PlayerSoulData data = SoulState.get(server).get(targetId);
        // A self-sacrifice heart of a living player is accepted too; it restores full lives.
        boolean isSelfSacrificeRestore = data != null && !data.eliminated() && ModItems.isSelfSacrifice(head);
        // Case by case: untracked fails, eliminated passes, living with a self-sacrifice heart
        // passes, and living with any other heart fails.
        if (data == null || (!data.eliminated() && !isSelfSacrificeRestore)) {
            return "That player isn't eliminated.";
        }
        // Power is checked last, so a wrong heart reports its own problem even when the altar is
        // also unpowered.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Failure overload: it sends the message in the color used for every error in this class.
     */
    public static void notifyViewers(List<class_1657> viewers, String message) {
        notifyViewers(viewers, message, class_124.field_1061);
    }

    public static void notifyViewers(List<class_1657> viewers, String message, class_124 color) {
        // Each viewer gets its own copy of the message; an empty list sends nothing.
        for (class_1657 viewer : viewers) {
            viewer.method_7353(class_2561.method_43470(message).method_27692(color), false);
        }
    }

    /**
     * revivalCorruptorId is supplied by the caller and may be null; it is rechecked below before
     * it changes the outcome.
     */
    public static void completeRevive(class_3218 world, class_2338 pos, NecroStationBlockEntity be,
                                       List<class_1657> viewers, UUID revivalCorruptorId) {
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();

        // The sacrifice check runs first, and when it fails validate is not called at all.
        int lives = livesFor(sacrifice);
        String failureReason = lives <= 0
                ? "The sacrifice item is no longer valid."
                : validate(world, pos, head);
        // On any failure the station's contents and the dust ring are left as they are.
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.method_8503();
        UUID targetId = readHeadOwner(head);

        // The target's data is read before the station is cleared.
        PlayerSoulData precheck = SoulState.get(server).get(targetId);
        // Clears the station's contents before the revive is applied.
        be.method_5448();
        // The same condition validate accepted chooses the outcome: a living self-sacrifice target
        // gets full lives restored, and everyone else is revived.
        boolean isSelfSacrificeRestore = precheck != null && !precheck.eliminated()
                && ModItems.isSelfSacrifice(head);

        if (isSelfSacrificeRestore) {
            LivesManager.restoreFullLives(server, targetId);
        } else {
            // A revive near a still-valid corrupted original revives the target as corrupted.
            PlayerSoulData corruptorData = revivalCorruptorId != null
                    ? SoulState.get(server).get(revivalCorruptorId) : null;
            // The corruptor's status is read again at completion, because that player may have
            // been eliminated or lost corrupted-original status during the ritual; in that case
            // the target gets a plain revive.
            boolean corruptorStillValid = corruptorData != null && corruptorData.corruptedOriginal()
                    && !corruptorData.eliminated();
            if (corruptorStillValid) {
                LivesManager.reviveAtCorrupted(server, targetId, world, pos.method_10084(), revivalCorruptorId);
            } else {
                LivesManager.reviveAt(server, targetId, world, pos.method_10084());
            }
        }

        // The bursts are centered horizontally on the block, 1.2 blocks above its base.
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        // The first layer is 80 dust particles with 0.5 spread on each axis and a speed of 0.3;
        // the two smaller layers follow.
        world.method_14199(new class_2390(SOUL_LIGHT_BLUE, 1.3f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.method_14199(class_2398.field_23114, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.method_14199(new class_2390(SOUL_PALE_BLUE, 1.0f),
                x, y, z, 30, 0.3, 0.6, 0.3, 0.02);
        // The ring is consumed only after the revive succeeded, as the final step.
        consumeDustRing(world, pos);
    }

    /**
     * Returns the first living corrupted original in the same world within
     * {@link #CORRUPTOR_PROXIMITY_RANGE} blocks of {@code pos}, or null if there is none.
     */
    public static UUID findNearbyCorruptedOriginal(MinecraftServer server, class_3218 world, class_2338 pos) {
        // Reads one SoulState snapshot for the whole scan.
        SoulState state = SoulState.get(server);
        // Compares squared distances: 8 × 8 = 64.
        double rangeSq = CORRUPTOR_PROXIMITY_RANGE * CORRUPTOR_PROXIMITY_RANGE;
        // Follows the server's online-player list order, which decides the winner when several
        // corrupted originals are in range.
        for (class_3222 player : server.method_3760().method_14571()) {
            // The world check compares references, and distance is measured from the player's
            // block position to pos.
            if (player.method_37908() != world || player.method_24515().method_10262(pos) > rangeSq) {
                continue;
            }
            PlayerSoulData data = state.get(player.method_5667());
            if (data != null && data.corruptedOriginal() && !data.eliminated()) {
                return player.method_5667();
            }
        }
        return null;
    }

    /**
     * Dust color of the Draconic finishing burst.
     */
    private static final Vector3f DRACONIC_PURPLE = new Vector3f(0.29f, 0.0f, 0.45f);

    /**
     * Start-time gate for a Draconic Soul ritual: the core checks plus the requirement that the
     * soul's owner is one of the viewers.
     */
    public static String validateDraconicRitual(class_3218 world, class_2338 stationPos, class_1799 head, List<class_1657> viewers) {
        // ownerId may be null, but the core check returns before the presence test in that case.
        UUID ownerId = readHeadOwner(head);
        String core = validateDraconicRitualCore(world, stationPos, head, ownerId);
        if (core != null) return core;

        // Presence is decided by UUID among the players currently viewing the station.
        boolean ownerPresent = viewers.stream()
                .anyMatch(viewer -> viewer.method_5667().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /** Completion-time recheck; skips the owner-presence check. */
    public static String validateDraconicRitualCompletion(class_3218 world, class_2338 stationPos,
                                                          class_1799 head) {
        // The owner is read again from the head stack as it is at completion.
        return validateDraconicRitualCore(world, stationPos, head, readHeadOwner(head));
    }

    /**
     * Checks shared by start and completion: a living, not yet infused owner, an unclaimed
     * Draconic Soul and a powered Altar.
     */
    private static String validateDraconicRitualCore(class_3218 world, class_2338 stationPos,
                                                     class_1799 head, UUID ownerId) {
        MinecraftServer server = world.method_8503();
        // A heart without an owner fails before any state lookup.
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        // Untracked and eliminated owners both fail with the same message.
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        // Holding any of the three infused souls blocks every infusion, so a player can hold at
        // most one of them.
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // The claim gate is server-wide; once claimed, no player can run this ritual again.
        if (DraconicRitualState.get(server).isClaimed()) {
            return "The Draconic Soul has already been claimed - it can only ever exist once.";
        }
        // Power is checked last, after every check on the player.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /** Whether a player's soul is already Draconic, Corrupted or Vigil. */
    private static boolean isAlreadyInfused(PlayerSoulData data) {
        // A null soulId matches none of the three ids, so it counts as not infused.
        String soulId = data.soulId();
        return SoulRegistry.DRACONIC_SOUL.id().equals(soulId)
                || SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)
                || SoulRegistry.VIGIL_SOUL.id().equals(soulId);
    }

    /**
     * Broadcasts that {@code ownerName} started infusing their soul, plays a sound for every
     * online player and announces the configured ritual duration.
     */
    public static void announceDraconicRitualStart(MinecraftServer server, String ownerName) {
        // Sent to every player on the server, not only to the viewers.
        server.method_3760().method_43514(
                class_2561.method_43470(ownerName + " is infusing their soul at the Soul Altar")
                        .method_27692(class_124.field_1075), false);
        // The sound is played to each online player individually, so everyone hears it wherever
        // they are.
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_17356(class_3417.field_14671, class_3419.field_15251, 1.0f, 1.0f);
        }
        // The time reported comes from the config value, not from any running ritual's progress.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().draconicRitualSeconds);
    }

    /**
     * Broadcasts {@code totalSeconds} rounded to the nearest whole minute, never less than one.
     */
    public static void announceDraconicRitualTimeRemaining(MinecraftServer server, int totalSeconds) {
        // For example, 90 s gives 1.5, which rounds to 2 minutes; 150 s gives 2.5, which rounds up
        // to 3; 20 s rounds to 0 and is raised to 1.
        int minutes = Math.max(1, Math.round(totalSeconds / 60.0f));
        server.method_3760().method_43514(
                class_2561.method_43470(minutes + " minute" + (minutes == 1 ? "" : "s") + " remaining..")
                        .method_27692(class_124.field_1075), false);
    }

    /**
     * Completion logic for the Draconic Soul: claims the one-time gate and swaps the head slot
     * to a Draconic Soul item for the owner, then consumes the dust ring.
     */
    public static void completeDraconicRitual(class_3218 world, class_2338 pos, NecroStationBlockEntity be, List<class_1657> viewers) {
        // Both slots are read as they are at completion, not as they were at start.
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();

        // The Draconic ritual needs its own fixed sacrifice item; any other item aborts before the
        // player checks run.
        if (!sacrifice.method_31574(class_1802.field_8840)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        // Reruns the core checks, including the claim gate, before anything changes.
        String failureReason = validateDraconicRitualCompletion(world, pos, head);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        UUID ownerId = readHeadOwner(head);
        // Claims the one-time gate for the owner before the item is created.
        DraconicRitualState.get(server).claim(ownerId);
        // The name is resolved by UUID, so it works whether or not the owner is online.
        String ownerName = LivesManager.resolveName(server, ownerId);

        // Replaces only the head slot; this method does not clear the station's other contents.
        be.replaceHeadStackAfterRitual(ModItems.createDraconicSoulItem(ownerId, ownerName));

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(DRACONIC_PURPLE, 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.method_14199(class_2398.field_11216, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        // Played at the station rather than per player; the null player argument means no player
        // is excluded.
        world.method_8396(null, pos, class_3417.field_14981, class_3419.field_15245, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", class_124.field_1076);
        // The ring is consumed last, after the claim and the item swap.
        consumeDustRing(world, pos);
    }

    /**
     * Dust color of the Vigil finishing burst.
     */
    private static final Vector3f VIGIL_CYAN = new Vector3f(0.72f, 0.94f, 0.94f);

    /**
     * Start-time gate for a Vigil Soul ritual - same shape as {@link #validateDraconicRitual},
     * against the {@link VigilRitualState} claim gate.
     */
    public static String validateVigilRitual(class_3218 world, class_2338 stationPos, class_1799 head, List<class_1657> viewers) {
        // Same order as the Draconic gate: the core checks first, then owner presence among the
        // viewers.
        UUID ownerId = readHeadOwner(head);
        String core = validateVigilRitualCore(world, stationPos, head, ownerId);
        if (core != null) return core;

        boolean ownerPresent = viewers.stream()
                .anyMatch(viewer -> viewer.method_5667().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /** Completion-time recheck; skips the owner-presence check. */
    public static String validateVigilRitualCompletion(class_3218 world, class_2338 stationPos, class_1799 head) {
        // Owner presence is not required again at completion.
        return validateVigilRitualCore(world, stationPos, head, readHeadOwner(head));
    }

    /**
     * Identical to the Draconic core except for the claim gate and its message, which use
     * VigilRitualState.
     */
    private static String validateVigilRitualCore(class_3218 world, class_2338 stationPos, class_1799 head, UUID ownerId) {
        MinecraftServer server = world.method_8503();
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // Separate from the Draconic gate, but isAlreadyInfused above stops a player from claiming
        // both.
        if (VigilRitualState.get(server).isClaimed()) {
            return "The Vigil Soul has already been claimed - it can only ever exist once.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * See {@link #announceDraconicRitualStart} - same announcement without the sound, using
     * this ritual's configured duration.
     */
    public static void announceVigilRitualStart(MinecraftServer server, String ownerName) {
        server.method_3760().method_43514(
                class_2561.method_43470(ownerName + " is infusing their soul at the Soul Altar")
                        .method_27692(class_124.field_1075), false);
        // The time helper is shared, so it announces this ritual's configured seconds in the same
        // rounded-minute format.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().vigilRitualSeconds);
    }

    /**
     * Completion logic for the Vigil Soul - same shape as {@link #completeDraconicRitual}, but
     * clears the station's contents before placing the Vigil Soul item.
     */
    public static void completeVigilRitual(class_3218 world, class_2338 pos, NecroStationBlockEntity be, List<class_1657> viewers) {
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();
        // The Vigil ritual checks its own fixed sacrifice item.
        if (!sacrifice.method_31574(class_1802.field_49813)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        String failureReason = validateVigilRitualCompletion(world, pos, head);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        UUID ownerId = readHeadOwner(head);
        // Claims the Vigil gate for the owner.
        VigilRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);

        // Clearing has to come before the replacement; in the reverse order the new Vigil Soul
        // item would be wiped as well.
        be.method_5448();
        be.replaceHeadStackAfterRitual(ModItems.createVigilSoulItem(ownerId, ownerName));

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(VIGIL_CYAN, 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.method_14199(class_2398.field_11207, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        // Played at the station using its own sound and category.
        world.method_8396(null, pos, class_3417.field_49782, class_3419.field_15245, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", class_124.field_1076);
        consumeDustRing(world, pos);
    }

    /**
     * Dust color of the Corrupted finishing burst.
     */
    private static final Vector3f CORRUPTED_GREEN = new Vector3f(0.239f, 0.039f, 0.31f);

    /**
     * Start-time gate for a Corrupted Soul ritual - same shape as {@link #validateVigilRitual},
     * against the {@link CorruptedRitualState} claim gate.
     */
    public static String validateCorruptedRitual(class_3218 world, class_2338 stationPos, class_1799 head, List<class_1657> viewers) {
        // Same order as the other infusion gates: the core checks first, then owner presence.
        UUID ownerId = readHeadOwner(head);
        String core = validateCorruptedRitualCore(world, stationPos, head, ownerId);
        if (core != null) return core;

        boolean ownerPresent = viewers.stream()
                .anyMatch(viewer -> viewer.method_5667().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /** Completion-time recheck; skips the owner-presence check. */
    public static String validateCorruptedRitualCompletion(class_3218 world, class_2338 stationPos, class_1799 head) {
        return validateCorruptedRitualCore(world, stationPos, head, readHeadOwner(head));
    }

    /**
     * Identical to the other infusion cores except for the claim gate, which uses
     * CorruptedRitualState.
     */
    private static String validateCorruptedRitualCore(class_3218 world, class_2338 stationPos, class_1799 head, UUID ownerId) {
        MinecraftServer server = world.method_8503();
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // Separate server-wide gate, claimed once at most.
        if (CorruptedRitualState.get(server).isClaimed()) {
            return "The Corrupted Soul has already been claimed - it can only ever exist once.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * See {@link #announceDraconicRitualStart} - same announcement without the sound, using
     * this ritual's configured duration.
     */
    public static void announceCorruptedRitualStart(MinecraftServer server, String ownerName) {
        server.method_3760().method_43514(
                class_2561.method_43470(ownerName + " is infusing their soul at the Soul Altar")
                        .method_27692(class_124.field_1075), false);
        // Reuses the shared time helper with this ritual's configured seconds.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().corruptedRitualSeconds);
    }

    /**
     * Completion logic for the Corrupted Soul - same shape as {@link #completeVigilRitual}, but
     * produces a Corrupted Soul item that keeps the owner's current soul id.
     */
    public static void completeCorruptedRitual(class_3218 world, class_2338 pos, NecroStationBlockEntity be, List<class_1657> viewers) {
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();
        // The sacrifice here is the mod's own item rather than a fixed game item.
        if (!sacrifice.method_31574(ModItems.WARDEN_HEART)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        String failureReason = validateCorruptedRitualCompletion(world, pos, head);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        UUID ownerId = readHeadOwner(head);
        // data cannot be null here, because the completion check just rejected untracked owners.
        PlayerSoulData data = SoulState.get(server).get(ownerId);

        // Claims the Corrupted gate for the owner.
        CorruptedRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);
        // Clears the station before placing the new item, as in the Vigil ritual.
        be.method_5448();
        // Passing the owner's current soul id makes the new item record which soul it corrupts.
        be.replaceHeadStackAfterRitual(ModItems.createCorruptedSoulItem(ownerId, ownerName, data.soulId()));

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(CORRUPTED_GREEN, 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        // A smaller second layer of 30 particles than the other infusions' 40.
        world.method_14199(class_2398.field_38002, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        // Uses a different sound category from the Draconic and Vigil finishes.
        world.method_8396(null, pos, class_3417.field_38075, class_3419.field_15251, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", class_124.field_1064);
        consumeDustRing(world, pos);
    }
    /**
     * Range in blocks, compared squared (1024) against the partner's distance to the altar block's
     * center.
     */
    private static final double SOUL_BIND_RANGE = 32.0;

    /**
     * Start-time gate for a Soul Bind ritual: the core checks, plus one of the two owners must
     * be a viewer and the other must be online in the same world within
     * {@link #SOUL_BIND_RANGE} blocks of the Altar.
     */
    public static String validateSoulBindRitual(class_3218 world, class_2338 stationPos,
                                                class_1799 head, class_1799 sacrifice,
                                                List<class_1657> viewers) {
        // A Soul Bind uses two soul hearts: owner A comes from the head slot and owner B from the
        // sacrifice slot.
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // The core runs first, so past this point both ids are non-null and different.
        String core = validateSoulBindRitualCore(world, stationPos, aId, bId);
        if (core != null) return core;

        boolean aPresent = aId != null && viewers.stream().anyMatch(v -> v.method_5667().equals(aId));
        boolean bPresent = bId != null && viewers.stream().anyMatch(v -> v.method_5667().equals(bId));
        // Either owner may perform it; when both are present, A counts as the performer.
        UUID partnerId = aPresent ? bId : (bPresent ? aId : null);
        // Fails when neither owner is viewing the station.
        if (partnerId == null) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        // Looked up by UUID among online players; the result is null if the partner is offline.
        class_3222 partnerPlayer = world.method_8503().method_3760().method_14602(partnerId);
        double rangeSq = SOUL_BIND_RANGE * SOUL_BIND_RANGE;
        // The partner must be online, in the same world by reference, and inside the range. For
        // example, an offset of (20, 0, 25) gives 400 + 625 = 1025, which is over 1024 and fails.
        if (partnerPlayer == null || partnerPlayer.method_37908() != world
                || partnerPlayer.method_5649(stationPos.method_10263() + 0.5,
                        stationPos.method_10264() + 0.5, stationPos.method_10260() + 0.5) > rangeSq) {
            // The cast makes the message show "32" instead of "32.0".
            return "The other player must be within " + (int) SOUL_BIND_RANGE + " blocks of the Soul Altar.";
        }
        return null;
    }

    /** Completion-time recheck for a Soul Bind ritual; no presence or range check. */
    public static String validateSoulBindRitualCompletion(class_3218 world, class_2338 stationPos,
                                                          class_1799 head, class_1799 sacrifice) {
        // Only the core checks run at completion, so the partner may have moved away or gone
        // offline meanwhile.
        return validateSoulBindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    /**
     * Checks shared by start and completion: two different, living, unbound players and a
     * powered Altar.
     */
    private static String validateSoulBindRitualCore(class_3218 world, class_2338 stationPos,
                                                     UUID aId, UUID bId) {
        MinecraftServer server = world.method_8503();
        // Either heart having no owner fails with one shared message.
        if (aId == null || bId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        // Two hearts from the same player cannot be bound together.
        if (aId.equals(bId)) {
            return "A player can't Soul Bind with themselves.";
        }
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        // Both players must be tracked and alive.
        if (dataA == null || dataA.eliminated() || dataB == null || dataB.eliminated()) {
            return "Only two living players' own souls can be used for this ritual.";
        }
        // A player already bound to anyone, not only to this partner, blocks the bind.
        if (dataA.isBound() || dataB.isBound()) {
            return "One of these players is already Soul Bound.";
        }
        // Power is checked last.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /** Tells each online participant who they are binding their soul with. */
    public static void announceSoulBindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        // Names are resolved by UUID, so each message names the partner even when that partner is
        // offline.
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        // Each player is messaged only if online; an offline player is skipped without error.
        class_3222 playerA = server.method_3760().method_14602(aId);
        if (playerA != null) {
            playerA.method_7353(
                    class_2561.method_43470("You are binding your soul with " + bName + "'s at the Soul Altar")
                            .method_27692(class_124.field_1075), false);
        }
        class_3222 playerB = server.method_3760().method_14602(bId);
        if (playerB != null) {
            playerB.method_7353(
                    class_2561.method_43470("You are binding your soul with " + aName + "'s at the Soul Altar")
                            .method_27692(class_124.field_1075), false);
        }
    }

    /**
     * Completion logic for a Soul Bind ritual - binds the two players via
     * {@link LivesManager#soulBind}, clears the station's contents and consumes the dust ring.
     */
    public static void completeSoulBindRitual(class_3218 world, class_2338 pos, NecroStationBlockEntity be, List<class_1657> viewers) {
        // There is no sacrifice-item check here, because the sacrifice slot holds the second soul
        // heart, which the completion check validates.
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();
        String failureReason = validateSoulBindRitualCompletion(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // LivesManager can still refuse the bind; its message is forwarded, and the station's
        // contents and the ring are left untouched.
        String bindFailure = LivesManager.soulBind(server, aId, bId);
        if (bindFailure != null) {
            notifyViewers(viewers, bindFailure);
            return;
        }

        // The station is cleared only after the bind succeeded.
        be.method_5448();

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(SOUL_LIGHT_BLUE, 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.method_14199(class_2398.field_23114, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        // Pitch 1.2 raises the sound; Soul Unbind uses 0.8.
        world.method_8396(null, pos, class_3417.field_14703, class_3419.field_15245, 1.0f, 1.2f);
        consumeDustRing(world, pos);
    }

    /**
     * Start-time gate for a Soul Unbind ritual: the core checks, plus one of the two owners must
     * be a viewer and the other must be online in the same world within
     * {@link #SOUL_BIND_RANGE} blocks of the Altar.
     */
    public static String validateSoulUnbindRitual(class_3218 world, class_2338 stationPos,
                                                  class_1799 head, class_1799 sacrifice,
                                                  List<class_1657> viewers) {
        // Same slot roles as the bind: A comes from the head slot and B from the sacrifice slot.
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // The core runs first, so past this point the two players are known to be bound to each
        // other.
        String core = validateSoulUnbindRitualCore(world, stationPos, aId, bId);
        if (core != null) return core;

        boolean aPresent = aId != null && viewers.stream().anyMatch(v -> v.method_5667().equals(aId));
        boolean bPresent = bId != null && viewers.stream().anyMatch(v -> v.method_5667().equals(bId));
        // Either owner may perform it; when both are present, A counts as the performer.
        UUID partnerId = aPresent ? bId : (bPresent ? aId : null);
        // Fails when neither owner is viewing the station, using an unbind-specific message.
        if (partnerId == null) {
            return "Only one of the two Soul Bound players can perform this ritual, and only with their own soul.";
        }
        // Same online, same-world and 32-block range test as the Soul Bind gate.
        class_3222 partnerPlayer = world.method_8503().method_3760().method_14602(partnerId);
        double rangeSq = SOUL_BIND_RANGE * SOUL_BIND_RANGE;
        if (partnerPlayer == null || partnerPlayer.method_37908() != world
                || partnerPlayer.method_5649(stationPos.method_10263() + 0.5,
                        stationPos.method_10264() + 0.5, stationPos.method_10260() + 0.5) > rangeSq) {
            return "The other player must be within " + (int) SOUL_BIND_RANGE + " blocks of the Soul Altar.";
        }
        return null;
    }

    /** Completion-time recheck for a Soul Unbind ritual; no presence or range check. */
    public static String validateSoulUnbindRitualCompletion(class_3218 world, class_2338 stationPos,
                                                            class_1799 head, class_1799 sacrifice) {
        // Only the core checks run at completion.
        return validateSoulUnbindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    private static String validateSoulUnbindRitualCore(class_3218 world, class_2338 stationPos,
                                                       UUID aId, UUID bId) {
        MinecraftServer server = world.method_8503();
        if (aId == null || bId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        SoulState state = SoulState.get(server);
        // Both players must be tracked and alive, as for the bind.
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        if (dataA == null || dataA.eliminated() || dataB == null || dataB.eliminated()) {
            return "Only two living players' own souls can be used for this ritual.";
        }
        // isMutuallyBound also rejects identical ids, so no separate self-unbind check is needed.
        if (!isMutuallyBound(state, aId, bId)) {
            return "These two players aren't Soul Bound to each other.";
        }
        // Both players must be off their unbind cooldown; a single one waiting blocks the ritual.
        if (!SoulUnbindCooldownState.get(server).isReady(aId)
                || !SoulUnbindCooldownState.get(server).isReady(bId)) {
            return "One of these players must wait before unbinding again.";
        }
        // Power is checked last.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /** Whether two different players are Soul Bound to each other. */
    public static boolean isMutuallyBound(SoulState state, UUID aId, UUID bId) {
        // Returns false for null ids and for a player paired with themselves.
        if (aId == null || bId == null || aId.equals(bId)) return false;
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        // Both links must point at each other; a one-sided link, where only A names B, gives
        // false.
        return dataA != null && dataB != null
                && aId.equals(dataB.boundPartnerId())
                && bId.equals(dataA.boundPartnerId());
    }

    /**
     * Mirrors the Soul Bind start announcement with unbind wording: online players only, and each
     * names the other.
     */
    public static void announceSoulUnbindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        class_3222 playerA = server.method_3760().method_14602(aId);
        if (playerA != null) {
            playerA.method_7353(
                    class_2561.method_43470("You are unbinding your soul from " + bName + "'s at the Soul Altar")
                            .method_27692(class_124.field_1075), false);
        }
        class_3222 playerB = server.method_3760().method_14602(bId);
        if (playerB != null) {
            playerB.method_7353(
                    class_2561.method_43470("You are unbinding your soul from " + aName + "'s at the Soul Altar")
                            .method_27692(class_124.field_1075), false);
        }
    }

    /** Completion logic for a Soul Unbind ritual - unbinds the two players via
     *  {@link LivesManager#soulUnbind}, clears the station's contents and consumes the dust
     *  ring, same as {@link #completeSoulBindRitual}. */
    public static void completeSoulUnbindRitual(class_3218 world, class_2338 pos, NecroStationBlockEntity be,
                                                List<class_1657> viewers) {
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();
        // Reruns the core checks, including the mutual bond and both cooldowns.
        String failureReason = validateSoulUnbindRitualCompletion(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // A refusal from LivesManager is forwarded, and the station's contents and the ring stay
        // as they are.
        String unbindFailure = LivesManager.soulUnbind(server, aId, bId);
        if (unbindFailure != null) {
            notifyViewers(viewers, unbindFailure);
            return;
        }

        // The station is cleared only after the unbind succeeded.
        be.method_5448();

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(SOUL_PALE_BLUE, 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.method_14199(class_2398.field_11251, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        // Pitch 0.8 lowers the sound compared with the bind's 1.2.
        world.method_8396(null, pos, class_3417.field_19344, class_3419.field_15245, 1.0f, 0.8f);
        consumeDustRing(world, pos);
    }

    /**
     * Start-time gate for crafting an Artificial Life: exactly one viewer, who must be off
     * cooldown, and a powered Altar.
     */
    public static String validateArtificialLifeStart(class_3218 world, class_2338 stationPos,
                                                     List<class_1657> viewers) {
        // Exactly one viewer is required; zero viewers fail with the same message.
        if (viewers.size() != 1) {
            return "Only one player can craft an Artificial Life at a time.";
        }
        // The single viewer becomes the crafter whose cooldown is checked.
        UUID crafterId = viewers.get(0).method_5667();
        return validateArtificialLifeCooldownAndPower(world, stationPos, crafterId);
    }

    /** Completion-time recheck of the crafter's cooldown and the Altar's power. */
    public static String validateArtificialLifeCompletion(class_3218 world, class_2338 stationPos,
                                                          UUID crafterId) {
        return validateArtificialLifeCooldownAndPower(world, stationPos, crafterId);
    }

    private static String validateArtificialLifeCooldownAndPower(class_3218 world, class_2338 stationPos,
                                                                 UUID crafterId) {
        MinecraftServer server = world.method_8503();
        ArtificialLifeCooldownState cooldown = ArtificialLifeCooldownState.get(server);
        if (!cooldown.isReady(crafterId)) {
            // Integer division rounds down, so the +1 never shows 0h. For example, 90 minutes left
            // gives 5,400,000 / 3,600,000 = 1, shown as 2h, and 59 minutes gives 0, shown as 1h.
            long hoursLeft = cooldown.remainingMillis(crafterId) / (60 * 60 * 1000L) + 1;
            return "You can only craft an Artificial Life once every 24 hours ("
                    + hoursLeft + "h left).";
        }
        // Power is checked only after the cooldown.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Completion logic for an Artificial Life craft - starts the crafter's cooldown, clears the
     * station's contents, places an Artificial Life in the head slot and consumes the dust ring.
     */
    public static void completeArtificialLife(class_3218 world, class_2338 pos, NecroStationBlockEntity be,
                                              List<class_1657> viewers, UUID crafterId) {
        class_1799 head = be.getHeadStack();
        class_1799 sacrifice = be.getSacrificeStack();
        // The head slot accepts either of two items.
        if ((!head.method_31574(class_1802.field_8288) && !head.method_31574(class_1802.field_8367))
                || livesFor(sacrifice) <= 0) {
            notifyViewers(viewers, "The ingredients are no longer valid.");
            return;
        }
        // crafterId comes from the caller, not from the current viewer list, so only the crafter's
        // cooldown is checked here.
        String failureReason = validateArtificialLifeCompletion(world, pos, crafterId);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.method_8503();
        // The cooldown starts only after every check passed; each early return above leaves it
        // unchanged.
        ArtificialLifeCooldownState.get(server).markUsed(crafterId);
        // Clearing before placing the result keeps the new Artificial Life in the head slot.
        be.method_5448();
        be.replaceHeadStackAfterRitual(ModItems.createArtificialLife());

        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.2;
        double z = pos.method_10260() + 0.5;
        world.method_14199(new class_2390(ARTIFICIAL_LIFE_RED, 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        // This layer moves faster, at speed 0.2, than the 0.05 used by the other rituals' second
        // layers.
        world.method_14199(class_2398.field_11220, x, y, z, 40, 0.4, 0.6, 0.4, 0.2);
        // The ring is consumed last, as in every other ritual.
        consumeDustRing(world, pos);
    }

    /** The owner UUID stored on a soul heart, or null if the stack carries none. */
    private static UUID readHeadOwner(class_1799 head) {
        // Turns an empty Optional into null, which each caller above checks before using the id.
        return ModItems.getSoulHeartOwner(head).orElse(null);
    }
}
