package nl.jalneria.souls.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client controller for the eliminated spectator ghost phasing through terrain.
 *
 * <p>Each client tick:
 * <ul>
 *   <li>If the eye block does not block motion, the ghost is not phasing and its position
 *       is remembered as valid.
 *   <li>Otherwise the ghost is phasing; a smoothed {@link #clipFraction()} (0..1) follows the
 *       distance to the nearest open block, and if that distance exceeds
 *       {@link #MAX_CLIP_BLOCKS} the player is moved back to the last valid position.
 * </ul>
 */
public final class GhostNoClipController {

    /**
     * Maximum distance, in blocks, from the eye block to the nearest open block before the
     * ghost is moved back to its last valid position.
     */
    public static final int MAX_CLIP_BLOCKS = 8;

    /** Surface distance at which the clip fraction target reaches 1.0. */
    private static final double CENTRE_DIST = 4.0;

    /** Per-tick easing factor of the smoothed fraction towards the target. */
    private static final double EASE = 0.22;

    private static final Direction[] DIRECTIONS = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    /**
     * Backs clipFraction(). It stays in 0..1 because every target is clamped and each ease step
     * closes only part of the gap.
     */
    private static double smoothedVision;

    private static double lastValidX;
    private static double lastValidY;
    private static double lastValidZ;
    private static boolean hasLastValid;

    /** Whether the ghost's eyes are currently inside a motion-blocking block. */
    private static boolean phasing;

    private GhostNoClipController() {
    }

    /** 0 (not phased) to 1 (fully phased); eased each tick. */
    public static float clipFraction() {
        return (float) smoothedVision;
    }

    public static boolean isPhasing() {
        return phasing;
    }

    private static void ease(double target) {
        smoothedVision += (target - smoothedVision) * EASE;
        // Snaps to zero so the decay ends. Example: starting at 1.0 and easing to 0 at 0.22 per
        // tick, the value is 0.78^n, which drops below 0.004 after about 23 ticks.
        if (smoothedVision < 0.004) smoothedVision = 0.0;
    }

    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // Reset so that becoming a ghost again neither jumps back to a stale position nor keeps an
        // old vignette.
        if (player == null || client.level == null || !isFreeRoamingGhost(player)) {
            // Not a free-roaming ghost: reset all state.
            smoothedVision = 0.0;
            hasLastValid = false;
            phasing = false;
            return;
        }

        Level level = client.level;
        Vec3 pos = player.position();

        // A partial tick of 1.0 gives this tick's eye position, with no interpolation.
        BlockPos eyeBlock = BlockPos.containing(player.getEyePosition(1.0F));
        if (!level.getBlockState(eyeBlock).blocksMotion()) {
            phasing = false;
            rememberValid(pos);
            ease(0.0);
            return;
        }

        phasing = true;
        int nearestSurface = nearestSurfaceDistance(level, eyeBlock);
        // nearestSurfaceDistance caps at 10, so this is true only for depths 9 and 10.
        if (nearestSurface > MAX_CLIP_BLOCKS) {
            // Too deep inside terrain: move back to the last valid position.
            if (hasLastValid) {
                // With no recorded position since the last reset, the player is not moved.
                player.setPos(lastValidX, lastValidY, lastValidZ);
                player.setDeltaMovement(Vec3.ZERO);
            }
        } else {
            // Depths up to MAX_CLIP_BLOCKS are still recorded as valid, so moving back can land up
            // to 8 blocks inside terrain, not in open air.
            rememberValid(pos);
        }
        // Example: depth 2 gives target 0.5. Depth 4 or more gives 1.0.
        ease(clamp01(nearestSurface / CENTRE_DIST));
    }

    private static void rememberValid(Vec3 pos) {
        lastValidX = pos.x;
        lastValidY = pos.y;
        lastValidZ = pos.z;
        hasLastValid = true;
    }

    /**
     * Number of consecutive motion-blocking blocks from the eye block along the shortest of
     * the six axis directions, scanning at most 10 blocks per direction (result capped at 10).
     */
    private static int nearestSurfaceDistance(Level level, BlockPos eyeBlock) {
        // Starts at the scan cap, so a direction that is solid for the whole scan returns 10.
        int min = 10;
        for (Direction dir : DIRECTIONS) {
            BlockPos.MutableBlockPos m = eyeBlock.mutable();
            int dist = 0;
            // At most 10 steps per direction. The eye block counts as the first step, so a blocked
            // eye always gives at least 1.
            while (dist <= 9) {
                BlockState forwardState = level.getBlockState(m);
                if (forwardState.blocksMotion()) {
                    dist++;
                    m.move(dir);
                } else {
                    break;
                }
            }
            if (dist < min) min = dist;
        }
        return min;
    }

    private static double clamp01(double v) { return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v); }

    private static boolean isFreeRoamingGhost(LocalPlayer player) {
        return player.isSpectator() && ClientSoulCache.isEliminated(player.getUUID());
    }
}
