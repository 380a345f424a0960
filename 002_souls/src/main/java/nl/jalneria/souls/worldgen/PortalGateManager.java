package nl.jalneria.souls.worldgen;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Blocks lighting Nether portals while the save's Nether portal rule is
 * disabled, by cancelling flint &amp; steel used on obsidian.
 */
public final class PortalGateManager {

    private PortalGateManager() {
    }

    public static void init() {
        UseBlockCallback.EVENT.register(PortalGateManager::onUseBlock);
    }

    /**
     * When the Nether portal rule is off, cancels flint &amp; steel aimed at
     * obsidian and tells the player why. Everything else passes.
     */
    private static InteractionResult onUseBlock(Player player, Level world,
                                                InteractionHand hand, BlockHitResult hitResult) {
        // Client-side calls pass; the rule lives in server saved data.
        if (!(world instanceof ServerLevel serverWorld)) {
            return InteractionResult.PASS;
        }
        PortalRulesState portalRules = PortalRulesState.get(serverWorld.getServer());
        if (portalRules.isNetherPortalEnabled()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        // Any other held item passes untouched.
        if (!(stack.getItem() instanceof FlintAndSteelItem)) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hitResult.getBlockPos();
        // Only the clicked block is checked.
        if (world.getBlockState(pos).is(Blocks.OBSIDIAN)) {
            player.sendOverlayMessage(
                    Component.literal("Nether Portal creation is currently disabled.")
                            .withStyle(ChatFormatting.RED));
            // FAIL cancels the interaction, so the flint and steel's own use does not run.
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }
}
