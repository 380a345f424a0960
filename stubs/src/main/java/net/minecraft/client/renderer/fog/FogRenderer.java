// Stand-in for Minecraft's FogRenderer (not served): sets the frame's fog; only what the mod's mixins name.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    /** Clear weather: the fog closes in over the last chunks of the render distance. */
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float partialTick, ClientLevel level) {
        FogData data = new FogData();
        float end = renderDistance * 16.0f;
        data.environmentalStart = data.renderDistanceStart = Math.max(end - 16.0f, 32.0f);
        data.environmentalEnd = data.renderDistanceEnd = data.skyEnd = data.cloudEnd = end;
        data.color.set(0.75f, 0.85f, 1.0f, 1.0f);
        return data;
    }
}
