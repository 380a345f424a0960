// Stand-in for Minecraft's ScheduledTickAccess (not served): where a block may schedule a later tick (unused by the stand-in).
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
