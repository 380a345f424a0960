/*
 * Creates the mod's particle types when the class loads but adds them to the particle registry
 * only when init runs. Three are complex types whose parameters travel through each effect's codec
 * and packet codec. SOUL_ASH is a simple type with no parameters.
 */
package nl.jalneria.souls.registry;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.particle.FootprintParticleEffect;
import nl.jalneria.souls.particle.SoulGlowParticleEffect;
import nl.jalneria.souls.particle.SoulHeartParticleEffect;

public final class ModParticles {
    public static final ParticleType<FootprintParticleEffect> FOOTPRINT = FabricParticleTypes.complex(FootprintParticleEffect.CODEC, FootprintParticleEffect.PACKET_CODEC);
    public static final ParticleType<SoulGlowParticleEffect> SOUL_GLOW = FabricParticleTypes.complex(SoulGlowParticleEffect.CODEC, SoulGlowParticleEffect.PACKET_CODEC);
    public static final SimpleParticleType SOUL_ASH = FabricParticleTypes.simple();
    public static final ParticleType<SoulHeartParticleEffect> SOUL_HEART = FabricParticleTypes.complex(SoulHeartParticleEffect.CODEC, SoulHeartParticleEffect.PACKET_CODEC);

    private ModParticles() {}

    /**
     * Each type is registered under a mod-namespaced id. Until this runs, the static instances
     * exist but cannot be looked up in the particle registry.
     */
    public static void init() {
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Souls.id("footprint"), FOOTPRINT);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Souls.id("soul_glow"), SOUL_GLOW);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Souls.id("soul_ash"), SOUL_ASH);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Souls.id("soul_heart"), SOUL_HEART);
    }
}
