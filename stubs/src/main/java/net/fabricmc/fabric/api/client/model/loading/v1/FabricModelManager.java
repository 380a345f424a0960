// Stand-in for Fabric API's FabricModelManager (not served): extra models by key.
package net.fabricmc.fabric.api.client.model.loading.v1;

public interface FabricModelManager {
    <T> T getModel(ExtraModelKey<T> key);
}
