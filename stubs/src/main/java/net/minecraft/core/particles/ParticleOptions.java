// Stand-in for Minecraft's ParticleOptions (not served): a particle kind plus its data.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
