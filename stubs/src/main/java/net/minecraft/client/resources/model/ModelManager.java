// Stand-in for Minecraft's ModelManager (not served): on first use runs the model loading plugins and bakes their extra models.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedExtraModel;

public class ModelManager implements FabricModelManager {
    private Map<ExtraModelKey<?>, Object> extraModels;

    public void reload() {
        Map<ExtraModelKey<?>, Object> baked = new HashMap<>();
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) {
            plugin.initialize(new ModelLoadingPlugin.Context() {
                @Override
                public <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model) {
                    baked.put(key, model.bake());
                }
            });
        }
        extraModels = baked;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getModel(ExtraModelKey<T> key) {
        // Models are baked lazily on first lookup here, not during Minecraft's resource reload.
        if (extraModels == null) reload();
        return (T) extraModels.get(key);
    }
}
