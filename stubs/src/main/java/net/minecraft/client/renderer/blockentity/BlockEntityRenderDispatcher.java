// Stand-in for Minecraft's BlockEntityRenderDispatcher (not served): builds renderers from their providers, extracts and submits.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        // Renderers are built lazily per type on first request, not all at resource reload as in
        // the game; a null result is not stored, so that type is looked up again next call.
        return (BlockEntityRenderer<E, S>) renderers.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.get(type);
            if (provider == null) return null;
            return provider.create(new BlockEntityRendererProvider.Context(new ItemModelResolver(),
                    id -> new TextureAtlasSprite(id.atlasLocation(), id.texture()), minecraft.font));
        });
    }

    /** Extracts the block entity's render state, or returns null when its type has no renderer. */
    public <E extends BlockEntity, S extends BlockEntityRenderState> S tryExtractRenderState(E blockEntity, float partialTick) {
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
        if (renderer == null) return null;
        S state = renderer.createRenderState();
        CameraRenderState camera = new CameraRenderState();
        // Unlike the game, a default camera position and null crumbling progress are passed, and
        // no distance check is made.
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        return state;
    }

    @SuppressWarnings("unchecked")
    public <S extends BlockEntityRenderState> void submit(S state, PoseStack poseStack, SubmitNodeCollector collector,
                                                         CameraRenderState camera) {
        BlockEntityRenderer<?, S> renderer = (BlockEntityRenderer<?, S>) renderers.get(state.blockEntityType);
        if (renderer != null) renderer.submit(state, poseStack, collector, camera);
    }
}
