// Stand-in for Fabric API's UnbakedExtraModel (not served): an extra model before baking.
package net.fabricmc.fabric.api.client.model.loading.v1;

@FunctionalInterface
public interface UnbakedExtraModel<T> {
    T bake();
}
