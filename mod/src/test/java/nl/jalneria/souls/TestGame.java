package nl.jalneria.souls;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import nl.jalneria.souls.network.SoulConfigPayload;

/** Test host: the mod's entrypoints run once per JVM as the loader runs them, then a fresh server per test class. */
public final class TestGame {
    private TestGame() {}

    public static void boot() {
        if (!PayloadTypeRegistry.clientboundPlay().has(SoulConfigPayload.ID)) {
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
    }

    public static MinecraftServer start() {
        boot();
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /**
     * Runs a static no-argument method of a test class in a fresh copy of the program (its own class loader), like a
     * new game process: for what the mod fixes once per run (mods loaded at start, one-shot world generation hooks).
     */
    public static Object inFreshProgram(Class<?> owner, String method) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (java.net.URLClassLoader program = freshProgram()) {
            thread.setContextClassLoader(program);
            java.lang.reflect.Method run = program.loadClass(owner.getName()).getDeclaredMethod(method);
            run.setAccessible(true);
            return run.invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception ex ? ex : e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * The start: the console (net.minecraft.server.Main) launched as its own program on the world folder dir/world and
     * the further start arguments, reading the script as its standard input; returns what it printed.
     */
    public static String console(java.nio.file.Path dir, String script, String... startArgs) throws Exception {
        return console(dir, List.of(printed -> script), startArgs);
    }

    /** The console typed to as a user does: each step is given all that was printed so far and returns the next lines. */
    public static String console(java.nio.file.Path dir, List<java.util.function.UnaryOperator<String>> steps, String... startArgs) throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.util.Iterator<java.util.function.UnaryOperator<String>> next = steps.iterator();
        java.io.InputStream typed = new java.io.InputStream() {
            private byte[] lines = new byte[0];
            private int at;

            /** Hands on the current step's lines; the next step runs only once the console has read them all. */
            @Override public int read(byte[] b, int off, int len) {
                while (at == lines.length) {
                    if (!next.hasNext()) return -1;
                    lines = next.next().apply(printed.toString(java.nio.charset.StandardCharsets.UTF_8)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    at = 0;
                }
                int n = Math.min(len, lines.length - at);
                System.arraycopy(lines, at, b, off, n);
                at += n;
                return n;
            }
            @Override public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }
        };
        String[] args = new String[startArgs.length + 1];
        args[0] = dir.resolve("world").toString();
        System.arraycopy(startArgs, 0, args, 1, startArgs.length);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (java.net.URLClassLoader program = freshProgram()) {
            thread.setContextClassLoader(program);
            program.loadClass("net.minecraft.server.Main")
                    .getMethod("run", String[].class, java.io.InputStream.class, java.io.PrintStream.class)
                    .invoke(null, args, typed, new java.io.PrintStream(printed, true, java.nio.charset.StandardCharsets.UTF_8));
        } finally {
            thread.setContextClassLoader(previous);
        }
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Fails, showing all that was printed, unless each part was printed. */
    public static void assertPrinted(String out, String... parts) {
        for (String part : parts) org.junit.jupiter.api.Assertions.assertTrue(out.contains(part), out);
    }

    /** A class loader of its own on the test class path, so a program starts with fresh classes like a new game process. */
    private static java.net.URLClassLoader freshProgram() throws java.net.MalformedURLException {
        String[] parts = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(java.io.File.pathSeparator);
        java.net.URL[] urls = new java.net.URL[parts.length];
        for (int i = 0; i < urls.length; i++) urls[i] = java.nio.file.Path.of(parts[i]).toUri().toURL();
        return new java.net.URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
    }

    public static void tick(MinecraftServer server, int n) { for (int i = 0; i < n; i++) server.tickServer(); }

    /** The player right-clicks the top of the block at pos holding the stack (placed in the main hand). */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player uses the stack in the main hand in the air. */
    public static InteractionResult use(ServerPlayer player, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItem(player, player.level(), held, InteractionHand.MAIN_HAND);
    }
}
