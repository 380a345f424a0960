// Stand-in for Minecraft's ParticleTypes (not served): the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", t -> DustParticleOptions.CODEC, t -> DustParticleOptions.STREAM_CODEC);
    public static final ParticleType<PowerParticleOption> DRAGON_BREATH = register("dragon_breath", PowerParticleOption::codec, PowerParticleOption::streamCodec);

    private ParticleTypes() {}

    /**
     * Every simple kind here gets false for the override-limiter flag; Minecraft passes true for
     * some, such as explosion.
     */
    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, Function<ParticleType<T>, MapCodec<T>> codec,
            Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new ParticleType<T>(false) {
            @Override public MapCodec<T> codec() { return codec.apply(this); }
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec.apply(this); }
        });
    }
}
