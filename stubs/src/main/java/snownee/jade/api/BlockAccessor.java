// Stand-in for Jade's BlockAccessor (not served): the looked-at block and its block entity.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockAccessor {
    Block getBlock();

    BlockEntity getBlockEntity();
}
