package nl.jalneria.souls.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.necro.SoulrenderCooldownState;
import nl.jalneria.souls.network.SoulrenderActivatePayload;
import nl.jalneria.souls.network.SoulrenderChannelPayload;
import nl.jalneria.souls.particle.SoulGlowParticleEffect;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModParticles;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Vector3f;

/**
 * The Soulrender: a channel that tears the soul out of the player the wielder is looking at.
 *
 * <p>State machine, ticked every server tick: the channel starts on activation and lives until the
 * soul is torn out or the channel is cancelled (wielder gone or switched item, victim gone, dead,
 * out of range or no longer a valid target).
 *
 * <h3>Extraction (while channelling)</h3>
 * <ol>
 *   <li><b>Grounding</b> — the victim is held with Blindness + heavy Slowness and forced downward
 *       (up to {@value #MAX_GROUNDING_TICKS} ticks).</li>
 *   <li><b>Freeze</b> — the victim is pinned at an anchor and forced to look at the wielder for
 *       {@value #FREEZE_TICKS} ticks. A rotating pentagon of dust forms at the feet of both the victim
 *       and the wielder, with a stream of soul particles between them blending both soul colours.</li>
 * </ol>
 * On completion the soul is extracted via {@link LivesManager#extractSoul}; on success the cooldown
 * starts and the blade takes {@value #DURABILITY_COST} durability.
 *
 * <p>The victim must be a non-eliminated player with a randomizable soul within {@value #MAX_DISTANCE}
 * blocks. Channel start and end are broadcast to all clients.
 */
public final class SoulrenderManager {

    private static final int FREEZE_TICKS = 100;               // 5s locked-gaze
    private static final int MAX_GROUNDING_TICKS = 60;         // 3s max to be forced to the ground
    private static final double MAX_DISTANCE = 6.0;
    private static final double MAX_DISTANCE_SQ = MAX_DISTANCE * MAX_DISTANCE;
    private static final double PENTAGON_RADIUS = 0.9;
    private static final int POINTS_PER_EDGE = 4;
    private static final int DURABILITY_COST = 100;
    private static final int BLINDNESS_DURATION = 200;

    /** Active channels, keyed by wielder. Each runs from activation to completion / cancellation. */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    private enum Phase { GROUNDING, FREEZE }

    /** All mutable state for one extraction in progress. */
    private static final class Channel {
        final UUID wielderId;
        final UUID victimId;
        Phase phase = Phase.GROUNDING;
        int groundingTicks;  // capped by MAX_GROUNDING_TICKS
        int freezeTicks;     // counts toward FREEZE_TICKS, doubles as the pentagon rotation phase
        // pinned position once the victim is on the ground
        double anchorX, anchorY, anchorZ;

        Channel(UUID wielderId, UUID victimId) {
            this.wielderId = wielderId;
            this.victimId = victimId;
        }
    }

    private SoulrenderManager() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(SoulrenderManager::onServerTick);
        // Activation arrives as a serverbound payload from the client.
        ServerPlayNetworking.registerGlobalReceiver(SoulrenderActivatePayload.ID,
                (payload, context) -> context.server().execute(() -> onActivate(context.player())));
    }

    /** Activation: validate everything and, if all checks pass, hold the victim and start the channel. */
    private static void onActivate(ServerPlayer wielder) {
        // Activation comes from a client packet, so the held item is re-checked on the server.
        if (wielder == null || !wielder.getMainHandItem().is(ModItems.SOULRENDER)) return;
        MinecraftServer server = wielder.level().getServer();
        if (server == null) return;

        // One tear at a time — re-activation mid-channel does nothing.
        if (CHANNELS.containsKey(wielder.getUUID())) return;

        SoulrenderCooldownState cooldown = SoulrenderCooldownState.get(server);
        if (!cooldown.isReady(wielder.getUUID())) {
            // Rounds up to whole seconds so a nearly-ready blade never shows 0s. For example,
            // 61500 ms gives (61500 + 999) / 1000 = 62, shown as "1m 2s".
            long secs = (cooldown.remainingMillis(wielder.getUUID()) + 999L) / 1000L;
            wielder.sendOverlayMessage(
                    Component.literal("The Soulrender is still recharging (" + formatDuration(secs) + ").")
                            .withStyle(ChatFormatting.RED));
            return;
        }

        // The blade must have more durability left than the tear costs.
        ItemStack blade = wielder.getMainHandItem();
        // Remaining durability must strictly exceed the cost. With max 500 and damage 400, 100
        // remain and the tear is refused.
        if (blade.getMaxDamage() - blade.getDamageValue() <= DURABILITY_COST) {
            wielder.sendOverlayMessage(
                    Component.literal("The Soulrender is too worn to tear out a soul.")
                            .withStyle(ChatFormatting.RED));
            return;
        }

        ServerPlayer victim = findLookedAtPlayer(wielder);
        if (victim == null) {
            wielder.sendOverlayMessage(
                    Component.literal("There is no Soul to tear out.").withStyle(ChatFormatting.RED));
            return;
        }

        String reason = validateVictim(server, victim);
        if (reason != null) {
            wielder.sendOverlayMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
            return;
        }

        // All checks pass: hold the victim and kick off the 5 s lock-on channel.
        CHANNELS.put(wielder.getUUID(), new Channel(wielder.getUUID(), victim.getUUID()));
        applyHold(victim);
        broadcastChannel(server, wielder.getUUID(), victim.getUUID(), true);
        wielder.sendOverlayMessage(
                Component.literal("You begin tearing out " + victim.getGameProfile().name() + "'s soul...")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
        victim.sendOverlayMessage(
                Component.literal("Your soul is being torn out!").withStyle(ChatFormatting.DARK_RED));
    }

    /** The living, non-spectating player the wielder is looking at within range, or null. */
    private static ServerPlayer findLookedAtPlayer(ServerPlayer wielder) {
        Vec3 eye = wielder.getEyePosition();
        Vec3 look = wielder.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(MAX_DISTANCE));
        // The box follows the look vector and is padded by 1 so hitboxes grazing the ray are still
        // tested. The final argument to getEntityHitResult is a squared distance.
        AABB searchBox = wielder.getBoundingBox().expandTowards(look.scale(MAX_DISTANCE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(wielder, eye, end, searchBox,
                e -> e instanceof ServerPlayer && e != wielder && !e.isSpectator() && e.isAlive(),
                MAX_DISTANCE_SQ);
        return hit != null && hit.getEntity() instanceof ServerPlayer victim ? victim : null;
    }

    /**
     * Returns a reason to refuse the tear, or null when it can proceed: the victim needs soul data,
     * must not be eliminated, and must carry a randomizable soul. Also re-checked every tick by
     * {@link #cancelReason}.
     */
    private static String validateVictim(MinecraftServer server, ServerPlayer victim) {
        PlayerSoulData data = SoulState.get(server).get(victim.getUUID());
        if (data == null || data.eliminated()) return "There is no Soul to tear out.";
        SoulType soul = data.soul();
        if (!SoulRegistry.RANDOMIZABLE.contains(soul)) return "There is no Soul to tear out.";
        return null;
    }

    /** The reason the channel must be cancelled, or null while it may continue. */
    private static String cancelReason(MinecraftServer server, ServerPlayer wielder, ServerPlayer victim) {
        if (wielder == null) return "The wielder is gone.";
        if (!wielder.getMainHandItem().is(ModItems.SOULRENDER)) return "The extraction was interrupted.";
        if (victim == null) return "Your target slipped away.";
        if (!victim.isAlive()) return "Your target slipped away.";
        // A different dimension cancels too. Comparing squared distances against 36 avoids a
        // square root.
        if (victim.level() != wielder.level() || victim.distanceToSqr(wielder) > MAX_DISTANCE_SQ)
            return "Your target got too far away.";
        // Re-run every tick so a victim who is eliminated or whose soul stops being randomizable
        // mid-channel ends the tear.
        if (validateVictim(server, victim) != null) return "Your target's soul is beyond reach.";
        return null;
    }

    private static void onServerTick(MinecraftServer server) {
        if (CHANNELS.isEmpty()) return;

        for (Iterator<Map.Entry<UUID, Channel>> it = CHANNELS.entrySet().iterator(); it.hasNext(); ) {
            Channel channel = it.next().getValue();
            // Either lookup is null when that player is offline. cancelReason turns that into a
            // cancellation before anything dereferences them.
            ServerPlayer wielder = server.getPlayerList().getPlayer(channel.wielderId);
            ServerPlayer victim = server.getPlayerList().getPlayer(channel.victimId);

            String cancel = cancelReason(server, wielder, victim);
            if (cancel != null) {
                if (wielder != null)
                    wielder.sendOverlayMessage(Component.literal(cancel).withStyle(ChatFormatting.RED));
                // Effects can only be cleared on an online victim. An offline one keeps at most
                // the short Slowness and the remaining Blindness.
                if (victim != null) clearHold(victim);
                broadcastChannel(server, channel.wielderId, channel.victimId, false);
                // Removal goes through the iterator; removing from CHANNELS directly while looping
                // would throw ConcurrentModificationException. Activation is posted to the server
                // thread, so the map is only touched from that thread.
                it.remove();
                continue;
            }

            // Past cancelReason both players are online, and validateVictim has proven the victim
            // has soul data. That makes the chained soul() call here non-null.
            ServerLevel world = victim.level();
            SoulType victimSoul = SoulState.get(server).get(victim.getUUID()).soul();
            Vector3f victimColor = SoulAltarLogic.soulColor(victimSoul);
            Vector3f wielderColor = wielderColor(server, wielder);

            refreshHold(victim);
            // Keep the wielder turned toward the victim every tick, in both phases.
            faceToward(wielder, victim);

            if (channel.phase == Phase.GROUNDING) {
                // Force the victim straight down until they land or the grounding time runs out.
                if (!victim.onGround() && channel.groundingTicks < MAX_GROUNDING_TICKS) {
                    channel.groundingTicks++;
                    victim.setDeltaMovement(0.0D, -0.6D, 0.0D);
                    // Marks the velocity change so it is sent to the client.
                    victim.hurtMarked = true;
                    // Resetting fall distance every tick keeps the forced -0.6 blocks/tick descent
                    // from causing fall damage on landing.
                    victim.fallDistance = 0.0F;
                    // Skipping here means no pinning, no particles and no freeze count while the
                    // victim is still falling. The freeze therefore only starts after landing or
                    // after 60 ticks.
                    continue;
                }
                // The anchor is captured once, at the switch. If grounding timed out in mid-air,
                // the victim is pinned at that airborne spot.
                channel.phase = Phase.FREEZE;
                channel.anchorX = victim.getX();
                channel.anchorY = victim.getY();
                channel.anchorZ = victim.getZ();
            }

            pin(victim, wielder, channel);

            // Pentagons just above the feet of the victim (at the anchor) and the wielder, with a
            // stream between them that blends both soul colours.
            spawnPentagonAt(world, channel.anchorX, channel.anchorY + 0.05, channel.anchorZ,
                    channel.freezeTicks, victimColor);
            spawnPentagonAt(world, wielder.getX(), wielder.getY() + 0.05, wielder.getZ(),
                    channel.freezeTicks, wielderColor);
            spawnSoulStream(world, victim, wielder, victimColor, wielderColor);

            // Incremented after drawing, so the first frame draws at rotation 0. The tear
            // completes on the 100th freeze tick.
            channel.freezeTicks++;
            if (channel.freezeTicks >= FREEZE_TICKS) {
                complete(server, world, wielder, victim, victimColor);
                // Channel end is broadcast whether or not the extraction succeeded.
                broadcastChannel(server, channel.wielderId, channel.victimId, false);
                it.remove();
            }
        }
    }

    private static void complete(MinecraftServer server, ServerLevel world, ServerPlayer wielder,
            ServerPlayer victim, Vector3f color) {
        String victimName = victim.getGameProfile().name();
        clearHold(victim);

        // Burst of the victim's soul colour plus a sonic boom at the victim.
        DustParticleOptions burst = new DustParticleOptions(SoulAltarLogic.packColor(color), 1.4F);
        Vec3 center = victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0);
        world.sendParticles(burst, center.x, center.y, center.z, 100, 0.4D, 0.6D, 0.4D, 0.05D);
        world.playSound(null, victim.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.0F, 1.2F);

        boolean taken = LivesManager.extractSoul(server, wielder, victim);
        if (!taken) {
            // Nothing was taken: no cooldown and no durability cost.
            wielder.sendOverlayMessage(
                    Component.literal("The soul slipped through your fingers.").withStyle(ChatFormatting.RED));
            return;
        }

        // The tear succeeded — only now does the activation cooldown start.
        SoulrenderCooldownState.get(server).markUsed(wielder.getUUID());

        // Blade cost on success, never breaking the blade outright.
        ItemStack blade = wielder.getMainHandItem();
        if (blade.is(ModItems.SOULRENDER) && blade.isDamageableItem())
            blade.setDamageValue(Math.min(blade.getMaxDamage() - 1, blade.getDamageValue() + DURABILITY_COST));

        wielder.sendSystemMessage(
                Component.literal("You tore out " + victimName + "'s soul.").withStyle(ChatFormatting.LIGHT_PURPLE));
        victim.sendSystemMessage(
                Component.literal("Your soul was torn out by " + wielder.getGameProfile().name() + ".")
                        .withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * The channel's grip: Blindness for {@value #BLINDNESS_DURATION} ticks plus Slowness VII (restated
     * each tick via {@link #refreshHold}). Both are removed by {@link #clearHold}.
     */
    private static void applyHold(ServerPlayer victim) {
        // Blindness lasts 200 ticks, longer than the longest channel (60 grounding + 100 freeze =
        // 160 ticks), so it cannot expire mid-channel. The three false flags hide the ambient
        // effect, particles and icon. clearHold removes it early when the channel ends.
        victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION, 0, false, false, false));
        refreshHold(victim);
    }

    /** Restates the short Slowness effect so it never lapses mid-channel. */
    private static void refreshHold(ServerPlayer victim) {
        // Amplifier 6 is Slowness VII. The 10-tick duration is restated every tick, so it never
        // lapses during a channel. If clearHold is never reached, it still wears off within half a
        // second.
        victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 6, false, false, false));
    }

    private static void clearHold(ServerPlayer victim) {
        victim.removeEffect(MobEffects.SLOWNESS);
        victim.removeEffect(MobEffects.BLINDNESS);
    }

    /**
     * Pins the victim at the channel's anchor, stopping all motion and fall damage, and teleports
     * them there with a rotation that looks straight at the wielder.
     */
    private static void pin(ServerPlayer victim, ServerPlayer wielder, Channel channel) {
        victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
        victim.hurtMarked = true;
        victim.fallDistance = 0.0F;
        float[] yp = lookAtRotation(victim, wielder);
        // Teleporting every tick overrides any client-side movement and also forces the victim's
        // gaze onto the wielder.
        victim.connection.teleport(channel.anchorX, channel.anchorY, channel.anchorZ, yp[0], yp[1]);
    }

    /** Points {@code self}'s body and head at {@code target}'s eyes via a direct rotation write. */
    private static void faceToward(ServerPlayer self, ServerPlayer target) {
        float[] yp = lookAtRotation(self, target);
        self.setYRot(yp[0]);
        self.setYBodyRot(yp[0]);
        self.setYHeadRot(yp[0]);
        self.setXRot(yp[1]);
    }

    /** The {yaw, pitch} that points {@code from}'s view at {@code to}'s eyes (vanilla convention). */
    private static float[] lookAtRotation(Entity from, Entity to) {
        Vec3 a = from.getEyePosition();
        Vec3 b = to.getEyePosition();
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double dz = b.z - a.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Minecraft yaw 0 faces +Z, while atan2 measures from +X, hence the -90. A target straight
        // along +Z gives atan2(1, 0) = 90, so yaw is 0. Pitch is negated because looking up is
        // negative.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return new float[]{yaw, pitch};
    }

    /** The wielder's current soul colour (no soul data or no soul falls back to the Soulless tint). */
    private static Vector3f wielderColor(MinecraftServer server, ServerPlayer wielder) {
        PlayerSoulData data = SoulState.get(server).get(wielder.getUUID());
        SoulType soul = data != null ? data.soul() : null;
        return soul != null ? SoulAltarLogic.soulColor(soul) : SoulAltarLogic.soulColor(SoulRegistry.SOULLESS);
    }

    /**
     * Draws a horizontal pentagon outline of dust centred on a point, {@value #POINTS_PER_EDGE} evenly
     * spaced particles per edge starting at each vertex. The shape rotates about the vertical by
     * {@code rotationTicks}.
     */
    private static void spawnPentagonAt(ServerLevel world, double centerX, double centerY, double centerZ,
            int rotationTicks, Vector3f color) {
        DustParticleOptions effect = new DustParticleOptions(SoulAltarLogic.packColor(color), 1.0F);
        // 0.05 rad per tick is a full turn about every 126 ticks, so the shape turns 5 radians
        // over the 100-tick freeze.
        double rotation = rotationTicks * 0.05D; // radians per tick

        // The five pentagon vertices in the horizontal plane, offset by the rotation phase.
        double[] vx = new double[5];
        double[] vz = new double[5];
        for (int i = 0; i < 5; i++) {
            double angle = rotation + i * (2.0D * Math.PI / 5.0D);
            vx[i] = centerX + PENTAGON_RADIUS * Math.cos(angle);
            vz[i] = centerZ + PENTAGON_RADIUS * Math.sin(angle);
        }

        for (int i = 0; i < 5; i++) {
            int next = (i + 1) % 5;
            // Points along the edge from this vertex toward the next one.
            for (int p = 0; p < POINTS_PER_EDGE; p++) {
                // t runs 0, 0.25, 0.5, 0.75 and never reaches 1, so each vertex is drawn once, by
                // the edge that starts there. That gives 5 × 4 = 20 particles per pentagon.
                double t = p / (double) POINTS_PER_EDGE;
                double x = vx[i] + (vx[next] - vx[i]) * t;
                double z = vz[i] + (vz[next] - vz[i]) * t;
                world.sendParticles(effect, x, centerY, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * A stream of soul particles from the victim to the wielder. Each sample emits soul ash plus a glow
     * particle whose colour is blended from the victim's colour to the wielder's.
     */
    private static void spawnSoulStream(ServerLevel world, ServerPlayer victim, ServerPlayer wielder,
            Vector3f victimColor, Vector3f wielderColor) {
        // Both ends sit at 60% of body height, roughly chest level.
        Vec3 from = victim.position().add(0.0D, victim.getBbHeight() * 0.6D, 0.0D);
        Vec3 to = wielder.position().add(0.0D, wielder.getBbHeight() * 0.6D, 0.0D);
        int samples = 5;
        for (int i = 0; i < samples; i++) {
            // t is 0.1, 0.3, 0.5, 0.7, 0.9, so no sample sits exactly on either player.
            float t = (float) ((i + 0.5D) / samples); // centred on each segment
            Vec3 p = from.lerp(to, t);
            Vector3f color = new Vector3f(victimColor).lerp(wielderColor, t);
            world.sendParticles(ModParticles.SOUL_ASH,
                    p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            world.sendParticles(
                    new SoulGlowParticleEffect(color, 0.8F),
                    p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    /** Tells every client a channel started or ended. */
    private static void broadcastChannel(MinecraftServer server, UUID wielder, UUID victim, boolean active) {
        SoulrenderChannelPayload payload = new SoulrenderChannelPayload(wielder, victim, active);
        for (ServerPlayer player : server.getPlayerList().getPlayers())
            ServerPlayNetworking.send(player, payload);
    }

    private static String formatDuration(long seconds) {
        // 125 gives "2m 5s", 120 gives "2m", and 45 gives "45s".
        if (seconds >= 60) {
            long minutes = seconds / 60;
            long rem = seconds % 60;
            return rem == 0 ? minutes + "m" : minutes + "m " + rem + "s";
        }
        return seconds + "s";
    }
}
