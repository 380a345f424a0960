package nl.jalneria.souls.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.necro.SoulAltarLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.class)
public class SoulLanternBreakSpeedMixin {

    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true)
    private void souls$noPickaxeBonusDuringRitual(BlockState state, Player player, BlockGetter world, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // Only applies to soul lanterns, and only while a ritual is active near them
        if (!state.is(SoulAltarLogic.SOUL_LANTERNS_TAG)) return;
        // The ritual check needs a Level. Other BlockGetters get vanilla progress.
        if (!(world instanceof Level realWorld)) return;
        if (!SoulAltarBlockEntity.isRitualActiveNear(realWorld, pos)) return;

        // Unbreakable blocks stay unbreakable
        float hardness = state.getDestroySpeed(world, pos);
        if (hardness == -1.0f) { cir.setReturnValue(0.0f); return; }

        // Break progress without the player's dig speed, so tools give no speed bonus
        int divisor = player.hasCorrectToolForDrops(state) ? 30 : 100;
        cir.setReturnValue(1.0f / hardness / divisor);
    }
}
