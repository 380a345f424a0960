// Stand-in for Minecraft's client Options (not served): the options the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public boolean backgroundForChatOnly = true;
    /**
     * Minecraft holds this as an OptionInstance read with get(), not a plain double.
     */
    public double textBackgroundOpacity = 0.5;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);

    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }

    public float getBackgroundOpacity(float chatOpacity) {
        return backgroundForChatOnly ? chatOpacity : (float) textBackgroundOpacity;
    }
}
