/*
 * Defines six key bindings and polls them every client tick. Presses become request payloads to
 * the server or, for the echo key, a local screen. Visibility, glow and footprint are sent only
 * when the cached soul record marks the local player as eliminated and they are not riding
 * anything. Possession exit and the special ability depend on whether the player's vehicle is a
 * possessed mob. init must run before the first tick, since the handlers read the static fields it
 * assigns.
 */
package nl.jalneria.souls.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.screen.SoulEchoScreen;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.network.GhostFootprintPayload;
import nl.jalneria.souls.network.GhostGlowPayload;
import nl.jalneria.souls.network.GhostPossessionExitPayload;
import nl.jalneria.souls.network.GhostSpecialAbilityPayload;
import nl.jalneria.souls.network.GhostVisibilityPayload;
import nl.jalneria.souls.network.SoulrenderActivatePayload;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.PlayerSoulData;

import org.lwjgl.glfw.GLFW;

public final class SoulsKeybinds {

    /**
     * Groups all six bindings under one heading in the controls screen.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("souls", "souls"));

    private static KeyMapping visibilityToggle;
    private static KeyMapping glowToggle;
    private static KeyMapping footprint;
    private static KeyMapping soulEcho;
    private static KeyMapping possessionExit;
    private static KeyMapping specialAbility;

    private SoulsKeybinds() {
    }

    /**
     * The default keys are G, H, I, O, X and R, in the order below; players can rebind them.
     */
    public static void init() {
        visibilityToggle = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.ghost_visibility",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY));
        glowToggle = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.ghost_glow",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY));
        footprint = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.ghost_footprint",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, CATEGORY));
        soulEcho = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.soul_echo",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY));
        possessionExit = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.possession_exit",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY));
        specialAbility = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.souls.special_ability",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY));
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) SoulsKeybinds::onClientTick);
        // Drain inventory-key clicks at tick start so a possessing player cannot open the inventory.
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) SoulsKeybinds::onStartClientTick);
    }

    /**
     * Gives other client code the exit binding; it is null until init has run.
     */
    public static KeyMapping possessionExit() {
        return possessionExit;
    }

    /**
     * Runs at the start of the tick, before vanilla reads this tick's key presses.
     */
    private static void onStartClientTick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player != null && PossessionAttachment.isPossessed(player.getVehicle())) {
            // consumeClick returns true once per queued press, so the empty loop drains the whole
            // queue; two quick presses take two iterations.
            while (client.options.keyInventory.consumeClick()) {
            }
        }
    }

    /**
     * Each binding's consumeClick is called before its other conditions, so a press made while the
     * action is not allowed is discarded instead of firing on a later tick.
     */
    private static void onClientTick(Minecraft client) {
        LocalPlayer player = client.player;
        boolean isGhost = false;
        if (player != null) {
            PlayerSoulData data = ClientSoulCache.get(player.getUUID());
            // With no cached record the player is not treated as a ghost, so the ghost-only keys
            // do nothing.
            isGhost = data != null && data.eliminated();
        }

        // isPassenger blocks these three keys while the ghost rides anything, possessed mobs
        // included.
        if (visibilityToggle.consumeClick() && isGhost && player != null && !player.isPassenger()) {
            ClientPlayNetworking.send(new GhostVisibilityPayload());
        }
        if (glowToggle.consumeClick() && isGhost && player != null && !player.isPassenger()) {
            ClientPlayNetworking.send(new GhostGlowPayload());
        }
        if (footprint.consumeClick() && isGhost && player != null && !player.isPassenger()) {
            ClientPlayNetworking.send(new GhostFootprintPayload());
        }
        // Opens the echo screen only when no other screen is showing, so it never replaces an open
        // menu. The key sends nothing to the server.
        if (soulEcho.consumeClick() && isGhost && client.screen == null) {
            client.setScreen(new SoulEchoScreen());
        }
        // This key has no ghost check; only the possessed vehicle matters.
        if (possessionExit.consumeClick() && player != null && PossessionAttachment.isPossessed(player.getVehicle())) {
            ClientPlayNetworking.send(new GhostPossessionExitPayload());
        }
        // Mob possession takes priority; otherwise the key activates a Soulrender held in the main hand.
        if (specialAbility.consumeClick()) {
            if (player != null && PossessionAttachment.isPossessed(player.getVehicle())) {
                ClientPlayNetworking.send(new GhostSpecialAbilityPayload());
            } else if (player != null && player.getMainHandItem().is(ModItems.SOULRENDER)) {
                // Only a Soulrender in the main hand counts; one in the off hand sends nothing.
                ClientPlayNetworking.send(new SoulrenderActivatePayload());
            }
        }
    }
}
