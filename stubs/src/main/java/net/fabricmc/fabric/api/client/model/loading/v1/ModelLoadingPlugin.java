// Stand-in for Fabric API's ModelLoadingPlugin (not served): keeps the plugins; the model manager runs them.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    void initialize(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    interface Context {
        <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model);
    }
}
