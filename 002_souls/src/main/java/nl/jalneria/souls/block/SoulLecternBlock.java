package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import nl.jalneria.souls.item.SoulsLoreBookItem;
import nl.jalneria.souls.network.OpenSoulBookPayload;
import nl.jalneria.souls.registry.ModItems;

/**
 * Soul Lectern.
 *
 * Place a Soul Book or Soul Heart on it; right-clicking opens a held Soul Book in the soul book
 * reader. Sneak-right-click picks the item back up. Breaking the block drops whatever's on it.
 */
public class SoulLecternBlock extends class_2383 implements class_2343 {
    public static final MapCodec<SoulLecternBlock> CODEC = method_54094(SoulLecternBlock::new);

    private static final class_265 BOTTOM_SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);
    private static final class_265 MIDDLE_SHAPE = class_2248.method_9541(4.0, 2.0, 4.0, 12.0, 14.0, 12.0);
    private static final class_265 BASE_SHAPE = class_259.method_1084(BOTTOM_SHAPE, MIDDLE_SHAPE);
    private static final class_265 COLLISION_SHAPE_TOP = class_2248.method_9541(0.0, 15.0, 0.0, 16.0, 15.0, 16.0);
    private static final class_265 COLLISION_SHAPE = class_259.method_1084(BASE_SHAPE, COLLISION_SHAPE_TOP);

    /**
     * Outline shapes in sixteenths of a block: three stepped slabs rising across the top, the
     * highest reaching 18, plus the base. Each facing is the same shape rotated.
     */
    private static final class_265 WEST_SHAPE = class_259.method_17786(
            class_2248.method_9541(1.0, 10.0, 0.0, 5.333333, 14.0, 16.0),
            new class_265[]{
                    class_2248.method_9541(5.333333, 12.0, 0.0, 9.666667, 16.0, 16.0),
                    class_2248.method_9541(9.666667, 14.0, 0.0, 14.0, 18.0, 16.0),
                    BASE_SHAPE
            });
    private static final class_265 NORTH_SHAPE = class_259.method_17786(
            class_2248.method_9541(0.0, 10.0, 1.0, 16.0, 14.0, 5.333333),
            new class_265[]{
                    class_2248.method_9541(0.0, 12.0, 5.333333, 16.0, 16.0, 9.666667),
                    class_2248.method_9541(0.0, 14.0, 9.666667, 16.0, 18.0, 14.0),
                    BASE_SHAPE
            });
    private static final class_265 EAST_SHAPE = class_259.method_17786(
            class_2248.method_9541(10.666667, 10.0, 0.0, 15.0, 14.0, 16.0),
            new class_265[]{
                    class_2248.method_9541(6.333333, 12.0, 0.0, 10.666667, 16.0, 16.0),
                    class_2248.method_9541(2.0, 14.0, 0.0, 6.333333, 18.0, 16.0),
                    BASE_SHAPE
            });
    private static final class_265 SOUTH_SHAPE = class_259.method_17786(
            class_2248.method_9541(0.0, 10.0, 10.666667, 16.0, 14.0, 15.0),
            new class_265[]{
                    class_2248.method_9541(0.0, 12.0, 6.333333, 16.0, 16.0, 10.666667),
                    class_2248.method_9541(0.0, 14.0, 2.0, 16.0, 18.0, 6.333333),
                    BASE_SHAPE
            });

    public SoulLecternBlock(class_4970.class_2251 settings) {
        super(settings);
        // Default facing is north.
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    /** Soul Books and Soul Hearts are the only items allowed to sit on a Soul Lectern */
    private static boolean accepts(class_1799 stack) {
        return stack.method_7909() instanceof SoulsLoreBookItem || stack.method_31574(ModItems.SOUL_HEART);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SoulLecternBlockEntity(pos, state);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Places only onto an empty lectern and only accepted items; otherwise the click falls
        // through to the default block interaction.
        if (world.method_8321(pos) instanceof SoulLecternBlockEntity be
                && be.isEmpty() && accepts(stack)) {
            // The client reports success without changing anything; the server does the actual
            // placement.
            if (!world.field_9236) {
                // Only a single item is placed on the lectern
                be.setHeldItem(stack.method_46651(1));
                if (!player.method_7337()) {
                    stack.method_7934(1);
                }
                world.method_8396(null, pos, class_3417.field_17482, class_3419.field_15245, 1f, 1f);
            }
            return class_9062.field_47728;
        }
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // An empty lectern passes the click on.
        if (!(world.method_8321(pos) instanceof SoulLecternBlockEntity be) || be.isEmpty()) {
            return class_1269.field_5811;
        }

        // Sneaking takes the item back. The lower pitch (0.8) tells removing apart from placing
        // (1.0).
        if (player.method_5715()) {
            // Pick back up
            if (!world.field_9236) {
                class_1799 held = be.getHeldItem();
                be.setHeldItem(class_1799.field_8037);
                // When the inventory is full, the item is dropped at the player instead.
                if (!player.method_31548().method_7394(held)) {
                    player.method_7328(held, false);
                }
                world.method_8396(null, pos, class_3417.field_17482, class_3419.field_15245, 1f, 0.8f);
            }
            return class_1269.field_5812;
        }

        // Only Soul Books open the reader - other held items just consume the click
        if (be.getHeldItem().method_7909() instanceof SoulsLoreBookItem) {
            if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
                // Sends the held book to this player's client to open the reader; nothing is sent
                // from the client side.
                ServerPlayNetworking.send(serverPlayer, new OpenSoulBookPayload(be.getHeldItem()));
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5812;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only when the block itself changes, not on a state change such as facing. The held item
        // drops at the top centre before the parent removes the block entity.
        if (!state.method_27852(newState.method_26204())) {
            if (world.method_8321(pos) instanceof SoulLecternBlockEntity be && !be.isEmpty()) {
                class_1264.method_5449(world, pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, be.getHeldItem());
            }
            super.method_9536(state, world, pos, newState, moved);
        }
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Faces toward the placing player.
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Collision is the same for every facing; only the outline depends on it.
        return COLLISION_SHAPE;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_265 shape = switch (state.method_11654(field_11177)) {
            case field_11043 -> NORTH_SHAPE;
            case field_11035 -> SOUTH_SHAPE;
            case field_11034 -> EAST_SHAPE;
            case field_11039 -> WEST_SHAPE;
            // Unreachable for a horizontal facing, but needed for an exhaustive switch.
            default -> BASE_SHAPE;
        };
        return shape;
    }
}
