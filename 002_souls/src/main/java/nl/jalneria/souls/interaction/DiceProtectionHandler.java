package nl.jalneria.souls.interaction;

import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_238;

import nl.jalneria.souls.entity.DiceEntity;

/**
 * In creative mode, attacking a block with a die on or just above it removes the
 * die and cancels the block attack instead of breaking the block.
 */
public final class DiceProtectionHandler {

    private DiceProtectionHandler() {
    }

    public static void init() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (!player.method_31549().field_7477) return class_1269.field_5811;

            // The block's box, grown by 0.4 on every side and stretched one block upward.
            class_238 columnAbove = new class_238(pos)
                    .method_1014(0.4)
                    .method_1012(0.0, 1.0, 0.0);
            // Every die in the box counts; the predicate filters nothing.
            List<DiceEntity> dice = world.method_8390(DiceEntity.class, columnAbove, e -> true);
            if (dice.isEmpty()) return class_1269.field_5811;

            // Only the non-client side removes a die, and only the first one found. Both sides
            // still return field_5814, so client and server cancel the attack alike.
            if (!world.field_9236) {
                dice.get(0).method_31472();
            }
            return class_1269.field_5814;
        });
    }
}
