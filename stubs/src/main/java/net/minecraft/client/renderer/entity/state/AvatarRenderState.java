// Stand-in for Minecraft's AvatarRenderState (not served): the per-frame fields of a player.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
    public boolean isSpectator;
}
