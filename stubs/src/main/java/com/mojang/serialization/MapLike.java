// Stand-in for DataFixerUpper's MapLike (not served): a working replacement written from its callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** A decoded map, looked up by string key. */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> of(DynamicOps<T> ops, Stream<Pair<T, T>> entries) {
        Map<String, T> byKey = new LinkedHashMap<>();
        Map<T, T> raw = new LinkedHashMap<>();
        entries.forEach(p -> {
            raw.put(p.getFirst(), p.getSecond());
            ops.getStringValue(p.getFirst()).ifSuccess(k -> byKey.put(k, p.getSecond()));
        });
        return new MapLike<>() {
            public T get(String key) { return byKey.get(key); }

            public Stream<Pair<T, T>> entries() { return raw.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())); }

            public String toString() { return "MapLike" + byKey; }
        };
    }
}
