package nl.jalneria.souls.omnipotent;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persisted (world-level saved data) state of the omnipotent take-over: who holds it,
 * what their original soul was, the timer, and the recently-used rotation.
 */
public class OmnipotentState extends SavedData {

	/**
	 * holder and originalSoulId are optional, so the cleared state with nulls saves and loads. The
	 * counters and recent list are required fields.
	 */
	public static final Codec<OmnipotentState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.CODEC.optionalFieldOf("holder").forGetter(s -> Optional.ofNullable(s.holder)),
			Codec.STRING.optionalFieldOf("originalSoulId").forGetter(s -> Optional.ofNullable(s.originalSoulId)),
			Codec.LONG.fieldOf("tickCounter").forGetter(s -> s.tickCounter),
			Codec.LONG.fieldOf("nextChangeAtTick").forGetter(s -> s.nextChangeAtTick),
			Codec.STRING.listOf().fieldOf("recent").forGetter(s -> s.recent)
	).apply(instance, (holder, original, counter, next, recent) -> {
		OmnipotentState state = new OmnipotentState();
		state.holder = holder.orElse(null);
		state.originalSoulId = original.orElse(null);
		state.tickCounter = counter;
		state.nextChangeAtTick = next;
		// recent is final, so loaded ids are copied into it rather than assigned.
		state.recent.addAll(recent);
		return state;
	}));

	public static final SavedDataType<OmnipotentState> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("souls", "omnipotent"), OmnipotentState::new, CODEC, DataFixTypes.LEVEL);

	/** Souls excluded from each new random pick (the last N rotated, including the current one). */
	public static final int RECENT_EXCLUSION = 3;
	/**
	 * Only the last 8 ids are kept. Picks exclude just the last RECENT_EXCLUSION of them.
	 */
	private static final int RECENT_CAP = 8;

	private UUID holder;
	private String originalSoulId;
	private long tickCounter;
	private long nextChangeAtTick;
	private final List<String> recent = new ArrayList<>();

	public static OmnipotentState get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean hasHolder() {
		return holder != null;
	}

	public boolean isHeld(UUID playerId) {
		return holder != null && holder.equals(playerId);
	}

	public UUID holder() {
		return holder;
	}

	public String originalSoulId() {
		return originalSoulId;
	}

	/** Ticks left until the next scheduled soul change (at least 1). */
	public int remainingTicks() {
		// Clamped to 1, so an overdue change never yields a zero or negative effect duration. The
		// gap is at most one interval (≤ 72000), so the int cast fits.
		return (int) Math.max(1L, nextChangeAtTick - tickCounter);
	}

	/** The last {@link #RECENT_EXCLUSION} rotated soul ids. */
	public List<String> recentlyUsed() {
		// For example, 5 stored ids give indexes 2..4. The copy detaches the result from later
		// changes to recent.
		int from = Math.max(0, recent.size() - RECENT_EXCLUSION);
		return List.copyOf(recent.subList(from, recent.size()));
	}

	/** Starts a take-over: records the holder and their original soul, and starts the grace timer. */
	public void begin(UUID playerId, String originalSoulId, int graceTicks) {
		this.holder = playerId;
		this.originalSoulId = originalSoulId;
		this.tickCounter = 0L;
		// The counter restarts at 0, so the first change fires after graceTicks ticks.
		this.nextChangeAtTick = graceTicks;
		this.recent.clear();
		// Seeding the original soul makes the first pick avoid it.
		this.recent.add(originalSoulId);
		setDirty();
	}

	/** Advances the timer by one server tick. */
	public void tick() {
		tickCounter++;
		// Marked dirty every tick, so the timer is written on every save.
		setDirty();
	}

	/** Whether the next Omnipotent soul change should fire now. */
	public boolean isChangeDue() {
		// With no holder, no change is ever due.
		return holder != null && tickCounter >= nextChangeAtTick;
	}

	/** Records a performed change: rotates the exclusion list and schedules the next change. */
	public void recordChange(String soulId, int durationTicks) {
		recent.add(soulId);
		while (recent.size() > RECENT_CAP) recent.remove(0);
		// Scheduled relative to the current counter, not the old due tick.
		this.nextChangeAtTick = tickCounter + durationTicks;
		setDirty();
	}

	/** Ends the take-over. */
	public void clear() {
		this.holder = null;
		this.originalSoulId = null;
		this.tickCounter = 0L;
		this.nextChangeAtTick = 0L;
		this.recent.clear();
		setDirty();
	}
}
