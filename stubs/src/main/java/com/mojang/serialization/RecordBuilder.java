// Stand-in for DataFixerUpper's RecordBuilder (not served): collects the fields a MapCodec encodes.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() { return ops; }

    public RecordBuilder<T> add(String key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.ifSuccess(v -> fields.put(key, v)).ifError(e -> errors.add(key + ": " + e.message()));
        return this;
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.ifError(e -> errors.add(e.message()));
        return this;
    }

    /** Builds the map, merged onto prefix when prefix is a map. */
    public DataResult<T> build(T prefix) {
        // Fields and errors stay in this builder after build, whereas DataFixerUpper's builders
        // start empty again once built.
        if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
        Stream<Pair<T, T>> own = fields.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
        if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(ops.createMap(own));
        return ops.getMapValues(prefix).map(existing -> ops.createMap(Stream.concat(existing, own)));
    }
}
