// Stand-in for Fabric API's ExtraModelKey (not served): identity key of an extra baked model.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.function.Supplier;

public final class ExtraModelKey<T> {
    private final Supplier<String> name;

    private ExtraModelKey(Supplier<String> name) { this.name = name; }

    public static <T> ExtraModelKey<T> create() {
        return new ExtraModelKey<>(() -> "extra model");
    }

    public static <T> ExtraModelKey<T> create(Supplier<String> name) {
        return new ExtraModelKey<>(name);
    }

    @Override
    public String toString() { return name.get(); }
}
