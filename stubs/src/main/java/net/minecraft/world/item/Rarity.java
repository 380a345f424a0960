// Stand-in for Minecraft's Rarity (not served).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

/**
 * An unknown name throws here, where the game's codec returns an error result.
 */
public enum Rarity {
	COMMON, UNCOMMON, RARE, EPIC;

	public static final Codec<Rarity> CODEC = Codec.STRING.xmap(s -> Rarity.valueOf(s.toUpperCase(java.util.Locale.ROOT)), r -> r.name().toLowerCase(java.util.Locale.ROOT));
}
