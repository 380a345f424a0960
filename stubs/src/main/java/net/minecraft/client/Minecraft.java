// Stand-in for Minecraft's client (not served): one local player, its level, screen, HUD and models.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final Window window = new Window();
    private final ModelManager modelManager = new ModelManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The game would queue the task for the client thread; here client and server share one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * One client tick: what the server sent is handled, then the start-tick listeners, key handling and end-tick
     * listeners run, then the player's movement goes back to the server.
     */
    public void tick() {
        if (connection != null) connection.handleServerState();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        while (options.keyInventory.consumeClick()) {
            if (player != null) setScreen(new InventoryScreen(player));
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (connection != null) connection.sendPosition();
    }

    /** The single-player client joins its in-process server as this player. */
    public void joinLocal(ServerPlayer serverPlayer) {
        if (serverPlayer.getServer() instanceof IntegratedServer integrated) this.singleplayerServer = integrated;
        this.level = new ClientLevel(serverPlayer.level());
        this.gameMode = new MultiPlayerGameMode();
        this.player = new LocalPlayer(this, level, serverPlayer.getGameProfile());
        this.cameraEntity = player;
        this.connection = new ClientPacketListener(this, serverPlayer);
        connection.handleServerState();
    }

    /** Leaves the world: the disconnect listeners run, then the player, level and screen are dropped. */
    public void disconnect() {
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        cameraEntity = null;
        singleplayerServer = null;
    }

    public ClientPacketListener getConnection() { return connection; }

    public Window getWindow() { return window; }

    public ModelManager getModelManager() { return modelManager; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public Entity getCameraEntity() { return cameraEntity; }

    /** The in-process server of a single-player world, or null when none runs. */
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }

    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    /** Whether the entity is drawn with an outline; the mods' mixins at its return have their say (see MixinReturns). */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return net.fabricmc.loader.impl.MixinReturns.atReturn("shouldEntityAppearGlowing", entity.isCurrentlyGlowing(), entity);
    }

    /** The attack key: a player whose hands are free hits the entity it looks at. */
    private boolean startAttack() {
        return player != null && !player.isHandsBusy() && hitResult instanceof net.minecraft.world.phys.EntityHitResult;
    }
}
