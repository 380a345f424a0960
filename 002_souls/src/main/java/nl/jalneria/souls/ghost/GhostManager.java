/*
 * Runs the server-side rules for players whose soul data is marked eliminated, called ghosts here.
 * Network receivers let a ghost toggle visibility and glow, leave footprints and text echoes,
 * spectate, and fire a mob ability. Event callbacks let a ghost possess a mob by riding it, swap
 * their hotbar for the mob's stored inventory, and route attacks and block use through that mob.
 * One per-tick handler runs goat charges and mirrors held items every tick, updates possession
 * time banks and expires echoes every 20 ticks, and emits footprints every 4 ticks. Transient
 * state lives in static UUID-keyed maps; mob inventories use a persistent attachment, and the
 * possession-start callback and endPossession save and restore each other's data.
 */
package nl.jalneria.souls.ghost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Bogged;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.network.GhostEchoPayload;
import nl.jalneria.souls.network.GhostFootprintPayload;
import nl.jalneria.souls.network.GhostGlowPayload;
import nl.jalneria.souls.network.GhostGlowStatePayload;
import nl.jalneria.souls.network.GhostPossessionExitPayload;
import nl.jalneria.souls.network.GhostSpecialAbilityPayload;
import nl.jalneria.souls.network.GhostSpectatePayload;
import nl.jalneria.souls.network.GhostVisibilityPayload;
import nl.jalneria.souls.network.GhostVisibilityStatePayload;
import nl.jalneria.souls.network.PossessionBankPayload;
import nl.jalneria.souls.particle.FootprintParticleEffect;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Vector3f;

public final class GhostManager {

    /**
     * Echo text is stripped and then cut to this many characters, so a 100-character message keeps
     * only its first 64.
     */
    private static final int MAX_ECHO_LENGTH = 64;
    /**
     * Keyed by the owning ghost's UUID, so each ghost has at most one echo; placeEcho discards the
     * old one before storing a new one.
     */
    private static final Map<UUID, ActiveEcho> ACTIVE_ECHOES = new HashMap<>();
    /**
     * Wall-clock end times in milliseconds; a missing entry reads as 0, which means no cooldown.
     */
    private static final Map<UUID, Long> ECHO_COOLDOWN_END = new HashMap<>();

    /**
     * 30 minutes, i.e. 1,800,000 ms; checked by sweepExpiredEchoes, which only runs once per bank
     * interval of 20 ticks.
     */
    private static final long ECHO_LIFETIME_MILLIS = 30 * 60 * 1000L;
    /**
     * A concurrent set because isSpectatingEntity is public; entries are dropped when possession
     * starts, on disconnect, and whenever a non-ghost or possessing player asks to spectate.
     */
    private static final Set<UUID> SPECTATING_ENTITY = ConcurrentHashMap.newKeySet();

    /**
     * Keyed by mob UUID. Written when possession starts and removed in endPossession, which writes
     * the old value back onto the mob.
     */
    private static final Map<UUID, Boolean> PREVIOUS_CAN_PICK_UP_LOOT = new HashMap<>();

    /**
     * Same save-and-restore pairing as the loot flag, for the mob's no-AI flag, which possession
     * forces on.
     */
    private static final Map<UUID, Boolean> PREVIOUS_AI_DISABLED = new HashMap<>();
    /**
     * Persistent per-mob attachment holding the hotbar the ghost had when possession ended. It is
     * reloaded as the ghost's hotbar on the next possession and is set to an empty list once its
     * items are dropped.
     */
    private static final AttachmentType<List<ItemStack>> MOB_INVENTORY = AttachmentRegistry.createPersistent(
            Souls.id("mob_inventory"),
            ItemStack.CODEC.listOf()
    );

    /**
     * Matches HOTBAR_SIZE, so a fresh mob inventory maps one-to-one onto hotbar slots 0 to 8.
     */
    private static final int MOB_INVENTORY_SIZE = 9;
    /**
     * The ghost's own hotbar, saved when possession starts and applied again by endPossession.
     */
    private static final Map<UUID, List<ItemStack>> PREVIOUS_HOTBAR = new HashMap<>();
    /**
     * Last position where a footprint was emitted. Cleared when the footprint window ends, so the
     * next window prints at once.
     */
    private static final Map<UUID, Vec3> LAST_FOOTPRINT_POS = new HashMap<>();
    /**
     * Minimum straight-line distance in blocks between consecutive footprints.
     */
    private static final double FOOTPRINT_SPACING = 0.6;
    private static final int FOOTPRINT_SCAN_INTERVAL_TICKS = 4;

    /**
     * Counts server ticks; footprint scanning runs when it reaches FOOTPRINT_SCAN_INTERVAL_TICKS
     * and then resets.
     */
    private static int footprintTickCounter = 0;
    /**
     * End of each player's current footprint window. The tick scan removes the entry once the
     * window has passed.
     */
    private static final Map<UUID, Long> FOOTPRINT_ACTIVE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> FOOTPRINT_COOLDOWN_END = new HashMap<>();
    private static final long FOOTPRINT_ACTIVE_MILLIS = 10_000L;
    /**
     * The cooldown is counted from the end of the 10 s window, so footprints can be reactivated 70
     * s after activation.
     */
    private static final long FOOTPRINT_COOLDOWN_MILLIS = 60_000L;

    /**
     * End times for the possessed enderman's pearl throw; its length comes from the config, not
     * from a constant here.
     */
    private static final Map<UUID, Long> ENDER_PEARL_COOLDOWN_END = new HashMap<>();
    private static final Map<UUID, Long> ENDERMAN_PICKUP_COOLDOWN_END = new HashMap<>();
    private static final long ENDERMAN_PICKUP_COOLDOWN_MILLIS = 10_000L;
    private static final Map<UUID, Long> ENDERMAN_PLACE_COOLDOWN_END = new HashMap<>();
    private static final long ENDERMAN_PLACE_COOLDOWN_MILLIS = 5_000L;

    /**
     * Keyed by goat UUID and advanced once per server tick by advanceGoatCharges.
     */
    private static final Map<UUID, GoatCharge> GOAT_CHARGES = new HashMap<>();
    /**
     * A charge waits 15 ticks before launching, then looks for a ram target for up to 12 ticks.
     */
    private static final int GOAT_CHARGE_WINDUP_TICKS = 15;
    private static final int GOAT_CHARGE_DASH_TICKS = 12;

    /**
     * Horizontal speed multiplier applied to the goat's look vector when the dash starts.
     */
    private static final double GOAT_DASH_SPEED = 1.4;

    private static final Map<UUID, Long> WITCH_POTION_COOLDOWN_END = new HashMap<>();

    private static final Map<UUID, Long> SHULKER_BULLET_COOLDOWN_END = new HashMap<>();

    private static final Map<UUID, Long> GHAST_FIREBALL_COOLDOWN_END = new HashMap<>();

    private static final Map<UUID, Long> BREEZE_COOLDOWN_END = new HashMap<>();

    private static final Map<UUID, Long> EVOKER_COOLDOWN_END = new HashMap<>();

    private static final Map<UUID, Long> IRON_GOLEM_THROW_COOLDOWN_END = new HashMap<>();
    /**
     * Cooldown lengths passed to onAbilityCooldown with the matching end-time map above.
     */
    private static final long WITCH_POTION_COOLDOWN_MILLIS = 15_000L;
    private static final long SHULKER_BULLET_COOLDOWN_MILLIS = 15_000L;
    private static final long GHAST_FIREBALL_COOLDOWN_MILLIS = 10_000L;
    private static final long BREEZE_COOLDOWN_MILLIS = 8_000L;
    private static final long EVOKER_COOLDOWN_MILLIS = 15_000L;
    private static final long IRON_GOLEM_THROW_COOLDOWN_MILLIS = 8_000L;

    /**
     * Blaze fireball charges left per ghost. A missing entry counts as full.
     */
    private static final Map<UUID, Integer> BLAZE_CHARGES = new HashMap<>();

    /**
     * Time at which a ghost's blaze charges reset to full. The reset is only applied when the next
     * shot is attempted.
     */
    private static final Map<UUID, Long> BLAZE_REFILL_AT = new HashMap<>();

    private static final int BLAZE_MAX_CHARGES = 3;

    private static final long BLAZE_REFILL_MILLIS = 10_000L;
    /**
     * Footprints look this many blocks below the player's feet for a solid block to sit on.
     */
    private static final double FOOTPRINT_GROUND_SEARCH_RANGE = 1.5;

    /**
     * Tested against the mob's base attack damage. Above it, melee and golem-throw damage is
     * multiplied by HIGH_DAMAGE_MULTIPLIER.
     */
    private static final float HIGH_DAMAGE_THRESHOLD = 6.0f;
    private static final float HIGH_DAMAGE_MULTIPLIER = 0.5f;

    /**
     * Floor on possessed melee damage, so mobs with no attack attribute still deal 1.
     */
    private static final float MIN_MELEE_DAMAGE = 1.0f;

    /**
     * Idle time refills the bank at a fifth of real time: 10 s spent out of a body adds 2 s.
     */
    private static final long POSSESSION_BANK_REGEN_DIVISOR = 5L;

    /**
     * The bank is recomputed once every 20 server ticks. At the normal 20 ticks per second that is
     * about once per second.
     */
    private static final int POSSESSION_BANK_DRAIN_INTERVAL_TICKS = 20;
    private static int possessionBankTickCounter = 0;

    /**
     * Eating can only raise the bank up to 5 minutes, or up to the configured maximum if that is
     * lower.
     */
    private static final long FOOD_BONUS_CAP_MILLIS = 5 * 60 * 1000L;

    /**
     * The witch ability picks one of these four potions at random with the witch's own random
     * source.
     */
    private static final Holder<Potion>[] HARMFUL_SPLASH_POTIONS = new Holder[]{
            Potions.POISON,
            Potions.HARMING,
            Potions.SLOWNESS,
            Potions.WEAKNESS
    };

    /**
     * Range in blocks; findNewestPlayerTarget compares squared distances, so 24 becomes 576.
     */
    private static final double SHULKER_BULLET_RANGE = 24;

    /**
     * Not instantiable; every member is static.
     */
    private GhostManager() {
    }

    /**
     * Must be called once at startup. Each network receiver simply forwards to a handler, and
     * those handlers check that the sender is a ghost themselves. The game-event callbacks and the
     * tick handler registered below apply to all players and mobs.
     */
    public static void init() {
        ServerPlayNetworking.registerGlobalReceiver(GhostVisibilityPayload.ID,
                (payload, context) -> toggleVisibility(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(GhostGlowPayload.ID,
                (payload, context) -> toggleGlow(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(GhostFootprintPayload.ID,
                (payload, context) -> activateFootprints(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(GhostEchoPayload.ID,
                (payload, context) -> placeEcho(context.player(), payload.message()));
        ServerPlayNetworking.registerGlobalReceiver(GhostPossessionExitPayload.ID,
                (payload, context) -> endPossession(context.player(), false));
        ServerPlayNetworking.registerGlobalReceiver(GhostSpecialAbilityPayload.ID,
                (payload, context) -> useSpecialAbility(context.player()));

        ServerPlayNetworking.registerGlobalReceiver(GhostSpectatePayload.ID,
                (payload, context) -> setSpectatingEntity(context.player(), payload.spectating()));

        UseEntityCallback.EVENT.register(GhostManager::onUseEntity);
        AttackEntityCallback.EVENT.register(GhostManager::onAttackEntity);
        AttackBlockCallback.EVENT.register(GhostManager::onAttackBlock);
        UseBlockCallback.EVENT.register(GhostManager::onUseBlock);
        ServerLivingEntityEvents.AFTER_DEATH.register(GhostManager::onEntityDeath);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(GhostManager::onAfterDamage);
        // A possessed enderman's carried block only mirrors the ghost's held item (see
        // syncCarriedBlockDisplay), so it is cleared before the enderman dies. Death itself is
        // never cancelled, because the callback always returns true.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof EnderMan enderman && PossessionAttachment.isPossessed(enderman)) {
                enderman.setCarriedBlock(null);
            }
            return true;
        });

        ServerPlayerEvents.JOIN.register(GhostManager::onJoin);

        ServerTickEvents.END_SERVER_TICK.register(GhostManager::onServerTick);

        // On disconnect, ends any possession without the leave message, discards the player's echo
        // and removes their spectate flag. The echo cooldown entry is kept.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            endPossession(handler.player, true);
            discardEcho(handler.player.getUUID());

            SPECTATING_ENTITY.remove(handler.player.getUUID());
        });
    }

    /**
     * Sends a newly joined player the full visible and glowing sets from GhostState. Players
     * already online got those changes as broadcasts when they happened. A joining ghost also
     * receives its current possession bank.
     */
    private static void onJoin(ServerPlayer newPlayer) {
        MinecraftServer server = newPlayer.level().getServer();
        if (server == null) {
            return;
        }
        GhostState state = GhostState.get(server);
        for (UUID visible : state.visiblePlayers()) {
            ServerPlayNetworking.send(newPlayer, new GhostVisibilityStatePayload(visible, true));
        }
        for (UUID glowing : state.glowingPlayers()) {
            ServerPlayNetworking.send(newPlayer, new GhostGlowStatePayload(glowing, true));
        }

        if (ghostDataOf(newPlayer) != null) {
            syncPossessionBank(server, newPlayer);
        }
    }

    /**
     * Sends the flag to every online player, including the ghost it describes, so every client
     * holds the same view.
     */
    private static void broadcastVisibility(MinecraftServer server, UUID playerId, boolean visible) {
        GhostVisibilityStatePayload payload = new GhostVisibilityStatePayload(playerId, visible);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static void broadcastGlow(MinecraftServer server, UUID playerId, boolean glowing) {
        GhostGlowStatePayload payload = new GhostGlowStatePayload(playerId, glowing);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Serves as the ghost test throughout this class: it returns the soul data only if it exists
     * and is marked eliminated, and null for living players or when no server is reachable.
     */
    private static PlayerSoulData ghostDataOf(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return null;
        }
        PlayerSoulData data = SoulState.get(server).get(player.getUUID());
        return data != null && data.eliminated() ? data : null;
    }

    public static boolean isGhost(net.minecraft.world.entity.player.Player player) {
        return player instanceof ServerPlayer serverPlayer && ghostDataOf(serverPlayer) != null;
    }

    /**
     * The checks run in order and the first match decides. A speaker riding a possessed mob is
     * heard only through a voice-capable mob, whatever their visibility or any soul heart held.
     * Otherwise a ghost listener in spectator mode hears everyone, a visible speaker is heard by
     * all, and anyone else needs the speaker's soul heart. For example, a faded ghost inside a
     * Zombie is heard by all players, but inside a Drowned by none.
     */
    public static boolean isGhostAudibleTo(MinecraftServer server, ServerPlayer speaker, ServerPlayer listener) {

        if (speaker.getVehicle() instanceof Mob mob && PossessionAttachment.isPossessed(mob)) {
            return isVoiceCapableMob(mob);
        }

        if (isGhost(listener) && listener.isSpectator()) {
            return true;
        }

        if (GhostState.get(server).isVisible(speaker.getUUID())) {
            return true;
        }

        return holdsSoulHeartOf(listener, speaker.getUUID());
    }

    /**
     * Drowned and ZombifiedPiglin are rejected first because both are Zombie subclasses and would
     * otherwise pass the Zombie test below.
     */
    private static boolean isVoiceCapableMob(Mob mob) {
        if (mob instanceof net.minecraft.world.entity.monster.zombie.Drowned) {
            return false;
        }
        if (mob instanceof net.minecraft.world.entity.monster.zombie.ZombifiedPiglin) {
            return false;
        }
        return mob instanceof net.minecraft.world.entity.npc.villager.Villager
                || mob instanceof net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader
                || mob instanceof net.minecraft.world.entity.monster.zombie.Zombie
                || mob instanceof net.minecraft.world.entity.monster.piglin.Piglin;
    }

    /**
     * Scans the main inventory list and then the offhand. Armor slots are not searched. A stack
     * with no owner yields null, which never equals the id.
     */
    public static boolean holdsSoulHeartOf(ServerPlayer viewer, UUID ghostId) {
        for (ItemStack stack : viewer.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty() && ghostId.equals(ModItems.getSoulHeartOwner(stack).orElse(null))) {
                return true;
            }
        }
        ItemStack offhand = viewer.getOffhandItem();
        return !offhand.isEmpty() && ghostId.equals(ModItems.getSoulHeartOwner(offhand).orElse(null));
    }

    /**
     * Ignored for non-ghosts and while possessing. After the flag flips, the chunk source is asked
     * to move the player so tracking is refreshed under the new flag. Only then does the broadcast
     * go out to every client.
     */
    private static void toggleVisibility(ServerPlayer player) {
        if (ghostDataOf(player) == null) {
            return;
        }

        if (isPossessing(player)) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        GhostState state = GhostState.get(server);
        boolean newVisible = !state.isVisible(player.getUUID());
        state.setVisible(player.getUUID(), newVisible);

        if ((Level) player.level() instanceof ServerLevel serverWorld) {
            serverWorld.getChunkSource().move(player);
        }
        broadcastVisibility(server, player.getUUID(), newVisible);
        player.sendOverlayMessage(Component.literal(newVisible
                        ? "You are now visible to the living."
                        : "You have faded from sight.")
                .withStyle(ChatFormatting.GRAY));
    }

    public static boolean isSpectatingEntity(UUID playerId) {
        return SPECTATING_ENTITY.contains(playerId);
    }

    /**
     * Non-ghosts and possessing ghosts always end up out of the set, whatever they asked for.
     * Otherwise tracking is refreshed only when the set actually changed, so repeated packets with
     * the same value cost nothing.
     */
    private static void setSpectatingEntity(ServerPlayer player, boolean spectating) {
        if (ghostDataOf(player) == null || isPossessing(player)) {

            SPECTATING_ENTITY.remove(player.getUUID());
            return;
        }
        boolean changed = spectating
                ? SPECTATING_ENTITY.add(player.getUUID())
                : SPECTATING_ENTITY.remove(player.getUUID());

        if (changed && (Level) player.level() instanceof ServerLevel serverWorld) {
            serverWorld.getChunkSource().move(player);
        }
    }

    /**
     * Does nothing when neither flag is on. Otherwise it clears both through GhostState.reset and
     * broadcasts false only for the flags that were on. Possession start calls this, so a
     * possessing ghost is never visible or glowing.
     */
    public static void resetVisibility(MinecraftServer server, UUID playerId) {
        GhostState state = GhostState.get(server);
        boolean wasVisible = state.isVisible(playerId);
        boolean wasGlowing = state.isGlowing(playerId);
        if (!wasVisible && !wasGlowing) {
            return;
        }
        state.reset(playerId);
        if (wasVisible) {
            broadcastVisibility(server, playerId, false);
        }
        if (wasGlowing) {
            broadcastGlow(server, playerId, false);
        }
    }

    /**
     * Glow can only be toggled while visible. A faded ghost gets a red notice and the state is
     * left unchanged.
     */
    private static void toggleGlow(ServerPlayer player) {
        if (ghostDataOf(player) == null) {
            return;
        }

        if (isPossessing(player)) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        GhostState state = GhostState.get(server);
        if (!state.isVisible(player.getUUID())) {
            player.sendOverlayMessage(Component.literal("You must be visible to toggle your glow.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        boolean newGlowing = !state.isGlowing(player.getUUID());
        state.setGlowing(player.getUUID(), newGlowing);
        broadcastGlow(server, player.getUUID(), newGlowing);
        player.sendOverlayMessage(Component.literal(newGlowing
                        ? "Your soul now glows."
                        : "Your soul stops glowing.")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Activation is refused while a window is running or while on cooldown. Remaining time is
     * shown as whole seconds plus one: 3,400 ms left shows as 4s, and so does exactly 3,000 ms.
     * The window itself is only stored here; the tick scan emits the prints and ends it.
     */
    private static void activateFootprints(ServerPlayer player) {
        if (ghostDataOf(player) == null) {
            return;
        }
        if (isPossessing(player)) {
            return;
        }
        UUID id = player.getUUID();
        long now = System.currentTimeMillis();
        long activeUntil = FOOTPRINT_ACTIVE_UNTIL.getOrDefault(id, 0L);
        if (now < activeUntil) {
            long remainingSeconds = (activeUntil - now) / 1000L + 1;
            player.sendOverlayMessage(Component.literal("Already leaving footprints for another "
                            + remainingSeconds + "s.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        long cooldownEnd = FOOTPRINT_COOLDOWN_END.getOrDefault(id, 0L);
        if (now < cooldownEnd) {
            long remainingSeconds = (cooldownEnd - now) / 1000L + 1;
            player.sendOverlayMessage(Component.literal("Footprints on cooldown for " + remainingSeconds + "s.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        FOOTPRINT_ACTIVE_UNTIL.put(id, now + FOOTPRINT_ACTIVE_MILLIS);
        // The cooldown starts counting once the active window is over.
        FOOTPRINT_COOLDOWN_END.put(id, now + FOOTPRINT_ACTIVE_MILLIS + FOOTPRINT_COOLDOWN_MILLIS);
        player.sendOverlayMessage(Component.literal("You are now leaving footprints for 10 seconds.")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * The order within a tick matters. Goat charges and held-item mirroring run every tick, and
     * the bank and echo sweep run every 20 ticks. The footprint scan comes last because its early
     * return skips everything after it on three ticks out of four.
     */
    private static void onServerTick(MinecraftServer server) {
        advanceGoatCharges();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Keeps the ridden mob's main hand and enderman block in step with the ghost's hotbar
            // selection every tick.
            if (isPossessing(player) && player.getVehicle() instanceof Mob mob) {
                syncHeldItemDisplay(player, mob);
                syncCarriedBlockDisplay(player, mob);
            }
        }

        // A possessing ghost is charged real time here. A bank of 0 or less ends possession
        // quietly and then sends its own out-of-time message. Ghosts who are not possessing get a
        // sync, which also applies idle refill, and a chunk-tracking refresh.
        possessionBankTickCounter++;
        if (possessionBankTickCounter >= POSSESSION_BANK_DRAIN_INTERVAL_TICKS) {
            possessionBankTickCounter = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (isPossessing(player)) {
                    long bank = recomputePossessionBank(server, player, true);
                    if (bank <= 0L) {
                        endPossession(player, true);
                        player.sendOverlayMessage(Component.literal("Your possession time ran out.")
                                .withStyle(ChatFormatting.RED));
                    } else if (ghostDataOf(player) != null) {
                        syncPossessionBank(server, player);
                    }
                } else if (ghostDataOf(player) != null) {
                    syncPossessionBank(server, player);

                    if ((Level) player.level() instanceof ServerLevel ghostWorld) {
                        ghostWorld.getChunkSource().move(player);
                    }
                }
            }

            // Expired echoes are swept only on these 20-tick passes, not every tick.
            sweepExpiredEchoes();
        }

        footprintTickCounter++;
        if (footprintTickCounter < FOOTPRINT_SCAN_INTERVAL_TICKS) {
            return;
        }
        footprintTickCounter = 0;
        // Expiry is handled for any player with a window entry, even one who is no longer a ghost,
        // but only ghosts get the fade message. A possessing ghost's window keeps running while no
        // prints are made.
        long now = System.currentTimeMillis();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerSoulData data = ghostDataOf(player);
            UUID id = player.getUUID();
            Long activeUntil = FOOTPRINT_ACTIVE_UNTIL.get(id);
            if (activeUntil == null) {
                continue;
            }
            if (now >= activeUntil) {
                FOOTPRINT_ACTIVE_UNTIL.remove(id);
                LAST_FOOTPRINT_POS.remove(id);
                if (data != null) {
                    player.sendOverlayMessage(Component.literal("Your footprints fade away.")
                            .withStyle(ChatFormatting.GRAY));
                }
                continue;
            }
            if (data == null || isPossessing(player)) {
                continue;
            }
            tryEmitFootprint(player, data);
        }
    }

    /**
     * Each charge has two phases. During the windup, ticksRemaining counts down from 15. When it
     * reaches 0 the goat gets one velocity push along its look vector and ticksRemaining resets to
     * 12 for the dash. During the dash each tick looks for a target touching the goat. The first
     * hit deals the goat's attack damage, knocks the target back and ends the charge; otherwise
     * the charge ends when the dash ticks run out. A charge is dropped early if the goat dies or
     * is no longer possessed.
     */
    private static void advanceGoatCharges() {
        if (GOAT_CHARGES.isEmpty()) {
            return;
        }
        java.util.Iterator<Map.Entry<UUID, GoatCharge>> iterator = GOAT_CHARGES.entrySet().iterator();
        while (iterator.hasNext()) {
            GoatCharge charge = iterator.next().getValue();
            Goat goat = charge.goat;
            if (!goat.isAlive() || !PossessionAttachment.isPossessed(goat)) {

                iterator.remove();
                continue;
            }

            if (!charge.dashing) {
                charge.ticksRemaining--;
                if (charge.ticksRemaining <= 0) {
                    charge.dashing = true;
                    charge.ticksRemaining = GOAT_CHARGE_DASH_TICKS;

                    Vec3 look = goat.getViewVector(0f);
                    // Only horizontal speed is replaced; the current vertical speed is kept so the
                    // goat still falls or jumps normally.
                    goat.setDeltaMovement(look.x * GOAT_DASH_SPEED,
                            goat.getDeltaMovement().y,
                            look.z * GOAT_DASH_SPEED);
                    // Setting hurtMarked makes the server send the new velocity to clients, so the
                    // dash is visible at once.
                    goat.hurtMarked = true;
                    goat.playSound(SoundEvents.GOAT_PREPARE_RAM, 1.0f, 1.0f);
                }
                continue;
            }

            charge.ticksRemaining--;

            LivingEntity hit = findGoatRamTarget(goat);
            if (hit != null) {

                float damage = (float) goat.getAttributeValue(Attributes.ATTACK_DAMAGE);
                DamageSource source = goat.damageSources().mobAttack(goat);
                if (hit.hurtServer((ServerLevel) goat.level(), source, damage)) {
                    double dx = hit.getX() - goat.getX();
                    double dz = hit.getZ() - goat.getZ();
                    // Knockback grows with the goat's movement speed and is clamped to between 0.2
                    // and 3.0. A speed of 0.2 gives 0.33. The direction arguments are negated so
                    // the target is pushed away from the goat.
                    float knockback = Mth.clamp(goat.getSpeed() * 1.65f, 0.2f, 3.0f);
                    hit.knockback(knockback, -dx, -dz);
                    hit.hurtMarked = true;
                }
                goat.playSound(SoundEvents.GOAT_RAM_IMPACT, 1.0f, 1.0f);
                iterator.remove();
                continue;
            }

            if (charge.ticksRemaining <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the first match in the level's iteration order, not the nearest. The goat and its
     * first passenger, the ghost, are excluded so the ram never hits itself or its rider.
     */
    private static LivingEntity findGoatRamTarget(Goat goat) {
        for (LivingEntity candidate : goat.level().getEntitiesOfClass(
                LivingEntity.class,
                goat.getBoundingBox().inflate(0.2),
                e -> e.isAlive() && e != goat && e != goat.getFirstPassenger())) {
            return candidate;
        }
        return null;
    }

    /**
     * Scans block rows from floor(y) down to floor(y - 1.5). For y = 64.3 it checks rows 64, 63
     * and 62 and returns the top of the first row whose collision shape is not empty, taken as row
     * + 1. It returns null when nothing solid is that close, so a ghost in mid-air leaves no
     * print.
     */
    private static Double findFootprintGroundY(ServerLevel world, Vec3 pos) {
        int topY = Mth.floor(pos.y);
        int bottomY = Mth.floor(pos.y - FOOTPRINT_GROUND_SEARCH_RANGE);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(
                Mth.floor(pos.x), topY, Mth.floor(pos.z));
        for (int y = topY; y >= bottomY; y--) {
            mutable.setY(y);
            if (!world.getBlockState(mutable).getCollisionShape(world, mutable).isEmpty()) {

                return (double) (y + 1);
            }
        }
        return null;
    }

    /**
     * Needs a server level, a soul type for the colour, and ground below. Prints are spaced at
     * least 0.6 blocks apart, measured in 3D from the last printed position. That position only
     * advances when a print is actually sent.
     */
    private static void tryEmitFootprint(ServerPlayer player, PlayerSoulData data) {
        if (!((Level) player.level() instanceof ServerLevel world)) {
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {
            return;
        }
        Vec3 pos = player.position();
        Double groundY = findFootprintGroundY(world, pos);
        if (groundY == null) {

            return;
        }

        Vec3 last = LAST_FOOTPRINT_POS.get(player.getUUID());
        if (last != null && last.distanceTo(pos) < FOOTPRINT_SPACING) {
            return;
        }
        LAST_FOOTPRINT_POS.put(player.getUUID(), pos);

        // A single particle tinted with the soul's colour and rotated to the player's yaw, placed
        // 0.02 above the ground so it sits on the surface.
        world.sendParticles(new FootprintParticleEffect(rgbToVector(soul.rgb()), 1.0f, player.getYRot()),
                pos.x, groundY + 0.02, pos.z,
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void placeEcho(ServerPlayer player, String message) {
        PlayerSoulData data = ghostDataOf(player);
        if (data == null) {
            return;
        }
        if (!((Level) player.level() instanceof ServerLevel world)) {
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {

            return;
        }
        // A null or blank message is dropped before the cooldown check, so it does not start a
        // cooldown.
        String trimmed = message == null ? "" : message.strip();
        if (trimmed.isEmpty()) {
            return;
        }
        if (trimmed.length() > MAX_ECHO_LENGTH) {
            trimmed = trimmed.substring(0, MAX_ECHO_LENGTH);
        }

        long now = System.currentTimeMillis();
        long cooldownEnd = ECHO_COOLDOWN_END.getOrDefault(player.getUUID(), 0L);
        if (now < cooldownEnd) {
            long remainingSeconds = (cooldownEnd - now) / 1000L + 1;
            player.sendOverlayMessage(Component.literal("You can't leave another echo for "
                            + remainingSeconds + "s.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The previous echo is discarded before the new display is spawned, keeping one echo per
        // ghost. The cooldown length is read from the config on each placement.
        discardEcho(player.getUUID());
        Display.TextDisplay display = new Display.TextDisplay(EntityType.TEXT_DISPLAY, world);
        applyEchoDisplayData(display, world, Component.literal(trimmed)
                .withStyle(style -> style.withColor(TextColor.fromRgb(soul.rgb())).withItalic(true)));
        display.setNoGravity(true);
        display.snapTo(player.getX(), player.getY() + 0.2, player.getZ(), 0f, 0f);
        world.addFreshEntity(display);
        ACTIVE_ECHOES.put(player.getUUID(), new ActiveEcho(display, now));
        ECHO_COOLDOWN_END.put(player.getUUID(),
                now + (long) SoulsConfig.get().echoCooldownSeconds * 1000L);
    }

    // Text and billboard mode are applied by loading them as entity data.
    private static void applyEchoDisplayData(Display.TextDisplay display, ServerLevel world, Component text) {
        // The component is encoded with registry-aware NBT ops. If encoding fails, the tag has no
        // text key and the display loads with only the billboard setting. Load problems are
        // discarded rather than reported.
        RegistryOps<net.minecraft.nbt.Tag> ops = world.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        CompoundTag tag = new CompoundTag();
        ComponentSerialization.CODEC.encodeStart(ops, text).result()
                .ifPresent(encoded -> tag.put("text", encoded));
        tag.putString("billboard", "center");
        display.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), tag));
    }

    /**
     * Removing the entry makes getOrDefault return 0, so the next echo is allowed at once.
     */
    public static void resetEchoCooldown(UUID playerId) {
        ECHO_COOLDOWN_END.remove(playerId);
    }

    public static void resetAllEchoCooldowns() {
        ECHO_COOLDOWN_END.clear();
    }

    /**
     * Removes the map entry in every case, but only discards the display entity if it is still
     * alive.
     */
    private static void discardEcho(UUID ownerId) {
        ActiveEcho previous = ACTIVE_ECHOES.remove(ownerId);
        if (previous != null && previous.entity().isAlive()) {
            previous.entity().discard();
        }
    }

    public static void clearAllEchoes() {
        for (ActiveEcho echo : ACTIVE_ECHOES.values()) {
            if (echo.entity().isAlive()) {
                echo.entity().discard();
            }
        }
        ACTIVE_ECHOES.clear();
    }

    /**
     * Matches by object identity against each active echo. A sneaking player's use removes any
     * echo this way, whoever owns it.
     */
    private static boolean tryRemoveEcho(Entity entity) {
        for (var it = ACTIVE_ECHOES.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().entity() == entity) {
                entity.discard();
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Drops entries whose display is no longer alive or is at least 30 minutes old. Displays still
     * alive are discarded before their entry is removed.
     */
    private static void sweepExpiredEchoes() {
        if (ACTIVE_ECHOES.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        for (var it = ACTIVE_ECHOES.entrySet().iterator(); it.hasNext(); ) {
            ActiveEcho echo = it.next().getValue();
            if (!echo.entity().isAlive() || (now - echo.createdMillis() >= ECHO_LIFETIME_MILLIS)) {
                if (echo.entity().isAlive()) {
                    echo.entity().discard();
                }
                it.remove();
            }
        }
    }

    /**
     * Splits a packed 0xRRGGBB int into 0 to 1 floats. For example, 0xFF8000 becomes (1.0, about
     * 0.502, 0.0).
     */
    private static Vector3f rgbToVector(int rgb) {
        return new Vector3f(
                ((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f,
                (rgb & 0xFF) / 255.0f
        );
    }

    /**
     * Server side and main hand only. Sneak-removal of an echo is tried before the ghost check, so
     * it works for any player. Possession then needs a ghost who is not already possessing, a mob
     * that is not a Warden, Wither or Ender Dragon and has no passengers, and enough banked time.
     */
    private static InteractionResult onUseEntity(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level world,
                                                 InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        if (world.isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer ghost)) {
            return InteractionResult.PASS;
        }

        if (ghost.isShiftKeyDown() && tryRemoveEcho(entity)) {
            return InteractionResult.SUCCESS;
        }
        if (isPossessing(ghost) || ghostDataOf(ghost) == null) {
            return InteractionResult.PASS;
        }

        if (!(entity instanceof Mob mob) || entity instanceof Warden || entity instanceof WitherBoss
                || entity instanceof EnderDragon) {
            return InteractionResult.PASS;
        }

        if (!mob.getPassengers().isEmpty()) {
            return InteractionResult.PASS;
        }

        MinecraftServer server = ghost.level().getServer();
        if (server == null) {
            return InteractionResult.PASS;
        }
        // With a minimum of 10 s and a bank of 7,500 ms, the message reads "need 10s, you have 7s"
        // (integer division) and the use fails.
        long minStartMillis = SoulsConfig.get().possessionBankMinStartSeconds * 1000L;
        long bank = recomputePossessionBank(server, ghost, false);
        if (bank < minStartMillis) {
            ghost.sendOverlayMessage(Component.literal(
                            "Not enough possession time banked (need " + (minStartMillis / 1000L) + "s, you have "
                                    + (bank / 1000L) + "s).")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // The mob's loot and AI flags are recorded before they are overwritten, so endPossession
        // can restore the originals.
        PREVIOUS_CAN_PICK_UP_LOOT.put(mob.getUUID(), mob.canPickUpLoot());
        mob.setCanPickUpLoot(false);
        PREVIOUS_AI_DISABLED.put(mob.getUUID(), mob.isNoAi());
        mob.setNoAi(true);
        ghost.startRiding(mob, true, true);

        // The possessed mark is set before the hotbar swap. The ghost's hotbar is saved before
        // initializeMobInventory's items replace it. Adventure mode with invulnerability then
        // applies while riding.
        mob.setAttached(PossessionAttachment.POSSESSED, true);
        PREVIOUS_HOTBAR.put(ghost.getUUID(), copyHotbar(ghost));
        applyHotbar(ghost, initializeMobInventory(mob));
        ghost.setGameMode(GameType.ADVENTURE);
        ghost.getAbilities().invulnerable = true;
        ghost.onUpdateAbilities();
        // Clears any visible or glow state so a possessing ghost is never shown as a spirit.
        resetVisibility(server, ghost.getUUID());

        SPECTATING_ENTITY.remove(ghost.getUUID());
        syncPossessionBank(server, ghost);
        ghost.sendOverlayMessage(Component.literal("You take control of the "
                        + mob.getType().getDescription().getString() + ".")
                .withStyle(ChatFormatting.GRAY));
        return InteractionResult.SUCCESS;
    }

    /**
     * While possessing, every player attack is cancelled with FAIL so the ghost never hits
     * directly. Living targets other than the mob and its rider are hit by the mob instead.
     * Non-living targets are just blocked.
     */
    private static InteractionResult onAttackEntity(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level world,
                                                    InteractionHand hand, Entity entity,
                                                    EntityHitResult hitResult) {
        if (world.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (!isPossessing(player)) {
            return InteractionResult.PASS;
        }
        if (!(player.getVehicle() instanceof Mob mob)) {
            return InteractionResult.PASS;
        }

        if (entity instanceof LivingEntity target && target != mob && target != mob.getFirstPassenger()) {
            performPossessionMeleeAttack(mob, target);
        }

        return InteractionResult.FAIL;
    }

    /**
     * Damage comes from the mob's current attack attribute. It is halved only when the base value
     * exceeds 6. For example, base 8 and current 10 gives 5. A result below 1 is raised to 1.
     * Knockback and type effects apply only if the hit actually landed.
     */
    private static void performPossessionMeleeAttack(Mob mob, LivingEntity target) {
        AttributeInstance attribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = attribute != null ? (float) attribute.getValue() : 0f;
        float baseDamage = attribute != null ? (float) attribute.getBaseValue() : 0f;
        if (baseDamage > HIGH_DAMAGE_THRESHOLD) {
            damage *= HIGH_DAMAGE_MULTIPLIER;
        }

        damage = Math.max(damage, MIN_MELEE_DAMAGE);
        DamageSource source = mob.damageSources().mobAttack(mob);
        if (target.hurtServer((ServerLevel) mob.level(), source, damage)) {
            double dx = target.getX() - mob.getX();
            double dz = target.getZ() - mob.getZ();
            target.knockback(0.4f, -dx, -dz);
            target.hurtMarked = true;
            applyPossessionMeleeEffect(mob, target);
        }
    }

    /**
     * Makes a mob hit by a possessed mob, directly or through its riding ghost, fight back against
     * that mob rather than the ghost. Blocked hits, client-side calls, non-mob victims and
     * self-damage are ignored.
     */
    private static void onAfterDamage(LivingEntity entity, DamageSource source, float baseDamage, float damage,
                                      boolean blocked) {
        if (blocked || entity.level().isClientSide() || !(entity instanceof Mob targetMob)) {
            return;
        }
        Mob possessed = resolvePossessedAttacker(source);
        if (possessed == null || possessed == targetMob) {
            return;
        }
        targetMob.setLastHurtByMob(possessed);
        targetMob.setTarget(possessed);
        // Neutral mobs get a persistent anger target and timer as well, so they keep hostility
        // after the hit.
        if (targetMob instanceof NeutralMob angerable) {

            angerable.setPersistentAngerTarget(EntityReference.of(possessed));
            angerable.startPersistentAngerTimer();
            angerable.setTarget(possessed);
        }

        // Brain-driven mobs read targets from memories rather than setTarget, so the same mob is
        // written into their hurt-by, attack and anger memories.
        Brain<?> brain = targetMob.getBrain();
        brain.setMemory(MemoryModuleType.HURT_BY_ENTITY, possessed);
        brain.setMemory(MemoryModuleType.ATTACK_TARGET, possessed);
        brain.setMemory(MemoryModuleType.ANGRY_AT, possessed.getUUID());
    }

    /**
     * Uses the entity responsible for the damage. That is either the possessed mob itself or a
     * player whose vehicle is a possessed mob; both cases return the mob.
     */
    private static Mob resolvePossessedAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Mob mob && PossessionAttachment.isPossessed(mob)) {
            return mob;
        }
        if (attacker instanceof net.minecraft.world.entity.player.Player player
                && player.getVehicle() instanceof Mob rider
                && PossessionAttachment.isPossessed(rider)) {
            return rider;
        }
        return null;
    }

    /**
     * Durations are in ticks: 140 is 7 s of Hunger and 100 is 5 s of Slowness or Poison, all at
     * level I (amplifier 0).
     */
    private static void applyPossessionMeleeEffect(Mob mob, LivingEntity target) {
        if (mob instanceof Husk) {
            target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 140, 0));
        } else if (mob instanceof Stray) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 0));
        } else if (mob instanceof Bogged) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        }
    }

    /**
     * Blocks block-breaking while possessing. On the client the player is not a ServerPlayer, so
     * isPossessing is false there and the result is PASS.
     */
    private static InteractionResult onAttackBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level world,
                                                   InteractionHand hand, BlockPos pos, Direction direction) {
        return isPossessing(player) ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /**
     * Only main-hand use by a possessing ghost is handled. An enderman with an empty or non-block
     * hand can pick up holdable blocks. An enderman holding a block item tries to place it. Every
     * possessed mob is then kept out of blocks that provide a menu.
     */
    private static InteractionResult onUseBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level world,
                                                InteractionHand hand, BlockHitResult hitResult) {
        if (world.isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer ghost)) {
            return InteractionResult.PASS;
        }
        if (!isPossessing(ghost) || !(ghost.getVehicle() instanceof Mob mob)) {
            return InteractionResult.PASS;
        }

        BlockPos pos = hitResult.getBlockPos();
        BlockState state = world.getBlockState(pos);

        if (mob instanceof EnderMan) {
            boolean holdingBlock = ghost.getMainHandItem().getItem() instanceof BlockItem;
            // Pickup fails silently while on the 10 s cooldown or when no hotbar slot is empty.
            // Otherwise the block is destroyed without drops and its item goes into the first
            // empty slot.
            if (!holdingBlock && state.is(BlockTags.ENDERMAN_HOLDABLE)) {
                long now = System.currentTimeMillis();
                long cooldownEnd = ENDERMAN_PICKUP_COOLDOWN_END.getOrDefault(ghost.getUUID(), 0L);
                if (now < cooldownEnd) {
                    return InteractionResult.FAIL;
                }
                int emptySlot = findEmptyHotbarSlot(ghost);
                if (emptySlot < 0) {
                    return InteractionResult.FAIL;
                }
                world.destroyBlock(pos, false);
                ghost.getInventory().setItem(emptySlot, new ItemStack(state.getBlock().asItem()));
                ENDERMAN_PICKUP_COOLDOWN_END.put(ghost.getUUID(), now + ENDERMAN_PICKUP_COOLDOWN_MILLIS);
                return InteractionResult.SUCCESS;
            }

            if (holdingBlock) {
                // PASS from placement, meaning the target spot is not air, falls through to the
                // menu check instead of ending the use.
                InteractionResult placeResult = tryPlaceEndermanBlock(ghost, world, hitResult);
                if (placeResult != InteractionResult.PASS) {
                    return placeResult;
                }
            }
        }
        // Possessed mobs cannot open containers or other block menus.
        if (state.getMenuProvider(world, pos) != null) {
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /**
     * Places the held block's default state on the face that was clicked, ignoring rotation and
     * other properties. It only places into air, uses up one item, and starts a 5 s cooldown.
     * During the cooldown the use fails silently.
     */
    private static InteractionResult tryPlaceEndermanBlock(ServerPlayer ghost, net.minecraft.world.level.Level world,
                                                           BlockHitResult hitResult) {
        ItemStack held = ghost.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.PASS;
        }
        long now = System.currentTimeMillis();
        long cooldownEnd = ENDERMAN_PLACE_COOLDOWN_END.getOrDefault(ghost.getUUID(), 0L);
        if (now < cooldownEnd) {
            return InteractionResult.FAIL;
        }
        BlockPos placePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        if (!world.getBlockState(placePos).isAir()) {
            return InteractionResult.PASS;
        }
        world.setBlockAndUpdate(placePos, blockItem.getBlock().defaultBlockState());
        held.shrink(1);
        ENDERMAN_PLACE_COOLDOWN_END.put(ghost.getUUID(), now + ENDERMAN_PLACE_COOLDOWN_MILLIS);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the lowest empty hotbar index from 0 to 8, or -1 when all nine slots are filled.
     */
    private static int findEmptyHotbarSlot(ServerPlayer player) {
        for (int i = 0; i < HOTBAR_SIZE; i++) {
            if (player.getInventory().getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True for a ghost riding any mob. It does not check the possessed attachment, which
     * useSpecialAbility and endPossession test separately.
     */
    private static boolean isPossessing(net.minecraft.world.entity.player.Player player) {
        return player.getVehicle() instanceof Mob
                && player instanceof ServerPlayer serverPlayer
                && ghostDataOf(serverPlayer) != null;
    }

    private static final int HOTBAR_SIZE = 9;

    /**
     * Copies each stack so later changes to the live inventory cannot alter the saved list.
     */
    private static List<ItemStack> copyHotbar(ServerPlayer player) {
        List<ItemStack> copy = new ArrayList<>(HOTBAR_SIZE);
        for (int i = 0; i < HOTBAR_SIZE; i++) {
            copy.add(player.getInventory().getItem(i).copy());
        }
        return copy;
    }

    /**
     * Each slot gets a copy of the matching stack. A null list or a shorter one leaves the
     * remaining slots empty, so a missing saved hotbar clears all nine.
     */
    private static void applyHotbar(ServerPlayer player, List<ItemStack> stacks) {
        for (int i = 0; i < HOTBAR_SIZE; i++) {
            ItemStack stack = stacks != null && i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY;
            player.getInventory().setItem(i, stack.copy());
        }
    }

    /**
     * On a first possession the mob gets nine empty slots. Its main-hand item moves into slot 0,
     * and an enderman's carried block goes into the first empty slot from index 1. Both are
     * removed from the mob. Later possessions copy the stored list so the edits below do not alter
     * the attached value. After a drop that list is empty, so no weapon can be inserted and the
     * hotbar comes up blank.
     */
    private static List<ItemStack> initializeMobInventory(Mob mob) {
        List<ItemStack> inventory = mob.getAttached(MOB_INVENTORY);
        if (inventory == null) {
            inventory = new ArrayList<>(Collections.nCopies(MOB_INVENTORY_SIZE, ItemStack.EMPTY));

            ItemStack held = mob.getMainHandItem();
            if (!held.isEmpty()) {
                inventory.set(0, held.copy());
                mob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            if (mob instanceof EnderMan enderman && enderman.getCarriedBlock() != null) {
                insertFirstEmpty(inventory, 1, new ItemStack(enderman.getCarriedBlock().getBlock().asItem()));
                enderman.setCarriedBlock(null);
            }
        } else {
            inventory = new ArrayList<>(inventory);
        }
        ensureSpecialWeapon(mob, inventory);
        return inventory;
    }

    /**
     * Skeletons are given a bow and Piglins an unbreakable golden sword when none is present.
     * Pillagers get an unbreakable crossbow. Insertion uses the first empty slot and does nothing
     * if the list has none.
     */
    private static void ensureSpecialWeapon(Mob mob, List<ItemStack> inventory) {
        if (mob instanceof AbstractSkeleton) {
            if (inventory.stream().noneMatch(stack -> stack.is(Items.BOW))) {
                insertFirstEmpty(inventory, new ItemStack(Items.BOW));
            }
        } else if (mob instanceof Piglin) {
            if (inventory.stream().noneMatch(stack -> stack.is(Items.GOLDEN_SWORD))) {
                insertFirstEmpty(inventory, createUnbreakableGoldenSword());
            }
            ensureUnbreakableCrossbowIfPresent(inventory);
        } else if (mob instanceof Pillager) {
            // Every existing crossbow is replaced with a fresh unbreakable one before the presence
            // check, so other components on the old stack are not kept.
            ensureUnbreakableCrossbowIfPresent(inventory);
            if (inventory.stream().noneMatch(stack -> stack.is(Items.CROSSBOW))) {
                insertFirstEmpty(inventory, createUnbreakableCrossbow());
            }
        }
    }

    /**
     * Chooses which stored item the mob holds once possession ends. A Piglin prefers a crossbow
     * over a golden sword. The returned stack is the list's own element, so the caller copies it.
     */
    private static ItemStack findMobWeapon(Mob mob, List<ItemStack> inventory) {
        if (mob instanceof AbstractSkeleton) {
            return findFirstOf(inventory, Items.BOW);
        }
        if (mob instanceof Piglin) {
            ItemStack crossbow = findFirstOf(inventory, Items.CROSSBOW);
            return crossbow.isEmpty() ? findFirstOf(inventory, Items.GOLDEN_SWORD) : crossbow;
        }
        if (mob instanceof Pillager) {
            return findFirstOf(inventory, Items.CROSSBOW);
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack findFirstOf(List<ItemStack> inventory, net.minecraft.world.item.Item item) {
        for (ItemStack stack : inventory) {
            if (stack.is(item)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private static void ensureUnbreakableCrossbowIfPresent(List<ItemStack> inventory) {
        for (int i = 0; i < inventory.size(); i++) {
            if (inventory.get(i).is(Items.CROSSBOW)) {
                inventory.set(i, createUnbreakableCrossbow());
            }
        }
    }

    private static ItemStack createUnbreakableCrossbow() {
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        crossbow.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        return crossbow;
    }

    private static void insertFirstEmpty(List<ItemStack> inventory, ItemStack stack) {
        insertFirstEmpty(inventory, 0, stack);
    }

    /**
     * Fills only the first empty slot at or after fromIndex. If every slot from there is taken,
     * the stack is silently not stored.
     */
    private static void insertFirstEmpty(List<ItemStack> inventory, int fromIndex, ItemStack stack) {
        for (int i = fromIndex; i < inventory.size(); i++) {
            if (inventory.get(i).isEmpty()) {
                inventory.set(i, stack);
                return;
            }
        }
    }

    private static ItemStack createUnbreakableGoldenSword() {
        ItemStack sword = new ItemStack(Items.GOLDEN_SWORD);
        sword.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        return sword;
    }

    /**
     * Mirrors the ghost's main-hand item onto mob types that can show a held item. The drop chance
     * is zeroed so this mirrored copy is not dropped on death; the real items are dropped from the
     * attachment instead. The slot is only rewritten when the stacks differ.
     */
    private static void syncHeldItemDisplay(ServerPlayer ghost, Mob mob) {
        if (!canRenderHeldItem(mob)) {
            return;
        }

        mob.setDropChance(EquipmentSlot.MAINHAND, 0f);
        ItemStack target = ghost.getMainHandItem();
        ItemStack current = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        if (!ItemStack.matches(current, target)) {
            mob.setItemSlot(EquipmentSlot.MAINHAND, target.copy());
        }

        syncBowChargeAnimation(ghost, mob, target);
    }

    /**
     * An enderman shows the default state of whatever block item the ghost holds, or nothing for
     * other items.
     */
    private static void syncCarriedBlockDisplay(ServerPlayer ghost, Mob mob) {
        if (mob instanceof EnderMan enderman) {
            ItemStack held = ghost.getMainHandItem();
            if (held.getItem() instanceof BlockItem blockItem) {
                enderman.setCarriedBlock(blockItem.getBlock().defaultBlockState());
            } else {
                enderman.setCarriedBlock(null);
            }
            return;
        }
    }

    /**
     * Starts or stops the mob's item use to match the ghost drawing a bow, crossbow or trident in
     * the main hand. It also drives the type-specific poses: aggressive for skeleton bows and
     * drowned tridents, and crossbow charging for crossbow users.
     */
    private static void syncBowChargeAnimation(ServerPlayer ghost, Mob mob, ItemStack heldStack) {
        boolean bow = heldStack.is(Items.BOW);
        boolean crossbow = heldStack.is(Items.CROSSBOW);
        boolean trident = heldStack.is(Items.TRIDENT);

        boolean ghostUsing = (bow || crossbow || trident)
                && ghost.isUsingItem()
                && ghost.getUsedItemHand() == InteractionHand.MAIN_HAND;

        if (ghostUsing) {
            if (!mob.isUsingItem()) {

                mob.startUsingItem(InteractionHand.MAIN_HAND);
            }
        } else if (mob.isUsingItem()) {
            mob.stopUsingItem();
        }

        if (mob instanceof AbstractSkeleton) {

            mob.setAggressive(ghostUsing && bow);
        } else if (mob instanceof Drowned) {

            mob.setAggressive(ghostUsing && trident);
        }

        if (mob instanceof CrossbowAttackMob crossbowUser) {
            crossbowUser.setChargingCrossbow(ghostUsing && crossbow);
        }
    }

    /**
     * The mob types whose held item is mirrored each tick. Drowned and Husk are covered by the
     * Zombie check.
     */
    private static boolean canRenderHeldItem(Mob mob) {
        return mob instanceof AbstractSkeleton
                || mob instanceof AbstractPiglin
                || mob instanceof Zombie
                || mob instanceof Witch
                || mob instanceof AbstractIllager
                || mob instanceof Fox
                || mob instanceof Panda
                || mob instanceof Villager
                || mob instanceof Dolphin;
    }

    private static void onEntityDeath(LivingEntity entity, DamageSource source) {
        if (entity instanceof Mob mob) {
            handleMobRemoved(mob);
        }
    }

    /**
     * endPossession runs first because it writes the ghost's current hotbar into the mob
     * inventory, which dropMobInventory then spills. Reversing them would drop the older stored
     * items instead.
     */
    public static void handleMobRemoved(Mob mob) {
        if (mob.getFirstPassenger() instanceof ServerPlayer ghost) {
            endPossession(ghost, true);
        }
        dropMobInventory(mob);
    }

    /**
     * Mobs that were never possessed have no attachment and drop nothing. After dropping, the
     * attachment is set to an empty list, so a second call drops nothing.
     */
    private static void dropMobInventory(Mob mob) {
        List<ItemStack> inventory = mob.getAttached(MOB_INVENTORY);
        if (inventory == null || !(mob.level() instanceof ServerLevel world)) {
            return;
        }
        for (ItemStack stack : inventory) {
            if (!stack.isEmpty()) {
                world.addFreshEntity(new ItemEntity(world, mob.getX(), mob.getY(), mob.getZ(), stack.copy()));
            }
        }
        mob.setAttached(MOB_INVENTORY, Collections.emptyList());
    }

    /**
     * Returns at once unless the ghost rides a mob marked possessed. Otherwise the mob's saved
     * flags are restored and its item use, enderman block and aggression are cleared. The ghost's
     * hotbar is stored on the mob and its own hotbar put back. The ghost then dismounts into
     * spectator mode with the possessed time charged to its bank. fromDeath only suppresses the
     * leave message.
     */
    public static void endPossession(ServerPlayer ghost, boolean fromDeath) {
        if (!(ghost.getVehicle() instanceof Mob mob) || !PossessionAttachment.isPossessed(mob)) {
            return;
        }
        mob.setAttached(PossessionAttachment.POSSESSED, false);
        Boolean previous = PREVIOUS_CAN_PICK_UP_LOOT.remove(mob.getUUID());
        if (previous != null) {
            mob.setCanPickUpLoot(previous);
        }
        Boolean previousAiDisabled = PREVIOUS_AI_DISABLED.remove(mob.getUUID());
        if (previousAiDisabled != null) {
            mob.setNoAi(previousAiDisabled);
        }

        if (mob.isUsingItem()) {
            mob.stopUsingItem();
        }
        if (mob instanceof EnderMan enderman) {
            enderman.setCarriedBlock(null);
        }
        mob.setAggressive(false);
        if (mob instanceof CrossbowAttackMob crossbowUser) {

            crossbowUser.setChargingCrossbow(false);
        }
        // The ghost's hotbar is copied before applyHotbar overwrites it. Otherwise the mob would
        // store the ghost's own items.
        List<ItemStack> savedInventory = copyHotbar(ghost);

        mob.setAttached(MOB_INVENTORY, savedInventory);

        // The mob keeps holding a copy of its weapon, while the saved list keeps the original
        // stack.
        mob.setItemSlot(EquipmentSlot.MAINHAND, findMobWeapon(mob, savedInventory).copy());
        applyHotbar(ghost, PREVIOUS_HOTBAR.remove(ghost.getUUID()));
        ghost.stopRiding();
        ghost.setGameMode(GameType.SPECTATOR);
        MinecraftServer server = ghost.level().getServer();
        if (server != null) {
            long bank = recomputePossessionBank(server, ghost, true);
            long maxMillis = (long) SoulsConfig.get().possessionBankMaxSeconds * 1000L;
            long minStartMillis = (long) SoulsConfig.get().possessionBankMinStartSeconds * 1000L;
            ServerPlayNetworking.send(ghost, new PossessionBankPayload(bank, maxMillis, minStartMillis));
        }
        if (!fromDeath) {
            ghost.sendOverlayMessage(Component.literal("You leave the body behind.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    // Drains the bank in real time while possessing and refills it at a fifth of that rate otherwise.
    private static long recomputePossessionBank(MinecraftServer server, ServerPlayer ghost, boolean possessingNow) {
        // Each call charges the time since the previous call and then resets the timestamp, so
        // callers must pass the right possessing flag for that interval. A ghost with infinite
        // possession is always topped up to the maximum. A timestamp of 0 means nothing has been
        // recorded yet, which gives a full bank. With a 300 s maximum and 120,000 ms banked,
        // 20,000 ms possessed leaves 100,000, while 20,000 ms idle gives 124,000. The result is
        // clamped to between 0 and the maximum.
        GhostState state = GhostState.get(server);
        UUID id = ghost.getUUID();
        long maxMillis = (long) SoulsConfig.get().possessionBankMaxSeconds * 1000L;
        long now = System.currentTimeMillis();

        if (state.hasInfinitePossession(id)) {
            state.setPossessionBank(id, maxMillis, now);
            return maxMillis;
        }

        long updated = state.possessionBankUpdatedMillis(id);
        long bank;
        if (updated == 0L) {

            bank = maxMillis;
        } else {
            long elapsed = Math.max(0L, now - updated);
            bank = state.possessionBankMillis(id)
                    + (possessingNow ? -elapsed : elapsed / POSSESSION_BANK_REGEN_DIVISOR);
            bank = Math.max(0L, Math.min(maxMillis, bank));
        }
        state.setPossessionBank(id, bank, now);
        return bank;
    }

    /**
     * Recomputes the bank using whether the ghost is possessing right now, then sends the bank,
     * maximum and starting minimum in milliseconds to the ghost's client.
     */
    private static void syncPossessionBank(MinecraftServer server, ServerPlayer ghost) {
        long bank = recomputePossessionBank(server, ghost, isPossessing(ghost));
        long maxMillis = (long) SoulsConfig.get().possessionBankMaxSeconds * 1000L;
        long minStartMillis = (long) SoulsConfig.get().possessionBankMinStartSeconds * 1000L;
        ServerPlayNetworking.send(ghost, new PossessionBankPayload(bank, maxMillis, minStartMillis));
    }

    /**
     * Each hunger point adds 1 s, up to the food cap. A bank already at or above the cap is left
     * as it is, not reduced. With the cap at 300,000 and 290,000 banked, 4 points give 294,000
     * (+4s), while 15 points stop at 300,000 (+10s). Gains under a whole second show no message.
     */
    public static void extendPossessionBankForEating(ServerPlayer player, int hungerPointsGained) {
        if (ghostDataOf(player) == null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        long bank = recomputePossessionBank(server, player, isPossessing(player));
        long maxMillis = (long) SoulsConfig.get().possessionBankMaxSeconds * 1000L;
        long foodCapMillis = Math.min(maxMillis, FOOD_BONUS_CAP_MILLIS);
        long updated = bank >= foodCapMillis
                ? bank
                : Math.min(foodCapMillis, bank + (long) hungerPointsGained * 1000L);
        GhostState.get(server).setPossessionBank(player.getUUID(), updated, System.currentTimeMillis());
        long minStartMillis = (long) SoulsConfig.get().possessionBankMinStartSeconds * 1000L;
        ServerPlayNetworking.send(player, new PossessionBankPayload(updated, maxMillis, minStartMillis));
        long actuallyGained = (updated - bank) / 1000L;
        if (actuallyGained > 0L) {
            player.sendOverlayMessage(Component.literal("+" + actuallyGained + "s possession time")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * The first matching mob type decides what happens. An already ignited creeper matches no
     * branch, so nothing happens. Llama spit and snowballs have no cooldown. Pufferfish switch
     * between puff states 0 and 2, with any other state going to 0. Armadillos roll up or roll out
     * depending on whether they are scared. Goats only queue a charge if none is running.
     */
    private static void useSpecialAbility(ServerPlayer ghost) {
        if (!isPossessing(ghost) || !(ghost.getVehicle() instanceof Mob mob)
                || !PossessionAttachment.isPossessed(mob)) {
            return;
        }
        if (mob instanceof Creeper creeper && !creeper.isIgnited()) {

            creeper.ignite();
        } else if (mob instanceof Llama llama) {

            Level world = llama.level();
            LlamaSpit spit = new LlamaSpit(world, llama);
            spit.shootFromRotation(llama, llama.getXRot(), llama.getYRot(), 0f, 1.5f, 10f);
            world.addFreshEntity(spit);
        } else if (mob instanceof Ghast ghast) {

            if (onAbilityCooldown(ghost, GHAST_FIREBALL_COOLDOWN_END, GHAST_FIREBALL_COOLDOWN_MILLIS, "Fireball")) {
                return;
            }
            Level world = ghast.level();
            Vec3 look = ghast.getViewVector(1.0f);
            LargeFireball fireball = new LargeFireball(world, ghast, look, ghast.getExplosionPower());
            // The fireball spawns 4 blocks ahead of the ghast horizontally and half a block above
            // its mid-height.
            fireball.setPos(ghast.getX() + look.x * 4.0, ghast.getY(0.5) + 0.5, ghast.getZ() + look.z * 4.0);
            world.addFreshEntity(fireball);
        } else if (mob instanceof Blaze blaze) {

            useBlazeFireball(ghost, blaze);
        } else if (mob instanceof Pufferfish puffer) {

            puffer.setPuffState(puffer.getPuffState() == 0 ? 2 : 0);
        } else if (mob instanceof Armadillo armadillo) {

            if (armadillo.isScared()) {

                armadillo.rollOut();
            } else {

                armadillo.rollUp();
            }
        } else if (mob instanceof Witch witch) {

            useWitchPotion(ghost, witch);
        } else if (mob instanceof Shulker shulker) {

            useShulkerBullet(ghost, shulker);
        } else if (mob instanceof Breeze breeze) {

            useBreezeWindCharge(ghost, breeze);
        } else if (mob instanceof Evoker evoker) {

            useEvokerFangs(ghost, evoker);
        } else if (mob instanceof EnderMan enderman) {

            long now = System.currentTimeMillis();
            long cooldownEnd = ENDER_PEARL_COOLDOWN_END.getOrDefault(ghost.getUUID(), 0L);
            if (now < cooldownEnd) {
                long remainingSeconds = (cooldownEnd - now) / 1000L + 1;
                ghost.sendOverlayMessage(Component.literal("Ender Pearl on cooldown for "
                                + remainingSeconds + "s.")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // The cooldown starts before the throw, with a length taken from the config. The
            // enderman is the pearl's owner.
            ENDER_PEARL_COOLDOWN_END.put(ghost.getUUID(),
                    now + SoulsConfig.get().enderPearlCooldownSeconds * 1000L);
            Level world = enderman.level();
            ThrownEnderpearl pearl = new ThrownEnderpearl(world, enderman, new ItemStack(Items.ENDER_PEARL));
            pearl.shootFromRotation(enderman, enderman.getXRot(), enderman.getYRot(), 0f, 1.5f, 1f);
            world.addFreshEntity(pearl);
        } else if (mob instanceof Goat goat) {
            if (!GOAT_CHARGES.containsKey(goat.getUUID())) {
                GOAT_CHARGES.put(goat.getUUID(), new GoatCharge(goat, GOAT_CHARGE_WINDUP_TICKS));
            }
        } else if (mob instanceof IronGolem golem) {

            // The cooldown starts before the target search, so a throw with nobody within 4 blocks
            // still uses it. A target that is found takes half the golem's attack damage and gets
            // 1.4 added to its upward velocity.
            if (onAbilityCooldown(ghost, IRON_GOLEM_THROW_COOLDOWN_END, IRON_GOLEM_THROW_COOLDOWN_MILLIS, "Golem throw")) {
                return;
            }
            LivingEntity nearest = findNearestOther(golem, 4);
            if (nearest != null) {
                float damage = (float) golem.getAttributeValue(Attributes.ATTACK_DAMAGE) * HIGH_DAMAGE_MULTIPLIER;
                nearest.hurtServer((ServerLevel) golem.level(), golem.damageSources().mobAttack(golem), damage);
                nearest.setDeltaMovement(nearest.getDeltaMovement().add(0, 1.4, 0));
                nearest.hurtMarked = true;
            }
        } else if (mob instanceof SnowGolem snowGolem) {

            Level world = snowGolem.level();
            Snowball snowball = new Snowball(world, snowGolem, new ItemStack(Items.SNOWBALL));
            snowball.shootFromRotation(snowGolem, snowGolem.getXRot(), snowGolem.getYRot(), 0f, 1.6f, 12f);
            world.addFreshEntity(snowball);
        }
    }

    /**
     * Searches the mob's box grown by the range on every side, so corner hits can lie slightly
     * farther than the range. The closest by squared distance wins, and the mob and its rider are
     * excluded.
     */
    private static LivingEntity findNearestOther(Mob mob, double range) {
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity candidate : mob.level().getEntitiesOfClass(
                LivingEntity.class,
                mob.getBoundingBox().inflate(range),
                e -> e.isAlive() && e != mob && e != mob.getFirstPassenger())) {
            double distSq = candidate.distanceToSqr(mob);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = candidate;
            }
        }
        return nearest;
    }

    // Returns true and notifies the ghost while on cooldown; otherwise starts the cooldown.
    private static boolean onAbilityCooldown(ServerPlayer ghost, Map<UUID, Long> cooldownMap, long cooldownMillis, String label) {
        // Remaining time rounds up by one second: 7,200 ms left shows as 8s.
        long now = System.currentTimeMillis();
        long end = cooldownMap.getOrDefault(ghost.getUUID(), 0L);
        if (now < end) {
            long remaining = (end - now) / 1000L + 1;
            ghost.sendOverlayMessage(Component.literal(label + " on cooldown for " + remaining + "s.")
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        cooldownMap.put(ghost.getUUID(), now + cooldownMillis);
        return false;
    }

    /**
     * Three charges refill together. With full charges at time t, the first shot sets the refill
     * to t+10 s. Shots at t+1 and t+2 use the rest. A try at t+5 s reports 6s remaining. The first
     * try at or after t+10 s finds charges reset to 3. A missing map entry counts as full charges
     * with refill time 0, so the first shot is always allowed.
     */
    private static void useBlazeFireball(ServerPlayer ghost, Blaze blaze) {
        long now = System.currentTimeMillis();
        UUID id = ghost.getUUID();

        int charges = BLAZE_CHARGES.getOrDefault(id, BLAZE_MAX_CHARGES);
        long refillAt = BLAZE_REFILL_AT.getOrDefault(id, 0L);

        if (now >= refillAt) {
            charges = BLAZE_MAX_CHARGES;
        }
        if (charges <= 0) {
            long remaining = (refillAt - now) / 1000L + 1;
            ghost.sendOverlayMessage(Component.literal("Blaze fireballs recharging for " + remaining + "s.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The refill timer starts with the first shot of a full set of charges.
        if (charges == BLAZE_MAX_CHARGES) {
            refillAt = now + BLAZE_REFILL_MILLIS;
        }
        charges--;
        BLAZE_CHARGES.put(id, charges);
        BLAZE_REFILL_AT.put(id, refillAt);

        Level world = blaze.level();
        Vec3 look = blaze.getViewVector(1.0f);
        // The fireball's heading is the look vector scaled by 0.1, and it spawns 1.5 blocks ahead
        // at mid-height plus 0.5.
        SmallFireball fireball = new SmallFireball(world, blaze, look.scale(0.1));
        fireball.setPos(blaze.getX() + look.x * 1.5, blaze.getY(0.5) + 0.5, blaze.getZ() + look.z * 1.5);
        world.addFreshEntity(fireball);
        blaze.playSound(SoundEvents.BLAZE_SHOOT, 1.0f, 1.0f);
    }

    private static void useWitchPotion(ServerPlayer ghost, Witch witch) {
        if (onAbilityCooldown(ghost, WITCH_POTION_COOLDOWN_END, WITCH_POTION_COOLDOWN_MILLIS, "Potion")) {
            return;
        }
        // The potion is chosen at random from the four harmful entries using the witch's random
        // source.
        Holder<Potion> potion = HARMFUL_SPLASH_POTIONS[witch.getRandom().nextInt(HARMFUL_SPLASH_POTIONS.length)];
        ItemStack stack = new ItemStack(Items.SPLASH_POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        Level world = witch.level();
        ThrownSplashPotion thrown = new ThrownSplashPotion(world, witch, stack);
        // The -20 pitch offset and 0.75 speed lob the potion in a short arc instead of a straight
        // line.
        thrown.shootFromRotation(witch, witch.getXRot(), witch.getYRot(), -20f, 0.75f, 1f);
        world.addFreshEntity(thrown);
        witch.playSound(SoundEvents.WITCH_THROW, 1.0f, 0.8f);
    }

    /**
     * The target search runs before the cooldown check, so having no player in range costs no
     * cooldown. The bullet homes in on the player along the Y axis.
     */
    private static void useShulkerBullet(ServerPlayer ghost, Shulker shulker) {

        net.minecraft.world.entity.player.Player target = findNewestPlayerTarget(ghost, shulker, SHULKER_BULLET_RANGE);
        if (target == null) {
            ghost.sendOverlayMessage(Component.literal("No player in range to target.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (onAbilityCooldown(ghost, SHULKER_BULLET_COOLDOWN_END, SHULKER_BULLET_COOLDOWN_MILLIS, "Levitation bullet")) {
            return;
        }
        Level world = shulker.level();
        ShulkerBullet bullet = new ShulkerBullet(world, shulker, target, Direction.Axis.Y);
        world.addFreshEntity(bullet);
        shulker.playSound(SoundEvents.SHULKER_SHOOT, 2.0f, 1.0f);
    }

    private static void useBreezeWindCharge(ServerPlayer ghost, Breeze breeze) {
        if (onAbilityCooldown(ghost, BREEZE_COOLDOWN_END, BREEZE_COOLDOWN_MILLIS, "Wind charge")) {
            return;
        }
        Level world = breeze.level();
        Vec3 look = breeze.getViewVector(1.0f);
        net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge charge =
                new net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge(EntityType.WIND_CHARGE, world);
        charge.setOwner(breeze);
        // The charge starts one block along the look vector, slightly above mid-height, and flies
        // at speed 1.5 with zero spread.
        charge.setPos(breeze.getX() + look.x, breeze.getY(0.5) + 0.3, breeze.getZ() + look.z);
        charge.shoot(look.x, look.y, look.z, 1.5f, 0f);
        world.addFreshEntity(charge);
        breeze.playSound(SoundEvents.BREEZE_SHOOT, 1.5f, 1.0f);
    }

    private static void useEvokerFangs(ServerPlayer ghost, Evoker evoker) {
        if (onAbilityCooldown(ghost, EVOKER_COOLDOWN_END, EVOKER_COOLDOWN_MILLIS, "Fang spell")) {
            return;
        }
        Level world = evoker.level();
        double yawRad = Math.toRadians(evoker.getYRot());
        double dx = -Math.sin(yawRad);
        double dz = Math.cos(yawRad);
        for (int i = 1; i <= 10; i++) {
            double fx = evoker.getX() + dx * i;
            double fz = evoker.getZ() + dz * i;

            // Follow the terrain surface unless it is far from the evoker's height.
            int surfaceY = world.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(fx), Mth.floor(fz));
            // With the surface at 70 and the evoker at y 64, the gap of 6 is over 5, so that fang
            // uses 64.
            double fy = Math.abs(surfaceY - evoker.getY()) <= 5.0 ? surfaceY : evoker.getY();
            EvokerFangs fangs = new EvokerFangs(world, fx, fy, fz, (float) yawRad, i, evoker);
            world.addFreshEntity(fangs);
        }
        evoker.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0f, 1.0f);
    }

    // Picks the matching living player that comes last in the server's player list.
    private static net.minecraft.world.entity.player.Player findNewestPlayerTarget(ServerPlayer ghost, Entity source, double range) {
        // Skips the ghost, dead players, spectators, other ghosts, and players in another level or
        // beyond the range. Each remaining match overwrites the last one, so the result follows
        // the player list's order.
        double rangeSq = range * range;
        net.minecraft.world.entity.player.Player last = null;
        for (ServerPlayer candidate : ghost.level().getServer().getPlayerList().getPlayers()) {
            if (candidate == ghost || !candidate.isAlive() || candidate.isSpectator() || ghostDataOf(candidate) != null) {
                continue;
            }
            if (candidate.level() != source.level() || candidate.distanceToSqr(source) > rangeSq) {
                continue;
            }
            last = candidate;
        }
        return last;
    }

    /**
     * Per-goat charge progress. ticksRemaining counts windup ticks until dashing turns true, then
     * counts dash ticks.
     */
    private static final class GoatCharge {
        final Goat goat;
        int ticksRemaining;
        boolean dashing;

        GoatCharge(Goat goat, int ticksRemaining) {
            this.goat = goat;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * Pairs an echo display with its creation time so sweepExpiredEchoes can apply the 30-minute
     * lifetime.
     */
    private record ActiveEcho(Display.TextDisplay entity, long createdMillis) {
    }
}
