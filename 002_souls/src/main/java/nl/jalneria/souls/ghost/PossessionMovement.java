/*
 * Replaces a possessed mob's normal travel with rider-steered flight, swimming or slow land
 * walking, driven by the controlling player's forward, strafe, jump and sneak inputs.
 * tryControlledTravel is the entry point: it checks possession and a player controller, then picks
 * a mode from the mob's type and water state. Each mode builds a direction from the mob's yaw (and
 * pitch when swimming), scales it to a per-type speed, writes it as the mob's velocity, sets
 * hurtMarked and moves the mob at once. Flight and swimming clear fall distance, while the land
 * walk keeps vertical momentum and applies its own gravity.
 */
package nl.jalneria.souls.ghost;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.mixin.LivingEntityJumpingAccessor;

/**
 * Possession movement physics: flight and swimming for ghost-possessed mobs.
 */
public final class PossessionMovement {
    private PossessionMovement() {}

    /**
     * Flyers are checked before water state in tryControlledTravel, so a mob listed here always
     * flies, even while in water.
     */
    public static boolean isFlyer(LivingEntity mob) {
        return mob instanceof Ghast || mob instanceof Phantom || mob instanceof Blaze
                || mob instanceof Bat || mob instanceof Parrot || mob instanceof Vex || mob instanceof Bee
                || mob instanceof Allay;
    }

    /**
     * Aquatic mobs swim in water and walk slowly on land; a mob that is in neither list still
     * swims while it is in water.
     */
    public static boolean isAquatic(LivingEntity mob) {
        return mob instanceof Squid || mob instanceof AbstractFish || mob instanceof Guardian
                || mob instanceof Dolphin || mob instanceof Axolotl || mob instanceof Tadpole;
    }

    /**
     * Speeds are velocity lengths per tick; each mode normalizes its direction before scaling, so
     * diagonal input is not faster than straight input.
     */
    private static final double DEFAULT_FLIGHT_SPEED = 0.14;
    private static final double DEFAULT_SWIM_SPEED = 0.16;
    private static final double AQUATIC_LAND_SPEED = 0.045;
    /**
     * Gravity is subtracted from vertical velocity on each land-walk call, and the jump value
     * replaces it when jumping from the ground.
     */
    private static final double GRAVITY_PER_TICK = 0.08;
    private static final double GROUND_JUMP_VELOCITY = 0.42;

    /**
     * Per-type flight speed: for example a Vex moves 0.22 per tick, more than twice a Ghast's or
     * Blaze's 0.10.
     */
    private static double flightSpeed(LivingEntity mob) {
        if (mob instanceof Ghast || mob instanceof Blaze) return 0.10;
        if (mob instanceof Vex) return 0.22;
        if (mob instanceof Phantom) return 0.18;
        return DEFAULT_FLIGHT_SPEED;
    }

    private static double swimSpeed(LivingEntity mob) {
        if (mob instanceof Dolphin) return 0.32;
        if (mob instanceof Guardian) return 0.20;
        if (mob instanceof Axolotl) return 0.16;
        if (mob instanceof Tadpole) return 0.10;
        return DEFAULT_SWIM_SPEED;
    }

    /**
     * Applies flight/swimming movement if this mob is possessed by a rider.
     *
     * @return true if special movement was applied and default travel should be skipped
     */
    public static boolean tryControlledTravel(LivingEntity mob) {
        // Returning false lets the mob's default travel run this tick.
        if (!PossessionAttachment.isPossessed(mob)) return false;
        // A missing or non-player controller also leaves the mob to default travel.
        if (!(mob.getControllingPassenger() instanceof Player player)) return false;

        boolean flyer = isFlyer(mob);
        boolean aquatic = isAquatic(mob);
        // A non-flying, non-aquatic mob on land keeps default movement; if it is in water it drops
        // through to the swim branch.
        if (!flyer && !aquatic && !mob.isInWater()) return false;

        // Jump held means ascend and sneak means descend; holding both cancels the vertical input.
        boolean up = ((LivingEntityJumpingAccessor) (Object) player).souls$isJumping();
        boolean down = player.isShiftKeyDown();
        // zza and xxa are the player's forward and strafe inputs, and they steer relative to the
        // mob's yaw, not the player's.
        float forward = player.zza;
        float strafe = player.xxa;
        double yawRad = Math.toRadians(mob.getYRot());

        if (flyer) {
            applyFlight(mob, forward, strafe, yawRad, up, down, flightSpeed(mob));
        } else if (mob.isInWater() || mob.isUnderWater()) {
            applySwim(mob, forward, strafe, yawRad, up, down, swimSpeed(mob));
        } else {
            applyAquaticLandWalk(mob, forward, strafe, yawRad, up);
        }
        // True tells the caller to skip default travel this tick.
        return true;
    }

    private static void applyFlight(LivingEntity mob, float forward, float strafe,
                                    double yawRad, boolean up, boolean down, double speed) {
        // At yaw 0: forward is (0,0,1), strafe is (1,0,0)
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double sx = Math.cos(yawRad);
        double sz = Math.sin(yawRad);

        // Example: at yaw 90 degrees with forward 1, fx is -1 and fz is about 0, so the mob moves
        // along negative X.
        double mx = fx * forward + sx * strafe;
        double mz = fz * forward + sz * strafe;
        double my = (up ? 1.0 : 0.0) - (down ? 1.0 : 0.0);

        Vec3 dir = new Vec3(mx, my, mz);
        // The threshold avoids normalizing a near-zero vector; with no input a flyer gets zero
        // velocity and hovers. Example: forward plus jump at yaw 0 gives (0,1,1), normalized and
        // scaled to 0.14, about 0.099 on Y and Z.
        if (dir.lengthSqr() > 0.0001) {
            dir = dir.normalize().scale(speed);
        } else {
            dir = Vec3.ZERO;
        }

        mob.setDeltaMovement(dir);
        mob.hurtMarked = true;
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        // Clearing fall distance each tick means landing after flight deals no fall damage.
        mob.fallDistance = 0.0;
    }

    private static void applySwim(LivingEntity mob, float forward, float strafe,
                                  double yawRad, boolean up, boolean down, double speed) {
        // Forward follows the full look direction including pitch, so looking down while pressing
        // forward dives.
        Vec3 look = Vec3.directionFromRotation(mob.getXRot(), mob.getYRot());
        double sx = Math.cos(yawRad);
        double sz = Math.sin(yawRad);

        double mx = look.x * forward + sx * strafe;
        double my = look.y * forward + (up ? 1.0 : 0.0) - (down ? 1.0 : 0.0);
        double mz = look.z * forward + sz * strafe;

        Vec3 dir = new Vec3(mx, my, mz);
        if (dir.lengthSqr() > 0.0001) {
            dir = dir.normalize().scale(speed);
        } else {
            // With no input the mob sinks slowly, 0.005 per tick, instead of stopping dead.
            dir = new Vec3(0.0, -0.005, 0.0);
        }

        mob.setDeltaMovement(dir);
        mob.hurtMarked = true;
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        // The idle sink vector has squared length 0.000025, below the threshold, so the swimming
        // flag is set only while the rider gives input.
        mob.setSwimming(dir.lengthSqr() > 0.0001);
        mob.fallDistance = 0.0;
    }

    /**
     * Aquatic mobs on land: walk with gravity like other mobs, slower horizontal movement.
     */
    private static void applyAquaticLandWalk(LivingEntity mob, float forward, float strafe,
                                            double yawRad, boolean up) {
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double sx = Math.cos(yawRad);
        double sz = Math.sin(yawRad);

        double mx = fx * forward + sx * strafe;
        double mz = fz * forward + sz * strafe;

        Vec3 horiz = new Vec3(mx, 0, mz);
        // Input at or below the threshold is left unscaled, so the mob practically stops
        // horizontally.
        if (horiz.lengthSqr() > 0.0001) {
            horiz = horiz.normalize().scale(AQUATIC_LAND_SPEED);
        }

        double vy;
        // Jumping works only from the ground; held jump in mid-air adds nothing.
        if (mob.onGround() && up) {
            vy = GROUND_JUMP_VELOCITY;
        } else {
            // Falling from rest, vertical velocity goes to -0.08, then -0.16, growing by 0.08 each
            // tick; unlike the other modes, fall distance is not cleared.
            vy = mob.getDeltaMovement().y - GRAVITY_PER_TICK;
        }

        mob.setDeltaMovement(horiz.x, vy, horiz.z);
        mob.hurtMarked = true;
        mob.move(MoverType.SELF, mob.getDeltaMovement());
    }
}
