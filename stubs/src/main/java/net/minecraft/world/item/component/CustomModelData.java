// Stand-in for Minecraft's CustomModelData item component (not served).
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
	public static final CustomModelData EMPTY = new CustomModelData(List.of(), List.of(), List.of(), List.of());
	/**
	 * Colors decode only as plain ints here, while the game's color codec also reads RGB float
	 * lists.
	 */
	public static final Codec<CustomModelData> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.FLOAT.listOf().optionalFieldOf("floats", List.of()).forGetter(CustomModelData::floats),
			Codec.BOOL.listOf().optionalFieldOf("flags", List.of()).forGetter(CustomModelData::flags),
			Codec.STRING.listOf().optionalFieldOf("strings", List.of()).forGetter(CustomModelData::strings),
			Codec.INT.listOf().optionalFieldOf("colors", List.of()).forGetter(CustomModelData::colors)
	).apply(i, CustomModelData::new));

}
