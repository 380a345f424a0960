/*
 * Overrides ServerPlayer.broadcastToPlayer's answer about whether this player is shown to a given
 * viewer. It applies only to players in spectator mode or riding a possessed mob. Viewers who are
 * themselves in spectator mode always keep vanilla's answer. Otherwise the player is hidden while
 * GhostManager reports them spectating an entity. If not, the player is shown when GhostState
 * marks them visible, or, when not possessing, to a viewer holding their soul heart.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import nl.jalneria.souls.ghost.GhostManager;
import nl.jalneria.souls.ghost.GhostState;
import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public class GhostSpectateMixin {
    /**
     * Injecting at RETURN lets vanilla compute its answer first, which is then replaced only in
     * the cases below.
     */
    @Inject(method = "broadcastToPlayer", at = @At("RETURN"), cancellable = true)
    private void souls$forceGhostVisible(ServerPlayer spectator, CallbackInfoReturnable<Boolean> cir) {
        if (spectator.isSpectator()) {
            return;
        }

        ServerPlayer self = (ServerPlayer) (Object) this;
        boolean possessing = PossessionAttachment.isPossessed(self.getVehicle());
        if (!(self.isSpectator() || possessing)) {
            return;
        }

        MinecraftServer server = self.level().getServer();
        if (server == null) {
            return;
        }

        if (GhostManager.isSpectatingEntity(self.getUUID())) {
            cir.setReturnValue(false);
            return;
        }

        // Example: an invisible spectator-mode ghost whose heart the viewer holds gives true. The
        // same ghost riding a possessed mob gives false, because the heart clause requires not
        // possessing.
        boolean visible = GhostState.get(server).isVisible(self.getUUID())
                || (!possessing && GhostManager.holdsSoulHeartOf(spectator, self.getUUID()));
        cir.setReturnValue(visible);
    }
}
