/*
 * Keeps at most one item stack on a soul lectern desk, saves it under the "HeldItem" key and
 * mirrors it to clients. setHeldItem is the write path: it replaces the stack, marks the block
 * entity dirty for saving and, on the server, requests a client update. That update reaches the
 * client through getUpdatePacket and getUpdateTag, which reuse the saveAdditional output, and the
 * client reads it back through loadAdditional. isLocked reads the held stack together with a live
 * config flag, so toggling the flag changes the result without touching the stored item.
 */
package nl.jalneria.souls.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.item.SoulsLoreBookItem;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Tiny container for the soul lectern. Holds at most one item on the desk.
 * Persistence keeps the book on the desk through reloads.
 */
public class SoulLecternBlockEntity extends BlockEntity {

    /**
     * Never null: the setter and the loader both turn absent input into ItemStack.EMPTY.
     */
    private ItemStack heldItem = ItemStack.EMPTY;

    public SoulLecternBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SOUL_LECTERN_BLOCK_ENTITY_TYPE, pos, state);
    }

    /**
     * Whether the desk is in its locked state: the config flag {@code lecternsLocked} is on
     * and the held item is a lore book.
     */
    public boolean isLocked() {
        return SoulsConfig.get().lecternsLocked && heldItem.getItem() instanceof SoulsLoreBookItem;
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public boolean isEmpty() {
        return heldItem.isEmpty();
    }

    public void setHeldItem(ItemStack stack) {
        // A null argument is stored as EMPTY, so getHeldItem, isEmpty and isLocked can call
        // methods on the field without a null check.
        this.heldItem = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
        // Only the server sends block updates; a client-side call just changes the local copy and
        // marks it dirty.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // OPTIONAL_CODEC accepts the empty stack, so an empty desk saves too.
        out.store("HeldItem", ItemStack.OPTIONAL_CODEC, heldItem);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // When the key is absent the desk loads empty.
        this.heldItem = in.read("HeldItem", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses saveCustomOnly so the client receives the same HeldItem field that saveAdditional
        // writes.
        return saveCustomOnly(registries);
    }
}
