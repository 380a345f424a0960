package nl.jalneria.souls.client.mixin;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.network.GhostSpectatePayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards the local player's spectate-camera state to the server when it changes after a {@link Minecraft#setCameraEntity(Entity)} call.
 * TAIL placement plus the {@code getCameraEntity()} read means the newly set camera is the one reported.
 */
@Mixin(Minecraft.class)
public class GhostSpectateCameraMixin {

    /**
     * This holds the last state sent, starting false, so a first non-spectating camera sends
     * nothing.
     */
    @Unique
    private static boolean souls$lastReportedSpectating = false;

    @Inject(method = "setCameraEntity", at = @At("TAIL"))
    private void souls$reportSpectate(Entity entity, CallbackInfo ci) {
        Minecraft client = (Minecraft) (Object) this;
        if (client.player == null) {
            return;
        }

        // A camera on any entity other than the own player counts as spectating; a null camera
        // does not.
        boolean spectating = client.getCameraEntity() != null && client.getCameraEntity() != client.player;
        // Only eliminated players report spectating.
        if (spectating && !ClientSoulCache.isEliminated(client.player.getUUID())) {
            spectating = false;
        }

        // Only changes are sent, so repeated camera sets with the same state send no packet.
        if (spectating == souls$lastReportedSpectating) {
            return;
        }
        // The state is stored before the canSend check, so a change that could not be sent still
        // counts as reported.
        souls$lastReportedSpectating = spectating;

        // If the server has not registered the channel, canSend is false and no packet is sent.
        if (ClientPlayNetworking.canSend(GhostSpectatePayload.ID)) {
            ClientPlayNetworking.send(new GhostSpectatePayload(spectating));
        }
    }
}
