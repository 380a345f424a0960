// Stand-in for Minecraft's ItemLore item component (not served): the lore lines.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
	public static final ItemLore EMPTY = new ItemLore(List.of());
	public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);

	public ItemLore(List<Component> lines) {
		// The styled lines get no lore style here, unlike the game's purple italic.
		this(List.copyOf(lines), List.copyOf(lines));
	}

	public ItemLore withLineAdded(Component line) {
		List<Component> copy = new ArrayList<>(lines);
		copy.add(line);
		return new ItemLore(copy);
	}
}
