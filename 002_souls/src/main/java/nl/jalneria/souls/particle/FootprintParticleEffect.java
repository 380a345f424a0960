/*
 * Describes a footprint particle by a color vector, a scale and a yaw angle, and converts it both
 * to a named-field map form and to a network buffer form. Both codecs read the same three values
 * and rebuild the effect through the three-argument constructor, so color, scale and yaw must keep
 * that order in each codec.
 */
package nl.jalneria.souls.particle;

import com.mojang.serialization.Codec;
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

public class FootprintParticleEffect extends ScalableParticleOptionsBase {
    public static final MapCodec<FootprintParticleEffect> CODEC =
            RecordCodecBuilder.mapCodec(
                    instance -> instance.group(
                            ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(effect -> effect.color),
                            SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale),
                            Codec.FLOAT.fieldOf("yaw").forGetter(FootprintParticleEffect::getYRot)
                    ).apply(instance, FootprintParticleEffect::new)
            );

    /**
     * Writes color, then scale, then yaw, and reads them back in the same order; the constructor
     * reference fits only because its parameters come in that order too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FootprintParticleEffect> PACKET_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VECTOR3F, effect -> effect.color,
                    ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
                    ByteBufCodecs.FLOAT, FootprintParticleEffect::getYRot,
                    FootprintParticleEffect::new
            );

    private final Vector3fc color;
    /**
     * Yaw is kept exactly as given, with no range check or wrapping, and both codecs pass it
     * through unchanged.
     */
    private final float yaw;

    public FootprintParticleEffect(Vector3fc color, float scale, float yaw) {
        super(scale);
        this.color = color;
        this.yaw = yaw;
    }

    @Override
    public ParticleType<FootprintParticleEffect> getType() {
        return ModParticles.FOOTPRINT;
    }

    public Vector3fc getColor() {
        return this.color;
    }

    public float getYRot() {
        return this.yaw;
    }
}
