// Stand-in for Minecraft's ScalableParticleOptionsBase (not served): particle data with a size.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public abstract class ScalableParticleOptionsBase implements ParticleOptions {
    public static final float MIN_SCALE = 0.01f;
    public static final float MAX_SCALE = 4.0f;
    protected static final Codec<Float> SCALE = Codec.FLOAT.validate(
            f -> f >= MIN_SCALE && f <= MAX_SCALE ? DataResult.success(f) : DataResult.error(() -> "Value out of range: " + f));
    private final float scale;

    public ScalableParticleOptionsBase(float scale) { this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)); }

    public float getScale() { return scale; }
}
