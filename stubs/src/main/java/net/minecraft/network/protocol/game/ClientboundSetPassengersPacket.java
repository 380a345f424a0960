// Stand-in for Minecraft's ClientboundSetPassengersPacket (not served): who rides an entity now.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket {
    private final Entity vehicle;
    private final List<Entity> passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle;
        this.passengers = vehicle.getPassengers();
    }

    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return passengers; }
}
