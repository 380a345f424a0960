// Stand-in for Minecraft's SingleQuadParticle (not served): a one-sprite particle with colour, size and layer.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        this(level, x, y, z, sprite);
        // The velocity is kept as passed; in the game this path goes through Particle's velocity
        // constructor, which randomizes and rescales it.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public record Layer(boolean translucent, Identifier textureAtlasLocation) {
        public static final Layer OPAQUE = new Layer(false, TextureAtlas.LOCATION_PARTICLES);
        public static final Layer TRANSLUCENT = new Layer(true, TextureAtlas.LOCATION_PARTICLES);
    }

    @FunctionalInterface
    public interface FacingCameraMode {
        FacingCameraMode LOOKAT_XYZ = (quaternion, camera, partialTick) -> quaternion.set(camera.rotation());

        void setRotation(Quaternionf quaternion, Camera camera, float partialTick);
    }

    protected abstract Layer getLayer();

    public Layer layer() { return getLayer(); }

    public FacingCameraMode getFacingCameraMode() { return FacingCameraMode.LOOKAT_XYZ; }

    public float getQuadSize(float partialTick) { return quadSize; }

    /**
     * Only the quad size is scaled here; the game's version also resizes the particle's collision
     * box.
     */
    public Particle scale(float scale) {
        quadSize *= scale;
        return this;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public TextureAtlasSprite getSprite() { return sprite; }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }
}
