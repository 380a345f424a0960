// Stand-in for Minecraft's EntitySpawnReason (not served).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
	NATURAL, COMMAND, SPAWN_ITEM_USE, EVENT, TRIGGERED, LOAD, DIMENSION_TRAVEL
}
