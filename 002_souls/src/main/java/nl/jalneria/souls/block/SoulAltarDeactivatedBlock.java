package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Deactivated altar. It has the same shape, render settings and side split as SoulAltarBlock, with
 * a CONVERTING flag instead of LIT and TINT.
 */
public class SoulAltarDeactivatedBlock extends class_2237 {
    public static final MapCodec<SoulAltarDeactivatedBlock> CODEC = method_54094(SoulAltarDeactivatedBlock::new);

    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);
    /**
     * A property of its own named "converting", created here rather than taken from class_2741.
     */
    public static final class_2746 CONVERTING = class_2746.method_11825("converting");

    public SoulAltarDeactivatedBlock(class_4970.class_2251 settings) {
        super(settings);
        // CONVERTING starts false. It is the only property added in method_9515, so it is the only
        // one that needs a default.
        method_9590(this.method_9595().method_11664().method_11657(CONVERTING, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(CONVERTING);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SoulAltarDeactivatedBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // When field_9236 is true the ticker runs clientTick, otherwise it runs tick. Each cast
        // relies on the type check in method_31618.
        if (world.field_9236) {
            return method_31618(type, ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
                    (w, p, s, be) -> SoulAltarDeactivatedBlockEntity.clientTick(w, p, s, (SoulAltarDeactivatedBlockEntity) be));
        }
        return method_31618(type, ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
                (w, p, s, be) -> SoulAltarDeactivatedBlockEntity.tick(w, p, s, (SoulAltarDeactivatedBlockEntity) be));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected boolean method_9526(class_2680 state) {
        return true;
    }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        return false;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // When field_9236 is true this returns without opening anything. Requirements and the menu
        // are handled only on the other branch.
        if (world.field_9236) {
            return class_1269.field_5812;
        }

        if (world.method_8321(pos) instanceof SoulAltarDeactivatedBlockEntity blockEntity) {
            // Requirements are announced on every use, before the menu opens. No occupancy check
            // is made here.
            blockEntity.announceRequirements(player);
            player.method_17355(blockEntity);
        }

        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block drops the contents and unlights the ring, not
        // toggling CONVERTING. This runs before super, while the block entity is still at pos.
        if (!state.method_27852(newState.method_26204()) && world instanceof class_3218 serverWorld) {
            if (world.method_8321(pos) instanceof SoulAltarDeactivatedBlockEntity blockEntity) {
                class_1264.method_5451(serverWorld, pos, blockEntity);
            }
            SoulAltarLogic.setRingLit(serverWorld, pos, false);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
