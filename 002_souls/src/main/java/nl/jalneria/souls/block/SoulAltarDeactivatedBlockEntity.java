/*
 * Runs an inactive Soul Altar as a three-slot container. On its first server tick it rolls three
 * distinct required items from a fixed pool. After that, every server tick it checks that all
 * three are in the slots and that SoulAltarLogic reports lantern power and a dust ring. While all
 * of this holds, progress counts up to maxProgress and the block is then replaced by SOUL_ALTAR.
 * Any break in the setup resets progress to zero. Items enter only through the menu, since
 * automation sees no slots. State is saved to NBT and reaches clients through the update tag.
 */
package nl.jalneria.souls.block;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.screen.SoulAltarDeactivatedScreenHandler;

/**
 * Holds the 3 required items for an inactive Soul Altar. Once all of them are
 * present and the lantern and dust ring are in place, it charges up and turns
 * into a real Soul Altar.
 */
public class SoulAltarDeactivatedBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    /**
     * SIZE equals REQUIRED_COUNT, so a complete altar holds exactly one of each required item, one
     * per slot.
     */
    private static final int SIZE = 3;
    private static final int REQUIRED_COUNT = 3;

    /**
     * Each slot is capped at one item by getMaxStackSize.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    /**
     * Stores the rolled list by item registry name.
     */
    private static final Codec<List<Item>> REQUIRED_ITEMS_CODEC =
            BuiltInRegistries.ITEM.byNameCodec().listOf();

    /**
     * The pool has 19 items and is drawn without replacement, so the three requirements are always
     * different items.
     */
    private static final List<Item> MOB_DROP_POOL = List.of(
            Items.ROTTEN_FLESH, Items.BONE, Items.STRING, Items.GUNPOWDER,
            Items.SPIDER_EYE, Items.ENDER_PEARL, Items.BLAZE_ROD, Items.GHAST_TEAR,
            Items.SLIME_BALL, Items.FEATHER, Items.LEATHER, Items.RABBIT_HIDE,
            Items.RABBIT_FOOT, Items.PHANTOM_MEMBRANE, Items.PRISMARINE_SHARD,
            Items.PRISMARINE_CRYSTALS, Items.INK_SAC, Items.GLOW_INK_SAC,
            Items.MAGMA_CREAM);

    // Required items - rolled randomly from the drop pool on first tick, persisted to NBT.
    // null = not yet rolled
    private List<Item> requiredItems = null;

    // Converting state - true while all 3 required items are present and the ritual setup is complete
    private boolean converting = false;
    /**
     * Ticks of unbroken satisfaction since converting last started; ContainerData index 0 exposes
     * it to the menu.
     */
    private int progress = 0;

    public SoulAltarDeactivatedBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE, pos, state);
    }

    // -- State access ---

    public List<Item> getRequiredItems() {
        // Before the first roll, or on a client that has not received the update tag yet, this
        // returns an empty list rather than null.
        return requiredItems != null ? requiredItems : List.of();
    }

    public boolean isConverting() {
        return converting;
    }

    public int getProgress() {
        return progress;
    }

    /** Max progress in ticks, read from config: seconds the altar must stay correctly set up. */
    public int maxProgress() {
        // The value is worked out on each call from the configured seconds at 20 ticks per second,
        // so 10 seconds gives 200 ticks.
        return SoulsConfig.get().deactivatedAltarConversionSeconds * 20;
    }

    public void announceRequirements(net.minecraft.world.entity.player.Player player) {
        // Says nothing until the items have been rolled.
        if (requiredItems == null || requiredItems.isEmpty())
            return;
        // Joins display names with commas, for example "Bone, Feather, Ink Sac".
        String names = requiredItems.stream()
                .map(i -> new ItemStack(i).getHoverName().getString())
                .reduce((a, b) -> a + ", " + b).orElse("");
        player.sendSystemMessage(
                net.minecraft.network.chat.Component.literal(
                        "This Soul Altar needs: " + names + " to activate.")
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
        // If the ring/lantern requirement isn't met yet, hint that the setup is incomplete
        if (player.level() instanceof net.minecraft.server.level.ServerLevel serverWorld) {
            boolean hasPower = nl.jalneria.souls.necro.SoulAltarLogic.hasLanternPower(serverWorld, getBlockPos());
            boolean hasRing = nl.jalneria.souls.necro.SoulAltarLogic.hasDustRing(serverWorld, getBlockPos());
            // The hint does not say whether the lantern or the ring is the missing part.
            if (!hasPower || !hasRing) {
                player.sendSystemMessage(
                        net.minecraft.network.chat.Component.literal(
                                "Activating the Soul Altar requires a proper ritual setup - something around it still isn't quite right.")
                                .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Rolls 3 random required items from the mob drop pool if not already rolled.
     * Called server-side on first tick.
     */
    private void rollRequiredItemsIfNeeded(net.minecraft.server.level.ServerLevel world) {
        // Rolls at most once. The list is saved to NBT, so reloading the world does not reroll it.
        if (requiredItems != null)
            return;
        List<Item> pool = new java.util.ArrayList<>(MOB_DROP_POOL);
        List<Item> picked = new java.util.ArrayList<>(REQUIRED_COUNT);
        RandomSource random = world.getRandom();
        // Removing the picked entry shrinks the pool, so draws use nextInt(19), then 18, then 17,
        // and no item can come up twice.
        for (int i = 0; i < REQUIRED_COUNT && !pool.isEmpty(); i++) {
            picked.add(pool.remove(random.nextInt(pool.size())));
        }
        requiredItems = picked;
        // setChanged marks the chunk for saving; sendBlockUpdated pushes the update tag so clients
        // learn the required items.
        setChanged();
        world.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Returns true if all 3 required items are present across the 3 slots.
     */
    private boolean isSatisfied() {
        // Fails before the roll, or when a loaded list has fewer than three entries.
        if (requiredItems == null || requiredItems.size() < REQUIRED_COUNT)
            return false;
        for (Item required : requiredItems) {
            boolean found = false;
            // Any required item may sit in any slot, so slot order does not matter.
            for (int i = 0; i < SIZE; i++) {
                if (items.get(i).is(required)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    // -- Tick ---

    public static void tick(Level world, BlockPos pos, BlockState state, SoulAltarDeactivatedBlockEntity be) {
        // Clients run clientTick instead; everything below is server logic.
        if (!(world instanceof ServerLevel serverWorld))
            return;

        // Roll required items on first tick
        be.rollRequiredItemsIfNeeded(serverWorld);

        // The && chain short-circuits, so the world lookups for lantern and ring only run once all
        // items are present.
        boolean satisfied = be.isSatisfied()
                && nl.jalneria.souls.necro.SoulAltarLogic.hasLanternPower(serverWorld, pos)
                && nl.jalneria.souls.necro.SoulAltarLogic.hasDustRing(serverWorld, pos);

        if (satisfied) {
            // On the tick converting starts, progress restarts at 0, the CONVERTING block state is
            // set and the ring is lit.
            if (!be.converting) {
                be.converting = true;
                be.progress = 0;
                setConverting(serverWorld, pos, true);
                nl.jalneria.souls.necro.SoulAltarLogic.setRingLit(serverWorld, pos, true);
                be.setChanged();
            }
            // Charging particles spawn every fourth tick and are given the current progress.
            be.progress++;
            if (be.progress % 4 == 0) {
                nl.jalneria.souls.necro.SoulAltarLogic.spawnChargingParticles(serverWorld, pos, be.progress);
            }
            // complete() replaces this block, so the setChanged in the other branch is not needed
            // once it runs.
            if (be.progress >= be.maxProgress()) {
                be.complete(serverWorld, pos);
            } else {
                be.setChanged();
            }
        } else {
            // Losing any condition resets progress instead of pausing it. With 200 ticks needed,
            // taking an item out at 150 means starting again from 0.
            if (be.converting) {
                be.converting = false;
                be.progress = 0;
                setConverting(serverWorld, pos, false);
                nl.jalneria.souls.necro.SoulAltarLogic.setRingLit(serverWorld, pos, false);
                be.setChanged();
            }
        }
    }

    private static void setConverting(ServerLevel world, BlockPos pos, boolean converting) {
        // Re-reads the state and writes only if the block is still the deactivated altar and the
        // value actually differs, which avoids needless block updates.
        BlockState state = world.getBlockState(pos);
        if (state.is(ModBlocks.SOUL_ALTAR_DEACTIVATED)
                && state.getValue(SoulAltarDeactivatedBlock.CONVERTING) != converting) {
            world.setBlock(pos, state.setValue(SoulAltarDeactivatedBlock.CONVERTING, converting), Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(Level world, BlockPos pos, BlockState state, SoulAltarDeactivatedBlockEntity be) {
        // Client-only counter; it is not saved or synced.
        be.ticks++;
    }

    public int ticks = 0;

    // -- Completion ---

    private void complete(ServerLevel world, BlockPos pos) {
        // Remove items and unlight the ring
        items.clear();
        // The slots were cleared just above, so when setBlock replaces the block,
        // preRemoveSideEffects drops nothing and the items are used up. The ring is unlit before
        // the swap.
        nl.jalneria.souls.necro.SoulAltarLogic.setRingLit(world, pos, false);
        world.playSound(null, pos, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        // Upgrade to real Soul Altar
        world.setBlock(pos, ModBlocks.SOUL_ALTAR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // -- Inventory ---

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // setChanged is called only when something was actually removed.
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty())
            setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this does not call setChanged.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The same stack object is stored and then trimmed in place, so a stack of 5 passed in is
        // left holding 1.
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize())
            stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Refuses everything before the roll, any item that is not required, and any item already
        // in another slot. With a Bone in slot 0, a Bone is refused for slot 1 but accepted again
        // into slot 0.
        if (requiredItems == null || !requiredItems.contains(stack.getItem()))
            return false;
        for (int i = 0; i < SIZE; i++) {
            if (i != slot && items.get(i).is(stack.getItem()))
                return false;
        }
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return net.minecraft.world.Container.stillValidBlockEntity(this, player);
    }

    private static final int[] NO_AUTOMATION_SLOTS = new int[0];

    @Override
    public int[] getSlotsForFace(Direction side) {
        // With no slots exposed and both face checks false, hoppers and other automation cannot
        // reach the contents.
        return NO_AUTOMATION_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        return false;
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    public void clearContent() {
        // Called through the Container interface. It empties the slots without touching converting
        // or progress; the next tick handles those.
        items.clear();
        setChanged();
    }

    // -- MenuProvider ---

    private final ContainerData propertyDelegate = new ContainerData() {
        // Index 0 is the live progress and index 1 the derived maximum. set writes only index 0,
        // because the maximum always comes from config.
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0)
                progress = value;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs when the block is replaced by a different block: the contents drop here, while
        // this block entity can still be read (the block's removal hook runs after it is gone).
        if (this.level instanceof ServerLevel serverWorld) Containers.dropContents(serverWorld, pos, this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.souls.soul_altar_deactivated");
    }

    @Override
    public AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player) {
        // The menu gets this container and the progress data, so slot edits and the progress bar
        // act on this block entity directly.
        return new SoulAltarDeactivatedScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    // -- NBT ---

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // RequiredItems is left out while still null, so a save made before the first tick loads
        // as unrolled and the items are rolled on the next tick.
        ContainerHelper.saveAllItems(out, items);
        out.putBoolean("Converting", converting);
        out.putInt("Progress", progress);
        if (requiredItems != null) {
            out.store("RequiredItems", REQUIRED_ITEMS_CODEC, requiredItems);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Clearing first means slots missing from the saved data end up empty instead of keeping
        // stale stacks.
        items.clear();
        ContainerHelper.loadAllItems(in, items);
        converting = in.getBooleanOr("Converting", false);
        progress = in.getIntOr("Progress", 0);
        // A missing key gives null, meaning not rolled yet. A present list is copied into an
        // ArrayList.
        requiredItems = in.read("RequiredItems", REQUIRED_ITEMS_CODEC)
                .map(ArrayList::new).orElse(null);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same fields as saveAdditional, including RequiredItems, so the client knows
        // the requirements and the slot contents.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Used when the server sends this block entity's data to clients, carrying the update tag
        // above.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
