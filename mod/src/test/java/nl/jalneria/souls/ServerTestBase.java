package nl.jalneria.souls;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A fresh server on the default souls.json per test; the mod's entrypoints run once per JVM, as Fabric Loader runs them. */
public abstract class ServerTestBase {
    private static int names;
    private SoulsConfig previousConfig;
    protected MinecraftServer server;

    @BeforeEach
    void startServer() {
        previousConfig = SoulsConfig.get();
        new SoulsConfig().save();
        SoulsConfig.reload();
        server = TestGame.start();
    }

    @AfterEach
    void restoreConfig() {
        previousConfig.save();
        SoulsConfig.reload();
    }

    /** A player logs in; names are unique across tests so no player id repeats. */
    protected ServerPlayer join(String name) {
        return server.getPlayerList().join(name + (++names));
    }

    protected PlayerSoulData data(ServerPlayer p) {
        return SoulState.get(server).get(p.getUUID());
    }

    protected PlayerSoulData put(PlayerSoulData d) {
        SoulState.get(server).put(d);
        return d;
    }

    /** A blow of the given size from the killer (a generic one without), through the game's hurt path. */
    protected boolean hit(ServerPlayer victim, ServerPlayer killer, float amount) {
        var sources = victim.damageSources();
        return victim.hurtServer(victim.level(), killer == null ? sources.generic() : sources.playerAttack(killer), amount);
    }

    protected ServerPlayer respawn(ServerPlayer dead) {
        return server.getPlayerList().respawn(dead, false, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
    }

    /** The player right-clicks with this stack in the main hand, as the game's item-use path fires it. */
    protected InteractionResult use(ServerPlayer p, ItemStack stack) {
        return TestGame.use(p, stack);
    }

    protected <T> List<T> payloads(ServerPlayer p, Class<T> type) {
        return p.connection.packets.stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected static String text(List<Component> lines) {
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    protected void tick(int n) {
        TestGame.tick(server, n);
    }
}
