// Stand-in for Minecraft's Registry (not served): the values registered under ids, in order, with holders and a by-name codec.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	<V extends T> V registerValue(ResourceKey<T> key, V value);

	Holder.Reference<T> registerHolder(ResourceKey<T> key, T value);

	T getValue(Identifier id);

	T getValue(ResourceKey<T> key);

	Identifier getKey(T value);

	Optional<ResourceKey<T>> getResourceKey(T value);

	Optional<Holder.Reference<T>> get(Identifier id);

	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	Holder<T> wrapAsHolder(T value);

	boolean containsKey(Identifier id);

	Set<Identifier> keySet();

	Stream<T> stream();

	int size();

	Codec<T> byNameCodec();

	Codec<Holder<T>> holderByNameCodec();



	/**
	 * Identifier.parse takes any namespace before a colon, so "mod:thing" registers under mod
	 * here, while Minecraft's own method puts the whole string under the default namespace.
	 */
	static <T> T register(Registry<? super T> registry, String id, T value) {
		return register(registry, Identifier.parse(id), value);
	}

	@SuppressWarnings("unchecked")
	static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		return registry.registerValue(ResourceKey.create((ResourceKey<? extends Registry<V>>) registry.key(), id), value);
	}

	static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		return registry.registerValue(key, value);
	}

	@SuppressWarnings("unchecked")
	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
		return registry.registerHolder(ResourceKey.create((ResourceKey<? extends Registry<T>>) registry.key(), id), value);
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
		return registry.registerHolder(key, value);
	}
}
