// Stand-in for Minecraft's DustParticleOptions (not served): coloured dust of a size.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class DustParticleOptions extends ScalableParticleOptionsBase {
    /**
     * The color field here takes only a plain int; Minecraft's RGB color codec also reads a list
     * of three floats.
     */
    public static final MapCodec<DustParticleOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("color").forGetter(DustParticleOptions::getColor),
            SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
    ).apply(i, DustParticleOptions::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, DustParticleOptions::getColor,
            ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
            DustParticleOptions::new);
    private final int color;

    public DustParticleOptions(int color, float scale) {
        super(scale);
        this.color = color;
    }

    public int getColor() { return color; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
