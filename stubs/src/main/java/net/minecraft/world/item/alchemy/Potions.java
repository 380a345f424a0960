// Stand-in for Minecraft's Potions (not served): the potions the mod throws, registered by id.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
	private Potions() {
	}

	/**
	 * Unlike the game, slowness here lasts 3600 ticks, not 1800, and harming and weakness carry no
	 * effects.
	 */
	public static final Holder<Potion> SLOWNESS = register("slowness", new MobEffectInstance(MobEffects.SLOWNESS, 3600));
	public static final Holder<Potion> HARMING = register("harming");
	public static final Holder<Potion> POISON = register("poison", new MobEffectInstance(MobEffects.POISON, 900));
	public static final Holder<Potion> WEAKNESS = register("weakness");

	private static Holder<Potion> register(String name, MobEffectInstance... effects) {
		return Registry.registerForHolder(BuiltInRegistries.POTION, Identifier.withDefaultNamespace(name), new Potion(name, effects));
	}
}
