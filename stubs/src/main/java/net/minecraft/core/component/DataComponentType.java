// Stand-in for Minecraft's DataComponentType (not served): a named component kind with an optional save codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
	Codec<T> codec();

	default Codec<T> codecOrThrow() {
		Codec<T> c = codec();
		if (c == null) throw new IllegalStateException(this + " is not a persistent component");
		return c;
	}

	default boolean isTransient() { return codec() == null; }

	static <T> Builder<T> builder() { return new Builder<>(); }

	final class Builder<T> {
		private Codec<T> codec;
		private StreamCodec<?, T> streamCodec;

		public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }

		public Builder<T> networkSynchronized(StreamCodec<?, T> streamCodec) { this.streamCodec = streamCodec; return this; }

		public Builder<T> cacheEncoding() { return this; }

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
