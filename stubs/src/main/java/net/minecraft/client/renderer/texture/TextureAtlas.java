// Stand-in for Minecraft's TextureAtlas (not served): the atlas locations the mod names.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
}
