/*
 * Starts one server for the class and runs /souls command strings through its Brigadier
 * dispatcher, using a source that records each reply. expect runs a table of commands as the
 * owner-level console, checking the return value and that exactly one reply came back. One test
 * checks the success message of each command and then the state the commands changed. The other
 * checks the failure replies, the exception for a source below the required permission level, and
 * that a gamemaster-level player may run a command.
 */
package nl.jalneria.souls.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.ghost.GhostState;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.RareItemPool;
import nl.jalneria.souls.omnipotent.OmnipotentState;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.worldgen.PortalRulesState;
import nl.jalneria.souls.worldgen.StructureGenState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each /souls command once from the server console, then the refusals and the operator gate. */
class SoulsCommandsTest {
    /**
     * Shared by every source and every test; expect clears it before each row, so it holds only
     * that command's replies.
     */
    private static final List<String> replies = new ArrayList<>();
    private static MinecraftServer server;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeAll
    static void start() {
        // As the game joins it: the mod's initializers run (commands registered there), then the server's
        // command tree fires the callback. Both sides start, like in the other tests sharing this JVM.
        TestGame.boot();
        server = new MinecraftServer();
        server.start();
        // The dispatcher is taken after the server starts, once its command tree holds the mod's
        // commands.
        dispatcher = server.getCommands().getDispatcher();
    }

    /** A source that keeps what it is told, with the given rights (the console has every level). */
    private static CommandSourceStack source(PermissionSet permissions, ServerPlayer player) {
        // Records every system message's plain text; accepting both success and failure means both
        // kinds of feedback reach the list.
        CommandSource recorder = new CommandSource() {
            public void sendSystemMessage(Component message) { replies.add(message.getString()); }
            public boolean acceptsSuccess() { return true; }
            public boolean acceptsFailure() { return true; }
            public boolean shouldInformAdmins() { return false; }
        };
        // A null player makes this the console; the tests pass a joined player to check permission
        // levels.
        return new CommandSourceStack(recorder, permissions, "Server", server, player);
    }

    private static void expect(int result, String[][] table) throws CommandSyntaxException {
        for (String[] row : table) {
            replies.clear();
            // Each row runs at owner level with no player, and the command text is the failure
            // message, so a broken row names itself.
            assertEquals(result, dispatcher.execute(row[0], source(LevelBasedPermissionSet.OWNER, null)), row[0]);
            // Exactly one reply is expected, so a command that answers twice or not at all fails
            // here.
            assertEquals(List.of(row[1]), replies, row[0]);
        }
    }

    @Test
    void everyCommandRunsFromTheConsole() throws CommandSyntaxException {
        // Alice must be joined so the commands that take a player name can find her.
        ServerPlayer alice = server.getPlayerList().join("Alice");
        UUID id = alice.getUUID();
        // Registers a book_end position so the locate row has one to report, printed as "1, 64,
        // -2".
        StructureGenState.get(server).add("book_end", new BlockPos(1, 64, -2));
        expect(1, new String[][] {
                {"souls setlives Alice 2", "Alice now has 2 lives."},
                {"souls setlivesamount Alice 1.5", "Alice now has 1.5 lives."},
                {"souls setsoul Alice hope", "Alice's soul is now Hope."},
                {"souls resetdraconic", "Reset the Draconic Soul."},
                {"souls resetcorruption", "Reset the Corrupted Soul."},
                {"souls resetvigil", "Reset the Vigil Soul."},
                {"souls debugheart Alice", "Gave Alice a Soul Heart of their own soul."},
                {"souls lottery Alice", "Alice won the Soul Lottery."},
                {"souls resetechocooldown Alice", "Reset Alice's echo cooldown."},
                {"souls resetechocooldowns", "Reset every echo cooldown."},
                {"souls clearechoes", "Cleared every echo."},
                {"souls infinitepossession Alice", "Infinite Possession for Alice is now on."},
                {"souls refillpossession", "Refilled every Possession bank to 300 seconds."},
                {"souls soulrendercooldown Alice", "Zero Soulrender cooldown for Alice is now on."},
                {"souls netherportal false", "Nether portals are now disabled."},
                {"souls endportal true", "End portals are now enabled."},
                {"souls locate book_end", "End Soul Book Shrine: minecraft:the_end at 1, 64, -2"},
                {"souls resetaltarlocks", "Cleared every Soul Altar access lock."},
                {"souls reload", "Reloaded souls.json, the book poems and the rare item pool ("
                        + RareItemPool.get().size() + " items)."},
        });
        // Rows run in order, so setlivesamount's 1.5 replaces setlives' 2.
        assertEquals(1.5, LivesManager.lifeAmount(SoulState.get(server).get(id)));
        assertEquals("hope", SoulState.get(server).get(id).soulId());
        assertEquals(1, alice.getInventory().countItem(ModItems.SOUL_HEART));
        assertTrue(OmnipotentState.get(server).isHeld(id));
        assertTrue(GhostState.get(server).hasInfinitePossession(id));
        assertFalse(PortalRulesState.get(server).isNetherPortalEnabled());
    }

    @Test
    void mistakesAreRefusedAndOnlyOperatorsSeeTheCommand() throws CommandSyntaxException {
        ServerPlayer bob = server.getPlayerList().join("Bob");
        // Every refusal returns 0 and still sends exactly one reply, such as for a name nobody has
        // joined with.
        expect(0, new String[][] {
                {"souls setlives Nobody 1", "Unknown player: Nobody"},
                {"souls setsoul Bob nosuch", "Unknown soul: nosuch"},
                {"souls unbind Bob", "Bob isn't Soul Bound to anyone."},
                {"souls locate nowhere", "Unknown structure: nowhere"},
        });
        // At moderator level the dispatcher throws instead of returning 0, while gamemaster level
        // runs clearechoes and returns 1.
        assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("souls reload", source(LevelBasedPermissionSet.MODERATOR, bob)));
        assertEquals(1, dispatcher.execute("souls clearechoes", source(LevelBasedPermissionSet.GAMEMASTER, bob)));
    }
}
