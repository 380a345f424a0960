/*
 * Draws a footprint as a tinted quad lying flat on the ground, turned to the yaw carried by
 * FootprintParticleEffect, instead of facing the camera. The Factory builds one per spawn and
 * ignores the velocity arguments, so the particle never moves. It keeps full size for HOLD_TICKS,
 * then shrinks to nothing over FADE_TICKS. It renders at a fixed full brightness on the
 * translucent layer.
 */
package nl.jalneria.souls.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

import nl.jalneria.souls.particle.FootprintParticleEffect;

import org.joml.Quaternionf;

public class FootprintParticle extends SingleQuadParticle {
    private final Quaternionf flatRotation;
    private static final int HOLD_TICKS = 600;
    private static final int FADE_TICKS = 200;

    private static Quaternionf buildFlatRotation(float yawDegrees) {
        float yawRad = (float) Math.toRadians(yawDegrees);
        // Lay the quad flat on the ground, yawed to the footprint's heading.
        float rotYRad = (float) Math.PI - yawRad;
        // Order matters: the X tilt is applied to the quad first and the Y turn after it, so the
        // flat quad spins about the vertical axis. A yaw of 0 gives a Y rotation of pi.
        return new Quaternionf().rotationY(rotYRad).rotateX((float) (-Math.PI / 2));
    }

    protected FootprintParticle(ClientLevel world, double x, double y, double z,
                            FootprintParticleEffect parameters, SpriteSet spriteProvider) {
        super(world, x, y, z, spriteProvider.first());
        this.gravity = 0F;
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.quadSize = 0.4F;
        // Equals HOLD_TICKS + FADE_TICKS (600 + 200), so the particle expires just as its size
        // reaches zero.
        this.lifetime = 800;
        this.setColor(parameters.getColor().x(),
                parameters.getColor().y(),
                parameters.getColor().z());
        this.alpha = 0.8F;
        this.flatRotation = buildFlatRotation(parameters.getYRot());
        // Replaces the first sprite passed to super with a random one from the set, so footprints
        // vary.
        this.setSprite(spriteProvider.get(this.random));
    }

    @Override
    public FacingCameraMode getFacingCameraMode() {
        // Ignores the camera and always uses the precomputed flat rotation, so the print stays on
        // the ground from any view angle.
        return (quaternion, camera, tickDelta) -> quaternion.set(flatRotation);
    }

    @Override
    public float getQuadSize(float tickDelta) {
        // Hold at full size for the first HOLD_TICKS, then shrink to zero
        // over the remaining FADE_TICKS.
        float t = this.age + tickDelta;
        if (t <= HOLD_TICKS) {
            return this.quadSize;
        } else {
            // Example: at t = 700, fadeProgress is 0.5, so the size is 0.4 * 0.5 = 0.2. The min
            // clamp keeps the size at zero if t runs past 800.
            float fadeProgress = (t - HOLD_TICKS) / (float) FADE_TICKS;
            return this.quadSize * (1F - Math.min(fadeProgress, 1F));
        }
    }

    @Override
    public int getLightCoords(float tickDelta) {
        // A fixed packed light value, so world light and darkness never dim the footprint.
        return 15728880;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<FootprintParticleEffect> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public Particle createParticle(FootprintParticleEffect parameters, ClientLevel world, double x, double y, double z, double xVel, double yVel, double zVel, RandomSource rand) {
            return new FootprintParticle(world, x, y, z, parameters, this.spriteProvider);
        }
    }
}
