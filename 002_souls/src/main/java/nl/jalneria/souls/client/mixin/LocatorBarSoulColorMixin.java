package nl.jalneria.souls.client.mixin;

import java.util.UUID;

import net.minecraft.client.gui.contextualbar.LocatorBarRenderer;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the locator-bar waypoint color for a player with that player's soul color.
 *
 * <p>Injects at HEAD of the color lambda in {@code extractRenderState}; {@code require = 0}
 * so a missing lambda is a no-op.</p>
 */
@Mixin(LocatorBarRenderer.class)
public class LocatorBarSoulColorMixin {

    /**
     * The lambda name depends on the lambda's order within extractRenderState. require = 0 makes a
     * mismatch silently disable the override instead of failing.
     */
    @Inject(
            method = "lambda$extractRenderState$4",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void souls$soulColorForWaypoint(UUID uuid, CallbackInfoReturnable<Integer> cir) {
        PlayerSoulData data = ClientSoulCache.get(uuid);
        // Without soul data or a soul, the vanilla waypoint color is kept.
        if (data == null) {
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {
            return;
        }
        // Forces full alpha and discards any high byte of rgb(). Example: 0x3366CC becomes
        // 0xFF3366CC.
        cir.setReturnValue(0xFF000000 | (soul.rgb() & 0x00FFFFFF));
    }
}
