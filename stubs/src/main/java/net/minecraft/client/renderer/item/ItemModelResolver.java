// Stand-in for Minecraft's ItemModelResolver (not served): puts the stack itself into the render state.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 Level level, ItemOwner owner, int seed) {
        output.clear();
        if (stack.isEmpty()) return;
        output.stack = stack.copy();
        output.displayContext = displayContext;
    }
}
