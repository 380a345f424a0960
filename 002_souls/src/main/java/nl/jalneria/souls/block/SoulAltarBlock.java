package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_124;
import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Altar block with a block entity. Its state carries LIT and TINT.
 */
public class SoulAltarBlock extends class_2237 {
    public static final MapCodec<SoulAltarBlock> CODEC = method_54094(SoulAltarBlock::new);

    /**
     * Spans the full 16x16 footprint but only 12 of 16 pixels high, which is three quarters of a
     * block.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);
    public static final class_2746 LIT = class_2741.field_12548;
    public static final class_2754<AltarTint> TINT = class_2754.method_11850("tint", AltarTint.class);

    public SoulAltarBlock(class_4970.class_2251 settings) {
        super(settings);
        // Every property added in method_9515 needs a default here: unlit, with the SOUL_LANTERN
        // tint.
        method_9590(this.method_9595().method_11664()
                .method_11657(LIT, false)
                .method_11657(TINT, AltarTint.SOUL_LANTERN));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LIT, TINT);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SoulAltarBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // When field_9236 is true the ticker runs clientTick, otherwise it runs tick. The cast in
        // each lambda relies on method_31618 checking type against SOUL_ALTAR_BLOCK_ENTITY_TYPE.
        if (world.field_9236) {
            return method_31618(type, ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
                    (w, p, s, blockEntity) -> SoulAltarBlockEntity.clientTick(w, p, s, (SoulAltarBlockEntity) blockEntity));
        }
        return method_31618(type, ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
                (w, p, s, blockEntity) -> SoulAltarBlockEntity.tick(w, p, s, (SoulAltarBlockEntity) blockEntity));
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
        // When field_9236 is true this returns without opening anything. Only the other branch
        // opens the menu.
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        if (world.method_8321(pos) instanceof SoulAltarBlockEntity blockEntity) {
            // If method_5443 rejects the player, the menu stays closed and the player gets the red
            // message. The same result is returned as when the menu opens.
            if (!blockEntity.method_5443(player)) {
                player.method_7353(class_2561.method_43470("Someone else is using this Soul Altar right now.")
                        .method_27692(class_124.field_1061), true);
                return class_1269.field_21466;
            }
            // The rare-item announcement is sent before the menu opens.
            if (world instanceof class_3218 serverWorld) {
                SoulAltarLogic.announceRareItemsIfOp(player, serverWorld);
            }
            player.method_17355(blockEntity);
        }
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only when the block is replaced by a different block, not when only LIT or TINT
        // change. Contents are dropped and the ring unlit before super, while the block entity at
        // pos can still be read.
        if (!state.method_27852(newState.method_26204()) && world instanceof class_3218 serverWorld) {
            if (world.method_8321(pos) instanceof SoulAltarBlockEntity blockEntity) {
                class_1264.method_5451(serverWorld, pos, blockEntity);
            }
            SoulAltarLogic.setRingLit(serverWorld, pos, false);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
