/*
 * Hooks Simple Voice Chat's locational sound packets and cancels any packet in which a ghost
 * speaks to a listener that GhostManager says cannot hear that ghost. Both ends of the packet are
 * resolved to server players first. Self-audio, non-cancellable packets and non-ghost speakers
 * pass through untouched.
 */
package nl.jalneria.souls.voicechat;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.SoundPacketEvent;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import nl.jalneria.souls.ghost.GhostManager;

/**
 * Voicechat integration: a ghost's locational audio is cancelled server-side for every listener
 * the ghost is not audible to.
 */
public class SoulsVoicechatPlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() {
        return "souls";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // Only the locational packet event is registered, so other voice chat sound packet events
        // are never filtered here.
        registration.registerEvent(LocationalSoundPacketEvent.class, this::onSoundPacket);
    }

    private void onSoundPacket(SoundPacketEvent<?> event) {
        // A packet that cannot be cancelled cannot be muted, so it is left alone.
        if (!(event.isCancellable())) {
            return;
        }
        VoicechatConnection senderConn = event.getSenderConnection();
        VoicechatConnection receiverConn = event.getReceiverConnection();
        if (senderConn == null || receiverConn == null) {
            return;
        }
        ServerPlayer speaker = unwrap(senderConn);
        ServerPlayer listener = unwrap(receiverConn);
        // The speaker's own loopback is skipped, as is any connection that does not map to a
        // server player.
        if (speaker == null || listener == null || speaker == listener) {
            return;
        }
        // The server comes from the speaker's level. Without it, audibility cannot be checked and
        // the packet is allowed.
        MinecraftServer server = speaker.level().getServer();
        if (server == null) {
            return;
        }

        // Only ghosts are muffled; everyone else has normal audio.
        if (GhostManager.isGhost(speaker)) {
            if (!GhostManager.isGhostAudibleTo(server, speaker, listener)) {
                event.cancel();
            }
            return;
        }
    }

    /**
     * Returns null when the connection has no player or when the platform player object is not a
     * `ServerPlayer`.
     */
    private static ServerPlayer unwrap(VoicechatConnection connection) {
        if (connection.getPlayer() == null) {
            return null;
        }
        Object raw = connection.getPlayer().getPlayer();
        return raw instanceof ServerPlayer sp ? sp : null;
    }
}
