/*
 * Fabric mod entry point for the Souls mod. onInitialize runs once at startup and sets everything
 * up in a fixed order: it registers the network payload types in both directions, loads the config
 * and structure defaults, calls the registry and manager init methods, and finally hooks a
 * player-join event. The static MOD_ID, LOGGER and id helper are shared by the rest of the mod for
 * namespaced identifiers and logging.
 */
package nl.jalneria.souls;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.book.SoulsGuideBook;
import nl.jalneria.souls.command.SoulsCommands;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.ghost.GhostChatHandler;
import nl.jalneria.souls.ghost.GhostManager;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.interaction.ArmorStandArmsHandler;
import nl.jalneria.souls.item.SoulrenderManager;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.loot.ModLootTables;
import nl.jalneria.souls.network.GhostEchoPayload;
import nl.jalneria.souls.network.GhostFootprintPayload;
import nl.jalneria.souls.network.GhostGlowPayload;
import nl.jalneria.souls.network.GhostGlowStatePayload;
import nl.jalneria.souls.network.GhostPossessionExitPayload;
import nl.jalneria.souls.network.GhostSpecialAbilityPayload;
import nl.jalneria.souls.network.GhostSpectatePayload;
import nl.jalneria.souls.network.GhostVisibilityPayload;
import nl.jalneria.souls.network.GhostVisibilityStatePayload;
import nl.jalneria.souls.network.OpenSoulBookPayload;
import nl.jalneria.souls.network.PossessionBankPayload;
import nl.jalneria.souls.network.SoulConfigPayload;
import nl.jalneria.souls.network.SoulSyncPayload;
import nl.jalneria.souls.network.SoulrenderActivatePayload;
import nl.jalneria.souls.network.SoulrenderChannelPayload;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.omnipotent.OmnipotentManager;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModEntities;
import nl.jalneria.souls.registry.ModItemGroups;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModParticles;
import nl.jalneria.souls.registry.ModScreenHandlers;
import nl.jalneria.souls.registry.ModStatusEffects;
import nl.jalneria.souls.vigil.VigilSoulManager;
import nl.jalneria.souls.worldgen.BookStructurePlacer;
import nl.jalneria.souls.worldgen.CustomStructure;
import nl.jalneria.souls.worldgen.NetherAltarPlacer;
import nl.jalneria.souls.worldgen.PortalGateManager;
import nl.jalneria.souls.worldgen.SpawnStructurePlacer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Souls implements ModInitializer {
	/**
	 * Namespace for every identifier built through id() and the name of the shared logger, so
	 * changing it renames every identifier made by id().
	 */
	public static final String MOD_ID = "souls";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Builds a namespaced identifier under MOD_ID, for example id("soul_altar") yields
	 * souls:soul_altar.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		// Networking
		PayloadTypeRegistry.clientboundPlay().register(SoulSyncPayload.ID, SoulSyncPayload.CODEC);
		// Clientbound types travel from server to client and serverbound types from client to
		// server. Each ID must be registered with its codec on this side before a payload of that
		// type can be sent or received, which is why this block runs first.
		PayloadTypeRegistry.clientboundPlay().register(SoulConfigPayload.ID, SoulConfigPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(VigilRevealPayload.ID, VigilRevealPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostVisibilityPayload.ID, GhostVisibilityPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostGlowPayload.ID, GhostGlowPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostFootprintPayload.ID, GhostFootprintPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostEchoPayload.ID, GhostEchoPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostPossessionExitPayload.ID, GhostPossessionExitPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostSpecialAbilityPayload.ID, GhostSpecialAbilityPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GhostSpectatePayload.ID, GhostSpectatePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SoulrenderActivatePayload.ID, SoulrenderActivatePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SoulrenderChannelPayload.ID, SoulrenderChannelPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(GhostVisibilityStatePayload.ID, GhostVisibilityStatePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(GhostGlowStatePayload.ID, GhostGlowStatePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(PossessionBankPayload.ID, PossessionBankPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(OpenSoulBookPayload.ID, OpenSoulBookPayload.CODEC);

		// Config + structure defaults
		SoulsConfig.get();
		// SoulsConfig.get() is called only for its side effect of loading the shared config before
		// any later step reads it, such as the deactivated altar's conversion time;
		// CustomStructure then fills in its own defaults.
		CustomStructure.ensureConfigDefaults();

		// Registry
		ModBlocks.init();
		// Blocks, items, entities, particles, menus, creative tabs and effects are registered
		// here, ahead of the block entity, event and worldgen hooks further down.
		ModItems.init();
		ModEntities.init();
		ModParticles.init();
		ModScreenHandlers.init();
		ModItemGroups.init();
		ModStatusEffects.init();
		LivesManager.init();
		SoulsCommands.register();
		ModLootTables.init();

		// Block entities + events
		SoulAltarBlockEntity.init();
		PortalGateManager.init();
		VigilSoulManager.init();
		OmnipotentManager.init();

		// World structure placement
		SpawnStructurePlacer.init();
		NetherAltarPlacer.init();
		BookStructurePlacer.init();

		// Spirit possession + Vigil ghost system
		PossessionAttachment.init();
		GhostManager.init();
		GhostChatHandler.init();
		SoulrenderManager.init();
		SoulsGuideBook.init();

		// Armor stand arms interaction
		ArmorStandArmsHandler.init();

		// Clear any lingering no-gravity flag when a player joins
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// NoGravity is saved with the player's entity data, so a flag still set when the
			// player last left would otherwise carry into the new session; it is cleared on the
			// server once per join.
			if (handler.player.isNoGravity()) {
				handler.player.setNoGravity(false);
			}
		});

		// Logged only after every step above has returned without throwing.
		LOGGER.info("Souls initialized.");
	}
}
