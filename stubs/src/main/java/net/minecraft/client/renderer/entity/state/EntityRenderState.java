// Stand-in for Minecraft's EntityRenderState (not served): the per-frame fields of an entity.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public net.minecraft.world.entity.EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public int lightCoords;
    public net.minecraft.network.chat.Component nameTag;
    public net.minecraft.world.phys.Vec3 nameTagAttachment;
}
