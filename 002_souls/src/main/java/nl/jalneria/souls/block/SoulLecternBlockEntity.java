package nl.jalneria.souls.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import nl.jalneria.souls.registry.ModBlocks;

/**
 * Stores the item placed on the lectern and syncs it to clients whenever
 * it changes.
 */
public class SoulLecternBlockEntity extends BlockEntity {

    /**
     * Never null: setHeldItem and loadAdditional both map a missing item to EMPTY.
     */
    private ItemStack heldItem = ItemStack.EMPTY;

    public SoulLecternBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SOUL_LECTERN_BLOCK_ENTITY_TYPE, pos, state);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public boolean isEmpty() {
        return heldItem.isEmpty();
    }

    /**
     * Sets the held item, marks the block entity dirty and, on the server,
     * sends a block update to clients.
     *
     * @param stack item to hold; {@code null} is treated as {@link ItemStack#EMPTY}
     */
    public void setHeldItem(ItemStack stack) {
        // The passed stack is stored by reference, so later changes to that stack change what the
        // lectern holds.
        this.heldItem = stack == null ? ItemStack.EMPTY : stack;
        // Marks the chunk for saving. The client refresh below is a separate step.
        this.setChanged();
        // level is null until the entity is placed in a world. Clients only receive updates, they
        // never send them.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs only when the block itself changes. The held item drops at the top centre while
        // this block entity can still be read.
        if (this.level != null && !this.isEmpty()) {
            Containers.dropItemStack(this.level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, this.getHeldItem());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // OPTIONAL_CODEC is used because the plain item codec rejects an empty stack.
        output.store("HeldItem", ItemStack.OPTIONAL_CODEC, this.heldItem);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without the key loads as an empty lectern.
        this.heldItem = input.read("HeldItem", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    // Client sync of the held item.

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds only what saveAdditional writes, so the client receives HeldItem.
        return this.saveCustomOnly(registries);
    }
}
