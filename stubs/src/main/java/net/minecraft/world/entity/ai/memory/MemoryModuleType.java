// Stand-in for Minecraft's MemoryModuleType (not served): the memories the mod sets.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public final class MemoryModuleType<U> {
	public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
	public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
	public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");

	private final String name;

	private MemoryModuleType(String name) {
		this.name = name;
	}

	/**
	 * This gives the bare name, while Minecraft gives the namespaced registry id.
	 */
	@Override
	public String toString() { return name; }
}
