/*
 * Registers a use-entity callback that gives an armless armor stand its arms when a player
 * right-clicks it holding at least two sticks. Any other target, a stand that already shows arms,
 * or a hand without enough sticks returns PASS so other handlers and default interaction still
 * run.
 */
package nl.jalneria.souls.interaction;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Click an armorstand that has no arms with sticks to attach arms (consumes 2 sticks).
 */
public final class ArmorStandArmsHandler {
    private static final int STICK_COST = 2;

    private ArmorStandArmsHandler() {}

    public static void init() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(entity instanceof ArmorStand stand) || stand.showArms()) {
                return InteractionResult.PASS;
            }

            ItemStack stack = player.getItemInHand(hand);
            if (!stack.is(Items.STICK) || stack.getCount() < STICK_COST) {
                return InteractionResult.PASS;
            }

            // Arms, stick cost and sound are applied on the server only; the client still returns
            // SUCCESS so both sides treat the click as handled.
            if (!world.isClientSide()) {
                stand.setShowArms(true);
                // Creative players keep their sticks.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(STICK_COST);
                }
                // A null player plays the sound to everyone nearby, including the user.
                world.playSound(null, stand.getX(), stand.getY(), stand.getZ(),
                        SoundEvents.ARMOR_STAND_PLACE, SoundSource.BLOCKS, 0.8F, 1.2F);
            }
            return InteractionResult.SUCCESS;
        });
    }
}
