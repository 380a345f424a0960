// Stand-in for Minecraft's LivingEntityRenderState (not served): the per-frame fields of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
}
