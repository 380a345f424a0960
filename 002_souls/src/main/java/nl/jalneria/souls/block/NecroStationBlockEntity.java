/*
 * Runs a two-slot ritual altar. The items in the head and sacrifice slots are matched to one of
 * seven ritual kinds: revival, draconic, corrupted, vigil, artificial life, soul bind and soul
 * unbind. Once NecroStationLogic validates the pick, the altar sets processing and at most one
 * kind flag, counts progress up on each server tick until maxProgress, then calls the matching
 * complete method. Any change to the slots while charging cancels the ritual, and an idle altar
 * retries tryStartBrew on every slot change and every server tick. A static weak set of loaded
 * altars lets static handlers find charging altars nearby, pause rituals when a participant
 * disconnects and restart them on join once every recorded owner is online. The slots stay limited
 * to authorizedUsers while charging and until accessLockEndTick afterwards, and all of this state
 * round-trips through NBT.
 */
package nl.jalneria.souls.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_5819;
import net.minecraft.class_7225;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.NecroStationLogic;
import nl.jalneria.souls.necro.NecroStationRegistry;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.screen.NecroStationScreenHandler;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.jetbrains.annotations.Nullable;

/**
 * The Soul Altar block entity: holds the two ritual inputs and the in-progress
 * state, exposes itself as the inventory + property delegate for the GUI, and
 * runs the brewing logic on the server.
 */
public class NecroStationBlockEntity extends class_2586 implements class_1263, class_3908 {

    /**
     * Fixed indices into items: the head slot decides whose soul or which base item is used, and
     * the sacrifice slot decides which ritual kind runs.
     */
    public static final int HEAD_SLOT = 0;
    public static final int SACRIFICE_SLOT = 1;
    private static final int SIZE = 2;

    /**
     * Holds SIZE slots, each starting as class_1799.field_8037. method_5447 trims anything stored
     * to the one-item limit from method_5444.
     */
    private final class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);

    /** Players currently viewing the GUI (used for progress/status messages). */
    private final List<class_1657> viewers = new ArrayList<>();

    /**
     * Each start path sets this together with at most one of the kind flags below. When no kind
     * flag is set, the charging ritual is a revival and completes through completeRevive.
     */
    private boolean processing = false;
    /** True while the in-progress brew is a Draconic Soul ritual (vs a revival). */
    private boolean draconicRitual = false;
    /** True while the in-progress brew is an artificial life ritual. */
    private boolean artificialLifeRitual = false;
    /** True while the in-progress brew is a Corrupted Soul ritual (Warden Heart insert). */
    private boolean corruptedRitual = false;
    /** True while the in-progress brew is a Mutual Bond ritual (two Soul Hearts). */
    private boolean soulBindRitual = false;
    /**
     * True while the in-progress brew is a Mutual Unbind of two plain Soul Hearts whose owners are
     * already mutually bound.
     */
    private boolean soulUnbindRitual = false;
    /** True while the in-progress brew is a Vigil Soul ritual. */
    private boolean vigilRitual = false;
    /**
     * Ticks charged so far. It is reset to 0 on every start, cancel and completion, and the
     * property delegate exposes it as index 0.
     */
    private int progress = 0;
    /** Last validation failure reported to viewers, to avoid spamming the same message. */
    private String lastFailureMessage = null;
    /** UUID registered with {@link NecroStationRegistry} while processing (for external-revival cancel). */
    private java.util.UUID processingTargetId = null;
    /** Player who started the artificial life ritual. */
    private java.util.UUID artificialLifeCrafterId = null;

    /**
     * Corrupted Original found near the Altar when a revival starts; handed to the
     * revive completion.
     */
    private java.util.UUID revivalCorruptorId = null;

    /**
     * Ritual interrupted because a participant logged out; it is resumed once all
     * of its owners are online again.
     */
    private enum PendingRitual { DRACONIC, CORRUPTED, SOUL_BIND, SOUL_UNBIND, ARTIFICIAL_LIFE, VIGIL }
    /**
     * Set only by onPlayerDisconnect from the kind flags. A revival has no flag and maps to null,
     * so revivals are never resumed.
     */
    private PendingRitual pendingResumeRitual = null;
    /**
     * Players who must all be online before tryResumeBrew restarts the paused ritual. It is a copy
     * of authorizedUsers taken at the disconnect.
     */
    private final Set<java.util.UUID> pendingResumeOwners = new HashSet<>();

    /** Players allowed to open this station while {@link #processing} is true or the access lock is active. */
    private final Set<java.util.UUID> authorizedUsers = new HashSet<>();

    /** Tick after which the Altar may be opened by anyone again (-1 = no lock). */
    private long accessLockEndTick = -1L;

    /**
     * Weak keys let altars that are no longer referenced drop out without an explicit remove.
     * Every static scan iterates a List.copyOf snapshot rather than the synchronized set itself.
     */
    private static final java.util.Set<NecroStationBlockEntity> ALL_INSTANCES =
            java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

    // --- Client animation (book pages) ---

    public int ticks;
    /**
     * Book animation state, written only by clientTick. The angles are in radians, and each
     * prev/next pair lets rendering blend between two ticks.
     */
    public float nextPageAngle;
    public float pageAngle;
    public float flipRandom;
    public float flipTurn;
    public float nextPageTurningSpeed;
    public float pageTurningSpeed;
    public float bookRotation;
    public float lastBookRotation;
    public float targetBookRotation;

    /**
     * Converts the configured seconds to ticks at 20 per second; for example, 30 seconds gives a
     * 600-tick lock after a ritual ends or pauses.
     */
    private static int accessGraceTicks() {
        return SoulsConfig.get().necroCooldownSeconds * 20;
    }

    /** Clears the access lock on every loaded Altar. */
    public static void resetAllAccessLocks() {
        // A snapshot is needed because the synchronized set would otherwise have to be locked by
        // hand for the whole loop.
        for (NecroStationBlockEntity be : java.util.List.copyOf(ALL_INSTANCES)) {
            be.clearAccessLock();
        }
    }

    /**
     * True if a ritual is actively charging at a station on the same Y level
     * within 2 blocks (horizontally) of {@code pos}.
     */
    public static boolean isRitualActiveNear(class_1937 world, class_2338 pos) {
        for (NecroStationBlockEntity be : java.util.List.copyOf(ALL_INSTANCES)) {
            // Only charging altars count, and the world is compared by identity, so an altar at
            // the same coordinates in another world is skipped.
            if (!be.processing || be.method_10997() != world) continue;
            class_2338 stationPos = be.method_11016();
            if (stationPos.method_10264() != pos.method_10264()) continue;
            // Uses the larger of the X and Z offsets. A station at (10, 10) and a pos at (12, 9)
            // give max(2, 1) = 2, which counts; a pos at (13, 10) gives 3 and is skipped.
            if (Math.max(Math.abs(stationPos.method_10263() - pos.method_10263()),
                    Math.abs(stationPos.method_10260() - pos.method_10260())) > 2) continue;
            return true;
        }
        return false;
    }

    /**
     * Pause rituals with participants who log out, and resume when they return.
     * Intended to be called once during mod initialization.
     */
    public static void init() {
        // Each call adds another listener pair, so a second call would make every disconnect and
        // join be handled twice.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> onPlayerDisconnect(handler.method_32311().method_5667()));
        ServerPlayerEvents.JOIN.register(player -> onPlayerJoin(player.method_5667()));
    }

    private static void onPlayerDisconnect(java.util.UUID playerId) {
        for (NecroStationBlockEntity be : java.util.List.copyOf(ALL_INSTANCES)) {
            // Matches only altars that are charging with this player on the allow list. For
            // non-strict rituals that list also includes viewers added by refreshAuthorizedUsers.
            if (!be.processing || !be.authorizedUsers.contains(playerId)) continue;

            NecroStationLogic.notifyViewers(be.viewers,
                    "The ritual was interrupted - a participant logged out.");
            // The first set kind flag picks the pending kind. A revival yields null, so
            // pendingResumeOwners stays empty and onPlayerJoin never resumes it.
            be.pendingResumeRitual = be.draconicRitual ? PendingRitual.DRACONIC
                    : be.corruptedRitual ? PendingRitual.CORRUPTED
                    : be.soulBindRitual ? PendingRitual.SOUL_BIND
                    : be.soulUnbindRitual ? PendingRitual.SOUL_UNBIND
                    : be.artificialLifeRitual ? PendingRitual.ARTIFICIAL_LIFE
                    : be.vigilRitual ? PendingRitual.VIGIL
                    : null;
            be.pendingResumeOwners.clear();
            if (be.pendingResumeRitual != null) {
                be.pendingResumeOwners.addAll(be.authorizedUsers);
            }
            // cancelBrew clears authorizedUsers and the lock end, so the owners are copied first
            // and restored afterwards. Together with the new lock end, this keeps the slots
            // reserved for the same players during the grace period.
            java.util.Set<java.util.UUID> disconnectOwners = java.util.Set.copyOf(be.authorizedUsers);
            be.cancelBrew();
            be.authorizedUsers.addAll(disconnectOwners);
            // Without a world no lock end can be computed, so accessLockEndTick stays at the -1
            // that cancelBrew left.
            if (be.method_10997() != null) {
                be.accessLockEndTick = be.method_10997().method_8510() + accessGraceTicks();
            }
            be.method_5431();
        }
    }

    private static void onPlayerJoin(java.util.UUID playerId) {
        for (NecroStationBlockEntity be : java.util.List.copyOf(ALL_INSTANCES)) {
            // Only idle altars waiting on a paused ritual that lists the joining player are tried.
            // Charging altars are left alone.
            if (be.processing || be.pendingResumeRitual == null) continue;
            if (!be.pendingResumeOwners.contains(playerId)) continue;
            if (!(be.method_10997() instanceof class_3218 sw)) continue;
            be.tryResumeBrew(sw);
        }
    }

    private void tryResumeBrew(class_3218 serverWorld) {
        if (processing || pendingResumeRitual == null) return;

        // Returns with the pending state kept if any owner is not found by the server's
        // method_14602 lookup. A later join by that owner then retries.
        for (java.util.UUID owner : pendingResumeOwners) {
            if (serverWorld.method_8503().method_3760().method_14602(owner) == null) return;
        }

        // The pending state is cleared before validation, so a failed resume or an empty slot
        // drops the paused ritual for good.
        PendingRitual ritual = pendingResumeRitual;
        pendingResumeRitual = null;
        java.util.Set<java.util.UUID> owners = java.util.Set.copyOf(pendingResumeOwners);
        pendingResumeOwners.clear();

        class_1799 head = items.get(HEAD_SLOT);
        class_1799 sacrifice = items.get(SACRIFICE_SLOT);
        // An emptied slot means there is nothing to resume. The pending state is already gone at
        // this point.
        if (head.method_7960() || sacrifice.method_7960()) return;

        switch (ritual) {
            case DRACONIC -> resumeDraconicRitual(serverWorld, head);
            case CORRUPTED -> resumeCorruptedRitual(serverWorld, head);
            case SOUL_BIND -> resumeSoulBindRitual(serverWorld, head, sacrifice);
            case SOUL_UNBIND -> resumeSoulUnbindRitual(serverWorld, head, sacrifice);
            // Strict starts leave only the crafter in authorizedUsers, so the single recorded
            // owner is taken as the crafter.
            case ARTIFICIAL_LIFE -> resumeArtificialLifeRitual(serverWorld, owners.iterator().next());
            case VIGIL -> resumeVigilRitual(serverWorld, head);
        }
    }

    /**
     * One generator is shared by every altar's clientTick for the page-flip randomness.
     */
    private static final class_5819 BOOK_RANDOM = class_5819.method_43047();

    /** Progress and max progress, synced to the screen for the progress bar. */
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            // Index 0 is the live progress and index 1 is maxProgress, which is derived from the
            // kind flags and the config. Any other index reads 0.
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress();
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            // Only progress can be written. The maximum is always recomputed from the flags, so
            // writes to index 1 have no effect.
            if (index == 0) progress = value;
        }

        @Override
        public int method_17389() {
            return 2;
        }
    };

    public NecroStationBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.NECRO_STATION_BLOCK_ENTITY_TYPE, pos, state);
        // The altar is also re-added in method_10996. Because ALL_INSTANCES is a set, adding twice
        // keeps a single entry.
        ALL_INSTANCES.add(this);
    }

    /** Total ticks the brew takes once started: 20 ticks per second. */
    public int maxProgress() {
        // Flags are checked in this order. Artificial life and revival have no branch here, so
        // both use necroChargeSeconds; for example, 10 seconds gives 200 ticks.
        if (draconicRitual) return SoulsConfig.get().draconicRitualSeconds * 20;
        if (corruptedRitual) return SoulsConfig.get().corruptedRitualSeconds * 20;
        if (soulBindRitual) return SoulsConfig.get().soulBindRitualSeconds * 20;
        if (soulUnbindRitual) return SoulsConfig.get().soulUnbindRitualSeconds * 20;
        if (vigilRitual) return SoulsConfig.get().vigilRitualSeconds * 20;
        return SoulsConfig.get().necroChargeSeconds * 20;
    }

    public class_1799 getHeadStack() {
        return items.get(HEAD_SLOT);
    }

    public class_1799 getSacrificeStack() {
        return items.get(SACRIFICE_SLOT);
    }

    public boolean isProcessing() {
        return processing;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSoulBindRitual() {
        return soulBindRitual;
    }

    public boolean isSoulUnbindRitual() {
        return soulUnbindRitual;
    }

    public class_3913 getPropertyDelegate() {
        return propertyDelegate;
    }

    // --- Inventory ---

    @Override
    public int method_5439() {
        return items.size();
    }

    @Override
    public boolean method_5442() {
        // Empty only when each of the two slots tests empty.
        return items.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return items.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // Notifies only when something was actually removed, so a failed take does not cancel a
        // ritual or retry a start.
        class_1799 result = class_1262.method_5430(items, slot, amount);
        if (!result.method_7960()) onContentsChanged();
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        // Notifies even when the slot was already empty, so this path always runs
        // onContentsChanged.
        class_1799 result = class_1262.method_5428(items, slot);
        onContentsChanged();
        return result;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // The stored stack is trimmed in place to the one-item limit, then onContentsChanged
        // either cancels a running ritual or tries to start one.
        items.set(slot, stack);
        if (stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        onContentsChanged();
    }

    @Override
    public int method_5444() {
        return 1;
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // These three head items are the ones tryStartBrew knows. A Soul Heart drives the soul
        // rituals, and the other two items start artificial life.
        if (slot == HEAD_SLOT) {
            return stack.method_31574(ModItems.SOUL_HEART)
                    || stack.method_31574(class_1802.field_8288)
                    || stack.method_31574(class_1802.field_8367);
        }
        if (slot == SACRIFICE_SLOT) {
            // Life-granting items and ritual catalysts; a plain Soul Heart only pairs with another plain Soul Heart.
            boolean ritualSacrifice = NecroStationLogic.livesFor(stack) > 0
                    || stack.method_31574(class_1802.field_8840)
                    || stack.method_31574(ModItems.WARDEN_HEART)
                    || stack.method_31574(class_1802.field_49813);
            // Life-granting items and the catalysts are accepted whatever the head holds.
            // tryStartBrew then decides whether the pair makes a valid ritual.
            if (ritualSacrifice) return true;
            // A plain Soul Heart can only be a sacrifice when the head also holds one, which leads
            // to a bind or unbind.
            if (isPlainLivingSoulHeart(stack)) {
                return isPlainLivingSoulHeart(items.get(HEAD_SLOT));
            }
            return false;
        }
        return false;
    }

    /**
     * A Soul Heart counts as plain when it is neither the draconic nor the corrupted variant.
     */
    private static boolean isPlainLivingSoulHeart(class_1799 stack) {
        return stack.method_31574(ModItems.SOUL_HEART)
                && !ModItems.isDraconicSoulItem(stack)
                && !ModItems.isCorruptedSoulItem(stack);
    }

    @Override
    public void method_5431() {
        super.method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // The shared class_1263.method_49105 check must pass before the ritual rules apply.
        if (!class_1263.method_49105(this, player)) {
            return false;
        }
        // An empty allow list lets anyone in. This happens, for example, when a strict ritual's
        // owner was null and beginProcessingFor added nobody.
        if (processing) {
            return authorizedUsers.isEmpty() || isAuthorized(player);
        }
        // The lock lasts while the world tick is below accessLockEndTick, and -1 means no lock.
        // With an end of 1600, tick 1599 is locked and tick 1600 is open.
        if (accessLockEndTick >= 0L && method_10997() != null
                && method_10997().method_8510() < accessLockEndTick) {
            // While the access lock lasts, only the ritual participants may use the slots.
            return authorizedUsers.isEmpty() || isAuthorized(player);
        }
        return true;
    }

    private boolean isAuthorized(class_1657 player) {
        // A listed player always passes. A server player whose PlayerSoulData names a bound
        // partner on the list also passes.
        if (authorizedUsers.contains(player.method_5667())) return true;
        if (player instanceof class_3222 sp
                && sp.method_5682() != null) {
            PlayerSoulData d =
                    SoulState.get(sp.method_5682()).get(player.method_5667());
            if (d != null && d.boundPartnerId() != null && authorizedUsers.contains(d.boundPartnerId()))
                return true;
        }
        return false;
    }

    /** When true, only the owner(s) of participating Soul Hearts may open the Altar; new viewers are not added. */
    private boolean strictOwnerLock = false;

    /**
     * Non-strict start used for revival: the current viewers seed the list, and tick keeps adding
     * later viewers through refreshAuthorizedUsers.
     */
    private void beginProcessing() {
        authorizedUsers.clear();
        for (class_1657 viewer : viewers) {
            authorizedUsers.add(viewer.method_5667());
        }
        accessLockEndTick = -1L;
        strictOwnerLock = false;
    }

    /**
     * Strict start used by every other ritual kind: only the given non-null owners are listed, and
     * tick never adds viewers.
     */
    private void beginProcessingFor(java.util.UUID... owners) {
        authorizedUsers.clear();
        for (java.util.UUID owner : owners) {
            if (owner != null) authorizedUsers.add(owner);
        }
        accessLockEndTick = -1L;
        strictOwnerLock = true;
    }

    /** While charging, include any new viewers in the allow list. */
    private void refreshAuthorizedUsers() {
        for (class_1657 viewer : viewers) {
            authorizedUsers.add(viewer.method_5667());
        }
    }

    /**
     * Also called for every altar by resetAllAccessLocks, and when the head slot is emptied while
     * a lock is active.
     */
    public void clearAccessLock() {
        accessLockEndTick = -1L;
        authorizedUsers.clear();
    }

    @Override
    public void method_5435(class_1657 player) {
        // Guards against duplicate entries, so one remove in method_5432 fully drops a player.
        if (!viewers.contains(player)) viewers.add(player);
    }

    @Override
    public void method_5432(class_1657 player) {
        viewers.remove(player);
    }

    @Override
    public void method_5448() {
        // Does not call onContentsChanged, so it neither cancels a running ritual nor tries to
        // start a new one.
        items.clear();
        method_5431();
    }

    /** Replace the head slot after a ritual completes without triggering a new brew. */
    public void replaceHeadStackAfterRitual(class_1799 stack) {
        // Writes the list directly instead of going through method_5447, so onContentsChanged does
        // not run tryStartBrew on the new head. The block update afterwards matches the one in
        // onContentsChanged.
        items.set(HEAD_SLOT, stack);
        method_5431();
        if (method_10997() != null) {
            method_10997().method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
    }

    private void onContentsChanged() {
        method_5431();
        if (method_10997() != null) {
            method_10997().method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        // Ending the ritual does not return or consume the inputs. It only resets the state in
        // cancelBrew.
        if (processing) {
            // Any change to the inputs aborts the running ritual.
            cancelBrew();
        } else {
            // Once the head slot is empty, the post-ritual lock is dropped early and anyone may
            // use the Altar again.
            if (accessLockEndTick >= 0L && items.get(HEAD_SLOT).method_7960()) {
                clearAccessLock();
            }
            // A manual edit while idle discards any paused ritual, so a later join cannot resume
            // with inputs that were changed.
            pendingResumeRitual = null;
            pendingResumeOwners.clear();
            if (method_10997() instanceof class_3218 serverWorld) {
                tryStartBrew(serverWorld);
            }
        }
    }

    /** Called when both slots are filled; begins charging if a valid ritual is being set up. */
    private void tryStartBrew(class_3218 serverWorld) {
        // Called on every slot change and on every idle server tick. The checks below run in a
        // fixed order, and the first matching sacrifice decides the kind.
        class_1799 head = items.get(HEAD_SLOT);
        class_1799 sacrifice = items.get(SACRIFICE_SLOT);
        if (head.method_7960() || sacrifice.method_7960()) return;

        // Draconic ritual sacrifice (skipped if the heart is already Draconic).
        if (sacrifice.method_31574(class_1802.field_8840)) {
            if (!ModItems.isDraconicSoulItem(head)) {
                startDraconicRitual(serverWorld, head);
            }
            return;
        }
        // A Warden Heart sacrifice always leads to the corrupted path, whatever the head holds.
        if (sacrifice.method_31574(ModItems.WARDEN_HEART)) {
            startCorruptedRitual(serverWorld, head);
            return;
        }
        // A field_49813 sacrifice always leads to the vigil path.
        if (sacrifice.method_31574(class_1802.field_49813)) {
            startVigilRitual(serverWorld, head);
            return;
        }

        // Artificial life: a non-heart head item with a life-granting sacrifice.
        if ((head.method_31574(class_1802.field_8288) || head.method_31574(class_1802.field_8367))
                && NecroStationLogic.livesFor(sacrifice) > 0) {
            // A non-heart head with any life-granting sacrifice becomes artificial life before the
            // revival check is reached.
            startArtificialLifeRitual(serverWorld);
            return;
        }

        // Two plain Soul Hearts unbind if their owners are already mutually bound, and bind
        // otherwise.
        if (isPlainLivingSoulHeart(head) && isPlainLivingSoulHeart(sacrifice)) {
            java.util.UUID headOwner = ModItems.getSoulHeartOwner(head).orElse(null);
            java.util.UUID sacrificeOwner = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
            if (NecroStationLogic.isMutuallyBound(
                    SoulState.get(serverWorld.method_8503()), headOwner, sacrificeOwner)) {
                startSoulUnbindRitual(serverWorld, head, sacrifice);
            } else {
                startSoulBindRitual(serverWorld, head, sacrifice);
            }
            return;
        }

        // Any other pairing is a revival, which only proceeds when the sacrifice grants at least
        // one life.
        int lives = NecroStationLogic.livesFor(sacrifice);
        if (lives <= 0) return;

        String failure = NecroStationLogic.validate(serverWorld, method_11016(), head);
        if (failure != null) {
            // tryStartBrew runs every idle tick, so the message is sent only when it differs from
            // the last one. Otherwise viewers would get the same text 20 times a second.
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }

        // Revival start: every kind flag is cleared, so maxProgress uses necroChargeSeconds and
        // completion falls through to completeRevive.
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        beginProcessing();
        // A head with no owner gives null, so nothing is registered for external cancellation.
        processingTargetId = ModItems.getSoulHeartOwner(head).orElse(null);
        if (processingTargetId != null) {
            NecroStationRegistry.register(processingTargetId, this);
        }
        // The nearby corruptor is looked up once at the start and kept until completion, which
        // passes it to completeRevive.
        revivalCorruptorId = NecroStationLogic.findNearbyCorruptedOriginal(
                serverWorld.method_8503(), serverWorld, method_11016());
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
    }

    private void startArtificialLifeRitual(class_3218 serverWorld) {
        String failure = NecroStationLogic.validateArtificialLifeStart(serverWorld, method_11016(), viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        // The first viewer becomes the recorded crafter and the only authorized user.
        beginArtificialLifeRitual(serverWorld, viewers.get(0).method_5667());
    }

    private void resumeArtificialLifeRitual(class_3218 serverWorld, java.util.UUID crafterId) {
        // Resume uses the completion check with the recorded crafter instead of the viewer list.
        // It reports failures without the lastFailureMessage dedupe because it runs once per join.
        String failure = NecroStationLogic.validateArtificialLifeCompletion(serverWorld, method_11016(), crafterId);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginArtificialLifeRitual(serverWorld, crafterId);
    }

    /**
     * Every begin method follows the same steps: clear the last failure, set exactly one kind
     * flag, restart progress at 0, lock the Altar strictly to the owners, and light the ring and
     * station.
     */
    private void beginArtificialLifeRitual(class_3218 serverWorld, java.util.UUID crafterId) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = true;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        artificialLifeCrafterId = crafterId;
        beginProcessingFor(artificialLifeCrafterId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
    }

    /** Draconic Soul ritual: validated before charging starts. */
    private void startDraconicRitual(class_3218 serverWorld, class_1799 head) {
        String failure = NecroStationLogic.validateDraconicRitual(serverWorld, method_11016(), head, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginDraconicRitual(serverWorld, head);
    }

    private void resumeDraconicRitual(class_3218 serverWorld, class_1799 head) {
        // A resume re-checks with the completion validator, because the state may have changed
        // while the participant was away.
        String failure = NecroStationLogic.validateDraconicRitualCompletion(serverWorld, method_11016(), head);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginDraconicRitual(serverWorld, head);
    }

    private void beginDraconicRitual(class_3218 serverWorld, class_1799 head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = true;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        // An ownerless head gives null, which beginProcessingFor skips. That leaves the allow list
        // empty, and method_5443 then lets anyone in.
        java.util.UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(ownerId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
        // The announcement needs a resolvable owner. A ritual on an ownerless head still charges,
        // but silently.
        if (ownerId != null) {
            NecroStationLogic.announceDraconicRitualStart(
                    serverWorld.method_8503(),
                    LivesManager.resolveName(serverWorld.method_8503(), ownerId));
        }
    }

    /** Corrupted Soul ritual, started by a Warden Heart sacrifice. */
    private void startCorruptedRitual(class_3218 serverWorld, class_1799 head) {
        String failure = NecroStationLogic.validateCorruptedRitual(serverWorld, method_11016(), head, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginCorruptedRitual(serverWorld, head);
    }

    private void resumeCorruptedRitual(class_3218 serverWorld, class_1799 head) {
        String failure = NecroStationLogic.validateCorruptedRitualCompletion(serverWorld, method_11016(), head);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginCorruptedRitual(serverWorld, head);
    }

    private void beginCorruptedRitual(class_3218 serverWorld, class_1799 head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = true;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        // As in the draconic case, a null owner leaves the corrupted ritual with an empty allow
        // list.
        java.util.UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(ownerId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
        if (ownerId != null) {
            NecroStationLogic.announceCorruptedRitualStart(
                    serverWorld.method_8503(),
                    LivesManager.resolveName(serverWorld.method_8503(), ownerId));
        }
    }

    /** Vigil Soul ritual: validated before charging starts. */
    private void startVigilRitual(class_3218 serverWorld, class_1799 head) {
        String failure = NecroStationLogic.validateVigilRitual(serverWorld, method_11016(), head, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginVigilRitual(serverWorld, head);
    }

    private void resumeVigilRitual(class_3218 serverWorld, class_1799 head) {
        String failure = NecroStationLogic.validateVigilRitualCompletion(serverWorld, method_11016(), head);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginVigilRitual(serverWorld, head);
    }

    private void beginVigilRitual(class_3218 serverWorld, class_1799 head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = true;
        progress = 0;
        // As in the draconic case, a null owner leaves the vigil ritual with an empty allow list.
        java.util.UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(ownerId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
        if (ownerId != null) {
            NecroStationLogic.announceVigilRitualStart(
                    serverWorld.method_8503(),
                    LivesManager.resolveName(serverWorld.method_8503(), ownerId));
        }
    }

    /** Mutual Bond: two plain Soul Hearts on the Altar. */
    private void startSoulBindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        String failure = NecroStationLogic.validateSoulBindRitual(serverWorld, method_11016(), head, sacrifice, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginSoulBindRitual(serverWorld, head, sacrifice);
    }

    private void resumeSoulBindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        String failure = NecroStationLogic.validateSoulBindRitualCompletion(
                serverWorld, method_11016(), head, sacrifice);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginSoulBindRitual(serverWorld, head, sacrifice);
    }

    private void beginSoulBindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = true;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        // Both heart owners are authorized, so either partner may reopen the Altar. The
        // announcement is made only when both owners are known.
        java.util.UUID aId = ModItems.getSoulHeartOwner(head).orElse(null);
        java.util.UUID bId = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
        beginProcessingFor(aId, bId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
        if (aId != null && bId != null) {
            NecroStationLogic.announceSoulBindRitualStart(serverWorld.method_8503(), aId, bId);
        }
    }

    /** Mutual Unbind: two plain Soul Hearts already bound together. */
    private void startSoulUnbindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        String failure = NecroStationLogic.validateSoulUnbindRitual(serverWorld, method_11016(), head, sacrifice, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                NecroStationLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginSoulUnbindRitual(serverWorld, head, sacrifice);
    }

    private void resumeSoulUnbindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        String failure = NecroStationLogic.validateSoulUnbindRitualCompletion(
                serverWorld, method_11016(), head, sacrifice);
        if (failure != null) {
            NecroStationLogic.notifyViewers(viewers, failure);
            return;
        }
        beginSoulUnbindRitual(serverWorld, head, sacrifice);
    }

    private void beginSoulUnbindRitual(class_3218 serverWorld, class_1799 head, class_1799 sacrifice) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = true;
        vigilRitual = false;
        progress = 0;
        // Same owner handling as bind: both are authorized, and the unbind announcement needs both
        // ids.
        java.util.UUID aId = ModItems.getSoulHeartOwner(head).orElse(null);
        java.util.UUID bId = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
        beginProcessingFor(aId, bId);
        NecroStationLogic.setRingLit(serverWorld, method_11016(), true);
        NecroStationLogic.setStationLit(serverWorld, method_11016(), true);
        if (aId != null && bId != null) {
            NecroStationLogic.announceSoulUnbindRitualStart(serverWorld.method_8503(), aId, bId);
        }
    }

    /** Cancels an in-progress brew (e.g. one of the inputs was removed). */
    private void cancelBrew() {
        // Resets every ritual field and the access lock but leaves the slots and the
        // pending-resume fields alone. onPlayerDisconnect relies on this, since it fills the
        // pending fields before calling here.
        processing = false;
        draconicRitual = false;
        corruptedRitual = false;
        artificialLifeRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        progress = 0;
        artificialLifeCrafterId = null;
        revivalCorruptorId = null;
        strictOwnerLock = false;
        authorizedUsers.clear();
        accessLockEndTick = -1L;
        // Unregisters so an external revival no longer reaches this altar once it has stopped
        // charging.
        if (processingTargetId != null) {
            NecroStationRegistry.unregister(processingTargetId, this);
            processingTargetId = null;
        }
        // The lights are switched off only when a server world is present.
        if (method_10997() instanceof class_3218 serverWorld) {
            NecroStationLogic.setRingLit(serverWorld, method_11016(), false);
            NecroStationLogic.setStationLit(serverWorld, method_11016(), false);
        }
    }

    /**
     * Clears the ritual when the target was revived elsewhere while the Altar
     * was still charging.
     */
    public void cancelForExternalRevival(String targetName) {
        // An idle altar ignores the call, so a late registry callback changes nothing.
        if (!processing) return;
        cancelBrew();
        // The head is removed directly instead of through method_5447, so onContentsChanged does
        // not run and no new brew starts from the emptied slot.
        items.set(HEAD_SLOT, class_1799.field_8037);
        method_5431();
        NecroStationLogic.notifyViewers(viewers,
                targetName + " was already revived elsewhere - the Soul Altar's charge has been cancelled.");
    }

    // --- Tick ---

    public static void tick(class_1937 world, class_2338 pos, class_2680 state,
                            NecroStationBlockEntity be) {
        // The client side only animates, through clientTick.
        if (world.field_9236) return; // brewing logic runs server-side only

        // An idle altar retries every tick, so a ritual starts as soon as the surroundings
        // validate, even with no slot change.
        if (!be.processing) {
            // Not charging: re-check the inputs each tick.
            if (world instanceof class_3218 serverWorld) {
                be.tryStartBrew(serverWorld);
            }
            return;
        }

        // Strict rituals keep only their owners. Revivals keep adding whoever is viewing.
        if (!be.strictOwnerLock) {
            be.refreshAuthorizedUsers();
        }

        // The ritual is abandoned if lantern power or the dust ring is lost mid-ritual.
        if (world instanceof class_3218 powerCheckWorld
                && (!NecroStationLogic.hasLanternPower(powerCheckWorld, pos)
                || !NecroStationLogic.hasDustRing(powerCheckWorld, pos))) {
            NecroStationLogic.notifyViewers(be.viewers, "The ritual was interrupted - the Soul Altar lost its power.");
            be.cancelBrew();
            be.method_5431();
            return;
        }

        // Ambient feedback every 4th tick, server-side only.
        if (world instanceof class_3218 serverWorld && be.progress % 4 == 0) {
            NecroStationLogic.spawnChargingParticles(serverWorld, pos, be.progress);
            List<class_2338> lanterns = NecroStationLogic.findLanternPositions(serverWorld, pos);
            if (!lanterns.isEmpty()) {
                NecroStationLogic.spawnLanternParticles(serverWorld, pos, lanterns, be.progress);
            }
        }

        // Keep the GUI progress bar synced for open viewers about twice a second.
        if (be.progress % 10 == 0 && world != null) {
            be.method_5431();
            world.method_8413(pos, state, state, 2);
        }

        // Fires once, at the midpoint. For example, 45 seconds gives 900 ticks, so it fires at
        // progress 450 and reports 45 / 2 = 22 seconds by integer division.
        if (be.draconicRitual && be.progress == be.maxProgress() / 2
                && world.method_8503() != null) {
            NecroStationLogic.announceDraconicRitualTimeRemaining(
                world.method_8503(), SoulsConfig.get().draconicRitualSeconds / 2);
        }

        // The corrupted, vigil and unbind midpoint notices below call the same announcement with
        // their own half-time.
        if (be.corruptedRitual && be.progress == be.maxProgress() / 2
                && world.method_8503() != null) {
            NecroStationLogic.announceDraconicRitualTimeRemaining(
                world.method_8503(), SoulsConfig.get().corruptedRitualSeconds / 2);
        }

        if (be.vigilRitual && be.progress == be.maxProgress() / 2
                && world.method_8503() != null) {
            NecroStationLogic.announceDraconicRitualTimeRemaining(
                world.method_8503(), SoulsConfig.get().vigilRitualSeconds / 2);
        }

        if (be.soulUnbindRitual && be.progress == be.maxProgress() / 2
                && world.method_8503() != null) {
            NecroStationLogic.announceDraconicRitualTimeRemaining(
                world.method_8503(), SoulsConfig.get().soulUnbindRitualSeconds / 2);
        }

        // Progress advances only after the power check, so an interrupted tick never counts toward
        // completion.
        be.progress++;
        if (be.progress >= be.maxProgress()) {
            // The kind and ids are copied to locals and the fields reset before the complete call,
            // so completion sees an idle altar while the dispatch still knows which kind ran.
            boolean wasDraconicRitual = be.draconicRitual;
            boolean wasArtificialLifeRitual = be.artificialLifeRitual;
            boolean wasCorruptedRitual = be.corruptedRitual;
            boolean wasSoulBindRitual = be.soulBindRitual;
            boolean wasSoulUnbindRitual = be.soulUnbindRitual;
            boolean wasVigilRitual = be.vigilRitual;
            java.util.UUID artificialLifeCrafterId = be.artificialLifeCrafterId;
            java.util.UUID revivalCorruptorId = be.revivalCorruptorId;
            be.processing = false;
            be.draconicRitual = false;
            be.artificialLifeRitual = false;
            be.corruptedRitual = false;
            be.soulBindRitual = false;
            be.soulUnbindRitual = false;
            be.vigilRitual = false;
            be.progress = 0;
            be.artificialLifeCrafterId = null;
            be.revivalCorruptorId = null;
            // authorizedUsers is kept, so the same participants keep exclusive access for the
            // grace period after completion.
            be.accessLockEndTick = world.method_8510() + accessGraceTicks();
            if (be.processingTargetId != null) {
                NecroStationRegistry.unregister(be.processingTargetId, be);
                be.processingTargetId = null;
            }
            if (world instanceof class_3218 serverWorld) {
                NecroStationLogic.setRingLit(serverWorld, pos, false);
                NecroStationLogic.setStationLit(serverWorld, pos, false);
                // Exactly one complete method runs, chosen by the snapshot. With no kind flag set,
                // the ritual completes as a revival with the saved corruptor.
                if (wasDraconicRitual) {
                    NecroStationLogic.completeDraconicRitual(serverWorld, pos, be, be.viewers);
                } else if (wasArtificialLifeRitual) {
                    NecroStationLogic.completeArtificialLife(serverWorld, pos, be, be.viewers, artificialLifeCrafterId);
                } else if (wasCorruptedRitual) {
                    NecroStationLogic.completeCorruptedRitual(serverWorld, pos, be, be.viewers);
                } else if (wasSoulBindRitual) {
                    NecroStationLogic.completeSoulBindRitual(serverWorld, pos, be, be.viewers);
                } else if (wasSoulUnbindRitual) {
                    NecroStationLogic.completeSoulUnbindRitual(serverWorld, pos, be, be.viewers);
                } else if (wasVigilRitual) {
                    NecroStationLogic.completeVigilRitual(serverWorld, pos, be, be.viewers);
                } else {
                    NecroStationLogic.completeRevive(serverWorld, pos, be, be.viewers, revivalCorruptorId);
                }
            }
        }
        // Runs on every charging tick, including the tick that completes the ritual.
        be.method_5431();
    }

    public static void clientTick(class_1937 world, class_2338 pos, class_2680 state, NecroStationBlockEntity be) {
        be.pageTurningSpeed = be.nextPageTurningSpeed;
        be.lastBookRotation = be.bookRotation;

        // Looks for the nearest player within 3.0 blocks of the block centre.
        class_1657 player = world.method_18459(pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, 3.0, false);
        if (player != null) {
            double dx = player.method_23317() - (pos.method_10263() + 0.5);
            double dz = player.method_23321() - (pos.method_10260() + 0.5);
            // The target angle comes from method_15349 applied to the offset, as (dz, dx).
            be.targetBookRotation = (float) class_3532.method_15349(dz, dx);
            be.nextPageTurningSpeed += 0.1f;
            // The flip target changes while the book is still speeding up, or on a 1-in-40 draw.
            // The do-while repeats until the two draws differ, so each pick really moves
            // flipRandom.
            if (be.nextPageTurningSpeed < 0.5f || BOOK_RANDOM.method_43048(40) == 0) {
                float previous = be.flipRandom;
                do {
                    be.flipRandom += (BOOK_RANDOM.method_43048(4) - BOOK_RANDOM.method_43048(4));
                } while (previous == be.flipRandom);
            }
        } else {
            // With no player nearby, the book slowly spins and its page speed drops.
            be.targetBookRotation += 0.02f;
            be.nextPageTurningSpeed -= 0.1f;
        }

        // Wrap angles into [-PI, PI) before lerping.
        while (be.bookRotation >= (float) Math.PI) be.bookRotation -= (float) (Math.PI * 2);
        while (be.bookRotation < -(float) Math.PI) be.bookRotation += (float) (Math.PI * 2);
        while (be.targetBookRotation >= (float) Math.PI) be.targetBookRotation -= (float) (Math.PI * 2);
        while (be.targetBookRotation < -(float) Math.PI) be.targetBookRotation += (float) (Math.PI * 2);
        // Takes the shortest signed turn. With the book at 3.0 and the target at -3.0, the raw
        // delta is -6.0, which wraps to about 0.28, so the book turns through pi instead of the
        // long way round.
        float delta = be.targetBookRotation - be.bookRotation;
        while (delta >= (float) Math.PI) delta -= (float) (Math.PI * 2);
        while (delta < -(float) Math.PI) delta += (float) (Math.PI * 2);
        // Each tick closes 40% of the remaining gap, which gives an eased approach.
        be.bookRotation += delta * 0.4f;

        // Keeps the page speed between 0 and 1 whatever the gains and losses above.
        be.nextPageTurningSpeed = class_3532.method_15363(be.nextPageTurningSpeed, 0.0f, 1.0f);
        be.ticks++;
        be.pageAngle = be.nextPageAngle;
        // Pages accelerate toward flipRandom by at most 0.2 per tick, smoothed into flipTurn
        // before being added to the angle.
        float flip = (be.flipRandom - be.nextPageAngle) * 0.4f;
        flip = class_3532.method_15363(flip, -0.2f, 0.2f);
        be.flipTurn += (flip - be.flipTurn) * 0.9f;
        be.nextPageAngle += be.flipTurn;
    }

    @Override
    public void method_11012() {
        // processingTargetId is kept after unregistering, so method_10996 can register it again.
        super.method_11012();
        ALL_INSTANCES.remove(this);
        if (processingTargetId != null) {
            NecroStationRegistry.unregister(processingTargetId, this);
        }
    }

    @Override
    public void method_10996() {
        // The registry is restored only on the server and only while a ritual is charging.
        super.method_10996();
        ALL_INSTANCES.add(this);
        if (processing && processingTargetId != null
                && method_10997() != null && !method_10997().field_9236) {
            NecroStationRegistry.register(processingTargetId, this);
        }
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("block.souls.necro_station");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // Passes the same propertyDelegate, so the screen handler reads live progress and max
        // progress.
        return new NecroStationScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    // --- NBT ---

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, items, registries);
        nbt.method_10556("Processing", processing);
        nbt.method_10556("DraconicRitual", draconicRitual);
        nbt.method_10556("ArtificialLifeRitual", artificialLifeRitual);
        nbt.method_10556("CorruptedRitual", corruptedRitual);
        nbt.method_10556("SoulBindRitual", soulBindRitual);
        nbt.method_10556("SoulUnbindRitual", soulUnbindRitual);
        nbt.method_10556("VigilRitual", vigilRitual);
        nbt.method_10569("Progress", progress);
        if (artificialLifeCrafterId != null) nbt.method_25927("ArtificialLifeCrafter", artificialLifeCrafterId);
        if (revivalCorruptorId != null) nbt.method_25927("RevivalCorruptor", revivalCorruptorId);
        if (processingTargetId != null) nbt.method_25927("ProcessingTarget", processingTargetId);
        // Users are stored under keys U0, U1 and so on in the set's iteration order. Loading
        // ignores the key names.
        class_2487 users = new class_2487();
        int userIndex = 0;
        for (java.util.UUID user : authorizedUsers) users.method_25927("U" + userIndex++, user);
        nbt.method_10566("AuthorizedUsers", users);
        // The lock end is always written, including the -1 that means no lock.
        nbt.method_10544("AccessLockEnd", accessLockEndTick);
        nbt.method_10556("StrictOwnerLock", strictOwnerLock);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // The slots are cleared first, so no previous contents survive loading into the same
        // instance.
        items.clear();
        class_1262.method_5429(nbt, items, registries);
        processing = nbt.method_10577("Processing");
        draconicRitual = nbt.method_10577("DraconicRitual");
        artificialLifeRitual = nbt.method_10577("ArtificialLifeRitual");
        corruptedRitual = nbt.method_10577("CorruptedRitual");
        soulBindRitual = nbt.method_10577("SoulBindRitual");
        soulUnbindRitual = nbt.method_10577("SoulUnbindRitual");
        vigilRitual = nbt.method_10577("VigilRitual");
        // The pending-resume fields and viewers are not saved, so a paused ritual is forgotten
        // after a reload.
        progress = nbt.method_10550("Progress");
        artificialLifeCrafterId = nbt.method_25928("ArtificialLifeCrafter")
                ? nbt.method_25926("ArtificialLifeCrafter") : null;
        revivalCorruptorId = nbt.method_25928("RevivalCorruptor")
                ? nbt.method_25926("RevivalCorruptor") : null;
        processingTargetId = nbt.method_25928("ProcessingTarget")
                ? nbt.method_25926("ProcessingTarget") : null;
        // Any entry under AuthorizedUsers that holds a UUID is accepted, whatever its key name.
        authorizedUsers.clear();
        class_2487 users = nbt.method_10562("AuthorizedUsers");
        for (String key : users.method_10541()) {
            if (users.method_25928(key)) authorizedUsers.add(users.method_25926(key));
        }
        // A tag without AccessLockEnd loads as no lock.
        accessLockEndTick = nbt.method_10545("AccessLockEnd") ? nbt.method_10537("AccessLockEnd") : -1L;
        // A tag without StrictOwnerLock loads as false, which lets a charging ritual add viewers
        // to its allow list again.
        strictOwnerLock = nbt.method_10577("StrictOwnerLock");
    }

    /** Syncs inputs + processing state to the client for the GUI. */
    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // The client receives the tag that method_38244 builds, so the GUI sees the inputs and
        // ritual fields.
        return method_38244(registryLookup);
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        // class_2622.method_38585 builds the update packet from this entity, using method_16887
        // above.
        return class_2622.method_38585(this);
    }
}
