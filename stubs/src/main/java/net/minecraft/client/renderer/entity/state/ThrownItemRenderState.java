// Stand-in for Minecraft's ThrownItemRenderState (not served): a thrown item's frame, with the item to draw.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ThrownItemRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
}
