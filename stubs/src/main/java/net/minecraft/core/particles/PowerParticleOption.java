// Stand-in for Minecraft's PowerParticleOption (not served): a particle kind with a power value.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class PowerParticleOption implements ParticleOptions {
    private final ParticleType<PowerParticleOption> type;
    private final float power;

    private PowerParticleOption(ParticleType<PowerParticleOption> type, float power) { this.type = type; this.power = power; }

    public static PowerParticleOption create(ParticleType<PowerParticleOption> type, float power) { return new PowerParticleOption(type, power); }

    public static MapCodec<PowerParticleOption> codec(ParticleType<PowerParticleOption> type) {
        return Codec.FLOAT.xmap(p -> new PowerParticleOption(type, p), o -> o.power).fieldOf("power");
    }
    public static StreamCodec<? super RegistryFriendlyByteBuf, PowerParticleOption> streamCodec(ParticleType<PowerParticleOption> type) {
        return ByteBufCodecs.FLOAT.map(p -> new PowerParticleOption(type, p), o -> o.power);
    }

    public float getPower() { return power; }
    @Override public ParticleType<PowerParticleOption> getType() { return type; }
}
