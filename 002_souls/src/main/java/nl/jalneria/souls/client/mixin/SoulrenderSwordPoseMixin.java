package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_989;

import nl.jalneria.souls.client.ClientSoulrenderCache;
import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rotates the held Soulrender about a pivot just before the held item is
 * rendered, so the sword points forward while its holder has a Soulrender
 * victim. The matching arm pose lives in {@code SoulrenderArmPoseMixin}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public class SoulrenderSwordPoseMixin {

    // Pivot offsets in model units (1 pixel = 1/16).
    private static final float PIVOT_X =  0.0f;
    /**
     * 0.25 is 4/16, i.e. 4 pixels.
     */
    private static final float PIVOT_Y =  0.25f;
    /**
     * 0.03125 is 1/32, half a pixel.
     */
    private static final float PIVOT_Z =  0.03125f;

    /**
     * -90 degrees is a quarter turn; flipping the sign reverses the direction of the turn.
     */
    private static final float POINT_ANGLE_DEG =  -90.0f;

    /**
     * Runs just before the method_3233 call, changing the current stack entry without pushing one
     * of its own.
     */
    @Inject(
            method = "method_4192(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1306;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V"
            )
    )
    private void souls$pointSoulrenderForward(
            class_1309 entity,
            class_1799 stack,
            class_811 renderMode,
            class_1306 arm,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        if (!(entity instanceof class_1657 player)) return;
        // Only the Soulrender is posed. Any other held item is drawn unchanged, even with a victim
        // cached.
        if (!stack.method_31574(ModItems.SOULRENDER)) return;
        if (ClientSoulrenderCache.victimOf(player.method_5667()) == null) return;

        // Rotate about the pivot: move to it, rotate around X, move back.
        matrices.method_46416(PIVOT_X, PIVOT_Y, PIVOT_Z);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(POINT_ANGLE_DEG));
        // The step back must follow the rotation so the pivot stays fixed: the point (0, 0.25,
        // 0.03125) maps to itself, and everything else turns around it.
        matrices.method_46416(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
    }
}
