// Stand-in for Fabric API's ParticleProviderRegistry (not served): keeps the provider made for each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() { return INSTANCE; }

    @FunctionalInterface
    public interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** The sprite set has one frame named after the particle type: no particle definitions are loaded here. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> constructor) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        Identifier sprite = id != null ? id : Identifier.fromNamespaceAndPath("minecraft", "missingno");
        // The provider is built at once here, whereas Fabric API builds it from the pending
        // constructor only after particle sprites load on resource reload.
        providers.put(type, constructor.create(new Frames(List.of(new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES, sprite)))));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> ParticleProvider<T> get(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.get(type);
    }

    private record Frames(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.get(0);
        }
    }
}
