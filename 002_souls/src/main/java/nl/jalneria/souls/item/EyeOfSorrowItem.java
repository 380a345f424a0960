/*
 * Right-click item that, in the Nether, launches an eye entity toward the nearest recorded Soul
 * Altar. On the server it reads the stored positions for the Nether Soul Altar structure, keeps
 * those whose block is still an active or deactivated altar, and picks the closest by squared
 * distance. If none qualifies, or the user is in another dimension, it shows a grey overlay
 * message and fails without consuming the item. Otherwise it spawns the eye at the user's
 * mid-height, aims it, plays the launch sound, consumes one item outside creative and awards the
 * use stat.
 */
package nl.jalneria.souls.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.entity.EyeOfSorrowEntity;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.worldgen.CustomStructure;
import nl.jalneria.souls.worldgen.StructureGenState;

public class EyeOfSorrowItem extends Item {
    public EyeOfSorrowItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        // The client only reports success; searching and spawning happen on the server.
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Off the client the level is a ServerLevel, which the structure lookup needs for the
        // server instance.
        ServerLevel serverWorld = (ServerLevel) world;
        BlockPos target = findNearestNetherAltar(serverWorld, user.blockPosition());
        if (target == null) {
            user.sendOverlayMessage(Component.literal("The Eye of Sorrow senses no Soul Altar here.")
                .withStyle(ChatFormatting.GRAY));
            return InteractionResult.FAIL;
        }

        EyeOfSorrowEntity eye = new EyeOfSorrowEntity(world, user.getX(), user.getY(0.5), user.getZ());
        eye.setItem(stack);
        // nextFloat is in [0, 1), so the value is at least 0.30 in about 70% of throws.
        eye.setDropsItem(world.getRandom().nextFloat() >= 0.30f); // ~70% drop chance
        eye.aimAt(Vec3.atCenterOf(target));
        world.addFreshEntity(eye);

        // Pitch is 0.4 divided by a value from 0.8 to 1.2, so it falls between about 0.33 and 0.5.
        world.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.ENDER_EYE_LAUNCH,
            SoundSource.NEUTRAL, 0.5f, 0.4f / (world.getRandom().nextFloat() * 0.4f + 0.8f));

        if (!user.getAbilities().instabuild) {
            stack.shrink(1);
        }

        user.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS;
    }

    /** Returns the nearest registered Nether Soul Altar, or null. */
    private static BlockPos findNearestNetherAltar(ServerLevel world, BlockPos from) {
        // Only the Nether is searched, so use elsewhere always reaches the failure message.
        if (world.dimension() != Level.NETHER) {
            return null;
        }
        List<BlockPos> positions =
            StructureGenState.get(world.getServer()).positions(CustomStructure.NETHER_SOUL_ALTAR.id);
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos pos : positions) {
            BlockState state = world.getBlockState(pos);
            // Recorded positions whose block has been removed or replaced are skipped.
            if (!state.is(ModBlocks.SOUL_ALTAR) && !state.is(ModBlocks.SOUL_ALTAR_DEACTIVATED)) {
                continue;
            }
            // Squared distance gives the same order as true distance without a square root; on a
            // tie the first position found is kept, since the comparison is strict.
            double sq = from.distSqr(pos);
            if (sq < bestSq) {
                bestSq = sq;
                best = pos;
            }
        }
        return best;
    }
}
