/*
 * Client GUI for the Necro Station handler: draws a fixed background, then a progress arrow whose
 * width follows the handler's progress over its maximum, and on hover a tooltip with the same
 * ratio as a whole percent. The arrow's offset (76, 28) from the panel corner is repeated in the
 * hover check and the draw call, so moving one means moving both.
 */
package nl.jalneria.souls.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import nl.jalneria.souls.screen.NecroStationScreenHandler;

/** Necro Station GUI: player inventory plus a progress arrow. */
@Environment(EnvType.CLIENT)
public class NecroStationScreen extends class_465<NecroStationScreenHandler> {

    private static final class_2960 TEXTURE = class_2960.method_60655("souls", "textures/gui/necro_station.png");
    private static final class_2960 PROGRESS_TEXTURE = class_2960.method_60655("souls", "textures/gui/necro_progress.png");

    // Progress sprite dimensions (the full bar width)
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;

    public NecroStationScreen(NecroStationScreenHandler handler, class_1661 playerInventory, class_2561 title) {
        super(handler, playerInventory, title);
        // The panel is 176 by 161, and these sizes are also passed as the texture size so the
        // background is drawn 1:1; the third value sets the inventory label's height.
        this.field_2792 = 176;
        this.field_2779 = 161;
        this.field_25270 = 67;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Drawn after super so hover tooltips sit over the slots.
        this.method_2380(context, mouseX, mouseY);

        // Show percent progress next to the arrow when hovering over it
        int arrowX = this.field_2776 + 76;
        int arrowY = this.field_2800 + 28;
        // Half-open ranges make the hover box exactly the 24 by 16 arrow area.
        if (mouseX >= arrowX && mouseX < arrowX + ARROW_WIDTH && mouseY >= arrowY && mouseY < arrowY + ARROW_HEIGHT) {
            int maxProgress = this.field_2797.getMaxProgress();
            // Integer division truncates: 37 of 200 gives 3700 / 200 = 18%; a zero maximum shows
            // 0% instead of dividing by zero.
            int percent = maxProgress > 0 ? this.field_2797.getProgress() * 100 / maxProgress : 0;
            context.method_51438(this.field_22793, class_2561.method_43470(percent + "%"), mouseX, mouseY);
        }
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25290(TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, this.field_2779, this.field_2792, this.field_2779);

        // Scale the progress arrow by completion
        int progress = this.field_2797.getProgress();
        int maxProgress = this.field_2797.getMaxProgress();
        // Multiplying before dividing keeps small ratios from truncating to zero: 50 of 200 gives
        // 24 * 50 / 200 = 6 pixels.
        int filledWidth = maxProgress > 0 ? ARROW_WIDTH * progress / maxProgress : 0;
        if (filledWidth > 0) {
            // The region is filledWidth wide but the texture size stays 24 by 16, so the arrow is
            // cropped from the left rather than squashed.
            context.method_25290(PROGRESS_TEXTURE, this.field_2776 + 76, this.field_2800 + 28, 0.0F, 0.0F, filledWidth, ARROW_HEIGHT, ARROW_WIDTH, ARROW_HEIGHT);
        }
    }
}
