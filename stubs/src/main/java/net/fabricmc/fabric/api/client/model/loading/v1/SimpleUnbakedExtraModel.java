// Stand-in for Fabric API's SimpleUnbakedExtraModel (not served): an extra block model named by its model id.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public final class SimpleUnbakedExtraModel<T> implements UnbakedExtraModel<T> {
    private final Identifier model;
    private final java.util.function.Function<Identifier, T> baker;

    private SimpleUnbakedExtraModel(Identifier model, java.util.function.Function<Identifier, T> baker) {
        this.model = model;
        this.baker = baker;
    }

    /** Baked as a model with no parts: no model files are loaded here. */
    public static SimpleUnbakedExtraModel<BlockStateModel> blockStateModel(Identifier model) {
        return new SimpleUnbakedExtraModel<>(model, id -> new BlockStateModel() {
            @Override
            public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            }

            @Override
            public String toString() { return id.toString(); }
        });
    }

    public Identifier model() { return model; }

    @Override
    public T bake() { return baker.apply(model); }
}
