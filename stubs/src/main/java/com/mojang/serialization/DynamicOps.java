// Stand-in for DataFixerUpper's DynamicOps (not served): a working replacement written from its callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Reads and builds values of one serialized form (NBT, JSON). */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    /**
     * DataFixerUpper's interface also declares merge operations, such as mergeToList and
     * mergeToMap, that its codecs use to append onto a prefix. This interface has none, so the
     * codecs here either build fresh values or merge through getMapValues.
     */
    T createList(Stream<T> values);

    /** Keys are encoded strings. */
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default T createLongList(LongStream values) { return createList(values.mapToObj(this::createLong)); }

    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    default T emptyMap() { return createMap(Stream.empty()); }

    default T emptyList() { return createList(Stream.empty()); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            var list = s.map(this::getNumberValue).toList();
            if (list.stream().anyMatch(DataResult::isError)) return DataResult.error(() -> "Not an int list: " + input);
            return DataResult.success(list.stream().mapToInt(r -> r.getOrThrow().intValue()));
        });
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            var list = s.map(this::getNumberValue).toList();
            if (list.stream().anyMatch(DataResult::isError)) return DataResult.error(() -> "Not a long list: " + input);
            return DataResult.success(list.stream().mapToLong(r -> r.getOrThrow().longValue()));
        });
    }

    default DataResult<MapLike<T>> getMap(T input) { return getMapValues(input).map(s -> MapLike.of(this, s)); }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(m -> {
            T v = m.get(key);
            return v == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(v);
        });
    }
}
