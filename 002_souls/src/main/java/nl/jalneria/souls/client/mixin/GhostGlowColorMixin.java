package nl.jalneria.souls.client.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import nl.jalneria.souls.client.ClientGhostGlowCache;
import nl.jalneria.souls.client.ClientGhostVisibilityCache;
import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.ClientSoulrenderCache;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Colours the glow outline of players with their soul's colour by intercepting
 * {@link Entity#getTeamColor()}.
 *
 * <p>Restricted to visible players in {@link ClientGhostGlowCache} or participants in
 * {@link ClientSoulrenderCache}, so other glowing entities keep their default colour.
 */
@Mixin(Entity.class)
public class GhostGlowColorMixin {

    /**
     * This runs at RETURN, so vanilla's team colour stands unless a soul colour replaces it.
     */
    @Inject(method = "getTeamColor", at = @At("RETURN"), cancellable = true)
    private void souls$ghostGlowColor(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        // Non-player entities keep their team colour.
        if (!(self instanceof Player player)) {
            return;
        }

        // Two independent gates: the player is visible and in the ghost glow cache,
        // or they're an active soulrender participant.
        boolean ghostGlow = ClientGhostVisibilityCache.isVisible(player.getUUID())
                && ClientGhostGlowCache.isGlowing(player.getUUID());
        // Soulrender participants are coloured even if the visibility cache does not list them.
        boolean soulrenderGlow = ClientSoulrenderCache.isParticipant(player.getUUID());
        if (!ghostGlow && !soulrenderGlow) {
            return;
        }

        PlayerSoulData data = ClientSoulCache.get(player.getUUID());
        // With no soul data or no soul, the vanilla team colour is kept even for a gated player.
        if (data == null) return;
        SoulType soul = data.soul();
        if (soul == null) return;

        cir.setReturnValue(soul.rgb());
    }
}
