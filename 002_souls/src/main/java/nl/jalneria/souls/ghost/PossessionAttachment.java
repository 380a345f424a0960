package nl.jalneria.souls.ghost;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.Souls;

/**
 * Entity attachment marking whether an entity is *currently* being Possessed by some ghost.
 *
 * Carries no per-possession data itself. Synced to all clients and not persisted.
 */
public final class PossessionAttachment {
	/**
	 * Synced to every client. It is not declared persistent, so it is not saved.
	 */
	public static final AttachmentType<Boolean> POSSESSED = AttachmentRegistry.create(
			Souls.id("possessed"),
			builder -> builder.syncWith(ByteBufCodecs.BOOL.cast(), AttachmentSyncPredicate.all()));

	private PossessionAttachment() {
	}

	/**
	 * No-op, exists only to force static init and therefore attachment registration.
	 */
	public static void init() {
	}

	public static boolean isPossessed(Entity entity) {
		// A null entity or a missing attachment counts as not possessed.
		return entity != null && Boolean.TRUE.equals(entity.getAttachedOrElse(POSSESSED, false));
	}
}
