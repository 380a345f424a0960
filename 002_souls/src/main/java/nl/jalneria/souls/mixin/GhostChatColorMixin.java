package nl.jalneria.souls.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5251;
import net.minecraft.class_5321;

import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3244.class)
public class GhostChatColorMixin {

    @Shadow
    public class_3222 field_14140;

    /**
     * Swaps the sender parameters built in method_44155 for ones whose name has the sender's soul
     * colour and turns italic once eliminated. The redirected entity argument is ignored; the name
     * always comes from field_14140.
     */
    @Redirect(
        method = "method_44155",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2556;method_44832(Lnet/minecraft/class_5321;Lnet/minecraft/class_1297;)Lnet/minecraft/class_2556$class_7602;"
        )
    )
    private class_2556.class_7602 souls$colorChatSenderName(
        class_5321<class_2556> typeKey,
        class_1297 entity
    ) {
        PlayerSoulData data = SoulState.get(field_14140.method_5682())
            .getOrAssign(field_14140.method_5667());
        class_2561 name = field_14140.method_5476();
        // Builds on the name's own style so its other formatting is kept, then sets the colour and
        // turns bold off.
        class_2583 style = name.method_10866().method_27703(class_5251.method_27717(data.soul().rgb())).method_10982(false);
        if (data.eliminated()) {
            style = style.method_10978(true);
        }
        return class_2556.method_44834(
            typeKey,
            field_14140.method_37908().method_30349(),
            name.method_27661().method_10862(style)
        );
    }
}
