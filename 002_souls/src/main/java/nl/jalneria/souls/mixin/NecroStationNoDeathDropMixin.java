/*
 * At the head of method_7388, walks three lists held by the class_1661 instance and overwrites
 * every stack matching the item of ModBlocks.NECRO_STATION with class_1799.field_8037.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

import nl.jalneria.souls.registry.ModBlocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1661.class)
public abstract class NecroStationNoDeathDropMixin {

    @Inject(method = "method_7388", at = @At("HEAD"))
    private void souls$removeNecroStationBeforeDeathDrop(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a subtype of class_1661 at
        // compile time.
        class_1661 self = (class_1661) (Object) this;
        removeNecroStation(self.field_7547);
        removeNecroStation(self.field_7548);
        removeNecroStation(self.field_7544);
    }

    private static void removeNecroStation(class_2371<class_1799> list) {
        // Overwriting each slot in place keeps the list's size and every other index unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).method_31574(ModBlocks.NECRO_STATION.method_8389())) {
                list.set(i, class_1799.field_8037);
            }
        }
    }
}
