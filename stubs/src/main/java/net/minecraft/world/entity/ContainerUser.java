// Stand-in for Minecraft's ContainerUser (not served): whoever opens a container (a player).
package net.minecraft.world.entity;

public interface ContainerUser {
    default LivingEntity getLivingEntity() { return (LivingEntity) this; }
}
