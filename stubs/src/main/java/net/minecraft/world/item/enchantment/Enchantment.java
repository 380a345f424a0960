// Stand-in for Minecraft's Enchantment (not served): a data-driven enchantment, known by its registry key.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
}
