// Stand-in for Minecraft's RegistryAccess (not served): looks registries up by key; the built-in ones plus any added.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	Frozen BUILT_IN = new Frozen();

	final class Frozen implements RegistryAccess {
		private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

		private Frozen() {
			for (Registry<?> r : new Registry<?>[]{BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE,
					BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.POTION, BuiltInRegistries.SOUND_EVENT,
					BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU}) {
				registries.put(r.key(), r);
			}
			// Data-driven: the game loads enchantments from data packs; the stand-in starts with none (a mod's data may add).
			registries.put(net.minecraft.core.registries.Registries.ENCHANTMENT, new MappedRegistry<>(net.minecraft.core.registries.Registries.ENCHANTMENT));
			registries.put(BuiltInRegistries.PARTICLE_TYPE.key(), BuiltInRegistries.PARTICLE_TYPE);
			registries.put(BuiltInRegistries.CREATIVE_MODE_TAB.key(), BuiltInRegistries.CREATIVE_MODE_TAB);
		}

		/** Adds a data-driven registry (such as chat types or enchantments) to what lookups find. */
		public <T> void add(Registry<T> registry) {
			registries.put(registry.key(), registry);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
			Registry<?> r = registries.get(key);
			if (r == null) throw new IllegalStateException("Missing registry: " + key);
			return (Registry<T>) r;
		}
	}
}
