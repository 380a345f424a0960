// Stand-in for Minecraft's CustomData item component (not served): an NBT compound, copied in and out.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public final class CustomData {
	public static final CustomData EMPTY = new CustomData(new CompoundTag());
	/** Saved as the compound itself under NBT. */
	public static final Codec<CustomData> CODEC = new Codec<>() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
			// Other ops give an error here, while the game's codec converts the compound for any
			// ops.
			if (ops instanceof NbtOps) return DataResult.success((T) input.tag.copy());
			return DataResult.error(() -> "custom_data is saved as NBT only");
		}

		@Override
		public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
			// Only an NBT compound decodes here, while the game also reads it from other ops and
			// from SNBT strings.
			if (input instanceof CompoundTag tag) return DataResult.success(Pair.of(CustomData.of(tag), ops.empty()));
			return DataResult.error(() -> "custom_data is not a compound: " + input);
		}
	};

	private final CompoundTag tag;

	private CustomData(CompoundTag tag) {
		this.tag = tag;
	}

	public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

	public CompoundTag copyTag() { return tag.copy(); }

	public boolean isEmpty() { return tag.isEmpty(); }

	public boolean contains(String key) { return tag.contains(key); }

	@Override
	public boolean equals(Object o) { return o instanceof CustomData c && tag.equals(c.tag); }

	@Override
	public int hashCode() { return tag.hashCode(); }

	@Override
	public String toString() { return tag.toString(); }
}
