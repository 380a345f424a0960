// Stand-in for Minecraft's ClientPacketListener (not served): the client's side of the connection. It handles the
// packets the mod's server code sends (particles are made through the registered providers), and plays the part of
// the game's entity, passenger, game-event, inventory and container packets for the local player, and of its move
// packet back. Client and server share one process here, so an open menu is the server's menu itself.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Map<ParticleType<?>, Made> particles = new LinkedHashMap<>();
    private final net.minecraft.server.network.ServerGamePacketListenerImpl serverConnection;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverConnection = serverPlayer.connection;
    }

    public Minecraft getMinecraft() { return minecraft; }

    /** The player this client plays as, on the in-process server (a respawn puts a new one on the same connection). */
    public ServerPlayer serverPlayer() { return serverConnection.player; }

    /** Passengers set: when the local player is among them, it rides the vehicle and is shown the dismount hint. */
    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        Entity entity = packet.getVehicle();
        if (minecraft.player != null && packet.getPassengers().stream().anyMatch(p -> p.getUUID().equals(minecraft.player.getUUID()))) {
            minecraft.player.setVehicle(entity);
            minecraft.player.displayClientMessage(Component.translatable("mount.onboard", "Shift"), true);
        }
    }

    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        if (serverPlayer().containerMenu != null && serverPlayer().containerMenu.containerId == packet.getContainerId()) {
            MenuScreens.create(serverPlayer().containerMenu, minecraft, packet.getTitle());
        }
    }

    @Override
    public void handleOpenBook(ClientboundOpenBookPacket packet) {
        BookViewScreen.BookAccess book = BookViewScreen.BookAccess.fromItem(serverPlayer().getItemInHand(packet.getHand()));
        if (book != null) minecraft.setScreen(new BookViewScreen(book));
    }

    /**
     * Particles: count 0 makes one at the spot, moving by the spread times the speed; else count of them, spread
     * around the spot at random speeds. The provider registered for the kind makes each; a kind without one makes none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        ParticleOptions options = packet.particle();
        ParticleProvider<ParticleOptions> provider = ParticleProviderRegistry.getInstance().get((ParticleType<ParticleOptions>) options.getType());
        RandomSource random = minecraft.level.getRandom();
        boolean spread = packet.count() > 0;
        Made made = particles.computeIfAbsent(options.getType(), type -> new Made(packet.what()));
        made.packets++;
        if (provider == null) {
            made.particles += Math.max(1, packet.count());
            return;
        }
        for (int i = 0; i < Math.max(1, packet.count()); i++) {
            Particle particle = provider.createParticle(options, minecraft.level,
                    packet.x() + (spread ? random.nextGaussian() * packet.xDist() : 0),
                    packet.y() + (spread ? random.nextGaussian() * packet.yDist() : 0),
                    packet.z() + (spread ? random.nextGaussian() * packet.zDist() : 0),
                    (spread ? random.nextGaussian() : packet.xDist()) * packet.maxSpeed(),
                    (spread ? random.nextGaussian() : packet.yDist()) * packet.maxSpeed(),
                    (spread ? random.nextGaussian() : packet.zDist()) * packet.maxSpeed(), random);
            if (particle == null) continue;
            made.particles++;
            made.classes.add(particle.getClass().getSimpleName());
        }
    }

    /** The particles made since the last call, a line per kind: "3 souls:soul_ash at X Y Z [SoulAshParticle]". */
    public List<String> takeParticles() {
        List<String> lines = particles.values().stream().map(m -> m.particles + " " + m.first + (m.classes.isEmpty() ? "" : " " + m.classes)
                + (m.packets > 1 ? " (first of " + m.packets + " packets)" : "")).toList();
        particles.clear();
        return lines;
    }

    /** Particles of one kind: how many were made from how many packets, the first packet's spot, the classes made. */
    private static final class Made {
        final String first;
        final Set<String> classes = new LinkedHashSet<>();
        int particles;
        int packets;

        Made(String first) { this.first = first; }
    }

    /** Server to client: dimension, position, vehicle, game mode, inventory and open menu of the local player. */
    public void handleServerState() {
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (minecraft.level == null || minecraft.level.serverLevel() != serverPlayer().level()) {
            minecraft.level = new ClientLevel(serverPlayer().level());
            player.setLevel(minecraft.level);
        }
        player.snapTo(serverPlayer().getX(), serverPlayer().getY(), serverPlayer().getZ(), serverPlayer().getYRot(), serverPlayer().getXRot());
        player.setVehicle(serverPlayer().getVehicle());
        minecraft.gameMode.setLocalMode(serverPlayer().gameMode());
        Inventory from = serverPlayer().getInventory();
        Inventory to = player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) to.setItem(slot, from.getItem(slot).copy());
        to.setSelectedSlot(from.getSelectedSlot());
        if (minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() != serverPlayer().containerMenu) {
            minecraft.setScreen(null);
        }
    }

    /** Client to server: the local player's position, as its move packet carries it. */
    public void sendPosition() {
        LocalPlayer player = minecraft.player;
        if (player != null) serverPlayer().setPos(player.getX(), player.getY(), player.getZ());
    }
}
