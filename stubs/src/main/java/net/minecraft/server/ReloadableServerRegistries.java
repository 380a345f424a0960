// Stand-in for Minecraft's ReloadableServerRegistries (not served): loot tables, loaded with the server's data (the
// stand-in has no vanilla loot data, so each entity type's table starts empty) with Fabric's MODIFY fired for each.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
	private ReloadableServerRegistries() {
	}

	public static final class Holder {
		private final Map<ResourceKey<LootTable>, LootTable> tables = new HashMap<>();

		/** The data load: each entity type's table is built and MODIFY fires for it once. */
		void load() {
			for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) type.getDefaultLootTable().ifPresent(key -> {
				LootTable.Builder builder = LootTable.lootTable();
				LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, RegistryAccess.BUILT_IN);
				tables.put(key, builder.build());
			});
		}

		/** A loaded table, or the empty one for a key that has none (as the game answers). */
		public LootTable getLootTable(ResourceKey<LootTable> key) {
			return tables.getOrDefault(key, LootTable.EMPTY);
		}
	}
}
