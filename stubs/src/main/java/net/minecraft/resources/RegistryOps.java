// Stand-in for Minecraft's RegistryOps (not served): a DynamicOps that also carries registry access.
package net.minecraft.resources;

import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/**
 * DynamicOps methods not overridden here, such as compressMaps, run DynamicOps's own defaults
 * rather than the delegate's, while the game's RegistryOps, built on DelegatingOps, forwards them
 * to the wrapped ops.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	private final HolderLookup.Provider lookup;

	private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
		this.delegate = delegate;
		this.lookup = lookup;
	}

	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
		return new RegistryOps<>(delegate, lookup);
	}

	public HolderLookup.Provider lookup() { return lookup; }

	@Override public T empty() { return delegate.empty(); }
	@Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
	@Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
	@Override public T createString(String value) { return delegate.createString(value); }
	@Override public T createList(Stream<T> values) { return delegate.createList(values); }
	@Override public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }
	@Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
	@Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
	@Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
	@Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
	@Override public T createByte(byte value) { return delegate.createByte(value); }
	@Override public T createShort(short value) { return delegate.createShort(value); }
	@Override public T createInt(int value) { return delegate.createInt(value); }
	@Override public T createLong(long value) { return delegate.createLong(value); }
	@Override public T createFloat(float value) { return delegate.createFloat(value); }
	@Override public T createDouble(double value) { return delegate.createDouble(value); }
	@Override public T createIntList(IntStream values) { return delegate.createIntList(values); }
	@Override public T createLongList(LongStream values) { return delegate.createLongList(values); }
	@Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
	@Override public DataResult<IntStream> getIntStream(T input) { return delegate.getIntStream(input); }
	@Override public DataResult<LongStream> getLongStream(T input) { return delegate.getLongStream(input); }
}
