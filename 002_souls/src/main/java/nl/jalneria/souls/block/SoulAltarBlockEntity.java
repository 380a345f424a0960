/*
 * Runs a four-slot altar container that starts, times, pauses and completes several rituals,
 * choosing the ritual from the items in the head and sacrifice slots. A ritual can be started by a
 * slot change or by any idle server tick: tryStartBrew picks the first matching recipe, a
 * SoulAltarLogic validator approves it, and a begin method sets the ritual flags, the authorized
 * players and the lit ring. While processing, tick advances progress, cancels if lantern power or
 * the dust ring is lost, and at maxProgress clears state before calling the matching
 * SoulAltarLogic completion method. After a cancel or completion, a bar drain and an access lock
 * delay the next start and restrict who may open the menu. The static ALL_INSTANCES set lets the
 * join and disconnect hooks registered by init() pause a ritual when a participant leaves and
 * resume it when every owner is back.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import nl.jalneria.souls.compat.DiceCompat;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.necro.SoulAltarRegistry;
import nl.jalneria.souls.necro.UniqueSoulRitualItems;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.screen.SoulAltarScreenHandler;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

import org.jetbrains.annotations.Nullable;

/**
 * Hoppers and other side-based automation get no slots from any face, so items enter and leave
 * only through the menu built by createMenu. That menu receives propertyDelegate, which carries
 * the progress bar values.
 */
public class SoulAltarBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    /**
     * Fixed slot indices that canPlaceItem, setItem and tryStartBrew all switch on. The head slot
     * holds the item a ritual acts on, and the sacrifice slot selects which ritual runs.
     */
    public static final int HEAD_SLOT       = 0;
    public static final int SACRIFICE_SLOT  = 1;
    public static final int DUST_SLOT       = 2;
    public static final int RARE_ITEM_SLOT  = 3;
    /**
     * Backs the items list and so getContainerSize; the four slot constants above must stay below
     * it.
     */
    private static final int SIZE = 4;

    /**
     * Empty slots hold ItemStack.EMPTY rather than null, so every slot read can call isEmpty()
     * directly.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * Players whose menu on this altar is open, kept by startOpen and stopOpen. They are the ones
     * authorized at start, the ones who receive failure and interruption messages, and the ones
     * rollOmnipotent considers.
     */
    private final List<Player> viewers = new ArrayList<>();

    /**
     * True from a successful begin until cancelBrew or completion. Most slot and tick logic
     * branches on this first.
     */
    private boolean processing;
    /**
     * Ritual kind flags. A begin method sets one of them; when processing with none set, the altar
     * is running a revival, which maxProgress, getRitualDisplayName and the completion dispatch
     * all treat as the default case.
     */
    private boolean draconicRitual;
    private boolean artificialLifeRitual;
    private boolean corruptedRitual;
    private boolean soulBindRitual;
    private boolean soulUnbindRitual;
    private boolean vigilRitual;
    private boolean lanternInfusionRitual;
    private boolean soulBoundBookRitual;
    /**
     * Processing ticks elapsed, counted from 0 up to maxProgress(); reset to 0 whenever the altar
     * goes idle.
     */
    private int progress;
    /**
     * Chosen at each start by SoulAltarLogic.rollLanternTint and used for the bar colour unless a
     * unique soul ritual overrides it.
     */
    private AltarTint rolledTint = AltarTint.SOUL_LANTERN;
    /**
     * Consecutive ticks in which the altar lacked lantern power or its dust ring. It is saved so
     * that a reload does not restart the deactivation countdown.
     */
    private int unsupportedTicks;
    /**
     * Stops the same failure text from being re-sent on every idle tick, since tryStartBrew runs
     * each tick. It is cleared once a ritual starts, so the same problem is reported again on a
     * later attempt.
     */
    private String lastFailureMessage = null;
    /**
     * Owner of the head item during a revival. It is registered in SoulAltarRegistry while
     * processing and unregistered on cancel, completion or removal.
     */
    private UUID processingTargetId = null;
    /**
     * Player the artificial life ritual was started for. It is handed to completeArtificialLife
     * when that ritual ends.
     */
    private UUID artificialLifeCrafterId = null;
    /**
     * Found when a revival starts and passed to completeRevive at the end; null when none was
     * found.
     */
    private UUID revivalCorruptorId = null;
    /**
     * Set by loadAdditional when a loaded altar is mid-revival with a target. The next processing
     * tick re-registers the target in SoulAltarRegistry and clears the flag.
     */
    private boolean pendingRegistryResync;

    /**
     * Rituals that a disconnect can pause for later resumption. Lantern infusion, soul-bound book
     * and revival have no entry, so a disconnect during them simply cancels.
     */
    private enum PendingRitual { DRACONIC, CORRUPTED, SOUL_BIND, SOUL_UNBIND, ARTIFICIAL_LIFE, VIGIL }
    /**
     * Which ritual to restart once all pendingResumeOwners are online again; null means nothing is
     * waiting. Any slot change while idle discards it.
     */
    private PendingRitual pendingResumeRitual = null;
    private final Set<UUID> pendingResumeOwners = new HashSet<>();

    /**
     * Players allowed to keep the menu open while processing or while the access lock runs;
     * isAuthorized also accepts their bound partners. An empty set lets anyone in.
     */
    private final Set<UUID> authorizedUsers = new HashSet<>();
    /**
     * Game time at which the access lock ends, or -1 for no lock.
     */
    private long accessLockEndTick = -1L;
    /**
     * Game time at which the discharging bar reaches zero, or -1 when not draining. tryStartBrew
     * refuses to start while this is in the future.
     */
    private long barDrainEndTick = -1L;
    /**
     * Weak keys let block entities that are never placed be collected without explicit removal;
     * setRemoved() takes an instance out of this set and clearRemoved() puts it back.
     */
    private static final Set<SoulAltarBlockEntity> ALL_INSTANCES =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Converts the configured cooldown from seconds to ticks at 20 ticks per second; for example,
     * 30 seconds gives 600 ticks. Both the lock and the bar drain use this length.
     */
    private static int accessGraceTicks() {
        return SoulsConfig.get().necroCooldownSeconds * 20;
    }

    /**
     * Drops every altar's lock, authorized users and bar drain. The loop runs over a snapshot list
     * so it walks a fixed set of altars even if instances are added or removed meanwhile.
     */
    public static void resetAllAccessLocks() {
        for (SoulAltarBlockEntity be : List.copyOf(ALL_INSTANCES)) {
            be.clearAccessLock();
            be.barDrainEndTick = -1L;
        }
    }

    /**
     * Tests for a processing altar in the same level object, on the same Y, within a 5x5 square
     * centred on pos (Chebyshev distance at most 2). For an altar at (10,64,10), pos (12,64,9)
     * gives max(2,1)=2, which matches; (13,64,10) gives 3, which does not.
     */
    public static boolean isRitualActiveNear(Level world, BlockPos pos) {
        for (SoulAltarBlockEntity be : List.copyOf(ALL_INSTANCES)) {
            if (be.processing && be.getLevel() == world) {
                BlockPos at = be.getBlockPos();
                if (at.getY() == pos.getY()
                        && Math.max(Math.abs(at.getX() - pos.getX()),
                        Math.abs(at.getZ() - pos.getZ())) <= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hooks this class into server connection events. Each call registers the handlers again, so
     * calling it twice would run them twice per event.
     */
    public static void init() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                onPlayerDisconnect(handler.getPlayer().getUUID()));
        ServerPlayerEvents.JOIN.register(player ->
                onPlayerJoin(player.getUUID()));
    }

    /**
     * Affects only processing altars where the leaving player is authorized. The ritual is
     * cancelled, but the same owner set keeps the menu locked for one grace period, and the ritual
     * kind is remembered so onPlayerJoin can restart it.
     */
    private static void onPlayerDisconnect(UUID playerId) {
        for (SoulAltarBlockEntity be : List.copyOf(ALL_INSTANCES)) {
            if (!be.processing || !be.authorizedUsers.contains(playerId)) continue;
            SoulAltarLogic.notifyViewers(be.viewers,
                    "The ritual was interrupted - a participant logged out.");
            // The first set flag decides the pending ritual, following this order. Rituals not
            // listed give null, so they are cancelled without a resume.
            be.pendingResumeRitual = be.draconicRitual ? PendingRitual.DRACONIC
                    : be.corruptedRitual ? PendingRitual.CORRUPTED
                    : be.soulBindRitual ? PendingRitual.SOUL_BIND
                    : be.soulUnbindRitual ? PendingRitual.SOUL_UNBIND
                    : be.artificialLifeRitual ? PendingRitual.ARTIFICIAL_LIFE
                    : be.vigilRitual ? PendingRitual.VIGIL
                    : null;
            // Owners are recorded only for a resumable ritual, so a leftover owner list from an
            // earlier pause cannot trigger a resume.
            be.pendingResumeOwners.clear();
            if (be.pendingResumeRitual != null) be.pendingResumeOwners.addAll(be.authorizedUsers);

            // cancelBrew empties authorizedUsers, so the owners are copied first and put back
            // afterwards to keep the lock on the same players.
            Set<UUID> disconnectOwners = Set.copyOf(be.authorizedUsers);
            be.cancelBrew();
            be.authorizedUsers.addAll(disconnectOwners);
            if (be.getLevel() != null) {
                // Overrides the -1 that cancelBrew just wrote, so non-owners stay out for the full
                // grace time. cancelBrew has already started a bar drain proportional to the lost
                // progress.
                be.accessLockEndTick = be.getLevel().getGameTime() + accessGraceTicks();
            }
            be.setChanged();
        }
    }

    /**
     * Reacts only for idle altars that hold a paused ritual listing this player as an owner;
     * tryResumeBrew then checks that the other owners are online too.
     */
    private static void onPlayerJoin(UUID playerId) {
        for (SoulAltarBlockEntity be : List.copyOf(ALL_INSTANCES)) {
            if (be.processing || be.pendingResumeRitual == null) continue;
            if (!be.pendingResumeOwners.contains(playerId)) continue;
            if (be.getLevel() instanceof ServerLevel serverWorld) be.tryResumeBrew(serverWorld);
        }
    }

    /**
     * Returns early while any owner is offline, leaving the pending state intact so the next join
     * retries. Once all owners are online, the pending state is consumed before the slot check and
     * validation, so a failure there ends the resume for good.
     */
    private void tryResumeBrew(ServerLevel serverWorld) {
        if (processing || pendingResumeRitual == null) return;

        for (UUID owner : pendingResumeOwners) {
            if (serverWorld.getServer().getPlayerList().getPlayer(owner) == null) return;
        }
        PendingRitual ritual = pendingResumeRitual;
        pendingResumeRitual = null;
        Set<UUID> owners = Set.copyOf(pendingResumeOwners);
        pendingResumeOwners.clear();
        ItemStack head = items.get(HEAD_SLOT);
        ItemStack sacrifice = items.get(SACRIFICE_SLOT);
        ItemStack rareItem = items.get(RARE_ITEM_SLOT);
        // An emptied head or sacrifice slot means there is nothing to resume; the pending state
        // has already been cleared above.
        if (head.isEmpty() || sacrifice.isEmpty()) return;
        switch (ritual) {
            case DRACONIC       -> resumeDraconicRitual(serverWorld, head, rareItem);
            case CORRUPTED      -> resumeCorruptedRitual(serverWorld, head, rareItem);
            case SOUL_BIND      -> resumeSoulBindRitual(serverWorld, head, sacrifice);
            case SOUL_UNBIND    -> resumeSoulUnbindRitual(serverWorld, head, sacrifice);
            // Artificial life is begun for one crafter through beginProcessingFor with a strict
            // lock, so the copied owner set holds that crafter.
            case ARTIFICIAL_LIFE -> resumeArtificialLifeRitual(serverWorld, owners.iterator().next());
            case VIGIL          -> resumeVigilRitual(serverWorld, head, rareItem);
        }
    }

    /**
     * One random source shared by every altar's client book animation; the server logic never
     * draws from it.
     */
    private static final RandomSource BOOK_RANDOM = RandomSource.create();
    /**
     * Client-only animation state, advanced each client tick by clientTick; current and previous
     * values are kept side by side for each angle.
     */
    public int ticks;
    public float nextPageAngle, pageAngle, flipRandom, flipTurn, nextPageTurningSpeed, pageTurningSpeed;
    public float bookRotation, lastBookRotation, targetBookRotation;

    /**
     * Five integers synced to the open menu: 0 is bar progress, 1 is bar maximum, and 2 to 4 are
     * the red, green and blue bytes of the bar colour. A packed colour 0x33CCFF yields 51, 204 and
     * 255.
     */
    private final ContainerData propertyDelegate = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> barDisplayProgress();
                case 1 -> barDisplayMax();
                case 2 -> (currentBarColor() >> 16) & 0xFF;
                case 3 -> (currentBarColor() >> 8) & 0xFF;
                case 4 -> currentBarColor() & 0xFF;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only index 0 is writable, and it goes straight into progress; writes to the colour
            // and maximum indices are ignored because those values are derived.
            if (index == 0) SoulAltarBlockEntity.this.progress = value;
        }

        @Override
        public int getCount() { return 5; }
    };

    /**
     * A draconic, corrupted or vigil ritual colours the bar with its soul type's colour; every
     * other state uses the tint rolled at the last start.
     */
    private int currentBarColor() {
        SoulType unique = getUniqueSoulRitualType();
        return unique != null
                ? SoulAltarLogic.packColor(SoulAltarLogic.soulColor(unique))
                : SoulAltarLogic.packColor(SoulAltarLogic.tintColor(rolledTint));
    }

    public AltarTint getRolledTint() { return rolledTint; }

    public SoulAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE, pos, state);
        ALL_INSTANCES.add(this);
    }

    /**
     * The first set flag in this order picks the ritual length, and with no flag set the revival
     * charge time applies. For example, draconicRitualSeconds of 60 gives 1200 ticks. cancelBrew
     * reads this before clearing the flags so the drain fraction uses the right length.
     */
    public int maxProgress() {
        if (draconicRitual) return SoulsConfig.get().draconicRitualSeconds * 20;
        if (corruptedRitual) return SoulsConfig.get().corruptedRitualSeconds * 20;
        if (soulBindRitual) return SoulsConfig.get().soulBindRitualSeconds * 20;
        if (soulUnbindRitual) return SoulsConfig.get().soulUnbindRitualSeconds * 20;
        if (vigilRitual) return SoulsConfig.get().vigilRitualSeconds * 20;
        if (lanternInfusionRitual) return SoulsConfig.get().lanternInfusionSeconds * 20;
        if (soulBoundBookRitual) return SoulsConfig.get().soulBoundBookSeconds * 20;
        if (artificialLifeRitual) return SoulsConfig.get().artificialLifeRitualSeconds * 20;
        return SoulsConfig.get().necroChargeSeconds * 20;
    }

    public ItemStack getHeadStack() { return items.get(HEAD_SLOT); }
    public ItemStack getSacrificeStack() { return items.get(SACRIFICE_SLOT); }
    public ItemStack getRareItemStack() { return items.get(RARE_ITEM_SLOT); }

    public boolean isProcessing() { return processing; }
    public int getProgress() { return progress; }

    /**
     * While processing, the bar fills with progress. When idle, it shows the ticks left in the
     * drain, so it shrinks to zero as game time passes.
     */
    private int barDisplayProgress() {
        return processing ? progress : (int) getBarDrainRemainingTicks();
    }

    /**
     * The minimum of 1 keeps the denominator non-zero. For example, with a 600-tick grace and a
     * cancel at half progress, the bar starts at 300 of 600 and empties over 300 ticks.
     */
    private int barDisplayMax() {
        if (processing) return maxProgress();
        return getBarDrainRemainingTicks() > 0L ? getBarDrainTotalTicks() : Math.max(1, maxProgress());
    }

    /**
     * Sets the drain length as the given fraction of the grace period, rounded, with the fraction
     * capped at 1. Cancelling at 450 of 1200 ticks gives 0.375 × 600 = 225 ticks of drain. A zero
     * result, or no level, means no drain.
     */
    private void startBarDrain(double fraction) {
        if (getLevel() == null || fraction <= 0) {
            barDrainEndTick = -1L;
            return;
        }
        int ticks = (int) Math.round(Math.min(1.0, fraction) * getBarDrainTotalTicks());
        barDrainEndTick = ticks > 0 ? getLevel().getGameTime() + ticks : -1L;
    }

    /**
     * Returns 0 when no drain is set, when there is no level, or once the end tick has passed, so
     * callers never see a negative count.
     */
    public long getBarDrainRemainingTicks() {
        if (barDrainEndTick < 0L || getLevel() == null) return 0L;
        return Math.max(0L, barDrainEndTick - getLevel().getGameTime());
    }
    /**
     * Same length as the access lock, floored at 1 so a zero cooldown setting cannot give a zero
     * maximum.
     */
    public int getBarDrainTotalTicks() { return Math.max(1, accessGraceTicks()); }

    /**
     * Returns 0 when there is no lock, no level, or the lock has run out.
     */
    public long getAccessLockRemainingTicks() {
        if (accessLockEndTick < 0L || getLevel() == null) return 0L;
        return Math.max(0L, accessLockEndTick - getLevel().getGameTime());
    }
    public int getAccessLockTotalTicks() { return Math.max(1, accessGraceTicks()); }

    public boolean isSoulBindRitual() { return soulBindRitual; }
    public boolean isSoulUnbindRitual() { return soulUnbindRitual; }

    /**
     * Only these three rituals return a soul type; currentBarColor uses it to replace the rolled
     * tint.
     */
    public SoulType getUniqueSoulRitualType() {
        if (draconicRitual) return SoulRegistry.DRACONIC_SOUL;
        if (corruptedRitual) return SoulRegistry.CORRUPTED_SOUL;
        if (vigilRitual) return SoulRegistry.VIGIL_SOUL;
        return null;
    }

    /**
     * Returns null while idle. A processing altar with no ritual flag is named a revival.
     */
    public String getRitualDisplayName() {
        if (!processing) return null;
        if (draconicRitual) return "Draconic Infusion";
        if (corruptedRitual) return "Corruption";
        if (vigilRitual) return "Vigil Infusion";
        if (soulBindRitual) return "Soul Bind";
        if (soulUnbindRitual) return "Soul Unbind";
        if (artificialLifeRitual) return "Artificial Life";
        if (lanternInfusionRitual) return "Lantern Infusion";
        if (soulBoundBookRitual) return "Soul-bound Book";
        return "Revival";
    }

    public ContainerData getPropertyDelegate() { return propertyDelegate; }

    @Override public int getContainerSize() { return items.size(); }

    /**
     * True only when all four slots are empty stacks.
     */
    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    /**
     * Only a removal that actually took items counts as a change, so an empty slot read this way
     * cannot cancel a ritual.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) onContentsChanged(slot);
        return result;
    }

    /**
     * Notifies even when the slot was already empty, so during processing this cancels the ritual
     * unless the slot is the dust slot.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack result = ContainerHelper.takeItem(items, slot);
        onContentsChanged(slot);
        return result;
    }

    /**
     * The stack is stored first and then trimmed in place, so the stored stack carries the cap.
     * The dust slot allows the item's default maximum, a soul lantern in the sacrifice slot allows
     * 16, and everything else allows 1; five totems placed in the head become one.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);

        int max = slot == DUST_SLOT
                ? stack.getItem().getDefaultMaxStackSize()
                : (slot == SACRIFICE_SLOT && stack.is(Items.SOUL_LANTERN)) ? 16 : 1;
        if (stack.getCount() > max) stack.setCount(max);
        onContentsChanged(slot);
    }

    /**
     * The per-slot caps are applied in setItem, not here.
     */
    @Override public int getMaxStackSize() { return 64; }

    /**
     * Per-slot whitelist for menu placement. A plain soul heart is accepted as a sacrifice only
     * when the head already holds a plain one, which is the bind or unbind pairing.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == HEAD_SLOT) {
            return stack.is(ModItems.SOUL_HEART)
                    || stack.is(Items.TOTEM_OF_UNDYING)
                    || stack.is(Items.ENCHANTED_GOLDEN_APPLE)
                    || (DiceCompat.DICE_LOADED && stack.is(ModItems.ARTIFICIAL_LIFE));
        }
        if (slot == SACRIFICE_SLOT) {
            if (SoulAltarLogic.livesFor(stack) > 0
                    || stack.is(Items.DRAGON_EGG)
                    || stack.is(ModItems.WARDEN_HEART)
                    || stack.is(Items.HEAVY_CORE)
                    || stack.is(Items.SOUL_LANTERN)) return true;
            if (DiceCompat.DICE_LOADED && stack.is(Items.ENCHANTED_BOOK)) return true;
            if (isPlainLivingSoulHeart(stack)) return isPlainLivingSoulHeart(items.get(HEAD_SLOT));
            return false;
        }
        if (slot == DUST_SLOT) {
            return stack.is(ModItems.SOUL_DUST);
        }
        if (slot == RARE_ITEM_SLOT) {
            // The rare items are looked up per server, so without a ServerLevel and server no item
            // is accepted in this slot.
            if (!(getLevel() instanceof ServerLevel serverWorld) || serverWorld.getServer() == null) return false;
            UniqueSoulRitualItems required = UniqueSoulRitualItems.get(serverWorld.getServer());
            return stack.is(required.draconicItem(serverWorld))
                    || stack.is(required.corruptedItem(serverWorld))
                    || stack.is(required.vigilItem(serverWorld));
        }
        return false;
    }

    /**
     * A soul heart that is neither draconic nor corrupted. Bind and unbind require one in both
     * slots.
     */
    private static boolean isPlainLivingSoulHeart(ItemStack stack) {
        return stack.is(ModItems.SOUL_HEART)
                && !ModItems.isDraconicSoulItem(stack)
                && !ModItems.isCorruptedSoulItem(stack);
    }

    /**
     * An empty slot array shared by all faces; together with the two face checks below returning
     * false, this gives side-based transfer no access in either direction.
     */
    private static final int[] NO_AUTOMATION_SLOTS = new int[0];
    @Override public int[] getSlotsForFace(Direction side) { return NO_AUTOMATION_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return false; }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    /**
     * The distance check applies first. During processing, only authorized players or their bound
     * partners may stay, unless nobody is authorized. When idle, the same rule holds until
     * accessLockEndTick passes, after which anyone may use the menu.
     */
    @Override
    public boolean stillValid(Player player) {
        if (!Container.stillValidBlockEntity(this, player)) return false;
        if (processing) return authorizedUsers.isEmpty() || isAuthorized(player);
        if (accessLockEndTick < 0L || getLevel() == null) return true;
        if (getLevel().getGameTime() >= accessLockEndTick) return true;
        return authorizedUsers.isEmpty() || isAuthorized(player);
    }

    /**
     * A direct match is enough. Otherwise, on the server, a player is also accepted when their
     * soul data names a bound partner who is in the set. Non-server players fail the partner
     * check.
     */
    private boolean isAuthorized(Player player) {
        if (authorizedUsers.contains(player.getUUID())) return true;
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.level().getServer() != null) {
            PlayerSoulData data = SoulState.get(serverPlayer.level().getServer()).get(player.getUUID());
            return data != null
                    && data.boundPartnerId() != null
                    && authorizedUsers.contains(data.boundPartnerId());
        }
        return false;
    }

    /**
     * When false, each processing tick adds new viewers to authorizedUsers; when true, the set
     * stays fixed to the item owners chosen at start.
     */
    private boolean strictOwnerLock = false;

    /**
     * Authorizes everyone viewing at start and leaves the lock open to later viewers. Used by
     * revival, lantern infusion and soul-bound book.
     */
    private void beginProcessing(ServerLevel world) {
        authorizedUsers.clear();
        for (Player viewer : viewers) authorizedUsers.add(viewer.getUUID());
        accessLockEndTick = -1L;
        strictOwnerLock = false;
        rolledTint = SoulAltarLogic.rollLanternTint(world, getBlockPos(), world.getRandom());
    }

    /**
     * Null owners are skipped, so an unowned head item leaves the set empty, and stillValid then
     * admits anyone. The strict flag keeps later viewers out of the set.
     */
    private void beginProcessingFor(ServerLevel world, UUID... owners) {
        authorizedUsers.clear();
        for (UUID owner : owners) {
            if (owner != null) authorizedUsers.add(owner);
        }
        accessLockEndTick = -1L;
        strictOwnerLock = true;
        rolledTint = SoulAltarLogic.rollLanternTint(world, getBlockPos(), world.getRandom());
    }

    private void refreshAuthorizedUsers() {
        for (Player viewer : viewers) authorizedUsers.add(viewer.getUUID());
    }

    /**
     * Removes both the timed lock and the list it protects, so stillValid admits anyone
     * afterwards.
     */
    public void clearAccessLock() {
        accessLockEndTick = -1L;
        authorizedUsers.clear();
    }

    @Override
    public void startOpen(ContainerUser user) {
        // Guards against adding the same player twice when a menu reopens.
        if (user.getLivingEntity() instanceof Player player && !viewers.contains(player)) viewers.add(player);
    }

    @Override
    public void stopOpen(ContainerUser user) {
        if (user.getLivingEntity() instanceof Player player) viewers.remove(player);
    }

    /**
     * Bypasses onContentsChanged, so clearing never cancels a ritual or tries to start one.
     */
    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    /**
     * Empties the head and sacrifice slots without the change hook, so no cancel or new start is
     * attempted here; only setChanged runs.
     */
    public void clearRitualSlots() {
        items.set(HEAD_SLOT, ItemStack.EMPTY);
        items.set(SACRIFICE_SLOT, ItemStack.EMPTY);
        setChanged();
    }

    /**
     * Writes the head slot without onContentsChanged, so a running ritual is not cancelled and no
     * start is attempted immediately. It still sends a block update (flag 2) so clients see the
     * new item. The next idle tick's tryStartBrew will still examine the new contents.
     */
    public void replaceHeadStackAfterRitual(ItemStack stack) {
        items.set(HEAD_SLOT, stack);
        setChanged();
        if (getLevel() != null) getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
    }

    /**
     * Same as the head variant but for the sacrifice slot.
     */
    public void replaceSacrificeStackAfterRitual(ItemStack stack) {
        items.set(SACRIFICE_SLOT, stack);
        setChanged();
        if (getLevel() != null) getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
    }

    /**
     * Marks the entity dirty and sends a block update so clients see slot contents.
     */
    private void onContentsChanged(int slot) {
        setChanged();
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
        }

        // During a ritual, changing any slot except the dust slot cancels it; dust changes leave
        // it running.
        if (processing) {
            if (slot != DUST_SLOT) cancelBrew();
            return;
        }

        // Removing the head item releases the lock early; other idle changes keep it.
        if (accessLockEndTick >= 0L && items.get(HEAD_SLOT).isEmpty()) clearAccessLock();
        // Any idle slot change discards a paused ritual, since the saved setup may no longer match
        // the slots.
        pendingResumeRitual = null;
        pendingResumeOwners.clear();
        if (getLevel() instanceof ServerLevel serverWorld) tryStartBrew(serverWorld);
    }

    /**
     * The recipe checks run in a fixed order and the first match returns, even when its ritual
     * then fails validation. A dragon egg sacrifice under an already draconic head does nothing at
     * all rather than falling through to a revival.
     */
    private void tryStartBrew(ServerLevel serverWorld) {
        ItemStack head = items.get(HEAD_SLOT);
        ItemStack sacrifice = items.get(SACRIFICE_SLOT);
        ItemStack rareItem = items.get(RARE_ITEM_SLOT);
        if (head.isEmpty() || sacrifice.isEmpty()) return;
        // A start is refused until the previous bar drain has fully finished, reporting the wait
        // once.
        if (getBarDrainRemainingTicks() > 0L) {
            String msg = "The Soul Altar is still discharging - wait for it to settle back to 0%.";
            if (!msg.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, msg);
                lastFailureMessage = msg;
            }
            return;
        }
        if (sacrifice.is(Items.DRAGON_EGG)) {
            if (!ModItems.isDraconicSoulItem(head)) startDraconicRitual(serverWorld, head, rareItem);
            return;
        }
        if (sacrifice.is(ModItems.WARDEN_HEART)) {
            startCorruptedRitual(serverWorld, head, rareItem);
            return;
        }
        if (sacrifice.is(Items.HEAVY_CORE)) {
            startVigilRitual(serverWorld, head, rareItem);
            return;
        }
        // A soul lantern counts as a lantern infusion only when the head item already carries a
        // soul; otherwise the lantern falls through to the later checks.
        if (sacrifice.is(Items.SOUL_LANTERN)
                && ModItems.getSoulHeartSoul(head).isPresent()) {
            startLanternInfusionRitual(serverWorld, head, sacrifice);
            return;
        }
        // Enchanted books are considered only when Dice support is loaded, and a book that is
        // already soul-bound is skipped.
        if (DiceCompat.DICE_LOADED
                && sacrifice.is(Items.ENCHANTED_BOOK)
                && !DiceCompat.isSoulBoundBook(serverWorld.getServer(), sacrifice)
                && (head.is(ModItems.SOUL_HEART) || head.is(ModItems.ARTIFICIAL_LIFE))) {
            startSoulBoundBookRitual(serverWorld, head, sacrifice);
            return;
        }
        if ((head.is(Items.TOTEM_OF_UNDYING) || head.is(Items.ENCHANTED_GOLDEN_APPLE))
                && SoulAltarLogic.livesFor(sacrifice) > 0) {
            startArtificialLifeRitual(serverWorld);
            return;
        }
        // Two plain hearts unbind when their owners are mutually bound and bind otherwise.
        if (isPlainLivingSoulHeart(head) && isPlainLivingSoulHeart(sacrifice)) {
            UUID headOwner = ModItems.getSoulHeartOwner(head).orElse(null);
            UUID sacrificeOwner = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
            if (SoulAltarLogic.isMutuallyBound(SoulState.get(serverWorld.getServer()), headOwner, sacrificeOwner)) {
                startSoulUnbindRitual(serverWorld, head, sacrifice);
            } else {
                startSoulBindRitual(serverWorld, head, sacrifice);
            }
            return;
        }
        // Revival is the fallback. The sacrifice must be worth at least one life and the head must
        // pass SoulAltarLogic.validate, whose failure text is shown once per distinct message.
        int lives = SoulAltarLogic.livesFor(sacrifice);
        if (lives <= 0) return;
        String failure = SoulAltarLogic.validate(serverWorld, getBlockPos(), head);
        if (failure != null) {

            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        lastFailureMessage = null;
        // Starts a revival with the loose lock from beginProcessing.
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;
        beginProcessing(serverWorld);
        // The head's owner becomes the revival target and is registered so the altar can be found
        // by that player's id.
        processingTargetId = ModItems.getSoulHeartOwner(head).orElse(null);
        if (processingTargetId != null) SoulAltarRegistry.register(processingTargetId, this);
        // The corruptor is looked up once, at start, and carried to completeRevive.
        revivalCorruptorId = SoulAltarLogic.findNearbyCorruptedOriginal(
                serverWorld.getServer(), serverWorld, getBlockPos());
        // Lights the ring and station; cancelBrew and completion turn them off again.
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
    }

    /**
     * The crafter is the first player in viewers once validateArtificialLifeStart, which receives
     * the viewer list, reports no failure.
     */
    private void startArtificialLifeRitual(ServerLevel serverWorld) {
        String failure = SoulAltarLogic.validateArtificialLifeStart(serverWorld, getBlockPos(), viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginArtificialLifeRitual(serverWorld, viewers.get(0).getUUID());
    }

    /**
     * Resuming uses the completion validator with the saved crafter instead of the viewer list,
     * and repeats its message without the once-only filter.
     */
    private void resumeArtificialLifeRitual(ServerLevel serverWorld, UUID crafterId) {
        String failure = SoulAltarLogic.validateArtificialLifeCompletion(serverWorld, getBlockPos(), crafterId);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginArtificialLifeRitual(serverWorld, crafterId);
    }

    /**
     * Locks the altar strictly to the crafter, so other viewers cannot keep the menu open during
     * the ritual.
     */
    private void beginArtificialLifeRitual(ServerLevel serverWorld, UUID crafterId) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = true;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;
        artificialLifeCrafterId = crafterId;
        beginProcessingFor(serverWorld, artificialLifeCrafterId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
    }

    /**
     * With no menu open, which is the case when the start comes from an idle tick, only the
     * completion checks run. With viewers present, the validator that receives them is used.
     */
    private void startDraconicRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = viewers.isEmpty()
                ? SoulAltarLogic.validateDraconicRitualCompletion(serverWorld, getBlockPos(), head, rareItem)
                : SoulAltarLogic.validateDraconicRitual(serverWorld, getBlockPos(), head, rareItem, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginDraconicRitual(serverWorld, head);
    }

    /**
     * Resume validates with the completion checks only, since the owners were already approved
     * when the ritual first started.
     */
    private void resumeDraconicRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = SoulAltarLogic.validateDraconicRitualCompletion(serverWorld, getBlockPos(), head, rareItem);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginDraconicRitual(serverWorld, head);
    }

    /**
     * Locks strictly to the head owner. The server-wide start announcement needs a known owner,
     * whose name LivesManager resolves.
     */
    private void beginDraconicRitual(ServerLevel serverWorld, ItemStack head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = true;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;
        UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(serverWorld, ownerId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
        if (ownerId != null) {
            SoulAltarLogic.announceDraconicRitualStart(serverWorld.getServer(),
                    LivesManager.resolveName(serverWorld.getServer(), ownerId));
        }
    }

    /**
     * Same viewer-dependent choice of validator as the draconic start.
     */
    private void startCorruptedRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = viewers.isEmpty()
                ? SoulAltarLogic.validateCorruptedRitualCompletion(serverWorld, getBlockPos(), head, rareItem)
                : SoulAltarLogic.validateCorruptedRitual(serverWorld, getBlockPos(), head, rareItem
                , viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginCorruptedRitual(serverWorld, head);
    }

    private void resumeCorruptedRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = SoulAltarLogic.validateCorruptedRitualCompletion(serverWorld, getBlockPos(), head, rareItem);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginCorruptedRitual(serverWorld, head);
    }

    /**
     * Strict lock to the head owner, with a server-wide announcement when the owner is known.
     */
    private void beginCorruptedRitual(ServerLevel serverWorld, ItemStack head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = true;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;
        UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(serverWorld, ownerId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
        if (ownerId != null) {
            SoulAltarLogic.announceCorruptedRitualStart(serverWorld.getServer(),
                    LivesManager.resolveName(serverWorld.getServer(), ownerId));
        }
    }

    /**
     * Same viewer-dependent choice of validator as the draconic start.
     */
    private void startVigilRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = viewers.isEmpty()
                ? SoulAltarLogic.validateVigilRitualCompletion(serverWorld, getBlockPos(), head, rareItem)
                : SoulAltarLogic.validateVigilRitual(serverWorld, getBlockPos(), head, rareItem, viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginVigilRitual(serverWorld, head);
    }

    private void resumeVigilRitual(ServerLevel serverWorld, ItemStack head, ItemStack rareItem) {
        String failure = SoulAltarLogic.validateVigilRitualCompletion(serverWorld, getBlockPos(), head, rareItem);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginVigilRitual(serverWorld, head);
    }

    /**
     * Strict lock to the head owner, with a server-wide announcement when the owner is known.
     */
    private void beginVigilRitual(ServerLevel serverWorld, ItemStack head) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = true;
        lanternInfusionRitual = false;
        progress = 0;
        UUID ownerId = ModItems.getSoulHeartOwner(head).orElse(null);
        beginProcessingFor(serverWorld, ownerId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
        if (ownerId != null) {
            SoulAltarLogic.announceVigilRitualStart(serverWorld.getServer(),
                    LivesManager.resolveName(serverWorld.getServer(), ownerId));
        }
    }

    /**
     * Lantern infusion has no resume path and uses the loose lock from beginProcessing.
     */
    private void startLanternInfusionRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        String failure = SoulAltarLogic.validateLanternInfusionRitual(
                serverWorld, getBlockPos(), head, sacrifice);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false; artificialLifeRitual = false; corruptedRitual = false;
        soulBindRitual = false; soulUnbindRitual = false; vigilRitual = false;
        lanternInfusionRitual = true;
        progress = 0;
        beginProcessing(serverWorld);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
    }

    /**
     * Like lantern infusion, it uses the loose lock and cannot be resumed after a disconnect.
     */
    private void startSoulBoundBookRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        String failure = SoulAltarLogic.validateSoulBoundBookRitual(
                serverWorld, getBlockPos(), head, sacrifice);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false; artificialLifeRitual = false; corruptedRitual = false;
        soulBindRitual = false; soulUnbindRitual = false; vigilRitual = false;
        lanternInfusionRitual = false;
        soulBoundBookRitual = true;
        progress = 0;
        beginProcessing(serverWorld);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
    }

    /**
     * Unlike the unique soul rituals, this validator always receives the viewer list, even when
     * empty.
     */
    private void startSoulBindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        String failure = SoulAltarLogic.validateSoulBindRitual(serverWorld, getBlockPos(), head, sacrifice
                , viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginSoulBindRitual(serverWorld, head, sacrifice);
    }

    private void resumeSoulBindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        String failure = SoulAltarLogic.validateSoulBindRitualCompletion(serverWorld, getBlockPos(), head, sacrifice);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginSoulBindRitual(serverWorld, head, sacrifice);
    }

    /**
     * Both heart owners are authorized and the lock is strict. The announcement is made only when
     * both owners are known.
     */
    private void beginSoulBindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = true;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;

        UUID aId = ModItems.getSoulHeartOwner(head).orElse(null);
        UUID bId = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
        beginProcessingFor(serverWorld, aId, bId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
        if (aId != null && bId != null) {
            SoulAltarLogic.announceSoulBindRitualStart(serverWorld.getServer(), aId, bId);
        }
    }

    // ── Soul Unbind ritual ────────────────────────────────────────────────────

    private void startSoulUnbindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        // Same validation pattern as soul bind, using the unbind checks.
        String failure = SoulAltarLogic.validateSoulUnbindRitual(serverWorld, getBlockPos(), head, sacrifice
                , viewers);
        if (failure != null) {
            if (!failure.equals(lastFailureMessage)) {
                SoulAltarLogic.notifyViewers(viewers, failure);
                lastFailureMessage = failure;
            }
            return;
        }
        beginSoulUnbindRitual(serverWorld, head, sacrifice);
    }

    private void resumeSoulUnbindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        String failure = SoulAltarLogic.validateSoulUnbindRitualCompletion(
                serverWorld, getBlockPos(), head, sacrifice);
        if (failure != null) {
            SoulAltarLogic.notifyViewers(viewers, failure);
            return;
        }
        beginSoulUnbindRitual(serverWorld, head, sacrifice);
    }

    /**
     * Both heart owners are authorized and the lock is strict, with an announcement when both are
     * known.
     */
    private void beginSoulUnbindRitual(ServerLevel serverWorld, ItemStack head, ItemStack sacrifice) {
        lastFailureMessage = null;
        processing = true;
        draconicRitual = false;
        artificialLifeRitual = false;
        corruptedRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = true;
        vigilRitual = false;
        lanternInfusionRitual = false;
        progress = 0;

        UUID aId = ModItems.getSoulHeartOwner(head).orElse(null);
        UUID bId = ModItems.getSoulHeartOwner(sacrifice).orElse(null);
        beginProcessingFor(serverWorld, aId, bId);
        SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), true);
        SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), true);
        if (aId != null && bId != null) {
            SoulAltarLogic.announceSoulUnbindRitualStart(serverWorld.getServer(), aId, bId);
        }
    }

    /**
     * The drain must start before the flags and progress are cleared, because maxProgress depends
     * on the flags. A vigil cancelled at 300 of 600 ticks drains for half the grace period. Slot
     * contents and any pending resume are left untouched.
     */
    private void cancelBrew() {
        startBarDrain((double) progress / Math.max(1, maxProgress()));
        processing = false;
        draconicRitual = false;
        corruptedRitual = false;
        artificialLifeRitual = false;
        soulBindRitual = false;
        soulUnbindRitual = false;
        vigilRitual = false;
        lanternInfusionRitual = false;
        soulBoundBookRitual = false;
        progress = 0;
        artificialLifeCrafterId = null;
        revivalCorruptorId = null;
        strictOwnerLock = false;
        // A cancel removes the lock entirely; the disconnect path puts owners and a lock back
        // afterwards.
        authorizedUsers.clear();
        accessLockEndTick = -1L;
        if (processingTargetId != null) {
            SoulAltarRegistry.unregister(processingTargetId, this);
            processingTargetId = null;
        }
        if (getLevel() instanceof ServerLevel serverWorld) {
            SoulAltarLogic.setRingLit(serverWorld, getBlockPos(), false);
            SoulAltarLogic.setStationLit(serverWorld, getBlockPos(), false);
        }
    }

    /**
     * Only acts on a processing altar. A copy of the head item drops one block above the altar's
     * centre, and the slot is emptied directly, so no new start runs from the change hook.
     */
    public void cancelForExternalRevival(String targetName) {
        if (!processing) return;
        cancelBrew();
        ItemStack staleHead = items.get(HEAD_SLOT);
        if (!staleHead.isEmpty() && getLevel() != null) {
            Containers.dropItemStack(getLevel(),
                    getBlockPos().getX() + 0.5D, getBlockPos().getY() + 1.0D, getBlockPos().getZ() + 0.5D,
                    staleHead.copy());
        }
        items.set(HEAD_SLOT, ItemStack.EMPTY);
        setChanged();
        SoulAltarLogic.notifyViewers(viewers,
                targetName + " was already revived elsewhere - the Soul Altar's charge has been cancelled.");
    }

    /**
     * A config value of zero or less disables deactivation. Otherwise each tick without both
     * lantern power and the dust ring counts up, and with a value of 100 the 100th such
     * consecutive tick cancels any ritual, drops every slot and swaps in the deactivated block
     * (flag 3). Returns true only after that swap, so tick stops using this entity.
     */
    private boolean tickActivationGrace(ServerLevel world, BlockPos pos) {
        int graceTicks = SoulsConfig.get().soulLanternActivation;
        if (graceTicks <= 0) {
            unsupportedTicks = 0;
            return false;
        }
        if (SoulAltarLogic.hasLanternPower(world, pos) && SoulAltarLogic.hasDustRing(world, pos)) {
            unsupportedTicks = 0;
            return false;
        }
        unsupportedTicks++;
        if (unsupportedTicks < graceTicks) return false;
        if (processing) cancelBrew();
        Containers.dropContents(world, pos, this);
        world.setBlock(pos, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState(), 3);
        return true;
    }

    /**
     * Server-only logic. The deactivation check runs first; an idle altar then tries to start a
     * ritual every tick, which is how rituals can begin with no menu open.
     */
    public static void tick(Level world, BlockPos pos, BlockState state, SoulAltarBlockEntity be) {
        if (world.isClientSide()) return;
        if (world instanceof ServerLevel graceWorld && be.tickActivationGrace(graceWorld, pos)) return;

        if (!be.processing) {
            if (world instanceof ServerLevel sw) be.tryStartBrew(sw);
            return;
        }

        // Repeats the registry entry lost across a reload, once per load.
        if (be.pendingRegistryResync && be.processingTargetId != null) {
            SoulAltarRegistry.register(be.processingTargetId, be);
            be.pendingRegistryResync = false;
        }

        // Under the loose lock, players who open the menu mid-ritual are added here every tick.
        if (!be.strictOwnerLock) be.refreshAuthorizedUsers();

        // Power loss during a ritual cancels it on the same tick, well before the deactivation
        // countdown finishes.
        if (world instanceof ServerLevel sw
                && (!SoulAltarLogic.hasLanternPower(sw, pos) || !SoulAltarLogic.hasDustRing(sw, pos))) {
            SoulAltarLogic.notifyViewers(be.viewers,
                    "The ritual was interrupted - the Soul Altar lost its power.");
            be.cancelBrew();
            be.setChanged();
            return;
        }

        // Particles every 4th progress value, with the lantern effect only when lantern positions
        // are found.
        if (world instanceof ServerLevel sw && be.progress % 4 == 0) {
            SoulAltarLogic.spawnChargingParticles(sw, pos, be.progress);
            List<BlockPos> lanterns = SoulAltarLogic.findLanternPositions(sw, pos);
            if (!lanterns.isEmpty()) SoulAltarLogic.spawnLanternParticles(sw, pos, lanterns, be.progress);
        }

        // Every 10th progress value the entity is marked dirty and clients get a block update.
        if (be.progress % 10 == 0 && world != null) {
            be.setChanged();
            world.sendBlockUpdated(pos, state, state, 2);
        }

        // Fires once, at the halfway tick by integer division. A 1200-tick draconic ritual
        // announces at progress 600 with draconicRitualSeconds / 2 seconds left.
        if (be.draconicRitual
                && be.progress == be.maxProgress() / 2
                && world.getServer() != null) {
            SoulAltarLogic.announceDraconicRitualTimeRemaining(
                    world.getServer(), SoulsConfig.get().draconicRitualSeconds / 2);
        }

        // Corrupted, vigil and soul unbind rituals reuse the same announcement call with their own
        // length.
        if (be.corruptedRitual
                && be.progress == be.maxProgress() / 2
                && world.getServer() != null) {
            SoulAltarLogic.announceDraconicRitualTimeRemaining(
                    world.getServer(), SoulsConfig.get().corruptedRitualSeconds / 2);
        }

        if (be.vigilRitual
                && be.progress == be.maxProgress() / 2
                && world.getServer() != null) {
            SoulAltarLogic.announceDraconicRitualTimeRemaining(
                    world.getServer(), SoulsConfig.get().vigilRitualSeconds / 2);
        }

        if (be.soulUnbindRitual
                && be.progress == be.maxProgress() / 2
                && world.getServer() != null) {
            SoulAltarLogic.announceDraconicRitualTimeRemaining(
                    world.getServer(), SoulsConfig.get().soulUnbindRitualSeconds / 2);
        }

        // Progress is incremented before the comparison, so a 1200-tick ritual completes on its
        // 1200th processing tick.
        be.progress++;
        if (be.progress >= be.maxProgress()) {
            // The ritual kind and ids are captured in locals because state is reset before
            // completion runs. The completion handlers therefore see an idle altar, while the
            // locals still select the branch.
            boolean wasDraconicRitual = be.draconicRitual;
            boolean wasArtificialLifeRitual = be.artificialLifeRitual;
            boolean wasCorruptedRitual = be.corruptedRitual;
            boolean wasSoulBindRitual = be.soulBindRitual;
            boolean wasSoulUnbindRitual = be.soulUnbindRitual;
            boolean wasVigilRitual = be.vigilRitual;
            boolean wasLanternInfusionRitual = be.lanternInfusionRitual;
            boolean wasSoulBoundBookRitual = be.soulBoundBookRitual;
            UUID artificialLifeCrafterId = be.artificialLifeCrafterId;
            UUID revivalCorruptorId = be.revivalCorruptorId;
            be.processing = false;
            be.draconicRitual = false;
            be.artificialLifeRitual = false;
            be.corruptedRitual = false;
            be.soulBindRitual = false;
            be.soulUnbindRitual = false;
            be.vigilRitual = false;
            be.lanternInfusionRitual = false;
            be.soulBoundBookRitual = false;
            be.progress = 0;
            be.artificialLifeCrafterId = null;
            be.revivalCorruptorId = null;

            // A completion always starts a full-length access lock and bar drain. authorizedUsers
            // is kept from the ritual, so the participants hold the menu for the grace period and
            // no new start is possible until the drain ends.
            be.accessLockEndTick = world.getGameTime() + accessGraceTicks();
            be.startBarDrain(1.0);
            if (be.processingTargetId != null) {
                SoulAltarRegistry.unregister(be.processingTargetId, be);
                be.processingTargetId = null;
            }
            if (world instanceof ServerLevel sw) {
                SoulAltarLogic.setRingLit(sw, pos, false);
                SoulAltarLogic.setStationLit(sw, pos, false);
                if (wasDraconicRitual) {
                    SoulAltarLogic.completeDraconicRitual(sw, pos, be, be.viewers);
                } else if (wasArtificialLifeRitual) {
                    SoulAltarLogic.completeArtificialLife(sw, pos, be, be.viewers, artificialLifeCrafterId);
                } else if (wasCorruptedRitual) {
                    SoulAltarLogic.completeCorruptedRitual(sw, pos, be, be.viewers);
                } else if (wasSoulBindRitual) {
                    SoulAltarLogic.completeSoulBindRitual(sw, pos, be, be.viewers);
                } else if (wasSoulUnbindRitual) {
                    SoulAltarLogic.completeSoulUnbindRitual(sw, pos, be, be.viewers);
                } else if (wasVigilRitual) {
                    SoulAltarLogic.completeVigilRitual(sw, pos, be, be.viewers);
                } else if (wasLanternInfusionRitual) {
                    SoulAltarLogic.completeLanternInfusionRitual(sw, pos, be, be.viewers);
                } else if (wasSoulBoundBookRitual) {
                    SoulAltarLogic.completeSoulBoundBookRitual(sw, pos, be, be.viewers);
                } else
                {
                    SoulAltarLogic.completeRevive(sw, pos, be, be.viewers, revivalCorruptorId);
                }

                // The omnipotence roll happens after every completion kind, once per completion.
                rollOmnipotent(sw, be.viewers);
            }
        }
        // Marks the entity dirty on every processing tick, including ticks that did not complete
        // the ritual.
        be.setChanged();
    }

    /**
     * Iterates a snapshot of the viewers. Only the first eligible server player gets a roll, with
     * a 1 in 200 chance, and the loop returns after that player whether the roll succeeds or not.
     */
    private static void rollOmnipotent(ServerLevel world, List<Player> viewers) {
        for (Player viewer : List.copyOf(viewers)) {
            if (!(viewer instanceof ServerPlayer serverViewer)) continue;
            if (!LivesManager.canBecomeOmnipotent(world.getServer(), serverViewer.getUUID())) continue;
            if (world.getRandom().nextInt(200) == 0) {
                LivesManager.becomeOmnipotent(world.getServer(), serverViewer.getUUID());
            }
            return;
        }
    }

    /**
     * Animates the altar's book on the client. It turns towards a player within 3 blocks and opens
     * while one is near; otherwise it drifts slowly and closes.
     */
    public static void clientTick(Level world, BlockPos pos, BlockState state, SoulAltarBlockEntity be) {
        be.pageTurningSpeed = be.nextPageTurningSpeed;
        be.lastBookRotation = be.bookRotation;
        Player player = world.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3.0, false);
        if (player != null) {
            double dx = player.getX() - (pos.getX() + 0.5);
            double dz = player.getZ() - (pos.getZ() + 0.5);
            be.targetBookRotation = (float) Mth.atan2(dz, dx);
            be.nextPageTurningSpeed += 0.1f;
            // A new flip target is chosen while the book is still opening (speed below 0.5) or on
            // a 1 in 40 chance. The loop repeats because the difference of two nextInt(4) calls
            // can be zero, which would leave the target unchanged.
            if (be.nextPageTurningSpeed < 0.5f || BOOK_RANDOM.nextInt(40) == 0) {
                float previous = be.flipRandom;
                do {
                    be.flipRandom += (float) (BOOK_RANDOM.nextInt(4) - BOOK_RANDOM.nextInt(4));
                } while (previous == be.flipRandom);
            }
        } else {
            be.targetBookRotation += 0.02f;
            be.nextPageTurningSpeed -= 0.1f;
        }
        while (be.bookRotation >= (float) Math.PI) be.bookRotation -= (float) (Math.PI * 2);
        while (be.bookRotation < (float) -Math.PI) be.bookRotation += (float) (Math.PI * 2);
        while (be.targetBookRotation >= (float) Math.PI) be.targetBookRotation -= (float) (Math.PI * 2);
        while (be.targetBookRotation < (float) -Math.PI) be.targetBookRotation += (float) (Math.PI * 2);
        // Both angles are wrapped into [-π, π) first, then the difference is wrapped too, so the
        // book turns the short way. For example, a rotation of 3.0 towards -3.0 gives -6.0, which
        // wraps to about 0.283, and 40% of that is applied this tick.
        float delta = be.targetBookRotation - be.bookRotation;
        while (delta >= (float) Math.PI) delta -= (float) (Math.PI * 2);
        while (delta < (float) -Math.PI) delta += (float) (Math.PI * 2);
        be.bookRotation += delta * 0.4f;
        // Opening speed stays within 0 to 1 however long a player stays near or away.
        be.nextPageTurningSpeed = Mth.clamp(be.nextPageTurningSpeed, 0.0f, 1.0f);
        be.ticks++;
        be.pageAngle = be.nextPageAngle;
        // The page step is eased towards the flip target and capped at ±0.2 per tick, so a large
        // jump in flipRandom turns pages gradually.
        float flip = (be.flipRandom - be.nextPageAngle) * 0.4f;
        flip = Mth.clamp(flip, -0.2f, 0.2f);
        be.flipTurn += (flip - be.flipTurn) * 0.9f;
        be.nextPageAngle += be.flipTurn;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs when the block is replaced by a different block: the contents drop here, while
        // this block entity can still be read (the block's removal hook runs after it is gone).
        if (this.level instanceof ServerLevel serverWorld) Containers.dropContents(serverWorld, pos, this);
    }

    /**
     * Leaves the instance set, so the static player hooks stop touching this altar, and drops its
     * registry entry for a running revival.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        ALL_INSTANCES.remove(this);
        if (processingTargetId != null) SoulAltarRegistry.unregister(processingTargetId, this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        ALL_INSTANCES.add(this);
    }

    /**
     * Uses a translation key, so the menu title follows the client's language.
     */
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.souls.soul_altar");
    }

    /**
     * Passing the shared propertyDelegate lets the menu sync the bar progress, maximum and colour.
     */
    @Override
    public AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player) {
        return new SoulAltarScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    /**
     * Saves everything the ritual needs to continue after a reload, including the lock, drain,
     * authorized players and any paused ritual. Optional UUIDs are written only when set, and the
     * pending ritual is stored by its enum name.
     */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
        out.putBoolean("Processing", processing);
        out.putBoolean("DraconicRitual", draconicRitual);
        out.putBoolean("ArtificialLifeRitual", artificialLifeRitual);
        out.putBoolean("CorruptedRitual", corruptedRitual);
        out.putBoolean("SoulBindRitual", soulBindRitual);
        out.putBoolean("SoulUnbindRitual", soulUnbindRitual);
        out.putBoolean("VigilRitual", vigilRitual);
        out.putBoolean("LanternInfusionRitual", lanternInfusionRitual);
        out.putBoolean("SoulBoundBookRitual", soulBoundBookRitual);
        out.putInt("Progress", progress);
        out.putInt("UnsupportedTicks", unsupportedTicks);
        out.putString("RolledTint", rolledTint.getSerializedName());
        if (processingTargetId != null) {
            out.store("ProcessingTargetId", UUIDUtil.CODEC, processingTargetId);
        }
        if (artificialLifeCrafterId != null) {
            out.store("ArtificialLifeCrafterId", UUIDUtil.CODEC, artificialLifeCrafterId);
        }
        if (revivalCorruptorId != null) {
            out.store("RevivalCorruptorId", UUIDUtil.CODEC, revivalCorruptorId);
        }
        out.putBoolean("StrictOwnerLock", strictOwnerLock);
        out.putLong("AccessLockEndTick", accessLockEndTick);
        out.putLong("BarDrainEndTick", barDrainEndTick);
        out.store("AuthorizedUsers", UUIDUtil.CODEC_SET, authorizedUsers);
        if (pendingResumeRitual != null)
            out.putString("PendingResumeRitual", pendingResumeRitual.name());
        out.store("PendingResumeOwners", UUIDUtil.CODEC_SET, pendingResumeOwners);
    }

    /**
     * Missing keys fall back to a fresh idle altar, with times defaulting to -1, meaning unset.
     * Both UUID sets are cleared before refilling so stale entries cannot survive a reload.
     */
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        items.clear();
        ContainerHelper.loadAllItems(in, items);
        processing = in.getBooleanOr("Processing", false);
        draconicRitual = in.getBooleanOr("DraconicRitual", false);
        artificialLifeRitual = in.getBooleanOr("ArtificialLifeRitual", false);
        corruptedRitual = in.getBooleanOr("CorruptedRitual", false);
        soulBindRitual = in.getBooleanOr("SoulBindRitual", false);
        soulUnbindRitual = in.getBooleanOr("SoulUnbindRitual", false);
        vigilRitual = in.getBooleanOr("VigilRitual", false);
        lanternInfusionRitual = in.getBooleanOr("LanternInfusionRitual", false);
        soulBoundBookRitual = in.getBooleanOr("SoulBoundBookRitual", false);
        progress = in.getIntOr("Progress", 0);
        unsupportedTicks = in.getIntOr("UnsupportedTicks", 0);
        // The tint is read back by its serialized name, defaulting to the soul lantern tint's name
        // when the key is absent.
        rolledTint = AltarTint.fromSoulId(in.getStringOr("RolledTint", AltarTint.SOUL_LANTERN.getSerializedName()));
        processingTargetId = in.read("ProcessingTargetId", UUIDUtil.CODEC).orElse(null);
        artificialLifeCrafterId = in.read("ArtificialLifeCrafterId", UUIDUtil.CODEC).orElse(null);
        revivalCorruptorId = in.read("RevivalCorruptorId", UUIDUtil.CODEC).orElse(null);
        strictOwnerLock = in.getBooleanOr("StrictOwnerLock", false);
        accessLockEndTick = in.getLongOr("AccessLockEndTick", -1L);
        barDrainEndTick = in.getLongOr("BarDrainEndTick", -1L);
        authorizedUsers.clear();
        authorizedUsers.addAll(in.read("AuthorizedUsers", UUIDUtil.CODEC_SET).orElse(Set.of()));
        pendingResumeRitual = readPendingRitual(in.getStringOr("PendingResumeRitual", ""));
        pendingResumeOwners.clear();
        pendingResumeOwners.addAll(in.read("PendingResumeOwners", UUIDUtil.CODEC_SET).orElse(Set.of()));
        // A loaded mid-revival altar flags itself so the next processing tick re-registers its
        // target.
        pendingRegistryResync = processing && processingTargetId != null;
    }

    /**
     * Maps a saved enum name back to a PendingRitual. An empty, null or unrecognised name yields
     * null, meaning no paused ritual.
     */
    private static PendingRitual readPendingRitual(String name) {
        if (name == null || name.isEmpty()) return null;
        for (PendingRitual p : PendingRitual.values()) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }

    /**
     * Clients receive the same custom fields that saveAdditional writes, including slot contents
     * and ritual state.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        return saveCustomOnly(registryLookup);
    }

    /**
     * Builds the block entity data packet that carries the update tag to clients on each
     * sendBlockUpdated call.
     */
    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
