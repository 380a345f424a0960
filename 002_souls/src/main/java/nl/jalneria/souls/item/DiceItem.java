/*
 * Spawns a die entity when the item is used, tinted with the stack's dye color (white when
 * undyed). Entities are created only on the server, where sneaking places a landed die at the
 * looked-at point and otherwise throws one from the eye. Creative players keep the stack, and a
 * 6-tick cooldown applies on both sides. The tooltip shows the same color as a hex code.
 */
package nl.jalneria.souls.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9282;

import nl.jalneria.souls.entity.DiceEntity;

public class DiceItem extends class_1792 {

    private static final double THROW_SPEED = 0.42;

    public DiceItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!world.field_9236) {
            // The mask keeps only the 24 RGB bits, so 0xFF3366CC becomes 0x3366CC.
            int color = class_9282.method_57470(stack, 0xFFFFFF) & 0xFFFFFF;
            if (player.method_5715()) {
                placeDie(world, player, color);
            } else {
                throwDie(world, player, color);
            }
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
        }
        player.method_7357().method_7906(this, 6);
        return class_1271.method_29237(stack, world.field_9236);
    }

    private void throwDie(class_1937 world, class_1657 player, int color) {
        class_243 look = player.method_5828(1.0f);
        // The die starts half a block along the look direction from the eye and 0.15 lower.
        class_243 origin = player.method_33571().method_1019(look.method_1021(0.5)).method_1023(0.0, 0.15, 0.0);
        DiceEntity dice = new DiceEntity(world, origin.field_1352, origin.field_1351, origin.field_1350);
        dice.setColor(color);
        dice.setRoller(player);
        // Horizontal speed follows the look vector, while the vertical part clamps downward looks
        // to zero and adds 0.16 of lift: looking straight down gives (0, 0.16, 0) and straight up
        // gives 0.58.
        dice.method_18800(
                look.field_1352 * THROW_SPEED,
                Math.max(0.0, look.field_1351) * THROW_SPEED + 0.16,
                look.field_1350 * THROW_SPEED
        );
        world.method_8649(dice);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15012, class_3419.field_15248, 0.5f, 1.4f);
    }

    private void placeDie(class_1937 world, class_1657 player, int color) {
        // Raycasts up to 5 blocks, ignoring fluids, and spawns at the hit position.
        class_239 hit = player.method_5745(5.0, 1.0f, false);
        class_243 pos = hit.method_17784();
        DiceEntity dice = new DiceEntity(world, pos.field_1352, pos.field_1351, pos.field_1350);
        dice.setColor(color);
        dice.placeLanded();
        world.method_8649(dice);
        world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                class_3417.field_14808, class_3419.field_15248, 0.5f, 1.4f);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        int color = class_9282.method_57470(stack, 0xFFFFFF) & 0xFFFFFF;
        // %06X zero-pads to six hex digits, so 0x00FF00 shows as #00FF00.
        tooltip.add(class_2561.method_43470(String.format("#%06X", color)).method_27695(class_124.field_1080, class_124.field_1056));
    }
}
