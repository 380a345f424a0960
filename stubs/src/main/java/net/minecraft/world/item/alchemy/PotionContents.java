// Stand-in for Minecraft's PotionContents item component (not served).
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public record PotionContents(Optional<Holder<Potion>> potion) {
	public static final PotionContents EMPTY = new PotionContents(Optional.empty());
	/**
	 * Encoding EMPTY throws here, while the game's codec saves contents without a potion.
	 */
	public static final Codec<PotionContents> CODEC = BuiltInRegistries.POTION.holderByNameCodec().xmap(PotionContents::new, c -> c.potion().orElseThrow());

	public PotionContents(Holder<Potion> potion) {
		this(Optional.of(potion));
	}

	public boolean is(Holder<Potion> other) { return potion.isPresent() && potion.get().equals(other); }
}
