/*
 * Describes a soul-heart particle by a color vector and a scale, encoded by a map codec under the
 * keys "color" and "scale" and by a buffer codec as color followed by scale. Each codec feeds its
 * two values straight into the two-argument constructor, so the order there must not change.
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

public class SoulHeartParticleEffect extends ScalableParticleOptionsBase {
    public static final MapCodec<SoulHeartParticleEffect> CODEC =
            RecordCodecBuilder.mapCodec(
                    instance -> instance.group(
                            ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(effect -> effect.color),
                            SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
                    ).apply(instance, SoulHeartParticleEffect::new)
            );

    /**
     * Reads back in the exact order it writes, so adding a field means adding it at the same
     * position in both codecs and the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoulHeartParticleEffect> PACKET_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VECTOR3F, effect -> effect.color,
                    ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
                    SoulHeartParticleEffect::new
            );

    /**
     * Stored as the read-only view passed in and returned as is by getColor.
     */
    private final Vector3fc color;

    public SoulHeartParticleEffect(Vector3fc color, float scale) {
        super(scale);
        this.color = color;
    }

    @Override
    public ParticleType<SoulHeartParticleEffect> getType() {
        return ModParticles.SOUL_HEART;
    }

    public Vector3fc getColor() {
        return this.color;
    }
}
