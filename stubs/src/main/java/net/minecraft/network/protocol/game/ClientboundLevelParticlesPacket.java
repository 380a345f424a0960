// Stand-in for Minecraft's ClientboundLevelParticlesPacket (not served): particles of one kind for a client to make at
// a spot, spread and speed as the server sent them.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z,
                                              float xDist, float yDist, float zDist, float maxSpeed, int count)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleParticleEvent(this); }

    /** The kind and spot, e.g. "souls:soul_ash at 0.50 64.00 0.50". */
    public String what() {
        return BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()) + String.format(" at %.2f %.2f %.2f", x, y, z);
    }
}
