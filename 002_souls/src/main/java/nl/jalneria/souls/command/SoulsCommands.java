/*
 * Registers the operator-only /souls command tree and carries out each subcommand. register adds a
 * listener to Fabric's command registration event, so the tree only appears in dispatchers built
 * after it is called. Each executor reads its arguments, usually a player name resolved by target,
 * and calls one backend: lives, ghosts, Soulrender, portals, structures or the config reloaders.
 * It reports back through ok or fail, which also supply the Brigadier result of
 * Command.SINGLE_SUCCESS or 0. Backends that cannot refuse go through run, which always reports
 * success. The others signal a refusal with false, null or an error string, and the executor turns
 * that into a failure message.
 */
package nl.jalneria.souls.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.Item;

import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.book.SoulsBookPoems;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.ghost.GhostManager;
import nl.jalneria.souls.ghost.GhostState;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.RareItemPool;
import nl.jalneria.souls.necro.SoulrenderCooldownState;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;
import nl.jalneria.souls.worldgen.CustomStructure;
import nl.jalneria.souls.worldgen.EndPortalGate;
import nl.jalneria.souls.worldgen.PortalRulesState;

/**
 * The /souls staff commands: one subcommand per operator backend, for operators only. Each tells
 * the sender what happened, or the refusal its backend returned.
 *
 * <p>Players are given by name and looked up online first, then in the server's name cache, so
 * offline players can be targeted too.
 */
public final class SoulsCommands {

    /**
     * Only static members, so no instances.
     */
    private SoulsCommands() {
    }

    public static void register() {
        // The lambda runs for each dispatcher Fabric builds, and the registry access and
        // environment it receives are not used.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("souls")
                        // Operator level 2 (game masters), like vanilla's operator commands.
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        // Lives and souls
                        .then(Commands.literal("setlives").then(player()
                                .then(Commands.argument("lives", IntegerArgumentType.integer(0))
                                        .executes(SoulsCommands::setLives))))
                        .then(Commands.literal("setlivesamount").then(player()
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                        .executes(SoulsCommands::setLivesAmount))))
                        .then(Commands.literal("setsoul").then(player()
                                .then(Commands.argument("soul", StringArgumentType.word())
                                        .executes(SoulsCommands::setSoul))))
                        .then(Commands.literal("resetdraconic").executes(ctx -> run(ctx,
                                LivesManager::forceResetDraconic, "Reset the Draconic Soul.")))
                        .then(Commands.literal("resetcorruption").executes(ctx -> run(ctx,
                                LivesManager::forceResetCorruption, "Reset the Corrupted Soul.")))
                        .then(Commands.literal("resetvigil").executes(ctx -> run(ctx,
                                LivesManager::forceResetVigil, "Reset the Vigil Soul.")))
                        .then(Commands.literal("unbind").then(player().executes(SoulsCommands::unbind)))
                        .then(Commands.literal("debugheart").then(player().executes(SoulsCommands::debugHeart)))
                        .then(Commands.literal("lottery").then(player().executes(SoulsCommands::lottery)))
                        // Ghosts
                        .then(Commands.literal("resetechocooldown").then(player().executes(ctx -> {
                            // target has already sent the sender a failure when it returns null,
                            // so returning 0 here adds no second message.
                            NameAndId target = target(ctx);
                            if (target == null) return 0;
                            GhostManager.resetEchoCooldown(target.id());
                            return ok(ctx, "Reset " + target.name() + "'s echo cooldown.");
                        })))
                        .then(Commands.literal("resetechocooldowns").executes(ctx -> run(ctx,
                                server -> GhostManager.resetAllEchoCooldowns(), "Reset every echo cooldown.")))
                        .then(Commands.literal("clearechoes").executes(ctx -> run(ctx,
                                server -> GhostManager.clearAllEchoes(), "Cleared every echo.")))
                        .then(Commands.literal("infinitepossession").then(player().executes(ctx -> {
                            NameAndId target = target(ctx);
                            if (target == null) return 0;
                            // The toggle returns the new state, so the reply reports what is now
                            // in effect rather than what was asked.
                            boolean on = GhostState.get(ctx.getSource().getServer()).toggleInfinitePossession(target.id());
                            return ok(ctx, "Infinite Possession for " + target.name() + " is now " + (on ? "on." : "off."));
                        })))
                        .then(Commands.literal("refillpossession").executes(ctx -> {
                            // Read when the command runs, so a /souls reload takes effect here.
                            // The 1000L makes the product a long, so a large setting cannot
                            // overflow int: 3,000,000 seconds gives 3,000,000,000 ms, which is
                            // past the int maximum.
                            int seconds = SoulsConfig.get().possessionBankMaxSeconds;
                            GhostState.get(ctx.getSource().getServer()).refillAllPossessionBanks(seconds * 1000L);
                            return ok(ctx, "Refilled every Possession bank to " + seconds + " seconds.");
                        }))
                        // Soulrender
                        .then(Commands.literal("soulrendercooldown").then(player().executes(ctx -> {
                            NameAndId target = target(ctx);
                            if (target == null) return 0;
                            // Same toggle pattern as infinitepossession: the reply shows the state
                            // returned by toggleZeroCooldown.
                            boolean on = SoulrenderCooldownState.get(ctx.getSource().getServer()).toggleZeroCooldown(target.id());
                            return ok(ctx, "Zero Soulrender cooldown for " + target.name() + " is now " + (on ? "on." : "off."));
                        })))
                        // Portals and structures
                        .then(Commands.literal("netherportal").then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // Brigadier's bool argument accepts only true or false.
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    PortalRulesState.get(ctx.getSource().getServer()).setNetherPortalEnabled(enabled);
                                    return ok(ctx, "Nether portals are now " + (enabled ? "enabled." : "disabled."));
                                })))
                        .then(Commands.literal("endportal").then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    MinecraftServer server = ctx.getSource().getServer();
                                    PortalRulesState.get(server).setEndPortalEnabled(enabled);
                                    // Frames filled while the portal was off light up now.
                                    if (enabled) EndPortalGate.activateFilledFrames(server);
                                    return ok(ctx, "End portals are now " + (enabled ? "enabled." : "disabled."));
                                })))
                        .then(Commands.literal("locate").then(Commands.argument("structure", StringArgumentType.word())
                                .executes(SoulsCommands::locate)))
                        // Altars and files
                        .then(Commands.literal("resetaltarlocks").executes(ctx -> run(ctx,
                                server -> SoulAltarBlockEntity.resetAllAccessLocks(), "Cleared every Soul Altar access lock.")))
                        .then(Commands.literal("reload").executes(SoulsCommands::reload))));
    }

    /**
     * Every player-taking subcommand names its argument "player", which target and debugHeart read
     * back by that name; word() stops at the first space.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> player() {
        return Commands.argument("player", StringArgumentType.word());
    }

    /** The named player, online first, then from the name cache; null (and the sender told) when unknown. */
    private static NameAndId target(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        // An online player wins over the cache, so their current profile name is the one reported.
        if (online != null) return new NameAndId(online.getGameProfile());
        Optional<NameAndId> cached = server.services().nameToIdCache().get(name);
        // fail's 0 is discarded here; callers see the null and return 0 themselves.
        if (cached.isEmpty()) fail(ctx, "Unknown player: " + name);
        return cached.orElse(null);
    }

    private static int ok(CommandContext<CommandSourceStack> ctx, String message) {
        // The second argument true also broadcasts the feedback to other operators, as vanilla
        // operator commands do. The supplier builds the Component only when the message is
        // actually sent.
        ctx.getSource().sendSuccess(() -> Component.literal(message), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int fail(CommandContext<CommandSourceStack> ctx, String message) {
        ctx.getSource().sendFailure(Component.literal(message));
        // Returning 0 lets an executor end with return fail(...) as its command result.
        return 0;
    }

    /** For backends that cannot refuse. */
    private static int run(CommandContext<CommandSourceStack> ctx, Consumer<MinecraftServer> action, String message) {
        // Whatever the action does, the fixed success message follows.
        action.accept(ctx.getSource().getServer());
        return ok(ctx, message);
    }

    /**
     * The parser already rejects negative lives via integer(0), so the backend only ever sees
     * values of 0 and above.
     */
    private static int setLives(CommandContext<CommandSourceStack> ctx) {
        NameAndId target = target(ctx);
        if (target == null) return 0;
        MinecraftServer server = ctx.getSource().getServer();
        LivesManager.setLives(server, target.id(), IntegerArgumentType.getInteger(ctx, "lives"));
        // Read back, since the backend clamps to the configured maximum.
        return ok(ctx, target.name() + " now has " + SoulState.get(server).get(target.id()).lives() + " lives.");
    }

    private static int setLivesAmount(CommandContext<CommandSourceStack> ctx) {
        NameAndId target = target(ctx);
        if (target == null) return 0;
        // The amount may be fractional, since doubleArg(0) allows any value of 0 or more. A null
        // result means the backend refused because the player is Eliminated.
        PlayerSoulData updated = LivesManager.setLivesAmount(ctx.getSource().getServer(), target.id(),
                DoubleArgumentType.getDouble(ctx, "amount"));
        if (updated == null) return fail(ctx, target.name() + " is Eliminated; use /souls setlives to bring them back.");
        // The reply uses lifeAmount of the returned data rather than the typed amount, so it shows
        // what was actually stored.
        return ok(ctx, target.name() + " now has " + LivesManager.lifeAmount(updated) + " lives.");
    }

    private static int setSoul(CommandContext<CommandSourceStack> ctx) {
        NameAndId target = target(ctx);
        if (target == null) return 0;
        String soulId = StringArgumentType.getString(ctx, "soul");
        // The id is checked against the registry before any backend call, so an unknown id is
        // refused without touching the player's data.
        SoulType soul = SoulRegistry.byId(soulId);
        if (soul == null) return fail(ctx, "Unknown soul: " + soulId);
        // The backend gets the raw id string; its false result is the only case left, a target
        // holding a unique soul.
        if (!LivesManager.setSoul(ctx.getSource().getServer(), target.id(), soulId)) {
            return fail(ctx, target.name() + " holds a unique soul, so " + soul.displayName() + " was refused.");
        }
        return ok(ctx, target.name() + "'s soul is now " + soul.displayName() + ".");
    }

    private static int unbind(CommandContext<CommandSourceStack> ctx) {
        NameAndId target = target(ctx);
        if (target == null) return 0;
        // A non-null string is the backend's refusal and is shown to the sender verbatim.
        String error = LivesManager.forceUnbind(ctx.getSource().getServer(), target.id());
        if (error != null) return fail(ctx, error);
        return ok(ctx, "Severed " + target.name() + "'s soul bond.");
    }

    /** The heart goes into an inventory, so only online players. */
    private static int debugHeart(CommandContext<CommandSourceStack> ctx) {
        // Reads the name directly instead of calling target, so the name cache is never consulted
        // and offline players are refused.
        String name = StringArgumentType.getString(ctx, "player");
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) return fail(ctx, name + " is not online.");
        if (!LivesManager.giveDebugSoulHeart(server, player)) return fail(ctx, name + " has no soul assigned.");
        return ok(ctx, "Gave " + name + " a Soul Heart of their own soul.");
    }

    private static int lottery(CommandContext<CommandSourceStack> ctx) {
        NameAndId target = target(ctx);
        if (target == null) return 0;
        // Any false from the backend gets the same generic refusal, whatever its cause.
        if (!LivesManager.tryWinSoulLottery(ctx.getSource().getServer(), target.id())) {
            return fail(ctx, target.name() + " can't become Omnipotent right now.");
        }
        return ok(ctx, target.name() + " won the Soul Lottery.");
    }

    private static int locate(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "structure");
        CustomStructure structure = CustomStructure.byId(id);
        if (structure == null) return fail(ctx, "Unknown structure: " + id);
        // An empty list means the structure has not been generated anywhere yet, which is reported
        // as a failure.
        List<CustomStructure.StructureLocation> found = structure.locate(ctx.getSource().getServer());
        if (found.isEmpty()) return fail(ctx, "No " + structure.displayName + " has been placed yet.");
        StringBuilder out = new StringBuilder(structure.displayName + ":");
        for (CustomStructure.StructureLocation location : found) {
            // Each location becomes " <dimension> at x, y, z;". For example, two finds give "Name:
            // minecraft:overworld at 10, 64, 20; minecraft:the_nether at 1, 2, 3;" before the trim
            // below.
            out.append(' ').append(location.dimension().identifier()).append(" at ")
                    .append(location.pos().getX()).append(", ")
                    .append(location.pos().getY()).append(", ")
                    .append(location.pos().getZ()).append(';');
        }
        // Drops the final ';'. The list is known to be non-empty at this point, so at least one
        // ';' was appended.
        return ok(ctx, out.substring(0, out.length() - 1));
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // The config is reloaded before broadcastConfig below, so clients receive the new values
        // rather than the old ones.
        SoulsConfig.reload();
        SoulsBookPoems.reload();
        // The reloaded pool is returned as a list, and only its size is used, for the reply.
        List<Item> rareItems = RareItemPool.reload();
        // Clients get the reloaded life caps and tab display.
        LivesManager.broadcastConfig(ctx.getSource().getServer());
        return ok(ctx, "Reloaded souls.json, the book poems and the rare item pool (" + rareItems.size() + " items).");
    }
}
