// Stand-in for Minecraft's CommandBuildContext (not served): registry access handed to command registration; nothing the mod reads.
package net.minecraft.commands;

public interface CommandBuildContext {
}
