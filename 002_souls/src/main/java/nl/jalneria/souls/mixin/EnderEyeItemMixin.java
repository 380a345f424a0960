package nl.jalneria.souls.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

import nl.jalneria.souls.worldgen.EndPortalGate;
import nl.jalneria.souls.worldgen.PortalRulesState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disables vanilla End portal activation while the End portal is not enabled.
 * We still consume the Eye of Ender (handled by the original method), but we prevent the portal
 * blocks from actually appearing by removing them right after vanilla places them.
 */
@Mixin(EnderEyeItem.class)
public class EnderEyeItemMixin {
    /**
     * This runs at RETURN, so the eye is already consumed and set into the frame. Client-side
     * calls are skipped.
     */
    @Inject(method = "useOn", at = @At("RETURN"))
    private void souls$gateEndPortalActivation(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        if (!(context.getLevel() instanceof ServerLevel world)) {
            return;
        }

        if (PortalRulesState.get(world.getServer()).isEndPortalEnabled()) {
            return;
        }

        BlockPos pos = context.getClickedPos();
        // find returns null unless the full frame is filled with eyes, that is, unless a portal
        // would have been lit.
        BlockPattern.BlockPatternMatch result = EndPortalFrameBlock.getOrCreatePortalShape().find(world, pos);
        if (result == null) {
            return;
        }

        // The front top-left corner moved by -3 on x and z is the same corner used to place the
        // 3x3 portal interior.
        BlockPos origin = result.getFrontTopLeft().offset(-3, 0, -3);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                BlockPos portalPos = origin.offset(x, 0, z);
                // Only END_PORTAL blocks are cleared. Flag 2 sends the change to clients without
                // neighbour updates.
                if (world.getBlockState(portalPos).is(Blocks.END_PORTAL)) {
                    world.setBlock(portalPos, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        // remember the frame whose portal was held back
        EndPortalGate.recordHeldBackFrame(pos);
    }
}
