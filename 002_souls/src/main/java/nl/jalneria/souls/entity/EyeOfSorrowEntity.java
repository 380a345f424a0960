/*
 * A thrown entity flies level toward an optional target while always climbing, then hovers and
 * bobs in place, and finally either drops an eye item or bursts into effects. The `phase` field
 * holds a two-state machine: flying lasts until the eye arrives horizontally or `age` passes 60,
 * and hovering ends once `hoverTimer` passes 60. Only the server ends the entity. Steering needs
 * `aimAt`, because without a target the eye keeps whatever velocity it was given. `age` keeps
 * counting across both phases, so `MAX_AGE` ends any eye that is still alive.
 */
package nl.jalneria.souls.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.registry.ModEntities;
import nl.jalneria.souls.registry.ModItems;

public class EyeOfSorrowEntity extends Entity implements ItemSupplier {
	/**
	 * Synced data, so client copies read the same stack through `getItem`.
	 */
	private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData.defineId(EyeOfSorrowEntity.class,
			EntityDataSerializers.ITEM_STACK);
	private static final float FLIGHT_SPEED = 0.45F;
	private static final int MAX_FLIGHT_TICKS = 60;
	/**
	 * Squared distance, so arrival means within about 1.41 blocks horizontally.
	 */
	private static final double ARRIVE_DISTANCE_SQ = 2.0;
	private static final int HOVER_TICKS = 60;
	/**
	 * Ends the eye whatever the phase. Normally flying ends by age 61 and hovering by about age
	 * 122.
	 */
	private static final int MAX_AGE = 300;
	private static final int PHASE_FLYING = 0;
	private static final int PHASE_HOVERING = 1;
	private int age;
	private int phase = PHASE_FLYING;
	private int hoverTimer;
	private boolean dropsItem = true;
	private boolean hasTarget;
	private double targetX;
	private double targetY;
	private double targetZ;

	public EyeOfSorrowEntity(EntityType<? extends EyeOfSorrowEntity> type, Level world) {
		super(type, world);
	}

	public EyeOfSorrowEntity(Level world, double x, double y, double z) {
		this(ModEntities.EYE_OF_SORROW, world);
		this.setPos(x, y, z);
	}

	public void setItem(ItemStack stack) {
		// Stores a one-item copy, so the stored stack never carries the caller's count.
		this.getEntityData().set(ITEM, stack.copyWithCount(1));
	}

	public ItemStack getItem() {
		ItemStack stack = this.getEntityData().get(ITEM);
		// An empty synced stack falls back to a fresh default eye, so the item supplier never
		// returns an empty stack.
		return stack.isEmpty() ? new ItemStack(ModItems.EYE_OF_SORROW) : stack;
	}

	public void setDropsItem(boolean dropsItem) {
		this.dropsItem = dropsItem;
	}

	public void aimAt(Vec3 target) {
		this.hasTarget = true;
		this.targetX = target.x;
		this.targetY = target.y;
		this.targetZ = target.z;
		Vec3 dir = target.subtract(this.position());
		// The clamp avoids dividing by zero when the target is straight above or below. Example: a
		// target 3 east and 4 north gives horizontal 5 and velocity (0.27, 0.30, -0.36).
		double horizontal = Math.max(0.001, Math.sqrt(dir.x * dir.x + dir.z * dir.z));
		this.setDeltaMovement(dir.x / horizontal * FLIGHT_SPEED, 0.30, dir.z / horizontal * FLIGHT_SPEED);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(ITEM, ItemStack.EMPTY);
	}

	@Override
	public void tick() {
		super.tick();
		this.age++;

		Vec3 velocity = this.getDeltaMovement();

		switch (phase) {
			case PHASE_FLYING -> {
				if (this.hasTarget) {
					double dx = this.targetX - this.getX();
					double dz = this.targetZ - this.getZ();
					double horizontal = Math.sqrt(dx * dx + dz * dz);
					// Each tick moves 25% of the way toward the desired horizontal velocity.
					// Starting at 0 with a desired 0.45, vx goes 0.1125, then about 0.197.
					if (horizontal > 0.001) {
						double desiredX = dx / horizontal * FLIGHT_SPEED;
						double desiredZ = dz / horizontal * FLIGHT_SPEED;
						velocity = new Vec3(
								velocity.x + (desiredX - velocity.x) * 0.25,
								velocity.y,
								velocity.z + (desiredZ - velocity.z) * 0.25);
					}
				}

				boolean insideBlock = !this.level()
						.getBlockState(this.blockPosition())
						.getCollisionShape(this.level(), this.blockPosition())
						.isEmpty();
				// Inside a solid block the eye rises at 0.30 to climb out. Otherwise vertical
				// speed falls 4% a tick but never below 0.045, so the eye always keeps rising
				// while flying.
				double yVel = insideBlock ? 0.30 : Math.max(0.045, velocity.y * 0.96);
				velocity = new Vec3(velocity.x, yVel, velocity.z);
				this.setDeltaMovement(velocity);
				// Position is set directly with no collision handling, which lets the eye pass
				// through blocks. This is why the inside-block check above exists.
				this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);

				// The eye's own Y is used for the target, so only horizontal distance counts.
				boolean arrived = this.hasTarget
						&& this.position().distanceToSqr(this.targetX, this.getY(), this.targetZ) < ARRIVE_DISTANCE_SQ;
				if (arrived || this.age > MAX_FLIGHT_TICKS) {
					this.phase = PHASE_HOVERING;
					this.hoverTimer = 0;
					this.setDeltaMovement(Vec3.ZERO);
				}
			}
			case PHASE_HOVERING -> {
				// Bob offset has amplitude 0.012 and repeats about every 15.7 ticks (2π/0.4).
				double bob = Math.sin(this.hoverTimer * 0.4) * 0.012;
				this.setDeltaMovement(0, bob, 0);
				this.setPos(this.getX(), this.getY() + bob, this.getZ());
				// Clients also advance the timer but never end the eye. The return skips rotation,
				// particles and the age check after removal.
				if (++this.hoverTimer > HOVER_TICKS && !this.level().isClientSide()) {
					if (this.dropsItem) {
						dropReturnedItem();
					} else {
						pop();
					}
					return;
				}
			}
		}

		// Re-read because the hover branch replaced the velocity.
		velocity = this.getDeltaMovement();
		double horizontalSpeed = velocity.horizontalDistance();
		// Zero velocity gives atan2(0,0) = 0, so a stopped eye faces yaw 0 and pitch 0.
		this.setYRot((float) (Mth.atan2(velocity.x, velocity.z) * (180F / Math.PI)));
		this.setXRot((float) (Mth.atan2(velocity.y, horizontalSpeed) * (180F / Math.PI)));

		if (this.level() instanceof ServerLevel serverWorld) {
			serverWorld.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 0.1, this.getZ(), 1, 0.06, 0.06, 0.06,
					0.0);
		}

		if (!this.level().isClientSide() && this.age > MAX_AGE) {
			if (this.dropsItem) {
				dropReturnedItem();
			} else {
				pop();
			}
		}
	}

	private void dropReturnedItem() {
		// Always drops a fresh default eye, not the synced stack.
		Vec3 spawn = safeDropPos();
		ItemEntity drop = new ItemEntity(this.level(), spawn.x, spawn.y, spawn.z, new ItemStack(ModItems.EYE_OF_SORROW));
		drop.setDeltaMovement(Vec3.ZERO);
		drop.setDefaultPickUpDelay();
		this.level().addFreshEntity(drop);
		this.discard();
	}

	/**
	 * Uses the exact position when the current block has no collision shape. Otherwise it scans up
	 * to 16 blocks down for the first open block and centers on it. Example: stuck in stone at y
	 * 70 with open space at 68 gives (x+0.5, 68.5, z+0.5). If none is found, it keeps the current
	 * position.
	 */
	private Vec3 safeDropPos() {
		Level world = this.level();
		BlockPos base = this.blockPosition();
		if (world.getBlockState(base).getCollisionShape(world, base).isEmpty()) {
			return this.position();
		}
		for (int i = 1; i <= 16; i++) {
			BlockPos below = base.below(i);
			if (world.getBlockState(below).getCollisionShape(world, below).isEmpty()) {
				return new Vec3(base.getX() + 0.5, below.getY() + 0.5, base.getZ() + 0.5);
			}
		}
		return this.position();
	}

	private void pop() {
		if (this.level() instanceof ServerLevel serverWorld) {
			serverWorld.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 0.2, this.getZ(), 45, 0.28, 0.28, 0.28,
					0.09);
			serverWorld.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.2, this.getZ(), 1, 0.0, 0.0, 0.0,
					0.0);
			serverWorld.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.2, this.getZ(), 10, 0.18, 0.18,
					0.18, 0.02);
		}
		if (this.level() instanceof ServerLevel sl) {
			// Plays a level event at the eye's block, with no source player and data 0.
			sl.levelEvent(null, 2003, this.blockPosition(), 0);
		}
		this.level().playSound(null, this.blockPosition(), SoundEvents.ENDER_EYE_DEATH, SoundSource.NEUTRAL, 1.0F, 1.0F);
		this.discard();
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		// Missing keys fall back to a fresh flying eye that drops its item. The target is not read
		// back.
		this.dropsItem = in.getBooleanOr("DropsItem", true);
		this.age = in.getIntOr("Age", 0);
		this.phase = in.getIntOr("Phase", PHASE_FLYING);
		this.hoverTimer = in.getIntOr("HoverTimer", 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		out.putBoolean("DropsItem", this.dropsItem);
		out.putInt("Age", this.age);
		out.putInt("Phase", this.phase);
		out.putInt("HoverTimer", this.hoverTimer);
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		return true;
	}
}
