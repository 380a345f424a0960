package nl.jalneria.souls.lives;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.ghost.GhostManager;
import nl.jalneria.souls.necro.CorruptedRitualState;
import nl.jalneria.souls.necro.DraconicRitualState;
import nl.jalneria.souls.necro.PendingRevivalState;
import nl.jalneria.souls.necro.SoulAltarRegistry;
import nl.jalneria.souls.necro.SoulUnbindCooldownState;
import nl.jalneria.souls.necro.UniqueSoulRitualItems;
import nl.jalneria.souls.necro.VigilRitualState;
import nl.jalneria.souls.network.SoulConfigPayload;
import nl.jalneria.souls.network.SoulSyncPayload;
import nl.jalneria.souls.omnipotent.OmnipotentState;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModStatusEffects;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;
import nl.jalneria.souls.vigil.VigilSoulManager;

/**
 * Server-side rules for lives, souls, Soul-Binding, corruption and elimination. Every state change
 * is stored with SoulState.put and then sent through broadcast, which also refreshes the changed
 * player's health modifiers.
 */
public final class LivesManager {

    /**
     * Ticks after being corrupted during which a corrupted original's killing blow leaves the
     * freshly corrupted victim at one heart instead of killing them.
     */
    private static final int CORRUPTION_GRACE_TICKS = 20;

    private LivesManager() {
    }

    public static void init() {
        ServerPlayerEvents.JOIN.register(LivesManager::onJoin);
        ServerLivingEntityEvents.AFTER_DEATH.register(LivesManager::onAfterDeath);
        ServerLivingEntityEvents.ALLOW_DEATH.register(LivesManager::onAllowDeath);
        // Fabric stops an ALLOW_DEATH chain at the first listener that returns false. The
        // corruption handler above is registered first, so a death it cancels never reaches this
        // last-life handler.
        ServerLivingEntityEvents.ALLOW_DEATH.register(LivesManager::onAllowLastLifeDeath);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(LivesManager::onAllowDamage);
        ServerPlayerEvents.AFTER_RESPAWN.register(LivesManager::onAfterRespawn);
        UseItemCallback.EVENT.register(LivesManager::onUseItem);
    }

    /**
     * Handles a death that would cost a player their last life.
     *
     * <p>Lets the death through when the victim is eliminated, corrupted, not on their last
     * life, Draconic or Vigil, or when the killer is the corrupted original. Otherwise it
     * blocks the death, restores full health and eliminates the victim directly.</p>
     */
    private static boolean onAllowLastLifeDeath(LivingEntity entity, DamageSource source, float amount) {
        // A cancelled death never fires AFTER_DEATH. onAfterDeath therefore takes no life and
        // grants the killer none, and the elimination is done directly at the end of this method.
        if (!(entity instanceof ServerPlayer victim)) return true;
        MinecraftServer server = victim.level().getServer();
        if (server == null) return true;

        SoulState state = SoulState.get(server);
        PlayerSoulData victimData = state.getOrAssign(victim.getUUID());

        // Not their last life (lives - 1 > 0): the normal death flow handles it.
        if (victimData.eliminated() || victimData.isCorrupted() || victimData.lives() - 1 > 0) {
            return true;
        }
        if (SoulRegistry.DRACONIC_SOUL.id().equals(victimData.soulId())) {
            return true;
        }
        if (SoulRegistry.VIGIL_SOUL.id().equals(victimData.soulId())) {
            return true;
        }

        // A kill by the corrupted original goes through the normal death flow.
        if (source.getEntity() instanceof ServerPlayer attacker
                && !attacker.getUUID().equals(victim.getUUID())) {
            PlayerSoulData attackerData = state.get(attacker.getUUID());
            if (attackerData != null && attackerData.corruptedOriginal()) {
                return true;
            }
        }

        UUID killerId = source.getEntity() instanceof ServerPlayer attacker
                ? attacker.getUUID()
                : null;
        // The death is cancelled, so without this heal the player would stay at zero health or
        // less while being switched to spectator.
        victim.setHealth(victim.getMaxHealth());
        eliminateInstantly(server, victim.getUUID(), killerId);
        return false;
    }

    /**
     * Blocks PvP damage from a corrupted victim against the corrupted original who corrupted them.
     */
    private static boolean onAllowDamage(LivingEntity entity, DamageSource source, float amount) {
        if (!(entity instanceof ServerPlayer victim)) return true;
        // getEntity is the responsible entity, so a projectile fired by a corrupted victim is
        // blocked the same as a melee hit.
        if (!(source.getEntity() instanceof ServerPlayer attacker)) return true;
        if (attacker.getUUID().equals(victim.getUUID())) return true;

        MinecraftServer server = victim.level().getServer();
        if (server == null) return true;

        SoulState state = SoulState.get(server);
        PlayerSoulData victimData = state.get(victim.getUUID());
        PlayerSoulData attackerData = state.get(attacker.getUUID());
        if (victimData == null || attackerData == null) return true;

        // The victim is the corrupted original, the attacker one of their corrupted victims.
        boolean victimIsOriginal = victimData.corruptedOriginal();
        boolean attackerIsMark = attackerData.isCorrupted() && !attackerData.corruptedOriginal();

        if (victimIsOriginal && attackerIsMark) {
            attacker.sendOverlayMessage(Component.literal(
                    "You can't bring yourself to harm the one who corrupted you.").withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    private static InteractionResult onUseItem(Player player, Level world, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This callback fires on both sides. Only the server changes state; the client passes.
        if (world.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        MinecraftServer server = serverPlayer.level().getServer();
        if (server == null) return InteractionResult.PASS;

        if (ModItems.isDraconicSoulItem(stack)) {
            // Linked soul items can only be consumed by their owner.
            Optional<UUID> owner = ModItems.getSoulHeartOwner(stack);
            // Unlinked items skip the owner check, but a linked item with no readable owner is
            // refused.
            if (!ModItems.isUnlinked(stack) && (owner.isEmpty() || !owner.get().equals(player.getUUID()))) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "This Draconic Soul isn't yours to consume.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            // The item is spent before the conversion, which has no failure path.
            stack.shrink(1);
            consumeDraconicSoul(server, player.getUUID());
            return InteractionResult.SUCCESS;
        }
        if (ModItems.isCorruptedSoulItem(stack)) {
            Optional<UUID> owner = ModItems.getSoulHeartOwner(stack);
            if (!ModItems.isUnlinked(stack) && (owner.isEmpty() || !owner.get().equals(player.getUUID()))) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "This Corrupted Soul isn't yours to consume.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            // A player already on the Corrupted Soul can't take it again.
            PlayerSoulData existing = SoulState.get(server).get(player.getUUID());
            if (existing != null && SoulRegistry.CORRUPTED_SOUL.id().equals(existing.soulId())) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "Your soul is already corrupted.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            // Linked items carry the soul to return to; unlinked ones keep the player's current soul.
            String preCorruptionSoulId = ModItems.isUnlinked(stack)
                    ? (existing != null ? existing.soulId() : SoulRegistry.RANDOMIZABLE.get(0).id())
                    : ModItems.getPreCorruptionSoulId(stack).orElse(SoulRegistry.RANDOMIZABLE.get(0).id());
            stack.shrink(1);
            consumeCorruptedSoul(server, player.getUUID(), preCorruptionSoulId);
            return InteractionResult.SUCCESS;
        }
        if (ModItems.isVigilSoulItem(stack)) {
            // Same ownership rule as the Draconic Soul.
            Optional<UUID> owner = ModItems.getSoulHeartOwner(stack);
            if (!ModItems.isUnlinked(stack) && (owner.isEmpty() || !owner.get().equals(player.getUUID()))) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "This Vigil Soul isn't yours to consume.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            stack.shrink(1);
            consumeVigilSoul(server, player.getUUID());
            return InteractionResult.SUCCESS;
        }
        if (ModItems.isVigilRevertItem(stack)) {
            Optional<UUID> owner = ModItems.getSoulHeartOwner(stack);
            // The revert item has no unlinked form, so only its owner may use it.
            if (owner.isEmpty() || !owner.get().equals(player.getUUID())) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "This isn't your Vigil Soul to relinquish.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            stack.shrink(1);
            consumeVigilRevert(server, player.getUUID());
            return InteractionResult.SUCCESS;
        }
        if (stack.is(ModItems.ARTIFICIAL_LIFE)) {
            // Unlike the soul items, the Artificial Life is spent only after the life is granted.
            if (!tryConsumeArtificialLife(server, player.getUUID())) return InteractionResult.FAIL;
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        if (ModItems.isSelfSacrifice(stack)) {
            // Only the sacrificed player's own self-sacrifice item reverses the sacrifice;
            // anyone else's falls through.
            Optional<UUID> owner = ModItems.getSoulHeartOwner(stack);
            if (owner.isEmpty() || !owner.get().equals(player.getUUID())) {
                // PASS lets other use handlers and the item's normal use run, so someone else's
                // self-sacrifice item is not consumed here.
                return InteractionResult.PASS;
            }
            if (!healFromSelfSacrificeItem(server, player.getUUID())) {
                return InteractionResult.PASS;
            }
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    private static void onJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(player.getUUID());
        // For an Omnipotent holder, this applies the timed effect for the ticks that remain.
        applySoulEffect(player, data);

        // Onboard the joining player with everyone's current data and the live config.
        for (PlayerSoulData other : state.all()) {
            // The joiner receives every record first. The broadcast below then sends the joiner's
            // own record to everyone and applies the joiner's health modifiers.
            ServerPlayNetworking.send(player, SoulSyncPayload.of(other));
        }
        ServerPlayNetworking.send(player, new SoulConfigPayload(
                SoulsConfig.get().maxLives, SoulsConfig.get().soulBindLives, SoulsConfig.get().showTabLives,
                SoulsConfig.get().soulrenderRecipeEnabled));
        broadcast(server, data);

        // Finish a revival that was deferred while the player was offline, see PendingRevivalState.
        PendingRevivalState.Pending pending = PendingRevivalState.get(server).take(player.getUUID());
        // take removes the entry, so a deferred revival runs only once.
        if (pending != null) {
            player.setGameMode(GameType.SURVIVAL);
            ServerLevel world = server.getLevel(pending.dimension());
            // A stored dimension that no longer loads falls back to the overworld.
            if (world == null) world = server.overworld();
            BlockPos pos = pending.pos();
            // The +0.5 offsets place the player at the center of the block.
            player.teleportTo(world, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    Set.of(),
                    world.getRespawnData().yaw(), 0.0f, false);

            player.setHealth(player.getMaxHealth());
            applyRevivalBuffs(player);
        }
    }

    /**
     * Keeps the soul status effect in sync with the player's assigned soul: the soul's own
     * effect is applied indefinitely and every other soul effect is removed. Soulless players
     * get no soul effect at all; an Omnipotent holder gets a timed effect instead.
     */
    private static void applySoulEffect(ServerPlayer player, PlayerSoulData data) {
        MinecraftServer server = player.level().getServer();
        if (server != null && OmnipotentState.get(server).isHeld(player.getUUID())) {
            // The Omnipotent holder's effect expires together with the Omnipotent state.
            applyTimedSoulEffect(player, data.soulId(), OmnipotentState.get(server).remainingTicks());
            return;
        }
        boolean soulless = SoulRegistry.SOULLESS.id().equals(data.soulId());
        for (SoulType soul : SoulRegistry.ALL) {
            Holder<MobEffect> entry = ModStatusEffects.get(soul.id());
            if (entry == null) continue;
            // A Soulless player loses every soul effect; everyone else keeps only their own soul's
            // effect.
            if (soulless || !soul.id().equals(data.soulId())) {
                player.removeEffect(entry);
            }
        }
        if (soulless) {
            return;
        }

        SoulType soul = data.soul();
        if (soul == null) return;
        Holder<MobEffect> entry = ModStatusEffects.get(soul.id());
        if (entry == null) return; // soul has no authored effect
        // Infinite duration, no particles, icon shown.
        player.addEffect(new MobEffectInstance(entry, -1, 0, false, false, true));
    }

    /**
     * Replaces all soul effects with {@code soulId}'s effect for a limited time (ticks).
     */
    public static void applyTimedSoulEffect(ServerPlayer player, String soulId, int durationTicks) {
        for (SoulType other : SoulRegistry.ALL) {
            Holder<MobEffect> e = ModStatusEffects.get(other.id());
            if (e != null) player.removeEffect(e);
        }
        Holder<MobEffect> entry = ModStatusEffects.get(soulId);
        if (entry == null) return;
        // The duration is clamped to at least one tick because -1 is the infinite duration used in
        // applySoulEffect. Without the clamp, a remaining time of zero or below could become a
        // permanent effect; for example, 0 becomes 1 tick.
        player.addEffect(new MobEffectInstance(entry, Math.max(1, durationTicks),
                0, false, false, true));
    }

    /**
     * Whether {@code playerId} qualifies to become Omnipotent — i.e. nobody currently holds it
     * and they are alive, unbound, not corrupted and on a normal soul (not Draconic, Corrupted,
     * Vigil, Soulless or Omnipotent).
     */
    public static boolean canBecomeOmnipotent(MinecraftServer server, UUID playerId) {
        // Only one player can hold Omnipotent at a time.
        if (OmnipotentState.get(server).hasHolder()) return false;
        PlayerSoulData data = SoulState.get(server).get(playerId);
        if (data == null || data.eliminated() || data.isBound()) return false;
        if (data.isCorrupted()) return false;
        String soulId = data.soulId();
        return !SoulRegistry.DRACONIC_SOUL.id().equals(soulId)
                && !SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)
                && !SoulRegistry.VIGIL_SOUL.id().equals(soulId)
                && !SoulRegistry.SOULLESS.id().equals(soulId)
                && !SoulRegistry.OMNIPOTENT_SOUL.id().equals(soulId);
    }

    /**
     * Grants {@code playerId} Omnipotent for 72000 ticks, keeping their own soul.
     * Returns false if they don't qualify (see {@link #canBecomeOmnipotent}).
     */
    public static boolean becomeOmnipotent(MinecraftServer server, UUID playerId) {
        if (!canBecomeOmnipotent(server, playerId)) return false;
        PlayerSoulData data = SoulState.get(server).get(playerId);
        // 72000 ticks is one hour at 20 ticks per second. The soul id stored here is what
        // eliminate restores.
        OmnipotentState.get(server).begin(playerId, data.soulId(), 72000);

        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "A Player had been tampering with Souls - altering their own Soul in the progress.")
                .withStyle(ChatFormatting.BLUE), false);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // An offline player gets the timed effect when they join, through applySoulEffect.
        if (player != null) {
            applyTimedSoulEffect(player, data.soulId(), 72000);
            player.sendSystemMessage(Component.literal("Tampering with Souls can have consequences..")
                    .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)));
        }
        return true;
    }

    /**
     * Soul Lottery win: grants Omnipotent like {@link #becomeOmnipotent} but announces the
     * winner by name. Returns false if the player doesn't qualify.
     */
    public static boolean tryWinSoulLottery(MinecraftServer server, UUID playerId) {
        if (!canBecomeOmnipotent(server, playerId)) return false;

        PlayerSoulData data = SoulState.get(server).get(playerId);
        OmnipotentState.get(server).begin(playerId, data.soulId(), 72000);

        // canBecomeOmnipotent already required a record, so this only reads it.
        int soulColor = SoulState.get(server).getOrAssign(playerId).soul().rgb();
        String name = resolveName(server, playerId);
        Style soulStyle = Style.EMPTY.withColor(TextColor.fromRgb(soulColor)).withItalic(false);
        Style gray = Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(false);
        Style yellow = Style.EMPTY.withColor(ChatFormatting.YELLOW).withItalic(false);
        server.getPlayerList().broadcastSystemMessage(Component.empty()
                .append(Component.literal(name).setStyle(soulStyle))
                .append(Component.literal(" didn't quit and hit big, winning the ").setStyle(gray))
                .append(Component.literal("Soul Lottery").setStyle(yellow))
                .append(Component.literal("!").setStyle(gray)), false);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applyTimedSoulEffect(player, data.soulId(), 72000);
            player.sendSystemMessage(Component.literal("Tampering with Souls can have consequences..")
                    .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)));
        }
        return true;
    }

    // ==================== Death / respawn ====================

    private static void onAfterDeath(LivingEntity entity, DamageSource damageSource) {
        if (!(entity instanceof ServerPlayer player)) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        UUID killerId = damageSource.getEntity() instanceof ServerPlayer killer
                ? killer.getUUID()
                : null;

        // Killing a player on a fragile necro life grants the killer nothing.
        PlayerSoulData victimData = SoulState.get(server).get(player.getUUID());
        // Read before applyLifeLoss replaces the victim's record.
        boolean victimOnHalfLife = victimData != null && victimData.hasFragileNecroLife();

        applyLifeLoss(server, player.getUUID(), killerId);

        // Self-kills and kills of a fragile-life victim grant nothing. grantLifeForKill also
        // ignores killers who are eliminated or at maxLives.
        if (killerId != null && !killerId.equals(player.getUUID()) && !victimOnHalfLife) {
            grantLifeForKill(server, killerId);
        }
    }

    /**
     * Takes one life from the player, eliminating them when none remain. Returns the updated data.
     */
    public static PlayerSoulData applyLifeLoss(MinecraftServer server, UUID playerId) {
        return applyLifeLoss(server, playerId, null);
    }

    /** As {@link #applyLifeLoss(MinecraftServer, UUID)}, crediting {@code killerId} on elimination. */
    public static PlayerSoulData applyLifeLoss(MinecraftServer server, UUID playerId, UUID killerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        if (data.eliminated()) return data;

        // For example, 3 lives become 2, and 1 life becomes 0 and eliminates. A stored 0 stays at
        // 0 and also eliminates.
        int newLives = Math.max(0, data.lives() - 1);
        if (newLives <= 0) {
            return eliminate(server, state, playerId, data.withLives(0), killerId);
        } else {
            PlayerSoulData updated = data.withLives(newLives);
            state.put(updated);
            broadcast(server, updated);
            mirrorToBoundPartner(server, state, updated);
            return updated;
        }
    }

    private static void grantLifeForKill(MinecraftServer server, UUID killerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(killerId);
        // Eliminated players and players at the cap earn no lives.
        if (data.eliminated() || data.lives() >= SoulsConfig.get().maxLives) return;

        PlayerSoulData updated = data.withLives(data.lives() + 1)
                .withGiftedLives(data.giftedLives() + 1);
        state.put(updated);
        broadcast(server, updated);
        mirrorToBoundPartner(server, state, updated);

        ServerPlayer killer = server.getPlayerList().getPlayer(killerId);
        if (killer != null) {
            killer.sendSystemMessage(Component.literal("You gained a life for the kill!")
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    private static void mirrorToBoundPartner(MinecraftServer server, SoulState state, PlayerSoulData data) {
        if (data.boundPartnerId() == null) return;
        PlayerSoulData partner = state.get(data.boundPartnerId());
        // Only lives are copied. An eliminated partner is never brought back by this, and an
        // unchanged count sends nothing.
        if (partner == null || partner.eliminated() || partner.lives() == data.lives()) return;
        PlayerSoulData updatedPartner = partner.withLives(data.lives());
        state.put(updatedPartner);
        broadcast(server, updatedPartner);
    }

    /**
     * Adds a life up to the cap (Soul-Bound players are capped at {@code soulBindLives};
     * everyone else at {@code maxLives}). Returns false if the player is Eliminated or already at
     * full lives.
     */
    private static boolean tryConsumeArtificialLife(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);

        if (data.eliminated()) {
            if (player != null) player.sendOverlayMessage(Component.literal(
                    "You can't use an Artificial Life while eliminated.").withStyle(ChatFormatting.RED));
            return false;
        }
        int cap = data.isBound() ? SoulsConfig.get().soulBindLives : SoulsConfig.get().maxLives;
        if (data.lives() >= cap) {
            if (player != null) player.sendOverlayMessage(Component.literal(
                    "You're already at full lives.").withStyle(ChatFormatting.RED));
            return false;
        }

        PlayerSoulData updated = data.withLives(data.lives() + 1)
                .withGiftedLives(data.giftedLives() + 1);
        state.put(updated);
        broadcast(server, updated);
        mirrorToBoundPartner(server, state, updated);
        if (player != null) {
            player.sendSystemMessage(Component.literal("The Artificial Life surges through you - +1 life!")
                    .withStyle(ChatFormatting.GREEN));
        }
        return true;
    }

    private static void onAfterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        MinecraftServer server = newPlayer.level().getServer();
        if (server == null) return;

        PlayerSoulData data = SoulState.get(server).getOrAssign(newPlayer.getUUID());
        if (data.eliminated()) {
            newPlayer.setGameMode(GameType.SPECTATOR);
        }
        // Each health update skips dead or dying players, so this respawn handler is where the new
        // entity first gets the modifiers for its state.
        applySoulEffect(newPlayer, data);
        updateNecroHealthState(newPlayer, data);
        updateDraconicHealthState(newPlayer, data);
        updateCorruptionHealthState(newPlayer, data);
        updateVigilPenaltyHealthState(newPlayer, data);
    }

    /**
     * Freshly corrupted players, mapped to the overworld game time at which their corruption
     * grace period ends.
     */
    private static final Map<UUID, Long> RECENTLY_CORRUPTED_UNTIL = new HashMap<>();

    /** Players whose Draconic / Corruption health bonus is currently suppressed by a Vigil. */
    private static final Set<UUID> VIGIL_SUPPRESSED = new HashSet<>();

    /**
     * Toggles Vigil suppression for {@code targetId} and immediately recomputes their health bonuses.
     */
    public static void setVigilSuppressed(MinecraftServer server, UUID targetId, boolean suppressed) {
        if (suppressed) VIGIL_SUPPRESSED.add(targetId);
        else VIGIL_SUPPRESSED.remove(targetId);
        ServerPlayer player = server.getPlayerList().getPlayer(targetId);
        // For an offline target the set is still updated. Their modifiers follow on the next
        // broadcast of their record while online, such as the one in onJoin.
        if (player == null) return;
        PlayerSoulData data = SoulState.get(server).get(targetId);
        if (data == null) return;
        updateDraconicHealthState(player, data);
        updateCorruptionHealthState(player, data);
    }

    /**
     * A corrupted original landing the killing blow on a player's last life corrupts them
     * instead: the victim survives at one heart on the Corrupted Soul with a single life, their
     * soul bond is severed and the corruptor receives the victim item. A freshly corrupted
     * victim can't be killed by a corrupted original during the grace period.
     */
    private static boolean onAllowDeath(LivingEntity entity, DamageSource source, float amount) {
        if (!(entity instanceof ServerPlayer victim)) return true;
        if (!(source.getEntity() instanceof ServerPlayer attacker)) return true;
        if (attacker.getUUID().equals(victim.getUUID())) return true;

        MinecraftServer server = victim.level().getServer();
        if (server == null) return true;

        SoulState state = SoulState.get(server);
        PlayerSoulData attackerData = state.get(attacker.getUUID());
        if (attackerData == null || !attackerData.corruptedOriginal()) return true;

        PlayerSoulData victimData = state.getOrAssign(victim.getUUID());
        Long graceUntil = RECENTLY_CORRUPTED_UNTIL.get(victim.getUUID());
        // Only a corrupted-original attacker reaches this point, because other attackers returned
        // earlier. Within the grace period after corruption, the victim is held at one heart
        // instead of dying.
        if (victimData.isCorrupted() && graceUntil != null && server.overworld().getGameTime() < graceUntil) {
            victim.setHealth(2.0f);
            return false;
        }

        // This is the same last-life filter as in onAllowLastLifeDeath, so only a death that would
        // eliminate the victim is turned into corruption.
        if (victimData.eliminated() || victimData.isCorrupted() || victimData.lives() - 1 > 0) {
            return true;
        }
        if (SoulRegistry.DRACONIC_SOUL.id().equals(victimData.soulId())
                || SoulRegistry.VIGIL_SOUL.id().equals(victimData.soulId())) {
            return true;
        }

        UUID partnerId = victimData.boundPartnerId();
        // The partner id is read before the victim's record drops the bond below.
        PlayerSoulData partnerData = partnerId != null ? state.get(partnerId) : null;
        String originalSoulId = victimData.soulId();
        PlayerSoulData corruptedVictim = victimData.withSoulId(SoulRegistry.CORRUPTED_SOUL.id())
                .withCorruption(originalSoulId, false, 0)
                .withLives(1)
                .withGiftedLives(0)
                .withBoundPartner(null);
        state.put(corruptedVictim);
        broadcast(server, corruptedVictim);
        applySoulEffect(victim, corruptedVictim);

        // The count grows by one per corruption, and broadcast turns it into +2 max health through
        // updateCorruptionHealthState.
        PlayerSoulData updatedAttacker = attackerData.withCorruption(
                attackerData.preCorruptionSoulId(), true, attackerData.corruptionCount() + 1);
        state.put(updatedAttacker);
        broadcast(server, updatedAttacker);

        victim.setHealth(2.0f);
        victim.sendSystemMessage(Component.literal("Your soul has been corrupted by "
                + resolveName(server, attacker.getUUID())).withStyle(ChatFormatting.AQUA));
        ItemStack victimItem = ModItems.createCorruptedVictimItem(victim.getUUID(),
                resolveName(server, victim.getUUID()));
        // Whatever doesn't fit in the attacker's inventory is dropped at the attacker.
        attacker.getInventory().placeItemBackInInventory(victimItem);

        // The severed partner is left with a single life.
        if (partnerData != null && !partnerData.eliminated()) {
            PlayerSoulData unboundPartner = partnerData.withLives(1)
                    .withGiftedLives(0)
                    .withNecroRevived(false)
                    .withBoundPartner(null);
            state.put(unboundPartner);
            broadcast(server, unboundPartner);
            ServerPlayer partnerPlayer = server.getPlayerList().getPlayer(partnerId);
            if (partnerPlayer != null) {
                partnerPlayer.sendSystemMessage(Component.literal("Your bond with "
                        + resolveName(server, victim.getUUID())
                        + " has been severed - their soul was corrupted by "
                        + resolveName(server, attacker.getUUID()) + ", leaving you with 1 life")
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        // Measured in overworld game time; 20 ticks is one second at the normal tick rate.
        RECENTLY_CORRUPTED_UNTIL.put(victim.getUUID(), server.overworld().getGameTime() + CORRUPTION_GRACE_TICKS);
        return false;
    }

    /**
     * Soul Altar revival: brings the target back with one fragile necro life at {@code pos},
     * restoring their real soul if they were Soulless.
     */
    public static void reviveAt(MinecraftServer server, UUID targetId, ServerLevel world, BlockPos pos) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        // Soullessness falls away — the real soul still sits under preSoullessSoulId.
        PlayerSoulData updated = data.withLives(1)
                .withGiftedLives(0)
                .withEliminated(false)
                .withNecroRevived(true)
                .withSacrificeHeartOutstanding(false);
        if (SoulRegistry.SOULLESS.id().equals(updated.soulId())
                && updated.preSoullessSoulId() != null) {
            updated = updated.withSoulId(updated.preSoullessSoulId()).withPreSoullessSoulId(null);
        }
        state.put(updated);
        broadcast(server, updated);
        reviveOnlinePlayer(server, targetId, world, pos, -1f);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, targetId) + " has been revived by the Soul Altar!")
                .withStyle(ChatFormatting.GREEN), false);
    }

    /**
     * Corrupted Soul Altar revival: brings the target back with one fragile necro life on the
     * Corrupted Soul, remembering their real soul. The corruptor's corruption count grows and
     * they receive the corrupted victim item.
     */
    public static void reviveAtCorrupted(MinecraftServer server, UUID targetId, ServerLevel world, BlockPos pos,
                                         UUID corruptorId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        // Corruption replaces soullessness; the original soul survives.
        String realSoulId = SoulRegistry.SOULLESS.id().equals(data.soulId())
                && data.preSoullessSoulId() != null
                ? data.preSoullessSoulId()
                : data.soulId();
        PlayerSoulData updated = data.withLives(1)
                .withGiftedLives(0)
                .withEliminated(false)
                .withNecroRevived(true)
                .withSacrificeHeartOutstanding(false)
                .withPreSoullessSoulId(null)
                .withSoulId(SoulRegistry.CORRUPTED_SOUL.id())
                .withCorruption(realSoulId, false, 0);
        state.put(updated);
        broadcast(server, updated);

        PlayerSoulData corruptorData = state.get(corruptorId);
        if (corruptorData != null) {
            PlayerSoulData updatedCorruptor = corruptorData.withCorruption(
                    corruptorData.preCorruptionSoulId(), true, corruptorData.corruptionCount() + 1);
            state.put(updatedCorruptor);
            broadcast(server, updatedCorruptor);
        }

        // The victim item goes to the corruptor.
        ServerPlayer corruptor = server.getPlayerList().getPlayer(corruptorId);
        if (corruptor != null) {
            ItemStack victimItem =
                    ModItems.createCorruptedVictimItem(targetId, resolveName(server, targetId));
            corruptor.getInventory().placeItemBackInInventory(victimItem);
        }

        reviveOnlinePlayer(server, targetId, world, pos, -1f);
        ServerPlayer revivedPlayer = server.getPlayerList().getPlayer(targetId);
        if (revivedPlayer != null) applySoulEffect(revivedPlayer, updated);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, targetId) + " has been revived by the Soul Altar... but returns corrupted!")
                .withStyle(ChatFormatting.AQUA), false);
    }

    /**
     * The writer gives one of their own lives to {@code targetId}. An Eliminated target is
     * revived (cancelling any altar ritual for them and teleporting them to the overworld spawn);
     * if the writer is the corrupted original, the revived target comes back corrupted.
     * Otherwise the target gains a life up to {@code maxLives}.
     */
    public static void giveLifeViaBook(MinecraftServer server, UUID writerId, UUID targetId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData writerData = state.getOrAssign(writerId);

        // A writer on a fragile necro life has no whole life to give.
        if (writerData.eliminated() || writerData.lives() < 1 || writerData.hasFragileNecroLife()) {
            return;
        }
        // This loss can eliminate a writer who was on their last life, and it also mirrors the
        // lower count to the writer's bound partner.
        applyLifeLoss(server, writerId);

        // Read after the writer's loss, so a target bound to the writer already shows the mirrored
        // lower count.
        PlayerSoulData targetData = state.getOrAssign(targetId);
        boolean targetWasEliminated = targetData.eliminated();
        String targetName = resolveName(server, targetId);

        // The corrupted original reviving an Eliminated player corrupts them.
        if (targetWasEliminated && state.getOrAssign(writerId).corruptedOriginal() && !targetData.isCorrupted()) {
            String realSoulId = targetData.soulId();
            PlayerSoulData updatedTarget = targetData.withLives(1)
                    .withGiftedLives(0)
                    .withEliminated(false)
                    .withNecroRevived(true)
                    .withSacrificeHeartOutstanding(false)
                    .withSoulId(SoulRegistry.CORRUPTED_SOUL.id())
                    .withCorruption(realSoulId, false, 0);
            state.put(updatedTarget);
            broadcast(server, updatedTarget);

            PlayerSoulData updatedWriter = SoulState.get(server).getOrAssign(writerId); // re-read post-loss
            PlayerSoulData updatedCorruptor = updatedWriter.withCorruption(
                    updatedWriter.preCorruptionSoulId(), true, updatedWriter.corruptionCount() + 1);
            state.put(updatedCorruptor);
            broadcast(server, updatedCorruptor);

            ServerPlayer corruptor = server.getPlayerList().getPlayer(writerId);
            if (corruptor != null) {
                ItemStack victimItem = ModItems.createCorruptedVictimItem(targetId, targetName);
                corruptor.getInventory().placeItemBackInInventory(victimItem);
            }

            SoulAltarRegistry.cancelFor(targetId, targetName);
            reviveOnlinePlayer(server, targetId, server.overworld(), null, -1f);
            ServerPlayer revivedPlayer = server.getPlayerList().getPlayer(targetId);
            if (revivedPlayer != null) {
                applySoulEffect(revivedPlayer, updatedTarget);
            }
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    targetName + " has been brought back... but returns corrupted!")
                    .withStyle(ChatFormatting.AQUA), false);
            return;
        }

        // An eliminated target comes back at 1 whole life (0 + 1), not a necro half. Other targets
        // gain one life up to maxLives, even when bound.
        int newLives = Math.min(targetData.lives() + 1, SoulsConfig.get().maxLives);
        PlayerSoulData updatedTarget = targetData.withLives(newLives).withEliminated(false);
        state.put(updatedTarget);
        broadcast(server, updatedTarget);

        if (targetWasEliminated) {
            SoulAltarRegistry.cancelFor(targetId, targetName);
            reviveOnlinePlayer(server, targetId, server.overworld(), null, -1f);
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    targetName + " has been brought back!")
                    .withStyle(ChatFormatting.GREEN), false);
        } else {
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    targetName + " gained a life!")
                    .withStyle(ChatFormatting.GREEN), false);
        }
    }

    /**
     * Self-sacrifice: reduces the player to one fragile necro life and empties their soul to
     * {@link SoulRegistry#SOULLESS} (the real soul survives in {@code preSoullessSoulId}), with a
     * sacrifice heart marked outstanding. Returns the updated data, or null if the player is
     * eliminated, corrupted, bound or already has a sacrifice outstanding.
     */
    public static PlayerSoulData selfSacrifice(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        if (data.eliminated() || data.isCorrupted() || data.sacrificeHeartOutstanding()) return null;
        if (data.isBound()) return null;

        PlayerSoulData updated = data.withLives(1)
                .withGiftedLives(0)
                .withEliminated(false)
                .withNecroRevived(true);
        // The real soul is moved into preSoullessSoulId, where the revival and bind paths look for
        // it.
        updated = updated.withSacrificeHeartOutstanding(true)
                .withPreSoullessSoulId(data.soulId())
                .withSoulId(SoulRegistry.SOULLESS.id());
        state.put(updated);
        broadcast(server, updated);

        mirrorBoundNecroState(server, state, updated);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) applySoulEffect(player, updated);
        return updated;
    }

    /**
     * Soul Extract: forces the victim through self-sacrifice and hands the wielder a
     * self-sacrifice Soul Heart of the victim's soul, carrying the victim's lives from before
     * the sacrifice.
     *
     * @return whether the soul was extracted
     */
    public static boolean extractSoul(MinecraftServer server, ServerPlayer wielder, ServerPlayer victim) {
        UUID victimId = victim.getUUID();
        PlayerSoulData before = SoulState.get(server).get(victimId);
        if (before == null) return false;

        SoulType stolenSoul = before.soul();
        // The victim's lives before the sacrifice, half-life included.
        double preSacLives = lifeAmount(before);

        PlayerSoulData updated = selfSacrifice(server, victimId);
        if (updated == null) return false; // the victim can't be sacrificed

        ItemStack stolen = ModItems.markSelfSacrifice(
                ModItems.createSoulHeart(stolenSoul, victimId, resolveName(server, victimId)));
        ModItems.setSacrificeLives(stolen, preSacLives);
        wielder.getInventory().placeItemBackInInventory(stolen);
        return true;
    }

    /**
     * Lives as a fractional amount: a necro-revived life counts as half.
     */
    public static double lifeAmount(PlayerSoulData data) {
        // For example, 1 necro life gives 0.5, 2 necro lives give 1.5, and 3 lives without the
        // flag give 3.0.
        return data.lives() - (data.necroRevived() ? 0.5 : 0.0);
    }

    /** Copies lives and necro-revived status to the bound partner. */
    private static void mirrorBoundNecroState(MinecraftServer server, SoulState state,
                                              PlayerSoulData data) {
        if (data.boundPartnerId() == null) return;
        PlayerSoulData partner = state.get(data.boundPartnerId());
        if (partner == null || partner.eliminated()) return;
        if (partner.lives() == data.lives() && partner.necroRevived() == data.necroRevived()) return;
        PlayerSoulData updatedPartner = partner.withLives(data.lives())
                .withGiftedLives(0)
                .withNecroRevived(data.necroRevived());
        state.put(updatedPartner);
        broadcast(server, updatedPartner);
    }

    /**
     * Restores the player to {@code maxLives}, clearing elimination, necro status and any
     * outstanding sacrifice.
     */
    public static void restoreFullLives(MinecraftServer server, UUID targetId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        PlayerSoulData updated = data.withLives(SoulsConfig.get().maxLives)
                .withGiftedLives(0)
                .withEliminated(false)
                .withNecroRevived(false)
                .withSacrificeHeartOutstanding(false);
        // Restore the real soul if they self-sacrificed.
        if (updated.preSoullessSoulId() != null) {
            updated = updated.withSoulId(updated.preSoullessSoulId()).withPreSoullessSoulId(null);
        }
        state.put(updated);
        broadcast(server, updated);
        ServerPlayer player = server.getPlayerList().getPlayer(targetId);
        if (player != null) applySoulEffect(player, updated);
        String name = resolveName(server, targetId);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                name + "'s soul has been restored to full strength!")
                .withStyle(ChatFormatting.GREEN), false);
    }

    /**
     * Using a player's own self-sacrifice item restores their soul: one whole life back and the
     * real soul. Returns false if there's no outstanding sacrifice to reverse.
     */
    private static boolean healFromSelfSacrificeItem(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.get(playerId);
        if (data == null || !data.sacrificeHeartOutstanding()
                || !SoulRegistry.SOULLESS.id().equals(data.soulId())) {
            return false;
        }
        String realSoulId = data.preSoullessSoulId() != null ? data.preSoullessSoulId() : data.soulId();
        // Grants exactly one whole life, not the lives held before the sacrifice.
        PlayerSoulData updated = data.withLives(1)
                .withGiftedLives(0)
                .withEliminated(false)
                .withNecroRevived(false)
                .withSacrificeHeartOutstanding(false)
                .withSoulId(realSoulId)
                .withPreSoullessSoulId(null);
        state.put(updated);
        broadcast(server, updated);
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applySoulEffect(player, updated);
            player.sendSystemMessage(Component.literal("Your soul returns to you.")
                    .withStyle(ChatFormatting.GREEN));
        }
        return true;
    }

    /**
     * Shared revival: the ghost visibility and glow are reset; an online player is respawned if
     * dead, released from any ghost possession, put in survival and teleported to {@code posOrNull} (or the world's respawn
     * point), then healed and given revival buffs. An offline player gets a pending revival
     * that completes when they join.
     */
    private static void reviveOnlinePlayer(MinecraftServer server, UUID targetId,
                                           ServerLevel world, BlockPos posOrNull, float targetHealth) {
        // A revived player is no ghost: their ghost visibility and glow end with the ghost.
        GhostManager.resetVisibility(server, targetId);
        ServerPlayer player = server.getPlayerList().getPlayer(targetId);
        if (player == null) {
            // An offline player is revived when they join. Without a position, the world's respawn
            // point is stored, and onJoin falls back to the overworld if the stored dimension is
            // gone.
            BlockPos fallbackPos = posOrNull != null ? posOrNull : world.getRespawnData().pos();
            PendingRevivalState.get(server).set(targetId, world, fallbackPos);
            return;
        }
        // A fresh resolution supersedes any older deferred revival for this player.
        PendingRevivalState.get(server).take(targetId);
        if (player.isDeadOrDying()) {
            // respawn returns a new ServerPlayer, so everything after this uses the returned
            // entity. For the same reason, callers look the player up again after this method.
            player = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        }
        // End any ghost possession before moving the player.
        if (player.getVehicle() instanceof Mob) {
            GhostManager.endPossession(player, true);
        }

        player.setGameMode(GameType.SURVIVAL);
        if (posOrNull != null) {
            // An explicit position keeps the player's own yaw; the spawn branch uses the world's
            // respawn yaw.
            player.teleportTo(world, posOrNull.getX() + 0.5, posOrNull.getY(), posOrNull.getZ() + 0.5,
                    Set.of(), player.getYRot(), 0.0f, false);
        } else {
            BlockPos spawn = world.getRespawnData().pos();
            player.teleportTo(world, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                    Set.of(), world.getRespawnData().yaw(), 0.0f, false);
        }
        // Health is set last because the necro modifier update, run on broadcast and on respawn,
        // drops health to 1.0 when it adds the halving modifier. This line lifts the revived
        // player back to their possibly halved maximum.
        player.setHealth(targetHealth >= 0 ? targetHealth : player.getMaxHealth());
        applyRevivalBuffs(player);
    }

    /** Five minutes of absorption after revival. */
    private static final int REVIVAL_ABSORPTION_TICKS = 6000;
    /** The absorption health granted on revival (5 hearts). */
    private static final float REVIVAL_ABSORPTION_HP = 10.0f;
    /** Speed, Resistance and Fire Resistance each last a minute after revival. */
    private static final int REVIVAL_SHORT_BUFF_TICKS = 1 * 60 * 20;

    private static void applyRevivalBuffs(ServerPlayer player) {
        // Absorption II, topped up to the full absorption amount right away.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, REVIVAL_ABSORPTION_TICKS, 1, false, true));
        player.setAbsorptionAmount(REVIVAL_ABSORPTION_HP);
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, REVIVAL_SHORT_BUFF_TICKS, 0, false, true));
        // Amplifier 1 is Resistance II; Speed and Fire Resistance are level I.
        // REVIVAL_SHORT_BUFF_TICKS is 1 × 60 × 20 = 1200 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, REVIVAL_SHORT_BUFF_TICKS, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, REVIVAL_SHORT_BUFF_TICKS, 0, false, true));
    }

    // ==================== Commands ====================

    /**
     * Sets a (possibly half) life amount for {@code targetId}, clamped between 1 and the cap.
     * Half amounts (x.5) set {@code lives = ceil} flagged {@code necroRevived}. Returns the
     * updated data, or null if the target is Eliminated.
     */
    public static PlayerSoulData setLivesAmount(MinecraftServer server, UUID targetId, double amount) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        if (data.eliminated()) return null;

        // Doubling and rounding detects a half. For example, 2.5 becomes 5, which is odd, so it is
        // a half; 2.0 becomes 4, which is whole; 2.3 rounds to 5 and also counts as a half.
        boolean half = Math.round(amount * 2) % 2 != 0;
        int cap = data.isBound() ? SoulsConfig.get().soulBindLives : SoulsConfig.get().maxLives;
        // The stored count is the ceiling, clamped to 1 through the cap. For example, 2.5 stores 3
        // lives flagged necro (2.5 by lifeAmount), and 0.5 stores 1 necro life. With a cap of 5,
        // 7.5 stores 5 necro lives, which is 4.5.
        int clamped = Math.max(1, Math.min((int) Math.ceil(amount), cap));
        PlayerSoulData updated = data.withLives(clamped);
        if (half) {
            updated = updated.withNecroRevived(true);
        } else if (!data.sacrificeHeartOutstanding()) {
            // A whole amount clears the necro flag, unless a sacrifice is still outstanding.
            updated = updated.withNecroRevived(false);
        }
        state.put(updated);
        broadcast(server, updated);
        mirrorToBoundPartner(server, state, updated);
        return updated;
    }

    /**
     * Assigns a soul to {@code targetId}. Refused while the player holds a unique soul
     * (Draconic/Corrupted/Vigil) other than the requested one.
     */
    public static boolean setSoul(MinecraftServer server, UUID targetId, String soulId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        // A unique-soul holder can only be given the same soul again; any other soul is refused.
        if (isUniqueSoul(data.soulId()) && !data.soulId().equals(soulId)) return false;
        // A new soul severs the soul bond, like consuming a special soul.
        if (data.isBound() && !soulId.equals(data.soulId())) {
            unbindOnSpecialSoulConsume(server, state, data);
        }
        PlayerSoulData updated;
        if (data.corruptedOriginal() && !SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)) {
            // The corrupted state ends with their soul — the corrupted victims are cleansed too.
            cleanseCorrupted(server, state);
            // cleanseCorrupted skips originals, so this player's own corruption is cleared here.
            updated = data.withSoulId(soulId).withCorruption(null, false, 0);
        } else {
            updated = data.withSoulId(soulId);
        }
        // This clears this player's side of the severed bond: the partner is removed and lives are
        // capped at maxLives, matching what unbindOnSpecialSoulConsume did to the partner.
        if (data.isBound() && !soulId.equals(data.soulId())) {
            updated = updated.withBoundPartner(null)
                    .withLives(Math.min(updated.lives(), SoulsConfig.get().maxLives))
                    .withGiftedLives(0);
        }
        state.put(updated);
        broadcast(server, updated);
        ServerPlayer player = server.getPlayerList().getPlayer(targetId);
        if (player != null) applySoulEffect(player, updated);
        return true;
    }

    private static boolean isUniqueSoul(String soulId) {
        return SoulRegistry.DRACONIC_SOUL.id().equals(soulId)
                || SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)
                || SoulRegistry.VIGIL_SOUL.id().equals(soulId);
    }

    /** Pushes the live config (max/bind lives, tab display) to every client. */
    public static void broadcastConfig(MinecraftServer server) {
        SoulConfigPayload payload = new SoulConfigPayload(
                SoulsConfig.get().maxLives, SoulsConfig.get().soulBindLives, SoulsConfig.get().showTabLives,
                SoulsConfig.get().soulrenderRecipeEnabled);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** Pushes an updated soul record to every connected client and refreshes that player's health modifiers. */
    public static void broadcast(MinecraftServer server, PlayerSoulData data) {
        // Only online players receive the record, and only that record's own player, if online,
        // has their modifiers refreshed.
        SoulSyncPayload payload = SoulSyncPayload.of(data);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
            // Re-apply the health modifiers whenever the player's state changes.
            if (player.getUUID().equals(data.player())) {
                updateNecroHealthState(player, data);
                updateDraconicHealthState(player, data);
                updateCorruptionHealthState(player, data);
                updateVigilPenaltyHealthState(player, data);
            }
        }
    }

    private static final Identifier NECRO_HALF_HEALTH_MODIFIER =
            Identifier.fromNamespaceAndPath("souls", "necro_half_health");

    /** Adds or removes the Necro half-life (−50% max HP). */
    private static void updateNecroHealthState(ServerPlayer player, PlayerSoulData data) {
        if (player.isDeadOrDying()) return; // applied when they actually respawn
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        boolean shouldDebuff = data.hasFragileNecroLife() && !data.eliminated();
        boolean hasDebuff = maxHealth.hasModifier(NECRO_HALF_HEALTH_MODIFIER);
        if (shouldDebuff && !hasDebuff) {
            // ADD_MULTIPLIED_TOTAL with −0.5 halves the final max health after the other
            // modifiers. For example, 20 becomes 10, and with a +12 Draconic bonus, 32 becomes 16.
            maxHealth.addPermanentModifier(new AttributeModifier(
                    NECRO_HALF_HEALTH_MODIFIER, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Adding the debuff starts the fragile life at half a heart; removing it heals to the
            // restored cap.
            player.setHealth(1.0f);
        } else if (!shouldDebuff && hasDebuff) {
            maxHealth.removeModifier(NECRO_HALF_HEALTH_MODIFIER);
            player.setHealth(player.getMaxHealth()); // heal up to the restored cap
        }
    }

    private static final Identifier DRACONIC_HEALTH_MODIFIER =
            Identifier.fromNamespaceAndPath("souls", "draconic_health");

    /**
     * Syncs the Draconic bonus of +4 max health per life, unless suppressed by a Vigil.
     */
    public static void updateDraconicHealthState(ServerPlayer player, PlayerSoulData data) {
        if (player.isDeadOrDying()) return; // applied when they actually respawn
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        // The modifier is removed and re-added on every sync so the bonus follows the current life
        // count. For example, 3 lives give +12 max health (6 hearts), while 0 lives or a Vigil
        // suppression give none.
        maxHealth.removeModifier(DRACONIC_HEALTH_MODIFIER); // always re-add fresh at current lives
        boolean isDraconic = SoulRegistry.DRACONIC_SOUL.id().equals(data.soulId());
        if (isDraconic && !data.eliminated() && data.lives() > 0 && !VIGIL_SUPPRESSED.contains(data.player())) {
            double bonus = data.lives() * 4.0; // 4 max health (2 hearts) per Draconic life
            maxHealth.addPermanentModifier(new AttributeModifier(
                    DRACONIC_HEALTH_MODIFIER, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * When a Soul-Bound player takes on a new soul, severs the bond: the partner is unbound,
     * their lives capped at {@code maxLives} and their gifted lives cleared.
     */
    private static void unbindOnSpecialSoulConsume(MinecraftServer server, SoulState state,
                                                   PlayerSoulData consumingData) {
        if (consumingData.boundPartnerId() == null) return;

        PlayerSoulData partner = state.get(consumingData.boundPartnerId());
        if (partner == null) return;

        // Only the partner is changed here. The caller must clear the consumer's side, which the
        // consume methods do by building a new record.
        PlayerSoulData updatedPartner = partner.withBoundPartner(null)
                .withLives(Math.min(partner.lives(), SoulsConfig.get().maxLives))
                .withGiftedLives(0);
        state.put(updatedPartner);
        broadcast(server, updatedPartner);

        ServerPlayer partnerPlayer = server.getPlayerList().getPlayer(partner.player());
        if (partnerPlayer != null) {
            partnerPlayer.sendSystemMessage(Component.literal(
                            "Your soul bond with " + resolveName(server, consumingData.player()) + " has been severed - they've taken on a new soul.")
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Consuming a Draconic Soul: converts the player to DRACONIC_SOUL with {@code maxLives},
     * announces it and rerolls the ritual item.
     */
    public static void consumeDraconicSoul(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData existing = state.getOrAssign(playerId);
        // Unbinding reads the old record's partner, so it runs before the record is replaced.
        unbindOnSpecialSoulConsume(server, state, existing);
        // An Omnipotent holder loses that state when taking a unique soul.
        clearOmnipotentIfHeld(server, playerId);

        // Store the real soul in preSpecialSoulId so it can be restored when the
        // Draconic Soul is given up.
        String preSpecialSoulId = endCorruptionForSpecialSoul(server, state, existing);

        // This is a new record, not a copy, so lives reset to maxLives and nothing from the old
        // record carries over beyond what is passed here.
        PlayerSoulData updated = new PlayerSoulData(playerId, SoulRegistry.DRACONIC_SOUL.id(), SoulsConfig.get().maxLives, 0, false, false,
                false, null, false, 0, null, preSpecialSoulId, 0, null);
        state.put(updated);
        broadcast(server, updated);
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applySoulEffect(player, updated);
            // The broadcast above has already applied the Draconic bonus, so this heal fills the
            // raised maximum.
            player.setHealth(player.getMaxHealth());
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, playerId) + " has consumed a Draconic Soul!").withStyle(ChatFormatting.AQUA), false);

        rerollRitualItem(server, BookRitual.DRACONIC);
    }

    /**
     * Ends a corrupted player's corruption when they take a Draconic or Vigil Soul: the original's
     * victims are cleansed, a victim lowers the original's count. Returns the real soul to store.
     */
    private static String endCorruptionForSpecialSoul(MinecraftServer server, SoulState state, PlayerSoulData existing) {
        if (existing.corruptedOriginal()) {
            cleanseCorrupted(server, state);
        } else if (existing.isCorrupted()) {
            decrementCorruptionHeartBonus(server, state);
        }
        return existing.isCorrupted() ? existing.preCorruptionSoulId() : existing.soulId();
    }

    /** Rerolls the ritual item for {@code ritual} in the overworld. */
    private static void rerollRitualItem(MinecraftServer server, BookRitual ritual) {
        UniqueSoulRitualItems.get(server).reroll(server.overworld(), ritual);
    }

    /** Ends the Omnipotent state if this player holds it. */
    private static void clearOmnipotentIfHeld(MinecraftServer server, UUID playerId) {
        OmnipotentState omni = OmnipotentState.get(server);
        if (omni.isHeld(playerId)) omni.clear();
    }

    /**
     * Consuming a Vigil Soul: converts the player to VIGIL_SOUL, keeping their current lives
     * (minimum 1), and gives them the revert item.
     */
    public static void consumeVigilSoul(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData existing = state.getOrAssign(playerId);
        unbindOnSpecialSoulConsume(server, state, existing);
        clearOmnipotentIfHeld(server, playerId);

        String preSpecialSoulId = endCorruptionForSpecialSoul(server, state, existing);
        // For example, a stored 0 becomes 1 life, and 4 stays 4.
        int keptLives = Math.max(1, existing.lives());

        PlayerSoulData updated = new PlayerSoulData(playerId, SoulRegistry.VIGIL_SOUL.id(), keptLives, 0, false, false,
                false, null, false, 0, null, preSpecialSoulId, 0, null);
        state.put(updated);
        broadcast(server, updated);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applySoulEffect(player, updated);
            player.setHealth(player.getMaxHealth());
            // The revert item lets them return to their original soul.
            ItemStack revertItem = ModItems.createVigilRevertItem(playerId, player.getGameProfile().name());
            player.getInventory().placeItemBackInInventory(revertItem);
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, playerId) + " has consumed a Vigil Soul!").withStyle(ChatFormatting.AQUA), false);

        rerollRitualItem(server, BookRitual.VIGIL);
    }

    /**
     * Using the Vigil revert item: returns the player to their original (preSpecialSoulId) soul,
     * clears the Vigil state and releases the Vigil ritual.
     */
    public static void consumeVigilRevert(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        if (!SoulRegistry.VIGIL_SOUL.id().equals(data.soulId())) return;

        // Lives carry over unchanged; only the soul and the penalty hearts change.
        String realSoulId = data.preSpecialSoulId() != null ? data.preSpecialSoulId() : data.soulId();
        PlayerSoulData updated = data.withSoulId(realSoulId).withPreSpecialSoulId(null).withVigilPenaltyHearts(0);
        state.put(updated);
        broadcast(server, updated);
        VigilRitualState.get(server).release();
        VigilSoulManager.clearReveal(server, playerId);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applySoulEffect(player, updated);
            player.setHealth(player.getMaxHealth());
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, playerId) + " has relinquished their Vigil Soul.").withStyle(ChatFormatting.AQUA), false);
    }

    private static final Identifier CORRUPTION_HEALTH_MODIFIER =
            Identifier.fromNamespaceAndPath("souls", "corruption_health");
    /**
     * 20 health is 10 hearts.
     */
    private static final double CORRUPTION_HEALTH_BONUS_CAP = 20.0;

    /**
     * Syncs the corrupted original's bonus of +2 max health per corruption (capped), unless
     * suppressed by a Vigil.
     */
    public static void updateCorruptionHealthState(ServerPlayer player, PlayerSoulData data) {
        if (player.isDeadOrDying()) return; // applied when they actually respawn
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        maxHealth.removeModifier(CORRUPTION_HEALTH_MODIFIER);
        if (data.corruptedOriginal() && !data.eliminated() && data.corruptionCount() > 0
                && !VIGIL_SUPPRESSED.contains(data.player())) {
            // The bonus is 2 max health per corruption, capped at 20. For example, 4 corruptions
            // give +8, and 10 or more give the full +20 (10 hearts).
            double bonus = Math.min(data.corruptionCount() * 2.0, CORRUPTION_HEALTH_BONUS_CAP);
            maxHealth.addPermanentModifier(new AttributeModifier(
                    CORRUPTION_HEALTH_MODIFIER, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static final Identifier VIGIL_PENALTY_HEALTH_MODIFIER =
            Identifier.fromNamespaceAndPath("souls", "vigil_penalty_health");
    public static final int VIGIL_PENALTY_MAX_HEARTS = 5;

    /** Syncs the Vigil penalty of one heart of max health per penalty heart. */
    public static void updateVigilPenaltyHealthState(ServerPlayer player, PlayerSoulData data) {
        if (player.isDeadOrDying()) return; // applied when they actually respawn
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        maxHealth.removeModifier(VIGIL_PENALTY_HEALTH_MODIFIER);
        if (SoulRegistry.VIGIL_SOUL.id().equals(data.soulId()) && !data.eliminated() && data.vigilPenaltyHearts() > 0) {
            // The penalty is 2 health per penalty heart. For example, 3 penalty hearts give −6,
            // and the cap of 5 gives −10.
            double malus = -(data.vigilPenaltyHearts() * 2.0);
            maxHealth.addPermanentModifier(new AttributeModifier(
                    VIGIL_PENALTY_HEALTH_MODIFIER, malus, AttributeModifier.Operation.ADD_VALUE));
            // The maximum just dropped, so current health is trimmed to stay at or below it.
            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }
        }
    }

    /** Adds one Vigil penalty heart, up to {@link #VIGIL_PENALTY_MAX_HEARTS}. */
    public static void incrementVigilPenalty(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.get(playerId);
        if (data == null || !SoulRegistry.VIGIL_SOUL.id().equals(data.soulId()) || data.eliminated()
                || data.vigilPenaltyHearts() >= VIGIL_PENALTY_MAX_HEARTS) {
            return;
        }
        PlayerSoulData updated = data.withVigilPenaltyHearts(data.vigilPenaltyHearts() + 1);
        state.put(updated);
        broadcast(server, updated);
    }

    /**
     * Consuming a Corrupted Soul: makes the player the corrupted original with {@code maxLives},
     * remembering {@code preCorruptionSoulId}, and rerolls the ritual item.
     */
    public static void consumeCorruptedSoul(MinecraftServer server, UUID playerId, String preCorruptionSoulId) {
        SoulState state = SoulState.get(server);
        unbindOnSpecialSoulConsume(server, state, state.getOrAssign(playerId));
        clearOmnipotentIfHeld(server, playerId);

        PlayerSoulData updated = new PlayerSoulData(playerId, SoulRegistry.CORRUPTED_SOUL.id(), SoulsConfig.get().maxLives, 0, false, false,
                false, preCorruptionSoulId, true, 0, null, null, 0, null);
        state.put(updated);
        broadcast(server, updated);
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            applySoulEffect(player, updated);
            player.setHealth(player.getMaxHealth());
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                resolveName(server, playerId) + " has consumed a Corrupted Soul!").withStyle(ChatFormatting.AQUA), false);

        rerollRitualItem(server, BookRitual.CORRUPTED);
    }

    /**
     * Staff reset of the Draconic Soul: returns every Draconic player to their original soul and
     * releases the Draconic ritual.
     */
    public static void forceResetDraconic(MinecraftServer server) {
        SoulState state = SoulState.get(server);

        // Iterates a snapshot, so the puts inside the loop don't change the collection being
        // walked.
        for (PlayerSoulData data : List.copyOf(state.all())) {
            if (!SoulRegistry.DRACONIC_SOUL.id().equals(data.soulId())) continue;

            String realSoulId = data.preSpecialSoulId() != null ? data.preSpecialSoulId() : data.soulId();
            PlayerSoulData reverted = data.withSoulId(realSoulId).withPreSpecialSoulId(null);
            state.put(reverted);
            broadcast(server, reverted);
            ServerPlayer player = server.getPlayerList().getPlayer(data.player());
            if (player != null) applySoulEffect(player, reverted);
        }

        DraconicRitualState.get(server).release();
    }

    /**
     * Staff reset of the Vigil Soul: returns every Vigil player to their original soul, clears
     * their penalty hearts and reveals, and releases the Vigil ritual.
     */
    public static void forceResetVigil(MinecraftServer server) {
        SoulState state = SoulState.get(server);

        for (PlayerSoulData data : List.copyOf(state.all())) {
            if (!SoulRegistry.VIGIL_SOUL.id().equals(data.soulId())) continue;

            String realSoulId = data.preSpecialSoulId() != null ? data.preSpecialSoulId() : data.soulId();
            PlayerSoulData reverted = data.withSoulId(realSoulId).withPreSpecialSoulId(null).withVigilPenaltyHearts(0);
            state.put(reverted);
            broadcast(server, reverted);
            VigilSoulManager.clearReveal(server, data.player());

            ServerPlayer player = server.getPlayerList().getPlayer(data.player());
            if (player != null) applySoulEffect(player, reverted);
        }

        VigilRitualState.get(server).release();
    }

    // ==================== Elimination / soul heart ====================

    public static boolean isEliminated(MinecraftServer server, UUID playerId) {
        PlayerSoulData data = SoulState.get(server).get(playerId);
        return data != null && data.eliminated();
    }

    /** A self-sacrifice Soul Heart was destroyed — its owner is eliminated outright. */
    public static void killViaDestroyedSacrificeHeart(MinecraftServer server, UUID ownerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(ownerId);
        if (!data.sacrificeHeartOutstanding()) return;

        // The cleared flag is stored first because eliminate skips the soul heart drop while a
        // sacrifice heart is outstanding. With the flag cleared, the owner gets a fresh heart in
        // place of the destroyed one.
        state.put(data.withSacrificeHeartOutstanding(false));
        eliminateInstantly(server, ownerId);
    }

    /** Drops the player's soul heart at their current position, if they're online. */
    private static void dropSoulHeart(MinecraftServer server, UUID playerId, SoulType soul) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player == null || soul == null) return;
        dropSoulHeartAt(server, playerId, soul, player.level(), player.position());
    }

    private static void dropSoulHeartAt(MinecraftServer server, UUID ownerId, SoulType soul,
                                        ServerLevel world, Vec3 pos) {
        if (soul == null || world == null || pos == null) return;
        ItemStack heart = ModItems.createSoulHeart(soul, ownerId, resolveName(server, ownerId));
        // Spawned half a block above the given position.
        ItemEntity itemEntity = new ItemEntity(world, pos.x, pos.y + 0.5, pos.z, heart);
        // Invulnerable, never despawning and glowing, so the heart isn't lost to damage or the
        // despawn timer and is easy to spot.
        itemEntity.setInvulnerable(true);
        itemEntity.setUnlimitedLifetime();
        itemEntity.setGlowingTag(true);
        world.addFreshEntity(itemEntity);
    }

    /**
     * Debug: places a Soul Heart for the player's own soul into their inventory. Returns false
     * if no soul is assigned.
     */
    public static boolean giveDebugSoulHeart(MinecraftServer server, ServerPlayer player) {
        PlayerSoulData data = SoulState.get(server).getOrAssign(player.getUUID());
        SoulType soul = data.soul();
        if (soul == null) return false;
        ItemStack heart = ModItems.createSoulHeart(soul, player.getUUID(), player.getGameProfile().name());
        player.getInventory().placeItemBackInInventory(heart);
        return true;
    }

    /** Sets a player's lives directly, revives them if eliminated, and broadcasts. */
    public static void setLives(MinecraftServer server, UUID targetId, int lives) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(targetId);
        // Clear gifted-lives tracking — the new life count has no known breakdown.
        PlayerSoulData updated = data.withLives(Mth.clamp(lives, 0, SoulsConfig.get().maxLives))
                .withGiftedLives(0).withEliminated(false).withNecroRevived(false);
        // A self-sacrificed player gets their real soul back.
        if (SoulRegistry.SOULLESS.id().equals(updated.soulId())
                && updated.preSoullessSoulId() != null) {
            updated = updated.withSoulId(updated.preSoullessSoulId())
                    .withPreSoullessSoulId(null)
                    .withSacrificeHeartOutstanding(false);
        }
        state.put(updated);
        broadcast(server, updated);
        mirrorToBoundPartner(server, state, updated);

        // Also cancels an active altar ritual and teleports them to the overworld spawn.
        String name = resolveName(server, targetId);
        // This runs on every call, not just for eliminated targets, so a living target is also
        // moved to the overworld spawn, healed and buffed.
        SoulAltarRegistry.cancelFor(targetId, name);
        reviveOnlinePlayer(server, targetId, server.overworld(), null, -1f);
        server.getPlayerList().broadcastSystemMessage(Component.literal(name + " has been brought back!")
                .withStyle(ChatFormatting.GREEN), false);
    }

    /** Directly drops a player's lives to 0 and eliminates them. */
    public static void eliminateInstantly(MinecraftServer server, UUID playerId) {
        eliminateInstantly(server, playerId, null);
    }

    /** As {@link #eliminateInstantly(MinecraftServer, UUID)}, crediting {@code killerId}. */
    private static void eliminateInstantly(MinecraftServer server, UUID playerId, UUID killerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        // A second elimination of the same player does nothing.
        if (data.eliminated()) return;
        eliminate(server, state, playerId, data.withLives(0), killerId);
    }

    /**
     * Eliminates a corrupted victim, crediting the living corrupted original (if any) as killer.
     */
    public static void eliminateCorruptedVictim(MinecraftServer server, UUID victimId) {
        UUID originalId = null;
        for (PlayerSoulData other : SoulState.get(server).all()) {
            if (other.corruptedOriginal() && !other.eliminated()) {
                originalId = other.player();
                break;
            }
        }
        // Crediting the original as killer stops destroyOriginalCorruptedSoulItem from eliminating
        // them. Their corruption count still drops by one.
        eliminateInstantly(server, victimId, originalId);
    }

    /**
     * Marks a player eliminated at 0 lives, restores their real soul and drops their soul heart.
     */
    private static PlayerSoulData eliminate(MinecraftServer server, SoulState state, UUID playerId,
                                            PlayerSoulData dataAtZero, UUID killerId) {
        return eliminate(server, state, playerId, dataAtZero, killerId, null, null);
    }

    /**
     * As above, optionally dropping the soul heart at the given world and position. The death of
     * a corrupted victim (killed by anyone but the corrupted original) eliminates the corrupted
     * original and lowers their corruption count; the death of the corrupted original cleanses
     * all corrupted victims. A bound partner is eliminated along with the player.
     */
    private static PlayerSoulData eliminate(MinecraftServer server, SoulState state, UUID playerId,
                                            PlayerSoulData dataAtZero, UUID killerId,
                                            ServerLevel dropWorldOverride,
                                            Vec3 dropPosOverride) {
        // Read before the corruption fields are cleared below, which would leave corruptedOriginal
        // false.
        boolean wasCorruptedOriginal = dataAtZero.corruptedOriginal();

        // If the player is in the corruption state their real soulId is preCorruptionSoulId;
        // restore it so the soul heart shows the correct soul.
        if (dataAtZero.isCorrupted()) {
            dataAtZero = dataAtZero.withSoulId(dataAtZero.preCorruptionSoulId())
                    .withCorruption(null, false, 0);
            // Only a victim's death costs the original. The original's own death instead cleanses
            // every victim further down.
            if (!wasCorruptedOriginal) {
                destroyOriginalCorruptedSoulItem(server, state, killerId);
                decrementCorruptionHeartBonus(server, state);
            }
        }

        // A Draconic player gets their original soul back and the Draconic ritual is released.
        if (SoulRegistry.DRACONIC_SOUL.id().equals(dataAtZero.soulId())) {
            String realSoulId = dataAtZero.preSpecialSoulId() != null
                    ? dataAtZero.preSpecialSoulId()
                    : dataAtZero.soulId();
            dataAtZero = dataAtZero.withSoulId(realSoulId).withPreSpecialSoulId(null);
            DraconicRitualState.get(server).release();
        }

        // A Vigil player gets their original soul back, the Vigil ritual is released and any
        // penalty hearts are cleared.
        if (SoulRegistry.VIGIL_SOUL.id().equals(dataAtZero.soulId())) {
            String realSoulId = dataAtZero.preSpecialSoulId() != null
                    ? dataAtZero.preSpecialSoulId()
                    : dataAtZero.soulId();
            dataAtZero = dataAtZero.withSoulId(realSoulId).withPreSpecialSoulId(null).withVigilPenaltyHearts(0);
            VigilRitualState.get(server).release();
            VigilSoulManager.clearReveal(server, playerId);
        }

        // An Omnipotent holder goes back to their original soul and their Omnipotent items revert.
        OmnipotentState omni = OmnipotentState.get(server);
        // Runs after the Draconic and Vigil unwraps, so a registered Omnipotent original soul
        // overrides what they restored.
        if (omni.isHeld(playerId)) {
            String originalSoulId = omni.originalSoulId();
            if (originalSoulId != null && SoulRegistry.byId(originalSoulId) != null) {
                dataAtZero = dataAtZero.withSoulId(originalSoulId);
            }
            convertOmnipotentItems(server, playerId);
            omni.clear();
        }

        // Restore the pre-sacrifice soul so it appears on their soul heart.
        if (SoulRegistry.SOULLESS.id().equals(dataAtZero.soulId())
                && dataAtZero.preSoullessSoulId() != null) {
            // This is the last unwrap, so the dropped heart shows the real soul and not Soulless.
            dataAtZero = dataAtZero.withSoulId(dataAtZero.preSoullessSoulId())
                    .withPreSoullessSoulId(null);
        }

        // Snapshot the bond partner before clearing the bond — they are eliminated with us below.
        UUID boundPartnerId = dataAtZero.boundPartnerId();

        // The bond is cleared on this record before the partner is eliminated. The partner's own
        // eliminate then finds this player already eliminated and does not come back here.
        PlayerSoulData updated = dataAtZero.withEliminated(true).withBoundPartner(null);
        state.put(updated);
        // For a living player, broadcasting the eliminated record also strips the Draconic,
        // corruption, Vigil and necro health modifiers, since each update drops its modifier for
        // eliminated players.
        broadcast(server, updated);

        server.getPlayerList().broadcastSystemMessage(
                Component.literal(resolveName(server, playerId) + " has been eliminated!")
                        .withStyle(ChatFormatting.RED), false);

        ServerPlayer eliminatedPlayer = server.getPlayerList().getPlayer(playerId);
        if (eliminatedPlayer != null) {
            eliminatedPlayer.getInventory().dropAll();
            eliminatedPlayer.setGameMode(GameType.SPECTATOR);
        }
        GhostManager.resetVisibility(server, playerId);
        // A player with an outstanding sacrifice heart already has a soul heart in the world, so a
        // second one is not dropped.
        if (!updated.sacrificeHeartOutstanding()) {
            // A failed drop must not abort the elimination.
            try {
                if (dropWorldOverride != null && dropPosOverride != null) {
                    dropSoulHeartAt(server, playerId, updated.soul(), dropWorldOverride, dropPosOverride);
                } else {
                    dropSoulHeart(server, playerId, updated.soul());
                }
            } catch (Exception e) {
                Souls.LOGGER.error(
                        "Failed to drop eliminated player's soul heart", e);
            }
        }

        // The corrupted original's death cleanses all corrupted victims.
        if (wasCorruptedOriginal) {
            cleanseCorrupted(server, state);
        }

        // The bound partner is eliminated too; when this player is online, the partner's soul
        // heart drops at this player's position.
        if (boundPartnerId != null) {
            PlayerSoulData partnerData = state.get(boundPartnerId);
            if (partnerData != null && !partnerData.eliminated()) {
                // When this player is offline, the partner's heart drops at the partner's own
                // position, and only if the partner is online.
                if (eliminatedPlayer != null) {
                    eliminate(server, state, boundPartnerId, partnerData.withLives(0), killerId,
                            eliminatedPlayer.level(), eliminatedPlayer.position());
                } else {
                    eliminateInstantly(server, boundPartnerId, killerId);
                }
            }
        }
        return updated;
    }

    private static void cleanseCorrupted(MinecraftServer server, SoulState state) {
        CorruptedRitualState.get(server).release();
        for (PlayerSoulData other : List.copyOf(state.all())) {
            if (!SoulRegistry.CORRUPTED_SOUL.id().equals(other.soulId())) continue;
            // The original keeps its soul here; forceResetCorruption and setSoul revert it
            // separately.
            if (other.corruptedOriginal()) continue;
            // Cleansed victims return to their real soul with 1 life.
            String realSoulId = other.preCorruptionSoulId() != null
                    ? other.preCorruptionSoulId()
                    : other.soulId();
            PlayerSoulData cleansed = other.withSoulId(realSoulId)
                    .withCorruption(null, false, 0)
                    .withLives(1);
            state.put(cleansed);
            broadcast(server, cleansed);
            ServerPlayer cleansedPlayer = server.getPlayerList().getPlayer(other.player());
            if (cleansedPlayer != null) applySoulEffect(cleansedPlayer, cleansed);
        }
    }

    /**
     * Staff reset of corruption: reverts the corrupted original back to their pre-corruption
     * soul, cleanses every corrupted victim and releases the Corrupted ritual.
     */
    public static void forceResetCorruption(MinecraftServer server) {
        SoulState state = SoulState.get(server);
        for (PlayerSoulData other : List.copyOf(state.all())) {
            if (!other.corruptedOriginal()) continue;
            String realSoulId = other.preCorruptionSoulId() != null
                    ? other.preCorruptionSoulId()
                    : other.soulId();
            PlayerSoulData reverted = other.withSoulId(realSoulId).withCorruption(null, false, 0);
            state.put(reverted);
            broadcast(server, reverted);
            ServerPlayer player = server.getPlayerList().getPlayer(other.player());
            if (player != null) applySoulEffect(player, reverted);
        }
        cleanseCorrupted(server, state);
    }

    /** Converts the owner's Omnipotent Soul items, in online inventories and on the ground, back to the original. */
    private static void convertOmnipotentItems(MinecraftServer server, UUID ownerId) {
        String ownerName = resolveName(server, ownerId);

        // Only online players' inventories and currently loaded item entities are searched.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Inventory inventory = p.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (ModItems.isOmnipotentSoulItem(stack)
                        && ModItems.getSoulHeartOwner(stack).map(ownerId::equals).orElse(false)) {
                    inventory.setItem(i, ModItems.convertOmnipotentToOriginal(stack, ownerName));
                }
            }
        }

        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : world.getAllEntities()) {
                if (!(entity instanceof ItemEntity itemEntity)) continue;
                ItemStack stack = itemEntity.getItem();
                if (ModItems.isOmnipotentSoulItem(stack)
                        && ModItems.getSoulHeartOwner(stack).map(ownerId::equals).orElse(false)) {
                    itemEntity.setItem(ModItems.convertOmnipotentToOriginal(stack, ownerName));
                }
            }
        }
    }

    /**
     * Unless {@code killerId} is the corrupted original, removes the Corrupted Soul items from
     * the corrupted original's inventory and eliminates them.
     */
    private static void destroyOriginalCorruptedSoulItem(MinecraftServer server, SoulState state, UUID killerId) {
        for (PlayerSoulData other : List.copyOf(state.all())) {
            if (!other.corruptedOriginal() || other.eliminated()) continue;
            // A kill by the original returns here and leaves them untouched; only one original is
            // ever handled.
            if (other.player().equals(killerId)) return;
            ServerPlayer originalPlayer = server.getPlayerList().getPlayer(other.player());
            if (originalPlayer != null) {
                Inventory inv = originalPlayer.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    // Only an online original has their Corrupted Soul items removed, but the
                    // original is eliminated either way.
                    if (ModItems.isCorruptedSoulItem(inv.getItem(i))) inv.removeItemNoUpdate(i);
                }
            }
            eliminateInstantly(server, other.player());
            break;
        }
    }

    /**
     * Decrements corruptionCount on the corrupted original. Does NOT touch their life count.
     */
    private static void decrementCorruptionHeartBonus(MinecraftServer server, SoulState state) {
        for (PlayerSoulData other : List.copyOf(state.all())) {
            if (!other.corruptedOriginal() || other.eliminated()) continue;
            PlayerSoulData updated = other.withCorruption(other.preCorruptionSoulId(), true,
                    Math.max(0, other.corruptionCount() - 1));
            state.put(updated);
            broadcast(server, updated);
            break;
        }
    }

    // ==================== Soul-Binding ====================

    /**
     * Binds two players' souls using their current life amounts.
     *
     * @return an error message, or {@code null} on success.
     */
    public static String soulBind(MinecraftServer server, UUID aId, UUID bId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.getOrAssign(aId);
        PlayerSoulData dataB = state.getOrAssign(bId);
        return soulBind(server, aId, bId, lifeAmount(dataA), lifeAmount(dataB));
    }

    /**
     * {@link #soulBind} with the pre-bind life amounts supplied; a negative amount falls back to
     * the player's current life amount. Both players share the combined lives plus one, between
     * 2 and the configured soul bind lives.
     *
     * @return an error message, or {@code null} on success.
     */
    public static String soulBind(MinecraftServer server, UUID aId, UUID bId,
                                  double preLivesA, double preLivesB) {
        if (aId.equals(bId)) return "A player can't be Soul Bound to themselves.";
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.getOrAssign(aId);
        PlayerSoulData dataB = state.getOrAssign(bId);

        // Both players must be alive.
        if (dataA.eliminated() || dataB.eliminated())
            return "Both players must be alive to be Soul Bound.";

        // Neither player may already be bound.
        if (dataA.isBound() || dataB.isBound())
            return "One of these players is already Soul Bound.";

        if (preLivesA < 0) preLivesA = lifeAmount(dataA);
        if (preLivesB < 0) preLivesB = lifeAmount(dataB);
        // A configured bind cap below 2 is raised to 2, so a bound pair always shares at least two
        // lives.
        int cap = Math.max(2, SoulsConfig.get().soulBindLives);
        // Both amounts are added, plus one, rounded half up, and held between 2 and the cap. For
        // example, 2.5 and 1.0 give round(4.5) = 5, and 0.5 and 0.5 give 2. With a bind cap of 6,
        // 4.0 and 3.0 give 6.
        int sharedLives = (int) Math.max(2L, Math.min(cap, Math.round(preLivesA + preLivesB + 1.0D)));

        // Binding clears necro status and any outstanding sacrifice; a Soulless player gets
        // their real soul back.
        PlayerSoulData updatedA = dataA.withLives(sharedLives).withGiftedLives(0).withNecroRevived(false).withSacrificeHeartOutstanding(false).withBoundPartner(bId);
        PlayerSoulData updatedB = dataB.withLives(sharedLives).withGiftedLives(0).withNecroRevived(false).withSacrificeHeartOutstanding(false).withBoundPartner(aId);
        updatedA = restoreSoulFromSoulless(updatedA);
        updatedB = restoreSoulFromSoulless(updatedB);
        state.put(updatedA);
        state.put(updatedB);
        broadcast(server, updatedA);
        broadcast(server, updatedB);

        ServerPlayer pa = server.getPlayerList().getPlayer(aId);
        if (pa != null) {
            applySoulEffect(pa, updatedA);
            updateNecroHealthState(pa, updatedA);
            pa.sendSystemMessage(Component.literal("Your soul has been bound to " + resolveName(server, bId) + "'s!")
                    .withStyle(ChatFormatting.AQUA));
        }

        ServerPlayer pb = server.getPlayerList().getPlayer(bId);
        if (pb != null) {
            applySoulEffect(pb, updatedB);
            updateNecroHealthState(pb, updatedB);
            pb.sendSystemMessage(Component.literal("Your soul has been bound to " + resolveName(server, aId) + "'s!")
                    .withStyle(ChatFormatting.AQUA));
        }
        return null;
    }

    /**
     * If the player is Soulless, swaps back to their real soul.
     */
    private static PlayerSoulData restoreSoulFromSoulless(PlayerSoulData data) {
        if (SoulRegistry.SOULLESS.id().equals(data.soulId()) && data.preSoullessSoulId() != null) {
            return data.withSoulId(data.preSoullessSoulId()).withPreSoullessSoulId(null).withSacrificeHeartOutstanding(false);
        }
        return data;
    }

    /**
     * Breaks the bond between two bound players: each is left with 1 life, and both are marked
     * in the unbind cooldown.
     *
     * @return an error message, or {@code null} on success.
     */
    public static String soulUnbind(MinecraftServer server, UUID aId, UUID bId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.getOrAssign(aId);
        PlayerSoulData dataB = state.getOrAssign(bId);
        if (dataA.eliminated() || dataB.eliminated()) return "Both players must be alive to unbind.";
        // Both records must point at each other.
        if (!aId.equals(dataB.boundPartnerId()) || !bId.equals(dataA.boundPartnerId()))
            return "These two players aren't Soul Bound to each other.";

        PlayerSoulData updatedA = dataA.withBoundPartner(null).withLives(1).withGiftedLives(0).withNecroRevived(false).withSacrificeHeartOutstanding(false);
        PlayerSoulData updatedB = dataB.withBoundPartner(null).withLives(1).withGiftedLives(0).withNecroRevived(false).withSacrificeHeartOutstanding(false);
        state.put(updatedA);
        state.put(updatedB);
        broadcast(server, updatedA);
        broadcast(server, updatedB);

        // Only this path sets the unbind cooldown; forceUnbind does not.
        SoulUnbindCooldownState.get(server).markUsed(aId);
        SoulUnbindCooldownState.get(server).markUsed(bId);

        ServerPlayer pa = server.getPlayerList().getPlayer(aId);
        if (pa != null) pa.sendSystemMessage(Component.literal("Your soul bond with " + resolveName(server, bId) + " has been severed - you're down to 1 life.").withStyle(ChatFormatting.AQUA));
        ServerPlayer pb = server.getPlayerList().getPlayer(bId);
        if (pb != null) pb.sendSystemMessage(Component.literal("Your soul bond with " + resolveName(server, aId) + " has been severed - you're down to 1 life.").withStyle(ChatFormatting.AQUA));
        return null;
    }

    /**
     * Staff sever: clears {@code playerId}'s soul bond on both sides, capping each player's lives
     * at {@code maxLives} and clearing gifted lives. Unlike {@link #soulUnbind} this sets no
     * unbind cooldown.
     *
     * @return a failure message, or {@code null} on success.
     */
    public static String forceUnbind(MinecraftServer server, UUID playerId) {
        SoulState state = SoulState.get(server);
        PlayerSoulData data = state.getOrAssign(playerId);
        UUID partnerId = data.boundPartnerId();
        if (partnerId == null) return resolveName(server, playerId) + " isn't Soul Bound to anyone.";

        int cap = SoulsConfig.get().maxLives;
        PlayerSoulData updated = data.withBoundPartner(null)
                .withLives(Math.min(data.lives(), cap))
                .withGiftedLives(0);
        state.put(updated);
        broadcast(server, updated);

        PlayerSoulData partner = state.get(partnerId);
        // If the partner has no record, only this side is cleared.
        if (partner != null) {
            PlayerSoulData updatedPartner = partner.withBoundPartner(null)
                    .withLives(Math.min(partner.lives(), cap))
                    .withGiftedLives(0);
            state.put(updatedPartner);
            broadcast(server, updatedPartner);
        }

        notifyUnbound(server, playerId, partnerId);
        notifyUnbound(server, partnerId, playerId);
        return null;
    }

    private static void notifyUnbound(MinecraftServer server, UUID playerId, UUID formerPartnerId) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            player.sendSystemMessage(Component.literal("Your soul bond with "
                    + resolveName(server, formerPartnerId) + " has been severed.")
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    public static String resolveName(MinecraftServer server, UUID playerId) {
        // Uses the online name first, then the server's name cache, then the literal "A player".
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) return online.getGameProfile().name();
        // Offline: fall back to the cached name.
        return server.services().nameToIdCache().get(playerId)
                .map(NameAndId::name)
                .orElse("A player");
    }
}
