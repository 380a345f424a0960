// Stand-in for Blaze3D's VertexConsumer (not served): only the baked-quad form the mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface VertexConsumer {
    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);

    /** Single vertices (position, colour, texture, light) go nowhere in the stand-in. */
    default VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) { return this; }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

    default VertexConsumer setUv(float u, float v) { return this; }

    default VertexConsumer setLight(int packedLight) { return this; }
}
