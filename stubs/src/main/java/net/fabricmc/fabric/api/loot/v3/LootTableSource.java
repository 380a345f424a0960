// Stand-in for Fabric API's LootTableSource (not served).
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
	VANILLA, MOD, DATA_PACK, REPLACED
}
