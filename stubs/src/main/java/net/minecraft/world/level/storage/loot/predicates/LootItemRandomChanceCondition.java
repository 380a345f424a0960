// Stand-in for Minecraft's LootItemRandomChanceCondition (not served): passes with the given chance.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public record LootItemRandomChanceCondition(float chance) implements LootItemCondition {
	public static LootItemCondition.Builder randomChance(float chance) { return () -> new LootItemRandomChanceCondition(chance); }

	@Override
	public boolean test(RandomSource random) { return random.nextFloat() < chance; }
}
