// Stand-in for Minecraft's EntityReference (not served): a reference to an entity by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<T extends Entity> {
	private final UUID uuid;
	private final T entity;

	private EntityReference(T entity) {
		this.entity = entity;
		this.uuid = entity.getUUID();
	}

	public static <T extends Entity> EntityReference<T> of(T entity) { return new EntityReference<>(entity); }

	public UUID getUUID() { return uuid; }

	public T getEntity() { return entity; }
}
