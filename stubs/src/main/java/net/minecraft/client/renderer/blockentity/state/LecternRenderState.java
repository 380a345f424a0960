// Stand-in for Minecraft's LecternRenderState (not served): the per-frame fields of a lectern.
package net.minecraft.client.renderer.blockentity.state;

public class LecternRenderState extends BlockEntityRenderState {
    public boolean hasBook;
    public float yRot;
}
