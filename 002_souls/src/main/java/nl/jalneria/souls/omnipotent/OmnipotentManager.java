package nl.jalneria.souls.omnipotent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

/**
 * Drives the Omnipotent take-over. Once the holder's timer runs out, their soul is swapped to a
 * random soul from the randomizable pool every 20–60 minutes, avoiding the most recently used ones.
 *
 * <p>While the holder is near a living Vigil holder, the timer freezes and the current soul's
 * effect is kept running for the remaining time instead.
 */
public final class OmnipotentManager {

	/** Grace period before the Omnipotent change begins: one real-time hour. */
	public static final int GRACE_TICKS = 72000;

	/**
	 * 20 ticks per second times 60 seconds.
	 */
	private static final int TICKS_PER_MINUTE = 1200;

	/** Adjective for each soul id, for the Omnipotent change line. */
	private static final Map<String, String> FEELING = Map.ofEntries(
			Map.entry("determination", "Determined"),
			Map.entry("bravery", "Brave"),
			Map.entry("justice", "Just"),
			Map.entry("kindness", "Kind"),
			Map.entry("patience", "Patient"),
			Map.entry("integrity", "Steadfast"),
			Map.entry("wisdom", "Wise"),
			Map.entry("fear", "Afraid"),
			Map.entry("compassion", "Compassionate"),
			Map.entry("love", "Loved"),
			Map.entry("hope", "Hopeful"),
			Map.entry("hopelessness", "Hopeless"),
			Map.entry("hate", "Hateful"),
			Map.entry("mischief", "Mischievous"));

	private OmnipotentManager() {
	}

	/** Registers the per-tick driver. */
	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(OmnipotentManager::onServerTick);
	}

	private static void onServerTick(MinecraftServer server) {
		OmnipotentState state = OmnipotentState.get(server);
		if (!state.hasHolder()) return;

		ServerPlayer holder = server.getPlayerList().getPlayer(state.holder());
		// An offline holder cannot be near anyone, so their timer keeps running while they are
		// away.
		PlayerSoulData holderData = SoulState.get(server).get(state.holder());
		if (holder != null && holderData != null && isNearVigilHolder(server, holder)) {
			// Timer frozen: keep the current soul's effect running for the remaining ticks.
			LivesManager.applyTimedSoulEffect(holder, holderData.soulId(), state.remainingTicks());
			// Returning before tick() leaves remainingTicks unchanged, so the effect is reapplied
			// each tick for the same remaining span.
			return;
		}
		state.tick();
		// rotate can end the take-over instead of changing the soul.
		if (state.isChangeDue()) rotate(server, state);
	}

	/** Whether another non-eliminated Vigil player in the same level is within the Vigil reveal range. */
	private static boolean isNearVigilHolder(MinecraftServer server, ServerPlayer holder) {
		SoulState state = SoulState.get(server);
		// Squared distances avoid a square root. The cast comes before the multiply, so a large
		// range cannot overflow int.
		double rangeSq = (double) SoulsConfig.get().vigilRevealRange * SoulsConfig.get().vigilRevealRange;
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			// The holder never counts as their own Vigil. Players in other levels are ignored.
			if (other == holder || other.level() != holder.level()) continue;
			PlayerSoulData data = state.get(other.getUUID());
			if (data == null || data.eliminated()) continue;
			if (SoulRegistry.VIGIL_SOUL.id().equals(data.soulId())
					&& holder.distanceToSqr(other) <= rangeSq) return true;
		}
		return false;
	}

	/** Swaps the holder to a fresh random soul, notifies them and schedules the next change.
	 * Missing or eliminated holders end the take-over instead. */
	private static void rotate(MinecraftServer server, OmnipotentState state) {
		SoulState soulState = SoulState.get(server);
		UUID holderId = state.holder();
		PlayerSoulData data = soulState.get(holderId);
		// A holder with no soul data, or one who is eliminated, ends the take-over instead of
		// rotating.
		if (data == null || data.eliminated()) {
			state.clear();
			return;
		}

		SoulType next = pickNext(server, state.recentlyUsed(), data.soulId());
		PlayerSoulData updated = data.withSoulId(next.id());
		// Stores and broadcasts the new soul before scheduling, so clients see it even when the
		// holder is offline.
		soulState.put(updated);
		LivesManager.broadcast(server, updated);

		int durationTicks = randomIntervalTicks(server);
		// Adds the new id to the recent list, so the next pick excludes it.
		state.recordChange(next.id(), durationTicks);

		ServerPlayer player = server.getPlayerList().getPlayer(holderId);
		// An offline holder still gets the soul change, but no effect or message.
		if (player != null) {
			// Apply the new soul's effect for the whole interval until the next change.
			LivesManager.applyTimedSoulEffect(player, next.id(), durationTicks);
			player.sendSystemMessage(Component.literal("You start feeling ").withStyle(ChatFormatting.GRAY)
					.append(Component.literal(feeling(next))
							.withStyle(s -> s.withColor(TextColor.fromRgb(next.rgb())).withItalic(false)))
					.append(Component.literal("..").withStyle(ChatFormatting.GRAY)));
		}
	}

	/** Uniformly picks a randomizable soul excluding the recently used ones; falls back to
	 * "anything but current" when that leaves nothing. */
	private static SoulType pickNext(MinecraftServer server, List<String> excluded, String currentSoulId) {
		List<SoulType> candidates = new ArrayList<>();
		for (SoulType soul : SoulRegistry.RANDOMIZABLE) {
			if (!excluded.contains(soul.id())) candidates.add(soul);
		}
		// The fallback applies when the recent list covers the whole pool, for example a pool of 3
		// with 3 recent ids. Only the current soul is then excluded.
		if (candidates.isEmpty()) {
			for (SoulType soul : SoulRegistry.RANDOMIZABLE) {
				if (!soul.id().equals(currentSoulId)) candidates.add(soul);
			}
		}
		RandomSource random = server.overworld().getRandom();
		return candidates.get(random.nextInt(candidates.size()));
	}

	/** A 20–60 minute interval, in 5-minute steps (9 possible values). */
	private static int randomIntervalTicks(MinecraftServer server) {
		// step 0..8 gives 20..60 minutes. step 0 is 24000 ticks; step 8 is 60 × 1200 = 72000
		// ticks.
		int step = server.overworld().getRandom().nextInt(9);
		return (20 + step * 5) * TICKS_PER_MINUTE;
	}

	private static String feeling(SoulType soul) {
		// Souls with no entry in FEELING use their display name.
		return FEELING.getOrDefault(soul.id(), soul.displayName());
	}
}
