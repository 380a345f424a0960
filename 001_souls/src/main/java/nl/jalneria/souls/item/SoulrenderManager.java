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
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.necro.SoulrenderCooldownState;
import nl.jalneria.souls.necro.SoulrenderForgeState;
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
 * Server-side state machine for the Soulrender channelled extraction. A channel is started by a
 * {@link SoulrenderActivatePayload} packet from the wielder's client; validation, phases and the
 * steal itself all run here.
 *
 * Two phases per channel:
 *  - GROUNDING: the victim is forced into a fast downward fall (with a short tick cap) and pinned
 *    once they land (or the cap elapses).
 *  - FREEZE: a pentagon spins in place for {@link #FREEZE_TICKS} ticks while a particle stream
 *    runs from the victim to the wielder; on completion the soul is stolen.
 *
 * The victim's pentagon is drawn at the anchor where the victim landed.
 */
public final class SoulrenderManager {
    private static final int FREEZE_TICKS = 100; // 5 s - the spin-up before tearing
    /**
     * 60 ticks is 3 s at 20 TPS.
     */
    private static final int MAX_GROUNDING_TICKS = 60; // safety cap when there's no ground to land on
    private static final double MAX_DISTANCE = 6.0;
    private static final double MAX_DISTANCE_SQ = MAX_DISTANCE * MAX_DISTANCE;
    private static final double PENTAGON_RADIUS = 0.9;
    private static final int POINTS_PER_EDGE = 4;
    private static final int DURABILITY_COST = 100;
    private static final int BLINDNESS_DURATION = 200;

    /**
     * Keyed by wielder UUID and accessed only on the server thread.
     */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    private static final int FORGE_SCAN_INTERVAL = 40;
    private static final int FORGE_RELEASE_GRACE_SCANS = 15;
    private static int forgeScanTimer = 0;
    /** Last player seen carrying the forged Soulrender, so its absence can be checked against online state. */
    private static UUID lastForgedHolder = null;

    private enum Phase { GROUNDING, FREEZE }

    private SoulrenderManager() {}

    /** Registers the tick handler and the activation packet receiver. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(SoulrenderManager::onServerTick);
        ServerPlayNetworking.registerGlobalReceiver(SoulrenderActivatePayload.ID, (payload, context) ->
                context.server().execute(() -> onActivate(context.player())));
    }

    private static void onActivate(ServerPlayer wielder) {
        if (wielder == null || !wielder.getMainHandItem().is(ModItems.SOULRENDER)) return;
        MinecraftServer server = wielder.level().getServer();
        if (server == null) return;
        // One channel per wielder, keyed by the wielder's UUID. Repeated activation packets while
        // channelling are ignored.
        if (CHANNELS.containsKey(wielder.getUUID())) return;

        SoulrenderCooldownState cooldown = SoulrenderCooldownState.get(server);
        if (!cooldown.isReady(wielder.getUUID())) {
            // Rounds up so a nearly ready blade never shows 0: 1500 ms becomes 2 s, 1 ms becomes 1
            // s.
            long secs = (cooldown.remainingMillis(wielder.getUUID()) + 999) / 1000;
            wielder.sendOverlayMessage(Component.literal("The Soulrender is still recharging (" + formatDuration(secs) + ").")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ItemStack blade = wielder.getMainHandItem();
        // Demands strictly more than DURABILITY_COST remaining: with max damage 500 and damage
        // 400, 100 remain and the tear is refused.
        if (blade.getMaxDamage() - blade.getDamageValue() <= DURABILITY_COST) {
            wielder.sendOverlayMessage(Component.literal("The Soulrender is too worn to tear out a soul.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ServerPlayer victim = findLookedAtPlayer(wielder);
        if (victim == null) {
            wielder.sendOverlayMessage(Component.literal("There is no Soul to tear out.").withStyle(ChatFormatting.RED));
            return;
        }

        String reason = validateVictim(server, victim);
        if (reason != null) {
            wielder.sendOverlayMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
            return;
        }

        CHANNELS.put(wielder.getUUID(), new Channel(wielder.getUUID(), victim.getUUID()));
        applyHold(victim);
        broadcastChannel(server, wielder.getUUID(), victim.getUUID(), true);
        wielder.sendOverlayMessage(Component.literal(
                "You begin tearing out " + victim.getGameProfile().name() + "'s soul...").withStyle(ChatFormatting.LIGHT_PURPLE));
        victim.sendOverlayMessage(Component.literal("Your soul is being torn out!").withStyle(ChatFormatting.DARK_RED));
    }

    /** The player the wielder is looking at within reach, or null. */
    private static ServerPlayer findLookedAtPlayer(ServerPlayer wielder) {
        Vec3 eye = wielder.getEyePosition();
        Vec3 look = wielder.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(MAX_DISTANCE));
        // The box is stretched along the full reach and grown by one block so players partly off
        // the exact ray are still candidates.
        AABB searchBox = wielder.getBoundingBox().expandTowards(look.scale(MAX_DISTANCE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                wielder, eye, end, searchBox,
                entity -> entity instanceof ServerPlayer p && p != wielder && !p.isSpectator() && p.isAlive(),
                MAX_DISTANCE_SQ);
        return hit != null && hit.getEntity() instanceof ServerPlayer p ? p : null;
    }

    /** Returns null if the victim may be channelled on, otherwise a wielder-facing reason. */
    private static String validateVictim(MinecraftServer server, ServerPlayer victim) {
        PlayerSoulData data = SoulState.get(server).get(victim.getUUID());
        // Uses the same message as having no target in sight, so the wielder gets no hint about
        // which check failed.
        if (data == null || data.eliminated()) return "There is no Soul to tear out.";
        SoulType soul = data.soul();
        if (!SoulRegistry.RANDOMIZABLE.contains(soul)) return "There is no Soul to tear out."; // only randomizable souls can be torn out
        return null;
    }

    private static void onServerTick(MinecraftServer server) {
        tickForgeReleaseScan(server);
        // Checked after the forge scan so the scan keeps its cadence even with no active channels.
        if (CHANNELS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Channel>> it = CHANNELS.entrySet().iterator();
        while (it.hasNext()) {
            Channel channel = it.next().getValue();
            ServerPlayer wielder = server.getPlayerList().getPlayer(channel.wielderId);
            ServerPlayer victim = server.getPlayerList().getPlayer(channel.victimId);

            String cancel = cancelReason(server, wielder, victim);
            if (cancel != null) {
                if (wielder != null) wielder.sendOverlayMessage(Component.literal(cancel).withStyle(ChatFormatting.RED));
                if (victim != null) clearHold(victim);
                broadcastChannel(server, channel.wielderId, channel.victimId, false);
                // Removal goes through the iterator; removing from CHANNELS directly while
                // iterating would throw ConcurrentModificationException.
                it.remove();
                continue;
            }

            ServerLevel world = victim.level();
            // Not null-checked because cancelReason just ran validateVictim, which rejects missing
            // soul data.
            SoulType victimSoul = SoulState.get(server).get(victim.getUUID()).soul();
            Vector3f victimColor = SoulAltarLogic.soulColor(victimSoul);
            Vector3f wielderColor = wielderColor(server, wielder);

            refreshHold(victim);
            faceToward(wielder, victim); // proper body rotation so the wielder's whole model turns, not just the head

            if (channel.phase == Phase.GROUNDING) {
                // Anchors are only written here, so they stay zero during GROUNDING. pin must
                // never run before this branch.
                if (victim.onGround() || channel.groundingTicks >= MAX_GROUNDING_TICKS) {
                    // Landed (or give up waiting for ground): pivot the pentagon at the feet, then freeze.
                    channel.phase = Phase.FREEZE;
                    channel.anchorX = victim.getX();
                    channel.anchorY = victim.getY();
                    channel.anchorZ = victim.getZ();
                } else {
                    channel.groundingTicks++;
                    // A fixed downward speed of 0.6 blocks per tick. Setting hurtMarked makes the
                    // server push the new velocity to the client, and resetting fallDistance keeps
                    // the forced fall from causing fall damage.
                    victim.setDeltaMovement(0, -0.6, 0);
                    victim.hurtMarked = true;
                    victim.fallDistance = 0;
                    // Skips pinning, particles and freezeTicks, so the freeze countdown only
                    // starts once the victim is grounded.
                    continue;
                }
            }

            pin(victim, wielder, channel);

            // Lifted just above the feet so it reads on the ground.
            spawnPentagonAt(world, channel.anchorX, channel.anchorY + 0.05, channel.anchorZ,
                    channel.freezeTicks, victimColor);
            spawnPentagonAt(world, wielder.getX(), wielder.getY() + 0.05, wielder.getZ(),
                    channel.freezeTicks, wielderColor);
            spawnSoulStream(world, victim, wielder, victimColor, wielderColor);

            // Incremented after drawing, so the first frame uses rotation 0. Completion comes
            // after 100 FREEZE ticks, about 5 s at 20 TPS.
            channel.freezeTicks++;
            if (channel.freezeTicks >= FREEZE_TICKS) {
                complete(server, world, wielder, victim, victimColor);
                broadcastChannel(server, channel.wielderId, channel.victimId, false);
                it.remove();
            }
        }
    }

    /** Returns a wielder-facing cancel message if the channel must be aborted, otherwise null. */
    private static String cancelReason(MinecraftServer server, ServerPlayer wielder, ServerPlayer victim) {
        // Ordered so the null checks on wielder and victim come before anything that dereferences
        // them.
        if (wielder == null) return "The wielder is gone.";
        if (!wielder.getMainHandItem().is(ModItems.SOULRENDER)) return "The extraction was interrupted.";
        if (victim == null) return "Your target slipped away.";
        if (!victim.isAlive()) return "Your target slipped away.";
        // Compared squared against MAX_DISTANCE_SQ (36) to avoid a square root. Players in
        // different levels are treated as out of range.
        if (victim.level() != wielder.level() || victim.distanceToSqr(wielder) > MAX_DISTANCE_SQ)
            return "Your target got too far away.";
        if (validateVictim(server, victim) != null) return "Your target's soul is beyond reach.";
        return null;
    }

    private static void complete(MinecraftServer server, ServerLevel world, ServerPlayer wielder, ServerPlayer victim, Vector3f color) {
        String victimName = victim.getGameProfile().name();
        // The hold is cleared before the outcome is known, so the victim is released even when the
        // steal fails.
        clearHold(victim);

        // A large burst at the victim - the climax of the tear.
        DustParticleOptions burst = new DustParticleOptions(SoulAltarLogic.packColor(color), 1.4f);
        Vec3 burstPos = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
        world.sendParticles(burst, burstPos.x, burstPos.y, burstPos.z, 100, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, victim.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.2f);

        PlayerSoulData wielderData = SoulState.get(server).get(wielder.getUUID());
        // A wielder without soul data takes the normal extraction path.
        boolean corruptor = wielderData != null && wielderData.corruptedOriginal();
        boolean success = corruptor
                ? LivesManager.corruptViaSoulrender(server, wielder, victim)
                : LivesManager.extractSoul(server, wielder, victim);

        if (!success) {
            // The steal was refused.
            wielder.sendOverlayMessage(Component.literal("The soul slipped through your fingers.").withStyle(ChatFormatting.RED));
            return;
        }

        // Cooldown and durability are only charged on success. A refused steal leaves both
        // untouched.
        SoulrenderCooldownState.get(server).markUsed(wielder.getUUID());

        ItemStack blade = wielder.getMainHandItem();
        if (blade.is(ModItems.SOULRENDER) && blade.isDamageableItem()) {
            // Capped at max damage minus one so a completed tear never breaks the blade here: max
            // 500 at damage 450 becomes 499, not 550.
            blade.setDamageValue(Math.min(blade.getMaxDamage() - 1, blade.getDamageValue() + DURABILITY_COST));
        }

        if (corruptor) {
            // A corruptor extraction is silent - no message to the victim.
            wielder.sendSystemMessage(Component.literal("You corrupted " + victimName + "'s soul.").withStyle(ChatFormatting.DARK_AQUA));
        } else {
            wielder.sendSystemMessage(Component.literal("You tore out " + victimName + "'s soul.").withStyle(ChatFormatting.LIGHT_PURPLE));
            victim.sendSystemMessage(Component.literal("Your soul was torn out by " + wielder.getGameProfile().name() + ".").withStyle(ChatFormatting.DARK_RED));
        }
    }

    private static void applyHold(ServerPlayer victim) {
        // 200 ticks outlasts the longest channel (60 grounding plus 100 freeze). clearHold removes
        // it early. The three false flags mean it is not ambient and shows no particles or icon.
        victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION, 0, false, false, false));
        refreshHold(victim);
    }

    private static void refreshHold(ServerPlayer victim) {
        // Slowness is re-applied every tick (short duration) so it clears within ~half a second
        // of the channel ending or being cancelled.
        victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 6, false, false, false));
    }

    private static void clearHold(ServerPlayer victim) {
        victim.removeEffect(MobEffects.SLOWNESS);
        victim.removeEffect(MobEffects.BLINDNESS);
    }

    /**
     * Pins the victim in place: zero motion and a teleport back to the anchor with the head
     * locked toward the wielder.
     */
    private static void pin(ServerPlayer victim, ServerPlayer wielder, Channel channel) {
        victim.setDeltaMovement(0, 0, 0);
        victim.hurtMarked = true;
        victim.fallDistance = 0.0;
        float[] yawPitch = lookAtRotation(victim, wielder);
        // Teleports through the connection so the client is snapped back to the anchor every tick.
        // Setting velocity alone would not stop client-side movement.
        victim.connection.teleport(channel.anchorX, channel.anchorY, channel.anchorZ, yawPitch[0], yawPitch[1]);
    }

    /** Turns a player's body, head and pitch to face the given player, server-side. */
    private static void faceToward(ServerPlayer self, ServerPlayer target) {
        float[] yawPitch = lookAtRotation(self, target);
        self.setYRot(yawPitch[0]);
        self.setYBodyRot(yawPitch[0]);
        self.setYHeadRot(yawPitch[0]);
        self.setXRot(yawPitch[1]);
    }

    private static float[] lookAtRotation(Entity from, Entity to) {
        Vec3 fromEye = from.getEyePosition();
        Vec3 toEye = to.getEyePosition();
        double dx = toEye.x - fromEye.x;
        double dy = toEye.y - fromEye.y;
        double dz = toEye.z - fromEye.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Minecraft yaw 0 faces +Z while atan2 measures from +X, hence the -90. A target due +Z
        // gives atan2 = 90 and yaw 0, and a target due +X gives yaw -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        // Negated because negative pitch looks up: a target above (dy > 0) yields a negative
        // pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        return new float[] { yaw, pitch };
    }

    private static Vector3f wielderColor(MinecraftServer server, ServerPlayer wielder) {
        PlayerSoulData data = SoulState.get(server).get(wielder.getUUID());
        SoulType soul = data != null ? data.soul() : null;
        // Wielders without soul data or a soul are drawn in the SOULLESS colour.
        return soul != null ? SoulAltarLogic.soulColor(soul) : SoulAltarLogic.soulColor(SoulRegistry.SOULLESS);
    }

    /** Draws a dust pentagon around a centre point, rotated by the given tick count. */
    private static void spawnPentagonAt(ServerLevel world, double cx, double cy, double cz, int rotTicks, Vector3f color) {
        DustParticleOptions effect = new DustParticleOptions(SoulAltarLogic.packColor(color), 1.0f);
        // Turns 0.05 rad per tick, so the 100 freeze ticks give 5 rad, just under one full turn.
        double rot = rotTicks * 0.05;
        double[] vx = new double[5];
        double[] vz = new double[5];
        for (int i = 0; i < 5; i++) {
            double angle = rot + i * (Math.PI * 2 / 5);
            vx[i] = cx + PENTAGON_RADIUS * Math.cos(angle);
            vz[i] = cz + PENTAGON_RADIUS * Math.sin(angle);
        }
        for (int i = 0; i < 5; i++) {
            // Wraps vertex 4 back to vertex 0 to close the shape.
            int next = (i + 1) % 5;
            for (int p = 0; p < POINTS_PER_EDGE; p++) {
                // t runs 0, 0.25, 0.5, 0.75 and never reaches 1, so shared vertices are drawn
                // once: 20 particles per pentagon.
                double t = (double) p / POINTS_PER_EDGE;
                double x = vx[i] + (vx[next] - vx[i]) * t;
                double z = vz[i] + (vz[next] - vz[i]) * t;
                world.sendParticles(effect, x, cy, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Particle stream drawn between the victim and the wielder: soul ash plus a glow whose colour
     * shifts from the victim's soul colour to the wielder's.
     */
    private static void spawnSoulStream(ServerLevel world, ServerPlayer victim, ServerPlayer wielder, Vector3f victimColor, Vector3f wielderColor) {
        Vec3 from = victim.position().add(0, victim.getBbHeight() * 0.6, 0);
        Vec3 to = wielder.position().add(0, wielder.getBbHeight() * 0.6, 0);
        int samples = 5;
        for (int i = 0; i < samples; i++) {
            // Samples at edge midpoints (t = 0.1, 0.3, ..., 0.9), so no particle sits inside
            // either player.
            float t = (float) ((i + 0.5) / samples);
            Vec3 p = from.lerp(to, t);
            // JOML's lerp writes into the vector it is called on, so the victim colour is copied
            // first; otherwise the shared victimColor would drift toward the wielder's colour on
            // every sample and every tick.
            Vector3f color = new Vector3f(victimColor).lerp(wielderColor, t);
            world.sendParticles(ModParticles.SOUL_ASH, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
            world.sendParticles(new SoulGlowParticleEffect(color, 0.8f), p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    private static void broadcastChannel(MinecraftServer server, UUID wielder, UUID victim, boolean active) {
        SoulrenderChannelPayload payload = new SoulrenderChannelPayload(wielder, victim, active);
        // Sent to every online player, not just the two involved.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static String formatDuration(long seconds) {
        if (seconds >= 60) {
            long mins = seconds / 60;
            long secs = seconds % 60;
            // 90 gives "1m 30s", 120 gives "2m" and 45 gives "45s".
            return secs == 0 ? mins + "m" : mins + "m " + secs + "s";
        }
        return seconds + "s";
    }

    private static final class Channel {
        final UUID wielderId;
        final UUID victimId;
        Phase phase = Phase.GROUNDING;
        int groundingTicks;
        int freezeTicks;
        double anchorX, anchorY, anchorZ;

        Channel(UUID wielderId, UUID victimId) {
            this.wielderId = wielderId;
            this.victimId = victimId;
        }
    }

    /** Periodically looks for the forged Soulrender; once it has been missing for ~30 seconds,
     *  announce the release and reset the forge state. */
    private static void tickForgeReleaseScan(MinecraftServer server) {
        // Scans every 40 ticks (2 s). FORGE_RELEASE_GRACE_SCANS of 15 gives 600 ticks, about 30 s,
        // before release.
        if (++forgeScanTimer < FORGE_SCAN_INTERVAL) return;
        forgeScanTimer = 0;

        SoulrenderForgeState forge = SoulrenderForgeState.get(server);
        if (!forge.isForged()) return;
        // With nobody online, nothing is scanned and the missing count does not advance.
        if (server.getPlayerList().getPlayers().isEmpty()) return;

        if (findForgedSoulrender(server)) {
            forge.markSeen();
            return;
        }
        // The blade can't be seen: if its last known holder is offline it may still be in their
        // inventory, so keep the state alive and don't count this scan as missing.
        if (lastForgedHolder != null && server.getPlayerList().getPlayer(lastForgedHolder) == null)
            return;
        if (forge.markMissingAndMaybeRelease(FORGE_RELEASE_GRACE_SCANS)) {
            // Cleared after release so a stale holder cannot suppress the missing count for a
            // future forged blade.
            lastForgedHolder = null;
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("The forged Soulrender is no more - the altar could bear another.")
                            .withStyle(ChatFormatting.DARK_GREEN),
                    false);
        }
    }

    /** Searches online players' inventories + ender chests, then loaded-world item entities. */
    private static boolean findForgedSoulrender(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (containerHasForgedSoulrender(player.getInventory())
                    || containerHasForgedSoulrender(player.getEnderChestInventory())) {
                // Remembers the holder so a later scan can tell an offline holder apart from a
                // lost blade.
                lastForgedHolder = player.getUUID();
                return true;
            }
        }
        // Dropped items have no holder.
        for (var level : server.getAllLevels()) {
            // Only entities in loaded chunks are seen, so a blade dropped in an unloaded area
            // counts as missing.
            for (var entity : level.getAllEntities()) {
                if (entity instanceof ItemEntity itemEntity
                        && ModItems.isForgedSoulrender(itemEntity.getItem())) {
                    // A dropped blade has no holder, so if it later vanishes the following scans
                    // count as missing.
                    lastForgedHolder = null;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containerHasForgedSoulrender(Container inv) {
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (ModItems.isForgedSoulrender(inv.getItem(i))) return true;
        }
        return false;
    }
}
