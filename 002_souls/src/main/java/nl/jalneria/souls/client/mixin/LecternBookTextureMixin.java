/*
 * Intercepts one vertex-consumer lookup inside the lectern render method and chooses its buffer by
 * the item the lectern holds. A matching book gets a buffer for a fixed texture layer, and
 * anything else goes through the original sprite lookup. The only shared state is one constant
 * texture identifier.
 */
package nl.jalneria.souls.client.mixin;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3722;
import net.minecraft.class_3942;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4730;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.item.SoulsLoreBookItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Swaps the lectern book model texture to
 * {@code souls:textures/entity/soul_lectern_book.png} when the lectern's
 * stored item is a SoulsLoreBookItem.
 *
 * <p>This mixin redirects the sprite's vertex consumer lookup
 * ({@code method_24145}) and returns a buffer for the custom texture instead.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_3942.class)
public class LecternBookTextureMixin {

    /**
     * Built once when the class loads, then reused for every lectern render.
     */
    private static final class_2960 SOUL_BOOK_TEXTURE = Souls.id("textures/entity/soul_lectern_book.png");

    /**
     * The handler takes the redirected call's receiver and arguments first, then the target
     * method's own parameters, which gives it access to the lectern.
     */
    @Redirect(
            method = "method_17582(Lnet/minecraft/class_3722;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4730;method_24145(Lnet/minecraft/class_4597;Ljava/util/function/Function;)Lnet/minecraft/class_4588;"
            )
    )
    private class_4588 souls$soulBookTexture(
            class_4730 sprite,
            class_4597 vertexConsumers,
            Function<class_2960, class_1921> layerFactory,
            class_3722 lectern,
            float tickDelta,
            class_4587 matrices,
            class_4597 vcp,
            int light,
            int overlay
    ) {
        if (lectern.method_17520().method_7909() instanceof SoulsLoreBookItem) {
            // The layer factory passed in is ignored here, and the render layer is built directly
            // from the texture identifier.
            return vertexConsumers.getBuffer(class_1921.method_23572(SOUL_BOOK_TEXTURE));
        }
        // Any other item repeats the original call with unchanged arguments, so vanilla rendering
        // stays as it was.
        return sprite.method_24145(vertexConsumers, layerFactory);
    }
}
