/*
 * Client entry point that wires up the mod's client side at startup. Each server payload gets a
 * global receiver that hops onto the client thread and writes into one of the static caches; the
 * book payload instead opens a reading screen. On disconnect each of those caches is cleared.
 * Startup then registers the altar and lectern screens and renderers, a thrown-item renderer, soul
 * dust tints, particle factories and the possession bank HUD. Key bindings come last.
 */
package nl.jalneria.souls.client;

import java.util.List;
import java.util.function.IntFunction;

import net.fabricmc.api.ClientModInitializer;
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

public class SoulsClient implements ClientModInitializer {

    /**
     * Handle under which the altar crystal overlay is loaded as an extra model outside any block
     * state. It is public so the baked model can be looked up by this key.
     */
    public static final ExtraModelKey<BlockStateModel> CRYSTAL_OVERLAY_KEY = ExtraModelKey.create();

    @Override
    public void onInitializeClient() {
        // Loads the overlay model along with the other models, so it is baked and ready before
        // anything renders it.
        ModelLoadingPlugin.register(pluginContext -> pluginContext.addModel(
                CRYSTAL_OVERLAY_KEY,
                SimpleUnbakedExtraModel.blockStateModel(Identifier.fromNamespaceAndPath("souls",
                        "block/soul_altar_crystal_overlay"))));
        // execute moves the cache write onto the client thread, because receivers run on the
        // network thread. The payload fills only part of PlayerSoulData: the other fields become
        // false, 0 or null, and an empty pre-corruption soul id becomes null. The new record
        // replaces any earlier one for that player.
        ClientPlayNetworking.registerGlobalReceiver(SoulSyncPayload.ID, (payload, context) -> context.client().execute(() -> ClientSoulCache.put(
                new PlayerSoulData(payload.player(), payload.soulId(), payload.lives(), payload.giftedLives(),
                        payload.eliminated(), payload.necroRevived(),
                        false, payload.preCorruptionSoulId().isEmpty() ? null : payload.preCorruptionSoulId(), false, 0,
                        payload.boundPartnerId(),
                        null, 0, null))));
        // These config values are not reset on disconnect, so they last until the next server
        // sends its own.
        ClientPlayNetworking.registerGlobalReceiver(SoulConfigPayload.ID, (payload, context) -> context.client().execute(() -> {
            ClientSoulCache.setMaxLives(payload.maxLives());
            ClientSoulCache.setSoulBindLives(payload.soulBindLives());
            ClientSoulCache.setShowTabLives(payload.showTabLives());
        }));
        // The whole vigil reveal payload is handed to VigilClientCache as is.
        ClientPlayNetworking.registerGlobalReceiver(VigilRevealPayload.ID, (payload, context) -> context.client().execute(() -> VigilClientCache.set(payload)));
        // Adds the player to the visibility set or removes them from it, depending on the flag.
        ClientPlayNetworking.registerGlobalReceiver(GhostVisibilityStatePayload.ID,
                (payload, context) -> context.client().execute(() -> ClientGhostVisibilityCache.set(payload.player(), payload.visible())));
        // Same pattern as visibility: the flag decides whether the player is added to the glow set
        // or removed.
        ClientPlayNetworking.registerGlobalReceiver(GhostGlowStatePayload.ID,
                (payload, context) -> context.client().execute(() -> ClientGhostGlowCache.set(payload.player(), payload.glowing())));
        // Each payload overwrites all three bank figures and marks the bank as known.
        ClientPlayNetworking.registerGlobalReceiver(PossessionBankPayload.ID,
                (payload, context) -> context.client().execute(() -> ClientPossessionBankCache.set(
                        payload.bankMillis(), payload.maxMillis(), payload.minStartMillis())));
        // An inactive payload removes the wielder's bond whatever victim it names. An active one
        // replaces the wielder's earlier victim.
        ClientPlayNetworking.registerGlobalReceiver(SoulrenderChannelPayload.ID,
                (payload, context) -> context.client().execute(() -> ClientSoulrenderCache.set(
                        payload.wielder(), payload.victim(), payload.active())));
        // Opens the vanilla book reader on the stack carried by the payload, replacing any screen
        // that is open.
        ClientPlayNetworking.registerGlobalReceiver(OpenSoulBookPayload.ID,
                (payload, context) -> context.client().execute(() -> context.client().setScreen(new BookViewScreen(
                        BookViewScreen.BookAccess.fromItem(payload.book())))));
        // Clears the six caches that the receivers above feed, so the next connection starts empty
        // of that state. The ClientSoulCache config values and the bank numbers are kept, but the
        // bank is marked unknown.
        ClientPlayConnectionEvents.DISCONNECT.register((ClientPlayConnectionEvents.Disconnect) (handler, client) -> {
            ClientSoulCache.clear();
            VigilClientCache.clear();
            ClientGhostVisibilityCache.clear();
            ClientGhostGlowCache.clear();
            ClientPossessionBankCache.clear();
            ClientSoulrenderCache.clear();
        });
        // Pairs each altar menu type with its screen, so opening that menu on the client builds
        // the matching screen.
        MenuScreens.register(ModScreenHandlers.SOUL_ALTAR, SoulAltarScreen::new);
        BlockEntityRendererRegistry.register(ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
                SoulAltarBlockEntityRenderer::new);
        MenuScreens.register(ModScreenHandlers.SOUL_ALTAR_DEACTIVATED, SoulAltarDeactivatedScreen::new);
        BlockEntityRendererRegistry.register(ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
                SoulAltarDeactivatedBlockEntityRenderer::new);
        BlockEntityRendererRegistry.register(ModBlocks.SOUL_LECTERN_BLOCK_ENTITY_TYPE,
                SoulLecternBlockEntityRenderer::new);
        // The Eye of Sorrow is drawn as a flying item, the same way vanilla draws thrown items.
        EntityRendererRegistry.register(ModEntities.EYE_OF_SORROW, ThrownItemRenderer::new);
        // Builds one tint source per tint index. With no world, color returns -1, which is opaque
        // white. In a world, SoulAltarTintProvider picks the colour for that position and index,
        // and a missing world or position also falls back to -1.
        IntFunction<BlockTintSource> dustTint = idx -> new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return -1;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter world, BlockPos pos) {
                return world != null && pos != null ? SoulAltarTintProvider.dustColor(world, pos, idx) : -1;
            }
        };
        // The sources are listed for tint indices 0 to 3 in order, so a soul dust model face using
        // index 2 gets dustTint.apply(2).
        BlockColorRegistry.register(
                List.of(dustTint.apply(0), dustTint.apply(1), dustTint.apply(2), dustTint.apply(3)),
                ModBlocks.SOUL_DUST);
        // Each mod particle type gets the factory that builds its client-side particle.
        ParticleProviderRegistry.getInstance().register(ModParticles.FOOTPRINT, FootprintParticle.Factory::new);
        ParticleProviderRegistry.getInstance().register(ModParticles.SOUL_GLOW, SoulGlowParticle.Factory::new);
        ParticleProviderRegistry.getInstance().register(ModParticles.SOUL_ASH, SoulAshParticle.Factory::new);
        ParticleProviderRegistry.getInstance().register(ModParticles.SOUL_HEART, SoulHeartParticle.Factory::new);
        // Added last, so the bank HUD draws after, and on top of, the HUD layers registered before
        // it.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("souls", "possession_bank"),
                PossessionBankHud.INSTANCE);
        // Sets up the key bindings and their tick handlers.
        SoulsKeybinds.init();
    }
}
