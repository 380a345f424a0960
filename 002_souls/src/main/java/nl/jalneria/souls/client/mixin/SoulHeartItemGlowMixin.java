/*
 * Gives a glowing dropped soul heart an outline in its soul's colour by overriding the team colour
 * returned for that item entity.
 */
package nl.jalneria.souls.client.mixin;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class SoulHeartItemGlowMixin {

    @Inject(method = "getTeamColor", at = @At("RETURN"), cancellable = true)
    private void souls$soulHeartGlowColor(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof ItemEntity itemEntity)) return;
        // The override applies only to item entities that are glowing at this moment. Every other
        // entity keeps the value already being returned.
        if (!itemEntity.isCurrentlyGlowing()) return;

        ItemStack stack = itemEntity.getItem();
        Optional<SoulType> soul = ModItems.getSoulHeartSoul(stack);
        // A stack that is not a soul heart yields an empty Optional and keeps the normal colour.
        // Otherwise the SoulType's rgb value replaces it.
        if (soul.isEmpty()) return;

        cir.setReturnValue(soul.get().rgb());
    }
}
