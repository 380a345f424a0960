// Stand-in for Minecraft's BakedQuad (not served): a quad facing a direction, with its tint index.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

public record BakedQuad(Direction direction, MaterialInfo materialInfo) {
    public record MaterialInfo(int tintIndex) {
    }
}
