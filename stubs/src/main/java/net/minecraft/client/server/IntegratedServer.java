// Stand-in for Minecraft's IntegratedServer (not served): the single-player server the client runs in-process.
package net.minecraft.client.server;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() {}

    /** A world loaded from its saved data files, by level. */
    public IntegratedServer(Map<ResourceKey<Level>, Map<Identifier, CompoundTag>> savedData) {
        super(savedData);
    }
}
