// Stand-in for Minecraft's ReloadableServerRegistries (not served): loot tables, each loaded once on first use (the
// stand-in has no vanilla loot data, so a table starts empty) with Fabric's MODIFY fired as it loads.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
	private ReloadableServerRegistries() {
	}

	public static final class Holder {
		private final Map<ResourceKey<LootTable>, LootTable> tables = new HashMap<>();

		public LootTable getLootTable(ResourceKey<LootTable> key) {
			return tables.computeIfAbsent(key, k -> {
				LootTable.Builder builder = LootTable.lootTable();
				LootTableEvents.MODIFY.invoker().modifyLootTable(k, builder, LootTableSource.VANILLA, RegistryAccess.BUILT_IN);
				return builder.build();
			});
		}
	}
}
