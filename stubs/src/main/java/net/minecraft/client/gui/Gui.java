// Stand-in for Minecraft's in-game HUD (not served): one frame runs the HUD elements registered with Fabric.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** One heart sprite of the health row. */
    private void extractHeart(GuiGraphicsExtractor context, HeartType type, int x, int y, boolean hardcore, boolean blinking, boolean half) {
        // The hardcore and blinking flags are ignored here, while Minecraft picks different heart
        // sprites for them.
        context.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, type.getSprite(half), x, y, 9, 9);
    }

    /** The hearts of a ridden living vehicle, ten to a row. */
    private void extractVehicleHealth(GuiGraphicsExtractor context) {
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof net.minecraft.world.entity.LivingEntity vehicle)) return;
        int hearts = (int) Math.ceil(vehicle.getMaxHealth() / 2.0f);
        int health = (int) Math.ceil(vehicle.getHealth());
        int left = context.guiWidth() / 2 + 91, top = context.guiHeight() - 39;
        for (int i = 0; i < hearts; i++) {
            int x = left - (i % 10) * 8 - 9, y = top - (i / 10) * 10;
            context.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/vehicle_container"), x, y, 9, 9);
            if (i * 2 + 1 < health) context.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/vehicle_full"), x, y, 9, 9);
            else if (i * 2 + 1 == health) context.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/vehicle_half"), x, y, 9, 9);
        }
    }

    /**
     * Only two of Minecraft's heart types exist in this stub.
     */
    public enum HeartType {
        CONTAINER, NORMAL;

        public net.minecraft.resources.Identifier getSprite(boolean half) {
            return net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/" + (this == CONTAINER ? "container" : half ? "half" : "full"));
        }
    }

    /**
     * Only the Fabric-registered elements run here; Minecraft also draws its own layers, such as
     * the hotbar, health and chat.
     */
    public void extractRenderState(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(context, deltaTracker);
        }
    }
}
