// Stand-in for Minecraft's Player (not served): profile, inventory (which holds the hand and armour items), abilities and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity implements ContainerUser {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();

	protected Player(Level level, GameProfile gameProfile) {
		super(EntityType.PLAYER, level);
		this.gameProfile = gameProfile;
		setUUID(gameProfile.id());
	}

	public GameProfile getGameProfile() { return gameProfile; }
	public Inventory getInventory() { return inventory; }
	public Abilities getAbilities() { return abilities; }
	/** As the game's Player.hurtServer: no damage while the abilities make the player invulnerable. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (abilities.invulnerable && !source.isCreativePlayerOrBypassesInvulnerability()) return false;
		return super.hurtServer(level, source, amount);
	}
	public void onUpdateAbilities() {
	}

	public boolean isCreative() { return false; }

	/** A rider leaves its vehicle when it sneaks. */
	protected boolean wantsToStopRiding() { return isShiftKeyDown(); }

	/** The stand-in models no tools, so only blocks that need none drop for every player. */
	public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) { return !state.requiresCorrectToolForDrops(); }

	@Override
	public Component getName() { return Component.literal(gameProfile.name()); }

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getEquipped(slot); }

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setEquipped(slot, stack); }

	private net.minecraft.server.permissions.PermissionSet permissions = net.minecraft.server.permissions.LevelBasedPermissionSet.ALL;

	/** What this player may do (their operator level); level 0 unless set. */
	public net.minecraft.server.permissions.PermissionSet permissions() { return permissions; }
	public void setPermissions(net.minecraft.server.permissions.PermissionSet permissions) { this.permissions = permissions; }

	/** A player's tick: the living entity's, then the carried items'. */
	@Override
	public void tick() {
		super.tick();
		inventory.tick();
	}

	/** The open menu; null while only the player's own inventory is shown. */
	public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;

	/** Opens a menu from the provider (the server player does; others open nothing). */
	public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

	public void closeContainer() {
		if (containerMenu != null) containerMenu.removed(this);
		containerMenu = null;
	}

	public void awardStat(net.minecraft.stats.Stat<?> stat) {
	}

	/** A chat or action-bar line for this player; the server player records it. */
	public void displayClientMessage(Component message, boolean overlay) {
	}

	public void sendOverlayMessage(Component message) {
		displayClientMessage(message, true);
	}

	/** Throws the stack into the world at the player's feet. */
	public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
		if (stack.isEmpty() || level() == null) return null;
		ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		level().addFreshEntity(item);
		return item;
	}
}
