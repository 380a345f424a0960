// Stand-in for Blaze3D's RenderPipeline (not served): a named pipeline, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
    @Override
    public String toString() { return name; }
}
