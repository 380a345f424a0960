// Stand-in for Minecraft's Model (not served): a model over a root part, posed from a state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }

    /** Every part of the model; the stand-in's parts have no children. */
    public final java.util.List<ModelPart> allParts() { return java.util.List.of(root); }

    public void setupAnim(S state) {}
}
