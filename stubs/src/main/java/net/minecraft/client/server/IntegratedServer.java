// Stand-in for Minecraft's IntegratedServer (not served): the single-player server the client runs in-process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {}
