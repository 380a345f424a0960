/*
 * Shows a small non-pausing text-entry screen with a 64-character field and Pin and Cancel
 * buttons. Pin strips the text, sends it to the server as a GhostEchoPayload unless it is blank,
 * then closes. Cancel only closes. All widgets are built in init, which runs after the screen's
 * width and height are known.
 */
package nl.jalneria.souls.client.screen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import nl.jalneria.souls.network.GhostEchoPayload;

/**
 * Simple input screen that asks the player for a short message and sends
 * it to the server as a {@link GhostEchoPayload}.
 */
public class SoulEchoScreen extends Screen {

    private static final int MAX_LENGTH = 64;

    private EditBox messageField;

    public SoulEchoScreen() {
        super(Component.literal("Soul Echo"));
    }

    @Override
    protected void init() {
        // The 200-pixel field starts at width/2-100, which centres it horizontally just above the
        // vertical middle.
        messageField = new EditBox(this.font, this.width / 2 - 100, this.height / 2 - 12,
                200, 20, Component.literal("Message"));
        // Caps what can be typed; the strip in send can only shorten it further.
        messageField.setMaxLength(MAX_LENGTH);
        this.setInitialFocus(messageField);
        this.addRenderableWidget(messageField);

        // send runs before onClose. The screen closes whether or not a message went out.
        this.addRenderableWidget(Button.builder(Component.literal("Pin"), button -> {
            send();
            onClose();
        }).bounds(this.width / 2 - 100, this.height / 2 + 20, 95, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(this.width / 2 + 5, this.height / 2 + 20, 95, 20).build());
    }

    private void send() {
        // strip removes leading and trailing whitespace, so input that is only spaces sends
        // nothing.
        String text = messageField.getValue().strip();
        if (text.isEmpty()) {
            return;
        }
        ClientPlayNetworking.send(new GhostEchoPayload(text));
    }

    @Override
    public void onClose() {
        // The minecraft field can be null if the screen was never opened. setScreen(null) returns
        // to the game view.
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the player types.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        // Colours are ARGB: opaque white for the title, opaque grey for the hint.
        context.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        context.text(this.font, Component.literal("Pin a short message at your current spot"),
                this.width / 2 - 100, this.height / 2 - 24, 0xFFA0A0A0, true);
    }
}
