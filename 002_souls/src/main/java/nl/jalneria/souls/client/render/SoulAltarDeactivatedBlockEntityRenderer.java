/*
 * Renders the Deactivated Soul Altar's stored items in two phases. extractRenderState fills an
 * array with one entry per container slot, reusing each slot's ItemStackRenderState across frames
 * and leaving empty slots null. submit then draws every non-null entry at its slot position with a
 * shared bob and spin. Both phases build the same minimal item owner at the block center.
 */
package nl.jalneria.souls.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;

/**
 * Renders each item stored in the Deactivated Soul Altar floating and spinning
 * above the block, the slots spaced evenly on a triangle around its center.
 */
public class SoulAltarDeactivatedBlockEntityRenderer implements BlockEntityRenderer<SoulAltarDeactivatedBlockEntity, SoulAltarDeactivatedBlockEntityRenderer.DeactivatedRenderState> {

    /**
     * Distance in blocks from the block's horizontal center to each slot position.
     */
    private static final double TRIANGLE_RADIUS = 0.45;

    private final ItemModelResolver itemModelResolver;

    public SoulAltarDeactivatedBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemModelResolver = ctx.itemModelResolver();
    }

    public static class DeactivatedRenderState extends BlockEntityRenderState {
        float time;
        /**
         * Starts empty; the first extract sizes it to the container.
         */
        ItemStackRenderState[] items = new ItemStackRenderState[0];
    }

    @Override
    public DeactivatedRenderState createRenderState() {
        return new DeactivatedRenderState();
    }

    @Override
    public void extractRenderState(SoulAltarDeactivatedBlockEntity be, DeactivatedRenderState state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);

        state.time = be.ticks + partialTick;

        int size = be.getContainerSize();
        // Reallocated only when the slot count changes, which discards all reused entries.
        if (state.items.length != size) {
            state.items = new ItemStackRenderState[size];
        }

        Level level = be.getLevel();
        for (int i = 0; i < size; i++) {
            ItemStack stack = be.getItem(i);
            // A null entry tells submit to skip the slot. With no level, every slot becomes null.
            if (stack.isEmpty() || level == null) {
                state.items[i] = null;
                continue;
            }
            ItemStackRenderState stackState = state.items[i];
            if (stackState == null) {
                stackState = new ItemStackRenderState();
                state.items[i] = stackState;
            }
            // Cleared so the refill doesn't mix in the model from an earlier frame.
            stackState.clear();
            itemModelResolver.updateForTopItem(stackState, stack, ItemDisplayContext.GROUND, level,
                    itemOwner(level, be.getBlockPos()), 0);
        }
    }

    @Override
    public void submit(DeactivatedRenderState state, PoseStack matrices, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        for (int slot = 0; slot < state.items.length; slot++) {
            ItemStackRenderState stackState = state.items[slot];
            if (stackState == null) {
                continue;
            }

            // Slots are 120 degrees apart, starting at 90 degrees. Slot 0 sits at (0.5, 0.95),
            // slot 1 at about (0.11, 0.275) and slot 2 at about (0.89, 0.275). A slot index of 3
            // or more lands back on the same points.
            double angle = Math.PI / 2 + slot * (Math.PI * 2 / 3);
            double x = 0.5 + Math.cos(angle) * TRIANGLE_RADIUS;
            double z = 0.5 + Math.sin(angle) * TRIANGLE_RADIUS;

            matrices.pushPose();
            // Every slot shares the same time phase, so all items bob and spin together, at 1.3
            // blocks plus or minus 0.06.
            matrices.translate(x, 1.3 + Mth.sin(state.time * 0.05F) * 0.06F, z);
            matrices.mulPose(Axis.YP.rotationDegrees(state.time * 2.0F));
            stackState.submit(matrices, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            matrices.popPose();
        }
    }

    /**
     * Item owner at the block's center with zero yaw, used only for resolving item models.
     */
    private static ItemOwner itemOwner(Level level, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        return new ItemOwner() {
            @Override
            public Level level() {
                return level;
            }

            @Override
            public Vec3 position() {
                return center;
            }

            @Override
            public float getVisualRotationYInDegrees() {
                return 0F;
            }
        };
    }
}
