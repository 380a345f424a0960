/*
 * Starts a single-player client once, then checks that the mod's client entrypoint ran and that
 * its registrations are in place. The first test only reads registries. It checks menu screens for
 * two altar menus and block entity renderers for three block entity types. It also checks the Eye
 * of Sorrow renderer, the soul dust tint list, four particle providers, two HUD elements, six key
 * mappings and the crystal overlay model. The second test builds a soul ash particle through its
 * provider and ticks it until it dies.
 */
package nl.jalneria.souls.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricModelManager;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import nl.jalneria.souls.client.hud.GhostVignetteHud;
import nl.jalneria.souls.client.hud.PossessionBankHud;
import nl.jalneria.souls.client.particle.SoulAshParticle;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModEntities;
import nl.jalneria.souls.registry.ModParticles;
import nl.jalneria.souls.registry.ModScreenHandlers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 1, the client start: SoulsClient runs from the client entrypoint and registers what the client handles. */
class ClientStartTest {
    /**
     * Runs once for the whole class, because both tests need a running client and its level.
     */
    @BeforeAll
    static void start() { SinglePlayer.start("ClientAnn"); }

    @Test
    void clientEntrypointRegistersScreensRenderersParticlesHudAndKeys() {
        // Index 0 assumes the mod's SoulsClient is the first client entrypoint the loader lists.
        assertInstanceOf(SoulsClient.class, FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).get(0));
        assertNotNull(MenuScreens.getConstructor(ModScreenHandlers.SOUL_ALTAR));
        assertNotNull(MenuScreens.getConstructor(ModScreenHandlers.SOUL_ALTAR_DEACTIVATED));
        for (var type : List.of(ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE, ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE, ModBlocks.SOUL_LECTERN_BLOCK_ENTITY_TYPE)) {
            assertNotNull(BlockEntityRenderers.get(type), String.valueOf(type));
        }
        assertNotNull(EntityRendererRegistry.get(ModEntities.EYE_OF_SORROW));
        // Soul dust carries four tint sources. RenderersTest reads the first of them.
        assertEquals(4, BlockColorRegistry.get(ModBlocks.SOUL_DUST).size());
        for (ParticleType<?> type : List.of(ModParticles.FOOTPRINT, ModParticles.SOUL_GLOW, ModParticles.SOUL_ASH, ModParticles.SOUL_HEART)) {
            assertNotNull(ParticleProviderRegistry.getInstance().get(type));
        }
        assertSame(PossessionBankHud.INSTANCE, HudElementRegistry.getElement(Identifier.fromNamespaceAndPath("souls", "possession_bank")));
        assertSame(GhostVignetteHud.INSTANCE, HudElementRegistry.getElement(Identifier.fromNamespaceAndPath("souls", "ghost_noclip_vignette")));
        Map<String, Integer> keys = Map.of("ghost_visibility", GLFW.GLFW_KEY_G, "ghost_glow", GLFW.GLFW_KEY_H, "ghost_footprint", GLFW.GLFW_KEY_I,
                "soul_echo", GLFW.GLFW_KEY_O, "possession_exit", GLFW.GLFW_KEY_X, "special_ability", GLFW.GLFW_KEY_R);
        // Each mapping is looked up as "key.souls." plus its name, and the name is passed as the
        // failure message so a mismatch shows which key failed.
        keys.forEach((name, key) -> assertEquals(key, KeyMapping.get("key.souls." + name).getDefaultKey().getValue(), name));
        // The altar renderer's overlay key is the one the model loading plugin registered.
        assertNotNull(((FabricModelManager) SinglePlayer.MC.getModelManager()).getModel(SoulsClient.CRYSTAL_OVERLAY_KEY));
    }

    @Test
    void soulAshRisesFullBrightAndIsGoneAfterTwentyTicks() {
        // The particle is spawned at 0, 70, 0, and all three speed arguments are 1.
        SoulAshParticle ash = (SoulAshParticle) ParticleProviderRegistry.getInstance().get(ModParticles.SOUL_ASH)
                .createParticle(ModParticles.SOUL_ASH, SinglePlayer.MC.level, 0, 70, 0, 1, 1, 1, RandomSource.create());
        assertEquals(SingleQuadParticle.Layer.TRANSLUCENT, ash.layer());
        // 0xF000F0 is Minecraft's packed full-bright light value: block light and sky light are
        // both at the maximum of 15.
        assertEquals(0xF000F0, ash.getLightCoords(0f));
        ash.tick();
        // After one tick Y has risen by 0.02, while X stays 0 even though 1 was passed as the x
        // speed. The given horizontal speed is therefore not applied.
        assertEquals(70.02, ash.getY(), 1e-9);
        assertEquals(0, ash.getX(), 1e-9);
        // Nineteen more ticks make twenty in total, and the particle must still be alive. The
        // twenty-first tick must remove it.
        for (int i = 1; i < 20; i++) ash.tick();
        assertTrue(ash.isAlive());
        ash.tick();
        assertFalse(ash.isAlive());
    }
}
