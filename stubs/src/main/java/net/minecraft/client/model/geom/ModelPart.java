// Stand-in for Minecraft's ModelPart (not served): the root of a baked layer, known by its layer.
package net.minecraft.client.model.geom;

public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }

    public boolean visible = true;

    public ModelLayerLocation layer() { return layer; }
}
