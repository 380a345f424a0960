/*
 * Shields soul lanterns and soul dust near an active ritual from explosions, along with the block
 * directly beneath each of them. Protected positions are removed from the explosion's block list
 * before vanilla destroys the blocks.
 */
package nl.jalneria.souls.mixin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerExplosion.class)
public class SoulRitualExplosionProtectionMixin {

    @Shadow @Final
    private ServerLevel level;

    @Inject(method = "interactWithBlocks", at = @At("HEAD"))
    private void souls$protectActiveRitualSupport(List<BlockPos> blocks, CallbackInfo ci) {
        // Also checking pos.above() keeps the block a lantern or dust rests on, so the ritual
        // piece is not left without support.
        blocks.removeIf(pos -> souls$isProtected(pos) || souls$isProtected(pos.above()));
    }

    private boolean souls$isProtected(BlockPos pos) {
        // Both conditions must hold, so these blocks can still be blown up when no ritual is
        // active near them.
        return (level.getBlockState(pos).is(SoulAltarLogic.SOUL_LANTERNS_TAG)
                || level.getBlockState(pos).is(ModBlocks.SOUL_DUST))
                && SoulAltarBlockEntity.isRitualActiveNear(level, pos);
    }
}
