/*
 * Presses the mod's keys on a single-player client and checks what the server did, through action
 * bar text, client caches, open screens and world entities. One player passes through three stages
 * in order: alive with a Soulrender, eliminated as a ghost, then possessing a creeper. Each stage
 * depends on the state left by the one before, so the steps cannot be reordered.
 */
package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.jalneria.souls.client.SinglePlayer.MC;
import static nl.jalneria.souls.client.SinglePlayer.lastActionBar;
import static nl.jalneria.souls.client.SinglePlayer.press;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import nl.jalneria.souls.client.screen.SoulEchoScreen;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.registry.ModItems;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 3: the mod's keys, pressed on the client, become requests the server acts on. */
class KeybindsTest {
    @Test
    void keysOfTheLivingAndOfAnEliminatedGhost() {
        ServerPlayer dev = SinglePlayer.start("ClientDev");
        // Alive: R with a Soulrender in hand asks to activate it; the ghost keys send nothing; E opens the inventory.
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SOULRENDER));
        // One tick lets the held Soulrender reach the client before R is pressed.
        SinglePlayer.tick(1);
        press(GLFW.GLFW_KEY_R);
        assertEquals("There is no Soul to tear out.", lastActionBar());
        // While alive, G sends nothing, so the action bar still shows the message left by R.
        press(GLFW.GLFW_KEY_G);
        assertEquals("There is no Soul to tear out.", lastActionBar());
        press(GLFW.GLFW_KEY_E);
        assertInstanceOf(InventoryScreen.class, MC.screen);
        // The inventory is closed so later key presses are not handled by that screen.
        MC.setScreen(null);

        // Eliminating the player makes them a ghost. The following tick lets the client see the
        // new state before the ghost keys are pressed.
        LivesManager.eliminateInstantly(SinglePlayer.server, dev.getUUID());
        SinglePlayer.tick(1);
        press(GLFW.GLFW_KEY_G);
        assertEquals("You are now visible to the living.", lastActionBar());
        assertTrue(ClientGhostVisibilityCache.isVisible(dev.getUUID()));
        press(GLFW.GLFW_KEY_H);
        assertEquals("Your soul now glows.", lastActionBar());
        assertTrue(ClientGhostGlowCache.isGlowing(dev.getUUID()));
        press(GLFW.GLFW_KEY_I);
        assertEquals("You are now leaving footprints for 10 seconds.", lastActionBar());

        // O opens the echo screen; the typed message is pinned with Pin.
        press(GLFW.GLFW_KEY_O);
        SoulEchoScreen echo = assertInstanceOf(SoulEchoScreen.class, MC.screen);
        ((EditBox) echo.getFocused()).insertText("  Meet me at the tower  ");
        // The Pin button is found by its label. Pressing it both pins the message and closes the
        // screen.
        echo.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Pin"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
        assertNull(MC.screen);
        assertTrue(dev.level().getAllEntities().stream().anyMatch(e -> e instanceof Display.TextDisplay t
                && t.getText().getString().equals("Meet me at the tower")));

        // Possessing a creeper: the inventory key is swallowed, R ignites it, X leaves it.
        Creeper creeper = EntityType.CREEPER.create(dev.level(), EntitySpawnReason.COMMAND);
        creeper.snapTo(dev.getX() + 1, dev.getY(), dev.getZ(), 0f, 0f);
        dev.level().addFreshEntity(creeper);
        // Invoking the use-entity callback directly starts the possession without a client click
        // on the creeper.
        UseEntityCallback.EVENT.invoker().interact(dev, dev.level(), InteractionHand.MAIN_HAND, creeper, new EntityHitResult(creeper));
        SinglePlayer.tick(1);
        assertSame(creeper, MC.player.getVehicle());
        assertTrue(PossessionAttachment.isPossessed(MC.player.getVehicle()));
        // While possessing, E opens no screen.
        press(GLFW.GLFW_KEY_E);
        assertNull(MC.screen);
        press(GLFW.GLFW_KEY_R);
        assertTrue(creeper.isIgnited());
        press(GLFW.GLFW_KEY_X);
        // The server drops the vehicle at once. The client only stops being a passenger after the
        // next tick.
        assertNull(dev.getVehicle());
        assertEquals("You leave the body behind.", lastActionBar());
        SinglePlayer.tick(1);
        assertFalse(MC.player.isPassenger());
    }
}
