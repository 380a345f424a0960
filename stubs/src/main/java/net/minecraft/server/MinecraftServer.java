// Stand-in for Minecraft's MinecraftServer (not served): the overworld, nether and end levels, the player list and the
// name cache; start, tick and stop fire Fabric's lifecycle and tick events where the game does.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Services services = new Services();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private int tickCount;
    private Commands commands;

    public MinecraftServer() {
        this(Map.of());
    }

    /** A server whose levels read their saved data from these files per dimension (what a restart loads back). */
    public MinecraftServer(Map<ResourceKey<Level>, Map<Identifier, CompoundTag>> savedData) {
        Bootstrap.bootStrap();
        reloadableRegistries.load();
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            Map<Identifier, CompoundTag> files = new java.util.HashMap<>(savedData.getOrDefault(key, Map.of()));
            levels.put(key, new ServerLevel(this, key, new net.minecraft.world.level.storage.DimensionDataStorage(files)));
        }
    }

    /** Runs a task on the server thread; the stand-in has one thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Services services() {
        return services;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** The command tree, built on first use (after the mods' initializers), which fires Fabric's registration callback. */
    public Commands getCommands() {
        if (commands == null) commands = new Commands(Commands.CommandSelection.DEDICATED, null);
        return commands;
    }

    /** The console: every permission, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, LevelBasedPermissionSet.OWNER, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Start-up as the game runs it: SERVER_STARTING, then the levels are ready, then SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick: start event, each level's tick between its world-tick events, end event. */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : getAllLevels()) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(level);
            level.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Shut-down: SERVER_STOPPING, every player disconnects, saved data is written, SERVER_STOPPED. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) level.getDataStorage().saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
