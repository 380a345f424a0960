// Stand-in for Minecraft's LocalPlayer (not served): the client's own player. Its vehicle and game mode are what the
// server last sent; the vehicle is the server's entity itself, as client and server share one process here.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final Minecraft minecraft;
    private Entity vehicle;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public Entity getVehicle() { return vehicle; }

    @Override
    public boolean isPassenger() { return vehicle != null; }

    /** A riding player's hands are busy: it cannot attack or use items. */
    public boolean isHandsBusy() { return isPassenger(); }

    /** The passenger packet: which entity the server has this player riding, or null. */
    public void setVehicle(Entity vehicle) { this.vehicle = vehicle; }

    @Override
    public boolean isSpectator() { return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.CREATIVE; }
}
