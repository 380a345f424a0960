// Stand-in for Minecraft's MultiPlayerGameMode (not served): the local player's game mode as the server last sent it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() { return localPlayerMode; }

    public void setLocalMode(GameType mode) { this.localPlayerMode = mode; }
}
