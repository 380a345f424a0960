// Stand-in for Minecraft's DataComponentType (not served): a named component kind with an optional save codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public interface DataComponentType<T> {
	Codec<T> codec();

	static <T> Builder<T> builder() { return new Builder<>(); }

	final class Builder<T> {
		private Codec<T> codec;
		public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }

		public DataComponentType<T> build() {
			Codec<T> c = codec;
			return new DataComponentType<>() {
				@Override
				public Codec<T> codec() { return c; }

				@Override
				public String toString() {
					var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
					return id != null ? id.toString() : "component";
				}
			};
		}
	}
}
