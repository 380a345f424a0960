// Stand-in for Minecraft's Entity (not served): id, level, position, rotation, motion, riding and removal, plus Fabric's attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity implements AttachmentTarget {
	private final EntityType<?> type;
	private Level level;
	protected UUID uuid = UUID.randomUUID();
	private double x, y, z;
	private float yRot, xRot;
	private Vec3 deltaMovement = Vec3.ZERO;
	private RemovalReason removalReason;
	private final List<Entity> passengers = new ArrayList<>();
	private Entity vehicle;
	private boolean noGravity, invulnerable, glowingTag, shiftKeyDown, swimming, inWater, onGround = true;
	public boolean hurtMarked;
	public boolean horizontalCollision;
	public double fallDistance;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	protected final RandomSource random = RandomSource.create();

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		net.minecraft.network.syncher.SynchedEntityData.Builder builder = new net.minecraft.network.syncher.SynchedEntityData.Builder(this);
		defineSynchedData(builder);
		this.entityData = builder.build();
	}

	// synced data and save hooks (abstract in the game; empty here so plain stand-in entities need not override them)
	private final net.minecraft.network.syncher.SynchedEntityData entityData;
	protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
	}
	public net.minecraft.network.syncher.SynchedEntityData getEntityData() { return entityData; }
	protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
	}
	protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
	}
	public void saveWithoutId(net.minecraft.world.level.storage.ValueOutput output) { addAdditionalSaveData(output); }
	public void load(net.minecraft.world.level.storage.ValueInput input) { readAdditionalSaveData(input); }
	public boolean isAttackable() { return true; }
	public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
	public boolean shouldRenderAtSqrDistance(double distance) { return true; }
	public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
	/**
	 * The partial tick is ignored here, as it is in getViewVector, where the game interpolates
	 * between the last and the current tick.
	 */
	public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public String getStringUUID() { return uuid.toString(); }
	public RandomSource getRandom() { return random; }

	public Component getName() { return type.getDescription(); }
	public Component getDisplayName() { return getName(); }

	// position and rotation
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public double getY(double fraction) { return y + getBbHeight() * fraction; }
	/**
	 * The eye sits at a fixed 85 percent of the height for every kind in this stub; in the game
	 * each kind may set its own eye height, such as a player's 1.62.
	 */
	public double getEyeY() { return y + getBbHeight() * 0.85; }
	public float getBbWidth() { return type.width(); }
	public float getBbHeight() { return type.height(); }
	public Vec3 position() { return new Vec3(x, y, z); }
	public net.minecraft.core.BlockPos blockPosition() { return net.minecraft.core.BlockPos.containing(x, y, z); }
	public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
	public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
	public void snapTo(Vec3 pos) { setPos(pos); }
	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public void setYRot(float yRot) { this.yRot = yRot; }
	public void setXRot(float xRot) { this.xRot = xRot; }
	public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(yRot); }
	public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }
	public AABB getBoundingBox() {
		double w = getBbWidth() / 2.0;
		return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
	}
	public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
	public double distanceToSqr(Vec3 p) { return distanceToSqr(p.x, p.y, p.z); }
	public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
	public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

	/** Moves the entity into another level (a level swap re-adds it there) and sets position and rotation. */
	public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
		// In the game a non-player entity crossing to another level is replaced by a new copy
		// there; this stub moves the same object, and ignores relatives and resetCamera, so
		// coordinates are always absolute.
		if (target != level) {
			if (level != null) level.removeEntity(this);
			level = target;
			target.addFreshEntity(this);
		}
		snapTo(x, y, z, yRot, xRot);
		return true;
	}

	public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

	// motion
	public Vec3 getDeltaMovement() { return deltaMovement; }
	public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
	public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
	/**
	 * Movement here ignores blocks and other entities and never sets onGround or
	 * horizontalCollision; the game's move clips against collisions first.
	 */
	public void move(MoverType type, Vec3 movement) { setPos(x + movement.x, y + movement.y, z + movement.z); }
	public boolean onGround() { return onGround; }
	public void setOnGround(boolean onGround) { this.onGround = onGround; }
	public boolean isInWater() { return inWater; }
	public void setInWater(boolean inWater) { this.inWater = inWater; }
	public boolean isUnderWater() { return inWater; }
	public boolean isSwimming() { return swimming; }
	public void setSwimming(boolean swimming) { this.swimming = swimming; }
	public boolean isNoGravity() { return noGravity; }
	public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
	public boolean isInvulnerable() { return invulnerable; }
	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
	public void setGlowingTag(boolean glowingTag) { this.glowingTag = glowingTag; }
	public boolean isCurrentlyGlowing() { return glowingTag; }
	public boolean isShiftKeyDown() { return shiftKeyDown; }
	public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
	public boolean isSpectator() { return false; }
	/** The outline colour: white without a team. */
	public int getTeamColor() { return 0xFFFFFF; }
	/** Whether this side moves the entity: the server, unless a client controls it. */
	public boolean isLocalInstanceAuthoritative() { return level == null || !level.isClientSide(); }

	// riding
	public Entity getVehicle() { return vehicle; }
	public boolean isPassenger() { return vehicle != null; }
	public List<Entity> getPassengers() { return List.copyOf(passengers); }
	public boolean isVehicle() { return !passengers.isEmpty(); }
	public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
	public LivingEntity getControllingPassenger() { return getFirstPassenger() instanceof LivingEntity l ? l : null; }
	public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
	public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
		// Unless forced, any vehicle that already carries someone is refused, and the rider is put
		// on top of the vehicle's box; in the game a vehicle decides how many riders it takes and
		// where they sit.
		if (vehicle == this || (!force && vehicle.isVehicle())) return false;
		if (this.vehicle != null) stopRiding();
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		setPos(vehicle.x, vehicle.y + vehicle.getBbHeight(), vehicle.z);
		return true;
	}
	public void stopRiding() {
		if (vehicle != null) {
			vehicle.passengers.remove(this);
			vehicle = null;
		}
	}
	public void ejectPassengers() {
		for (Entity p : List.copyOf(passengers)) p.stopRiding();
	}

	// removal
	public boolean isAlive() { return !isRemoved(); }
	public boolean isRemoved() { return removalReason != null; }
	public void remove(RemovalReason reason) {
		if (removalReason != null) return;
		setRemoved(reason);
		ejectPassengers();
		stopRiding();
		if (level != null) level.removeEntity(this);
	}
	public void discard() { remove(RemovalReason.DISCARDED); }
	public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
	public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

	// sounds and damage
	public void playSound(SoundEvent sound, float volume, float pitch) {
		if (level != null) level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
	}
	public DamageSources damageSources() { return level.damageSources(); }

	public void sendSystemMessage(Component message) {
	}

	/**
	 * Empty here, unlike the game, where a tick runs the entity's base update.
	 */
	public void tick() {
	}

	// Fabric attachments (interface-injected into Entity by Fabric API)
	@SuppressWarnings("unchecked")
	@Override
	public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }
	@SuppressWarnings("unchecked")
	@Override
	public <A> A setAttached(AttachmentType<A> type, A value) {
		return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
	}
	@Override
	public boolean hasAttached(AttachmentType<?> type) { return attachments.containsKey(type); }

	public enum RemovalReason {
		KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

		private final boolean destroy, save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() { return destroy; }
		public boolean shouldSave() { return save; }
	}
}
