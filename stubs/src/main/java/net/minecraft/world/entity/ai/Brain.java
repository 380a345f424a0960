// Stand-in for Minecraft's Brain (not served): keeps memories.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E> {
	private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

	/**
	 * Unlike Minecraft, this keeps a memory of any type, registered with the brain or not.
	 */
	public <U> void setMemory(MemoryModuleType<U> type, U value) {
		if (value == null) memories.remove(type);
		else memories.put(type, value);
	}

	@SuppressWarnings("unchecked")
	public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

}
