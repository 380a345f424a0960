// Stand-in for Minecraft's MappedRegistry (not served): keeps what is registered, by id and by value, in order; a duplicate id is refused.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() { return key; }

	@Override
	public <V extends T> V registerValue(ResourceKey<T> key, V value) {
		registerHolder(key, value);
		return value;
	}

	/**
	 * Nothing is ever frozen here, so registration is accepted at any time; Minecraft's registry
	 * throws IllegalStateException once frozen.
	 */
	@Override
	public synchronized Holder.Reference<T> registerHolder(ResourceKey<T> key, T value) {
		if (byId.containsKey(key.identifier())) throw new IllegalStateException("Duplicate registration " + key);
		Holder.Reference<T> ref = new Holder.Reference<>(key, value);
		byId.put(key.identifier(), ref);
		byValue.put(value, ref);
		return ref;
	}

	@Override
	public T getValue(Identifier id) { Holder.Reference<T> r = id == null ? null : byId.get(id); return r == null ? null : r.value(); }

	@Override
	public T getValue(ResourceKey<T> key) { return key == null ? null : getValue(key.identifier()); }

	@Override
	public Identifier getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().identifier(); }

	@Override
	public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

	@Override
	public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }

	@Override
	public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }

	@Override
	public boolean containsKey(Identifier id) { return byId.containsKey(id); }

	@Override
	public Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

	@Override
	public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

	@Override
	public int size() { return byId.size(); }

	@Override
	public Iterator<T> iterator() { return stream().iterator(); }

	@Override
	public Codec<T> byNameCodec() {
		return Identifier.CODEC.comapFlatMap(id -> {
			T v = getValue(id);
			return v != null ? DataResult.success(v) : DataResult.error(() -> "Unknown registry key in " + key + ": " + id);
		}, this::getKey);
	}

	@Override
	public Codec<Holder<T>> holderByNameCodec() {
		return Identifier.CODEC.comapFlatMap(id -> {
			Holder.Reference<T> r = byId.get(id);
			return r != null ? DataResult.success((Holder<T>) r) : DataResult.error(() -> "Unknown registry key in " + key + ": " + id);
		}, h -> h.unwrapKey().map(ResourceKey::identifier).orElseGet(() -> getKey(h.value())));
	}
}
