// Stand-in for Minecraft's DataComponentMap (not served): a read view of components by type.
package net.minecraft.core.component;

import java.util.Set;

public interface DataComponentMap {
	<T> T get(DataComponentType<? extends T> type);

	Set<DataComponentType<?>> keySet();

	default boolean has(DataComponentType<?> type) { return get(type) != null; }

	default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T v = get(type);
		return v != null ? v : fallback;
	}

	default int size() { return keySet().size(); }
}
