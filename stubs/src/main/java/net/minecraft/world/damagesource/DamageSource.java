// Stand-in for Minecraft's DamageSource (not served): a kind of damage and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
	private final String msgId;
	private final Entity causingEntity;
	private final Entity directEntity;
	/**
	 * A plain flag here; the game reads this from the damage type's bypasses_invulnerability tag.
	 */
	private final boolean bypassesInvulnerability;

	public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
		this.msgId = msgId;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
		this.bypassesInvulnerability = bypassesInvulnerability;
	}

	public String getMsgId() { return msgId; }
	/** The entity responsible (a projectile's shooter). */
	public Entity getEntity() { return causingEntity; }
	public Entity getDirectEntity() { return directEntity; }
	public boolean isDirect() { return causingEntity == directEntity; }
	public boolean isCreativePlayerOrBypassesInvulnerability() {
		return bypassesInvulnerability || (causingEntity instanceof Player p && p.getAbilities().instabuild);
	}

	@Override
	public String toString() { return "DamageSource (" + msgId + ")"; }
}
