package nl.jalneria.souls.mixin;

import net.minecraft.class_2168;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_2556.class)
public class GhostEmoteColorMixin {

    /**
     * The last two parameters are method_44833's own arguments, which Mixin passes after the
     * redirected call's arguments.
     */
    @Redirect(
        method = "method_44833(Lnet/minecraft/class_5321;Lnet/minecraft/class_2168;)Lnet/minecraft/class_2556$class_7602;",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2556;method_44834(Lnet/minecraft/class_5321;Lnet/minecraft/class_5455;Lnet/minecraft/class_2561;)Lnet/minecraft/class_2556$class_7602;"
        )
    )
    private static class_2556.class_7602 souls$colorEmoteSenderName(
        class_5321<class_2556> typeKey,
        class_5455 registryManager,
        class_2561 name,
        class_5321<class_2556> calledTypeKey,
        class_2168 source
    ) {
        class_3222 player = source.method_44023();
        // A source with no player, such as the console, keeps the original parameters.
        if (player == null) {
            return class_2556.method_44834(typeKey, registryManager, name);
        }

        PlayerSoulData data = SoulState.get(player.method_5682())
            .getOrAssign(player.method_5667());
        // Starts from the empty style rather than the name's own style, so the name shows only the
        // soul colour, non-bold, plus italic when eliminated.
        class_2583 style = class_2583.field_24360.method_27703(class_5251.method_27717(data.soul().rgb())).method_10982(false);
        if (data.eliminated()) {
            style = style.method_10978(true);
        }

        return class_2556.method_44834(
            typeKey,
            registryManager,
            name.method_27661().method_10862(style)
        );
    }
}
