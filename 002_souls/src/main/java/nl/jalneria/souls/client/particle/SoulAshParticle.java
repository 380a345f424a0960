/*
 * Defines a client-only particle that rises slowly without gravity, draws at full brightness and
 * steps through its sprite set over a 20-tick life. The nested factory ignores spawn velocity and
 * randomness.
 */
package nl.jalneria.souls.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * Slow-drifting, full-bright soul ash particle.
 */
@Environment(EnvType.CLIENT)
public class SoulAshParticle extends SingleQuadParticle {

    private final SpriteSet spriteProvider;

    protected SoulAshParticle(ClientLevel world, double x, double y, double z, SpriteSet spriteProvider) {
        super(world, x, y, z, spriteProvider.first());
        this.spriteProvider = spriteProvider;
        this.gravity = 0.0f;
        this.xd = 0.0;
        this.yd = 0.02;                // gentle upward drift
        this.zd = 0.0;
        this.scale(1.5f);
        this.lifetime = 20;
        // Replaces the first sprite with the frame matching the current age.
        this.setSpriteFromAge(spriteProvider);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can remove the particle once its age passes lifetime, so the frame only
        // advances while it lives.
        if (!this.removed) {
            this.setSpriteFromAge(spriteProvider);
        }
    }

    @Override
    public int getLightCoords(float tint) {
        // Packs block and sky light at maximum, so darkness never dims the ash.
        return 0xF000F0; // Full brightness
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel world,
                                       double x, double y, double z, double vx, double vy, double vz,
                                       RandomSource rand) {
            // vx, vy and vz are dropped; the constructor fixes motion to an upward 0.02 per tick.
            return new SoulAshParticle(world, x, y, z, spriteProvider);
        }
    }
}
