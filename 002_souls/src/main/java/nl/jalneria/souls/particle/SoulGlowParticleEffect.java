/*
 * Describes a soul-glow particle by a color vector and a scale, with a map codec keyed by "color"
 * and "scale" and a buffer codec that writes color and then scale. Both codecs rebuild the effect
 * through the two-argument constructor, so their field order has to match its parameters.
 */
package nl.jalneria.souls.particle;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ScalableParticleOptionsBase;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;

import nl.jalneria.souls.registry.ModParticles;

import org.joml.Vector3fc;

public class SoulGlowParticleEffect extends ScalableParticleOptionsBase {
    public static final MapCodec<SoulGlowParticleEffect> CODEC =
            RecordCodecBuilder.mapCodec(
                    instance -> instance.group(
                            ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(effect -> effect.color),
                            SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
                    ).apply(instance, SoulGlowParticleEffect::new)
            );

    /**
     * On the network side scale travels as a plain float, while the map codec reads it through the
     * base class's SCALE codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoulGlowParticleEffect> PACKET_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VECTOR3F, effect -> effect.color,
                    ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
                    SoulGlowParticleEffect::new
            );

    /**
     * Held as the read-only view it was given; nothing in this class changes it.
     */
    private final Vector3fc color;

    public SoulGlowParticleEffect(Vector3fc color, float scale) {
        super(scale);
        this.color = color;
    }

    @Override
    public ParticleType<SoulGlowParticleEffect> getType() {
        return ModParticles.SOUL_GLOW;
    }

    public Vector3fc getColor() {
        return this.color;
    }
}
