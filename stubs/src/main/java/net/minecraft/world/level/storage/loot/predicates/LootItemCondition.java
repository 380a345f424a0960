// Stand-in for Minecraft's LootItemCondition (not served): a test a pool or entry must pass.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
	boolean test(RandomSource random);

	interface Builder {
		LootItemCondition build();
	}
}
