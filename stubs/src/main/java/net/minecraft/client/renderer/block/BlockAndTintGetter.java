// Stand-in for Minecraft's BlockAndTintGetter (not served): the block view that tint sources read.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
