/*
 * Makes a brief upward-drifting puff whose color and size scale come from SoulHeartParticleEffect,
 * created by the Factory without using the spawn velocity. It lives 14 ticks, rises at a fixed
 * speed with no gravity and re-picks its sprite from age after every tick. It renders at a fixed
 * full brightness on the translucent layer.
 */
package nl.jalneria.souls.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

import nl.jalneria.souls.particle.SoulHeartParticleEffect;

/**
 * Short-lived full-bright puff that drifts slowly upward, cycling its sprite
 * by age. Color and scale come from the {@link SoulHeartParticleEffect} payload.
 */
public class SoulHeartParticle extends SingleQuadParticle {
    private final SpriteSet spriteProvider;

    protected SoulHeartParticle(ClientLevel world, double x, double y, double z,
                                SoulHeartParticleEffect parameters, SpriteSet spriteProvider) {
        super(world, x, y, z, spriteProvider.first());
        this.spriteProvider = spriteProvider;
        this.gravity = 0F;
        this.xd = 0;
        // Gravity is zero, so this small upward speed is the only motion the particle has.
        this.yd = 0.015;
        this.zd = 0;
        // The payload scale multiplies a base of 1.4. For example, a scale of 2 gives 2.8, and a
        // scale of 0 collapses the quad.
        this.scale(1.4f * parameters.getScale());
        this.lifetime = 14;
        this.setColor(parameters.getColor().x(),
                      parameters.getColor().y(),
                      parameters.getColor().z());
        this.alpha = 1.0F;
        // Picks the frame for age 0 so the animation is correct before the first tick.
        this.setSpriteFromAge(spriteProvider);
    }

    @Override
    public void tick() {
        super.tick();
        // Skips the frame update once super.tick has removed the expired particle.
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

    public static class Factory implements ParticleProvider<SoulHeartParticleEffect> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public Particle createParticle(SoulHeartParticleEffect parameters, ClientLevel world,
                                       double x, double y, double z, double xVel, double yVel, double zVel,
                                       RandomSource rand) {
            // Spawn velocities are ignored; the drift is fixed in the constructor.
            return new SoulHeartParticle(world, x, y, z, parameters, this.spriteProvider);
        }
    }
}
