/*
 * Makes a short-lived glow particle tinted by SoulGlowParticleEffect's color, built by the Factory
 * without using any spawn velocity. It has no gravity and a small fixed upward speed, a 1.5x scale
 * and a 20-tick lifetime. The sprite set is kept so that each tick can re-pick the animation frame
 * from the age that super.tick advances.
 */
package nl.jalneria.souls.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

import nl.jalneria.souls.particle.SoulGlowParticleEffect;

/**
 * Full-bright glow particle that drifts slowly upward, cycling its sprite
 * by age over a short lifetime.
 */
public class SoulGlowParticle extends SingleQuadParticle {
    private final SpriteSet spriteProvider;

    protected SoulGlowParticle(ClientLevel world, double x, double y, double z,
                               SoulGlowParticleEffect parameters, SpriteSet spriteProvider) {
        super(world, x, y, z, spriteProvider.first());
        this.spriteProvider = spriteProvider;
        this.gravity = 0F;
        this.xd = 0;
        // Gravity is zero, so this upward speed is the only motion, regardless of the spawn
        // velocity.
        this.yd = 0.02;
        this.zd = 0;
        this.scale(1.5f);
        this.lifetime = 20;
        this.setColor(parameters.getColor().x(),
                      parameters.getColor().y(),
                      parameters.getColor().z());
        this.alpha = 1.0F;
        // Sets the frame for age 0 so the first rendered frame already comes from the age-based
        // animation.
        this.setSpriteFromAge(spriteProvider);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can mark the particle removed once its age passes the lifetime, so the frame
        // update is skipped then.
        if (!removed) {
            this.setSpriteFromAge(spriteProvider);
        }
    }

    @Override
    public int getLightCoords(float tickDelta) {
        return 15728880;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SoulGlowParticleEffect> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public Particle createParticle(SoulGlowParticleEffect parameters, ClientLevel world,
                                       double x, double y, double z, double xVel, double yVel, double zVel,
                                       RandomSource rand) {
            // The xVel, yVel and zVel arguments are dropped; motion is fixed in the constructor.
            return new SoulGlowParticle(world, x, y, z, parameters, this.spriteProvider);
        }
    }
}
