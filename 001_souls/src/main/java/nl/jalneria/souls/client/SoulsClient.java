/*
 * Client entry point that links server payloads to static client caches and registers the mod's
 * client-side renderers, screens, tints, particles, HUD layers and tick hook. Each payload
 * receiver runs its work through context.client().execute, so the cache writes happen on the
 * client thread. On disconnect, the soul, vigil, ghost visibility, ghost glow, possession bank and
 * soulrender caches are cleared. The per-tick ghost no-clip logic and the HUD overlays read these
 * caches after registration.
 */
package nl.jalneria.souls.client;

import java.util.List;
import java.util.function.IntFunction;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import nl.jalneria.souls.client.hud.GhostVignetteHud;
import nl.jalneria.souls.client.hud.PossessionBankHud;
import nl.jalneria.souls.client.particle.FootprintParticle;
import nl.jalneria.souls.client.particle.SoulAshParticle;
import nl.jalneria.souls.client.particle.SoulGlowParticle;
import nl.jalneria.souls.client.particle.SoulHeartParticle;
import nl.jalneria.souls.client.render.SoulAltarBlockEntityRenderer;
import nl.jalneria.souls.client.render.SoulAltarDeactivatedBlockEntityRenderer;
import nl.jalneria.souls.client.render.SoulAltarTintProvider;
import nl.jalneria.souls.client.render.SoulLecternBlockEntityRenderer;
import nl.jalneria.souls.client.screen.SoulAltarDeactivatedScreen;
import nl.jalneria.souls.client.screen.SoulAltarScreen;
import nl.jalneria.souls.network.GhostGlowStatePayload;
import nl.jalneria.souls.network.GhostVisibilityStatePayload;
import nl.jalneria.souls.network.OpenSoulBookPayload;
import nl.jalneria.souls.network.PossessionBankPayload;
import nl.jalneria.souls.network.SoulConfigPayload;
import nl.jalneria.souls.network.SoulSyncPayload;
import nl.jalneria.souls.network.SoulrenderChannelPayload;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModEntities;
import nl.jalneria.souls.registry.ModParticles;
import nl.jalneria.souls.registry.ModScreenHandlers;
import nl.jalneria.souls.soul.PlayerSoulData;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * All registration happens once in onInitializeClient. CRYSTAL_OVERLAY_KEY is a static field, so
 * it already exists when the model loading plugin lambda runs.
 */
public class SoulsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // extra model for the soul altar crystal overlay.
        ModelLoadingPlugin.register(pluginContext -> pluginContext.addModel(
            CRYSTAL_OVERLAY_KEY,
            SimpleUnbakedExtraModel.blockStateModel(Identifier.fromNamespaceAndPath(
                "souls", "block/soul_altar_crystal_overlay"
            ))
        ));

        // soul state sync from the server; fields not carried by the payload get defaults.
        ClientPlayNetworking.registerGlobalReceiver(SoulSyncPayload.ID, (payload, context) -> {
            // The payload carries only some PlayerSoulData fields; the literal false, 0 and null
            // arguments fill the rest. An empty preCorruptionSoulId is stored as null rather than
            // as an empty string.
            context.client().execute(() -> ClientSoulCache.put(new PlayerSoulData(
                payload.player(),
                payload.soulId(),
                payload.lives(),
                payload.giftedLives(),
                payload.eliminated(),
                payload.necroRevived(),
                false,
                payload.preCorruptionSoulId().isEmpty() ? null : payload.preCorruptionSoulId(),
                false,
                0,
                payload.boundPartnerId(),
                null,
                0,
                null
            )));
        });

        // gameplay config pushed by the server.
        ClientPlayNetworking.registerGlobalReceiver(SoulConfigPayload.ID, (payload, context) ->
            context.client().execute(() -> {
                // These three values are kept in ClientSoulCache next to the per-player soul
                // entries, so client code can read the server's limits from one place.
                ClientSoulCache.setMaxLives(payload.maxLives());
                ClientSoulCache.setSoulBindLives(payload.soulBindLives());
                ClientSoulCache.setShowTabLives(payload.showTabLives());
                // toggle Patchouli's config flag for the Soulrender recipe.
                PatchouliAPI.get().setConfigFlag("souls_soulrender_recipe",
                    payload.soulrenderRecipeEnabled());
            })
        );

        // Vigil reveal state.
        ClientPlayNetworking.registerGlobalReceiver(VigilRevealPayload.ID, (payload, context) ->
            context.client().execute(() -> VigilClientCache.set(payload))
        );

        // ghost visibility and glow flags per player.
        ClientPlayNetworking.registerGlobalReceiver(GhostVisibilityStatePayload.ID, (payload, context) ->
            context.client().execute(() -> ClientGhostVisibilityCache.set(payload.player(), payload.visible()))
        );
        // Glow is tracked in its own cache, separate from visibility, so a player can be marked
        // glowing and visible independently.
        ClientPlayNetworking.registerGlobalReceiver(GhostGlowStatePayload.ID, (payload, context) ->
            context.client().execute(() -> ClientGhostGlowCache.set(payload.player(), payload.glowing()))
        );

        // possession bank state.
        ClientPlayNetworking.registerGlobalReceiver(PossessionBankPayload.ID, (payload, context) ->
                context.client().execute(() -> ClientPossessionBankCache.set(
                        payload.bankMillis(), payload.maxMillis(), payload.minStartMillis()))
        );

        // soulrender channel between wielder and victim.
        ClientPlayNetworking.registerGlobalReceiver(SoulrenderChannelPayload.ID, (payload, context) ->
                context.client().execute(() -> ClientSoulrenderCache.set(
                        payload.wielder(), payload.victim(), payload.active()))
        );

        // open the vanilla book reader on the book item sent by the server.
        ClientPlayNetworking.registerGlobalReceiver(OpenSoulBookPayload.ID, (payload, context) ->
                context.client().execute(() ->
                        context.client().setScreen(new BookViewScreen(BookViewScreen.BookAccess.fromItem(payload.book())))
                )
        );

        // disconnect wipes the client caches so stale entries don't linger across servers.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing every per-player cache here means a new connection starts empty, and stale
            // entries from one server cannot show up on another.
            ClientSoulCache.clear();
            VigilClientCache.clear();
            ClientGhostVisibilityCache.clear();
            ClientGhostGlowCache.clear();
            ClientPossessionBankCache.clear();
            ClientSoulrenderCache.clear();
        });

        // Each menu type is paired with its screen constructor, so the client can open the right
        // screen when the server opens a soul altar menu.
        MenuScreens.register(ModScreenHandlers.SOUL_ALTAR, SoulAltarScreen::new);
        BlockEntityRendererRegistry.register(
            ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
            SoulAltarBlockEntityRenderer::new
        );

        // The deactivated altar has its own menu type, screen and renderer, registered the same
        // way as the active altar above.
        MenuScreens.register(ModScreenHandlers.SOUL_ALTAR_DEACTIVATED, SoulAltarDeactivatedScreen::new);
        BlockEntityRendererRegistry.register(
            ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
            SoulAltarDeactivatedBlockEntityRenderer::new
        );

        // This renderer draws the lectern's block entity, which gets its held item from the update
        // packet.
        BlockEntityRendererRegistry.register(
            ModBlocks.SOUL_LECTERN_BLOCK_ENTITY_TYPE,
            SoulLecternBlockEntityRenderer::new
        );

        // The Eye of Sorrow renders as a normal thrown item.
        EntityRendererRegistry.register(ModEntities.EYE_OF_SORROW, ThrownItemRenderer::new);

        // Tint sources for the Soul Dust, one per tint index; world colours come from
        // SoulAltarTintProvider, white otherwise.
        IntFunction<BlockTintSource> dustTint = idx -> new BlockTintSource() {
            // All bits set, so every colour channel is at full value and the texture's own colour
            // shows unchanged.
            private static final int TINT_WHITE = -1;

            // The colour used without a world position, for example for the item form, is always
            // white.
            @Override
            public int color(BlockState state) {
                return TINT_WHITE;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter world, BlockPos pos) {
                // Without a world or a position there is nothing to look up, so the untinted white
                // is returned.
                if (world == null || pos == null) return TINT_WHITE;
                // idx is the value captured when dustTint.apply was called, so each of the four
                // sources asks the provider for its own tint index.
                return SoulAltarTintProvider.dustColor(world, pos, idx);
            }
        };
        // The list order fixes the tint index: position 0 serves tint index 0, and so on up to 3,
        // matching the idx each source was built with.
        BlockColorRegistry.register(
                List.of(
                        dustTint.apply(0), dustTint.apply(1),
                        dustTint.apply(2), dustTint.apply(3)
                ),
                ModBlocks.SOUL_DUST
        );

        // Each mod particle type gets the factory of its own particle class; a particle type
        // without a registered provider could not be created on the client.
        ParticleProviderRegistry.getInstance().register(
                ModParticles.FOOTPRINT,
                FootprintParticle.Factory::new
        );
        ParticleProviderRegistry.getInstance().register(
                ModParticles.SOUL_GLOW,
                SoulGlowParticle.Factory::new
        );
        ParticleProviderRegistry.getInstance().register(
                ModParticles.SOUL_ASH,
                SoulAshParticle.Factory::new
        );
        ParticleProviderRegistry.getInstance().register(
                ModParticles.SOUL_HEART,
                SoulHeartParticle.Factory::new
        );

        // possession-budget bar.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("souls", "possession_bank"),
                PossessionBankHud.INSTANCE
        );

        // phasing-ghost vignette overlay.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("souls", "ghost_noclip_vignette"),
                GhostVignetteHud.INSTANCE
        );

        // client tick driving the ghost no-clip controller.
        ClientTickEvents.END_CLIENT_TICK.register(GhostNoClipController::tick);

        // Keybinds are set up last, after the caches and renderers they may rely on are
        // registered.
        SoulsKeybinds.init();
    }

    /**
     * Created during static class initialisation, before onInitializeClient runs, so the plugin
     * can pass the key when it adds the extra crystal overlay model.
     */
    public static final ExtraModelKey<BlockStateModel> CRYSTAL_OVERLAY_KEY =
        ExtraModelKey.create();
}
