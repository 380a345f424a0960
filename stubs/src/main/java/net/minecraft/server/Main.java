// Stand-in host's console (stands in for the game's server main class, not served): starts the mods and a server,
// then reads console lines. It loads the mods named by fabric.mod.json as the loader does, starts a server with
// overworld, nether and end, and runs the mods' commands and host verbs for what a player or the game does,
// printing what each player is sent.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class Main {
	/** A console verb; args are the words after the verb. */
	@FunctionalInterface
	public interface Verb {
		void run(Main console, String[] args);
	}

	/** The host verbs by name; the client side adds its verbs (press a key, draw the HUD, open a screen, type, render) here too. */
	public static final Map<String, Verb> VERBS = new LinkedHashMap<>();

	/** The few game translations the host's own lines use (the mods' lang files are loaded over them). */
	private static final Map<String, String> GAME_LANG = Map.of(
			"multiplayer.player.joined", "%s joined the game",
			"multiplayer.player.left", "%s left the game",
			"chat.type.text", "<%s> %s",
			"container.inventory", "Inventory");

	private final PrintStream out;
	private MinecraftServer server;
	private de.maxhenkel.voicechat.plugins.VoicechatHost voicechat;
	private com.terraformersmc.modmenu.ModMenuHost modMenu;
	private mezz.jei.library.JeiHost jei;
	private me.shedaniel.rei.impl.ReiHost rei;
	private snownee.jade.impl.JadeHost jade;
	private boolean stopped;

	private Main(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		run(args, System.in, System.out);
	}

	/**
	 * Runs the console on these lines, everything (log lines too) printed to out; the first argument is the world folder,
	 * the further ones name the optional mods that are installed (see OPTIONAL_MODS).
	 */
	public static void run(String[] args, InputStream in, PrintStream out) {
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut(out);
		System.setErr(out);
		try {
			Main console = new Main(out);
			console.start(Path.of(args.length > 0 ? args[0] : "world"), Arrays.asList(args).subList(Math.min(1, args.length), args.length));
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; !console.stopped && (line = reader.readLine()) != null; ) console.line(line.trim());
			if (!console.stopped) console.stop();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		} finally {
			out.flush();
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}

	public MinecraftServer server() { return server; }

	public void say(String line) { out.println(line); }

	// ---- start: the loader's part, then the server's

	/** The optional mods that the start can name as installed, with what the stand-in of each adds when it loads. */
	private static final Map<String, Runnable> OPTIONAL_MODS = Map.of("dice", dice.DiceMod::register, "flashback", () -> {});

	private void start(Path world, List<String> optional) throws java.io.IOException {
		// The config folder is set before any mod class loads: classes fix their config path when they load.
		Path config = world.resolve("config");
		Files.createDirectories(config);
		FabricLoader loader = FabricLoader.getInstance();
		loader.setConfigDir(config);
		// So are the installed optional mods: classes fix "mod loaded" when they load too.
		for (String id : optional) {
			if (!OPTIONAL_MODS.containsKey(id)) {
				say("! No optional mod " + id + " here; the start can name " + new java.util.TreeSet<>(OPTIONAL_MODS.keySet()));
				continue;
			}
			loader.setModLoaded(id, true);
			OPTIONAL_MODS.get(id).run();
			say("Optional mod installed: " + id);
		}
		Map<String, String> lang = new HashMap<>(GAME_LANG);
		for (JsonObject mod : loader.modFiles()) {
			String id = mod.get("id").getAsString();
			loader.setModLoaded(id, true);
			if (mod.has("depends")) for (String dep : mod.getAsJsonObject("depends").keySet()) loader.setModLoaded(dep, true);
			lang.putAll(langFile(id));
		}
		Language.inject(new Language(lang));
		ServerGamePacketListenerImpl.display = (player, text) -> say("[" + player.getGameProfile().name() + "] " + text);

		// Patchouli, which the mod depends on, registers its guide book item as it loads.
		say("Patchouli loaded: guide book item " + vazkii.patchouli.api.PatchouliAPI.GUIDE_BOOK);
		// Entrypoints as the loader calls them: main, then client (one process, like single-player), then the hosts'.
		for (ModInitializer main : loader.getEntrypoints("main", ModInitializer.class)) main.onInitialize();
		for (ClientModInitializer client : loader.getEntrypoints("client", ClientModInitializer.class)) client.onInitializeClient();
		(modMenu = com.terraformersmc.modmenu.ModMenuHost.load()).describe().forEach(this::say);
		(jei = mezz.jei.library.JeiHost.load()).describe().forEach(this::say);
		(rei = me.shedaniel.rei.impl.ReiHost.load()).describe().forEach(this::say);
		(jade = snownee.jade.impl.JadeHost.load()).describe().forEach(this::say);
		voicechat = de.maxhenkel.voicechat.plugins.VoicechatHost.load();
		voicechat.describe().forEach(this::say);
		for (Object datagen : loader.getEntrypoints("fabric-datagen", Object.class)) {
			say("Data generator loaded (runs in a data-generation run only): " + datagen.getClass().getName());
		}

		server = new IntegratedServer();
		server.start();
		say("Server started: " + server.levelKeys().stream().map(k -> k.identifier().toString()).toList() + ", world " + world);
	}

	private static Map<String, String> langFile(String namespace) throws java.io.IOException {
		Map<String, String> entries = new HashMap<>();
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
		if (in == null) return entries;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
		}
		return entries;
	}

	private void stop() {
		MC.disconnect();
		server.stopServer();
		stopped = true;
		say("Server stopped.");
	}

	// ---- lines

	/** A host verb, or else a command line for the dispatcher, run as the console. */
	private void line(String line) {
		if (line.isEmpty() || line.startsWith("#")) return;
		String[] words = line.split("\\s+");
		Verb verb = VERBS.get(words[0]);
		Screen screen = MC.screen;
		try {
			if (verb != null) verb.run(this, Arrays.copyOfRange(words, 1, words.length));
			else if (server.getCommands().getDispatcher().getRoot().getChild(words[0].replaceFirst("^/", "")) != null) {
				server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
			} else say("! Unknown verb or command " + words[0] + "; verbs: " + String.join(" ", VERBS.keySet()));
		} catch (IllegalArgumentException e) {
			say("! " + e.getMessage());
		}
		if (MC.getConnection() != null) MC.getConnection().takeParticles().forEach(p -> say("Client particles: " + p));
		if (MC.screen != screen) say("Client screen: " + (MC.screen == null ? "closed" : MC.screen.getClass().getSimpleName()));
	}

	// ---- the client: one local player in this process, like single-player

	private static final Minecraft MC = Minecraft.getInstance();

	/** A player joins; the first one online is the local player, and the client joins the world as it. */
	private void join(String name) {
		ServerPlayer player = server.getPlayerList().join(name);
		if (player.connection.local) MC.joinLocal(player);
	}

	/** What a frame drew, one element a line: the first 20, or all with the word "all". */
	private static void print(Main c, String what, List<?> drawn, String[] args) {
		c.say(what + ": " + (drawn.isEmpty() ? "nothing drawn" : drawn.size() + " drawn"));
		int shown = args.length > 0 && args[args.length - 1].equals("all") ? drawn.size() : Math.min(20, drawn.size());
		for (Object d : drawn.subList(0, shown)) c.say("  " + d);
		if (shown < drawn.size()) c.say("  ... " + (drawn.size() - shown) + " more (add \"all\" to list them)");
	}

	/** A key mapping by name (key.souls.ghost_glow), or a letter or digit key (G). */
	private static InputConstants.Key key(String which) {
		KeyMapping mapping = KeyMapping.get(which);
		if (mapping != null) return mapping.getKey();
		if (which.length() == 1 && Character.isLetterOrDigit(which.charAt(0))) return InputConstants.Type.KEYSYM.getOrCreate(Character.toUpperCase(which.charAt(0)));
		throw new IllegalArgumentException("No key " + which + "; mappings: " + KeyMapping.all().stream().map(KeyMapping::getName).toList());
	}

	/** A frame the size of the GUI that records what is drawn on it. */
	private static GuiGraphicsExtractor canvas() {
		return new GuiGraphicsExtractor(MC.getWindow().getGuiScaledWidth(), MC.getWindow().getGuiScaledHeight());
	}

	private static void inWorld() {
		if (MC.getConnection() == null) throw new IllegalArgumentException("The client is in no world: join a player first");
	}

	private static Screen screen() {
		if (MC.screen == null) throw new IllegalArgumentException("No screen open");
		return MC.screen;
	}

	public ServerPlayer player(String name) {
		ServerPlayer player = server.getPlayerList().getPlayerByName(name);
		if (player == null) throw new IllegalArgumentException("No player online named " + name);
		return player;
	}

	private static void need(String[] args, int count, String usage) {
		if (args.length < count) throw new IllegalArgumentException("Usage: " + usage);
	}

	private static BlockPos pos(String[] args, int from) {
		try {
			return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a block position: " + String.join(" ", Arrays.copyOfRange(args, from, from + 3)));
		}
	}

	private static <T> T registered(net.minecraft.core.Registry<T> registry, String id) {
		T value = registry.getValue(Identifier.parse(id));
		if (value == null) throw new IllegalArgumentException("Unknown id " + id);
		return value;
	}

	/** An entity near the player: another player by name, an entity by UUID, or the nearest of a type ("zombie"). */
	public Entity entity(ServerPlayer near, String which) {
		ServerPlayer other = server.getPlayerList().getPlayerByName(which);
		if (other != null) return other;
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity e : level.getAllEntities()) if (e.getStringUUID().equals(which)) return e;
		}
		EntityType<?> type = registered(BuiltInRegistries.ENTITY_TYPE, which);
		return near.level().getAllEntities().stream().filter(e -> e != near && e.getType() == type && !e.isRemoved())
				.min((a, b) -> Double.compare(a.distanceToSqr(near), b.distanceToSqr(near)))
				.orElseThrow(() -> new IllegalArgumentException("No " + which + " near " + near.getGameProfile().name()));
	}

	/** Runs an action with the player sneaking (a trailing "sneak" word), and shows a menu it opened. */
	private void act(ServerPlayer player, String[] args, String what, java.util.function.Supplier<InteractionResult> action) {
		boolean sneak = args[args.length - 1].equals("sneak");
		AbstractContainerMenu before = player.containerMenu;
		player.setShiftKeyDown(sneak);
		InteractionResult result = action.get();
		player.setShiftKeyDown(false);
		say(player.getGameProfile().name() + " " + what + ": " + result.getClass().getSimpleName());
		if (player.containerMenu != null && player.containerMenu != before) say(player.getGameProfile().name() + " sees menu " + describe(player.containerMenu));
	}

	/** A slot of the open menu, as a click reaches it: the game ignores clicks on a menu the player may no longer use. */
	private static Slot slot(ServerPlayer p, String index) {
		String name = p.getGameProfile().name();
		if (p.containerMenu == null) throw new IllegalArgumentException(name + " has no menu open");
		if (!p.containerMenu.stillValid(p)) throw new IllegalArgumentException(name + " may no longer use the open menu");
		int i = Integer.parseInt(index);
		if (i < 0 || i >= p.containerMenu.slots.size()) throw new IllegalArgumentException("No slot " + i + "; the menu has " + p.containerMenu.slots.size());
		return p.containerMenu.getSlot(i);
	}

	private static String describe(AbstractContainerMenu menu) {
		StringBuilder b = new StringBuilder(menu.getClass().getSimpleName() + " [");
		for (int i = 0; i < menu.slots.size() && !(menu.slots.get(i).container instanceof net.minecraft.world.entity.player.Inventory); i++) {
			b.append(i == 0 ? "" : ", ").append(i).append(": ").append(menu.slots.get(i).getItem());
		}
		return b.append("]").toString();
	}

	/** What fell into the level since it held the entities before (the new item entities), as the end of a verb's line. */
	private static String dropped(Level level, Set<Entity> before) {
		List<String> drops = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity && !before.contains(e))
				.map(e -> ((ItemEntity) e).getItem()).map(s -> s + " (" + s.getHoverName().getString() + ")").toList();
		return drops.isEmpty() ? "" : "; dropped " + drops;
	}

	private static DamageSource killer(Main console, Entity victim, String which) {
		if (which == null) return victim.damageSources().genericKill();
		ServerPlayer other = console.server.getPlayerList().getPlayerByName(which);
		if (other != null) return victim.damageSources().playerAttack(other);
		Entity mob = registered(BuiltInRegistries.ENTITY_TYPE, which).create(victim.level(), EntitySpawnReason.COMMAND);
		if (!(mob instanceof LivingEntity living)) throw new IllegalArgumentException(which + " is no mob");
		living.snapTo(victim.getX() + 1, victim.getY(), victim.getZ(), 0f, 0f);
		victim.level().addFreshEntity(living);
		return victim.damageSources().mobAttack(living);
	}

	static {
		VERBS.put("join", (c, a) -> { need(a, 1, "join NAME"); c.join(a[0]); });
		VERBS.put("leave", (c, a) -> {
			need(a, 1, "leave NAME");
			ServerPlayer p = c.player(a[0]);
			if (p.connection.local) MC.disconnect();
			c.server.getPlayerList().remove(p);
		});
		VERBS.put("op", (c, a) -> {
			need(a, 1, "op NAME");
			c.server.getPlayerList().op(new net.minecraft.server.players.NameAndId(c.player(a[0]).getGameProfile()));
			c.say("Made " + a[0] + " a server operator");
		});
		// A server tick, then the client's.
		VERBS.put("tick", (c, a) -> {
			int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
			for (int i = 0; i < n; i++) {
				c.server.tickServer();
				if (MC.getConnection() != null) MC.tick();
			}
			c.say("Ticked " + n + " (server tick " + c.server.getTickCount() + ")");
		});
		// Death as the game deals it; a dead player clicks Respawn. A mob or player that is no online name is killed as an entity.
		VERBS.put("kill", (c, a) -> {
			need(a, 1, "kill NAME|ENTITY [by NAME|MOBTYPE]");
			String by = a.length >= 3 && a[1].equals("by") ? a[2] : null;
			ServerPlayer victim = c.server.getPlayerList().getPlayerByName(a[0]);
			if (victim == null) {
				Entity target = c.entity(c.server.getPlayerList().getPlayers().stream().findFirst()
						.orElseThrow(() -> new IllegalArgumentException("No player online")), a[0]);
				ServerLevel level = (ServerLevel) target.level();
				Set<Entity> before = Set.copyOf(level.getAllEntities());
				if (by == null) target.kill(level);
				else target.hurtServer(level, killer(c, target, by), Float.MAX_VALUE);
				c.say((target.isAlive() ? target.getType() + " did not die " : "Killed " + target.getType() + " ") + target.getStringUUID() + dropped(level, before));
				return;
			}
			DamageSource source = killer(c, victim, by);
			victim.hurtServer(victim.level(), source, Float.MAX_VALUE);
			if (!victim.isDeadOrDying()) {
				c.say(a[0] + " did not die (health " + victim.getHealth() + ")");
				return;
			}
			c.say(a[0] + " died; respawning");
			c.server.getPlayerList().respawn(victim, false, Entity.RemovalReason.KILLED);
		});
		VERBS.put("attack", (c, a) -> {
			need(a, 2, "attack NAME TARGET");
			ServerPlayer player = c.player(a[0]);
			Entity target = c.entity(player, a[1]);
			InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
			Set<Entity> before = Set.copyOf(player.level().getAllEntities());
			boolean hurt = result == InteractionResult.PASS && !player.isSpectator()
					&& target.hurtServer(player.level(), player.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
			c.say(a[0] + " attacked " + a[1] + ": " + (hurt ? "hurt" + (target instanceof LivingEntity l ? ", health " + l.getHealth() : "") : "no damage") + dropped(player.level(), before));
		});
		VERBS.put("give", (c, a) -> {
			need(a, 2, "give NAME ITEM [COUNT]");
			ServerPlayer player = c.player(a[0]);
			ItemStack stack = new ItemStack(registered(BuiltInRegistries.ITEM, a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
			Item item = stack.getItem();
			player.getInventory().add(stack);
			int slot = 0;
			while (slot < 35 && !player.getInventory().getItem(slot).is(item)) slot++;
			c.say("Gave " + a[0] + " " + (a.length > 2 ? a[2] : "1") + " " + item + " (slot " + slot + "); holding " + player.getMainHandItem());
		});
		VERBS.put("hold", (c, a) -> {
			need(a, 2, "hold NAME HOTBAR_SLOT");
			ServerPlayer player = c.player(a[0]);
			player.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
			c.say(a[0] + " holds " + player.getMainHandItem());
		});
		VERBS.put("use", (c, a) -> {
			need(a, 1, "use NAME [sneak]");
			ServerPlayer p = c.player(a[0]);
			c.act(p, a, "used " + p.getMainHandItem(), () -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
		});
		// A right-click on the top of the block at X Y Z; with a held block item on a replaceable spot it places it there.
		for (String name : List.of("useblock", "place")) VERBS.put(name, (c, a) -> {
			need(a, 4, name + " NAME X Y Z [sneak]");
			ServerPlayer p = c.player(a[0]);
			BlockPos pos = pos(a, 1);
			BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
			c.act(p, a, "used " + p.getMainHandItem() + " on " + p.level().getBlockState(pos).getBlock(), () -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
			c.say(pos.toShortString() + " is " + p.level().getBlockState(pos).getBlock());
		});
		// The operator's /setblock, for building sites out of blocks that have no item in the stand-in.
		VERBS.put("setblock", (c, a) -> {
			need(a, 4, "setblock X Y Z BLOCK [DIMENSION]");
			ServerLevel level = a.length > 4 ? c.level(a[4]) : c.server.overworld();
			level.setBlockAndUpdate(pos(a, 0), registered(BuiltInRegistries.BLOCK, a[3]).defaultBlockState());
			c.say(pos(a, 0).toShortString() + " is " + level.getBlockState(pos(a, 0)).getBlock());
		});
		VERBS.put("break", (c, a) -> {
			need(a, 4, "break NAME X Y Z");
			ServerPlayer p = c.player(a[0]);
			BlockPos pos = pos(a, 1);
			InteractionResult result = AttackBlockCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, pos, Direction.UP);
			boolean broken = result == InteractionResult.PASS && !p.isSpectator()
					&& p.level().destroyBlock(pos, !p.isCreative() && p.hasCorrectToolForDrops(p.level().getBlockState(pos)), p);
			c.say(a[0] + (broken ? " broke " : " could not break ") + pos.toShortString() + "; now " + p.level().getBlockState(pos).getBlock());
		});
		VERBS.put("useentity", (c, a) -> {
			need(a, 2, "useentity NAME TARGET [sneak]");
			ServerPlayer p = c.player(a[0]);
			Entity target = c.entity(p, a[1]);
			c.act(p, a, "used " + target.getType(), () -> {
				InteractionResult r = UseEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
				if (r != InteractionResult.PASS || p.isSpectator() || !(target instanceof LivingEntity living)) return r;
				return p.getMainHandItem().getItem().interactLivingEntity(p.getMainHandItem(), p, living, InteractionHand.MAIN_HAND);
			});
		});
		VERBS.put("spawn", (c, a) -> {
			need(a, 1, "spawn TYPE [X Y Z] [DIMENSION]");
			ServerLevel level = a.length > 4 ? c.level(a[4]) : c.server.overworld();
			Entity e = registered(BuiltInRegistries.ENTITY_TYPE, a[0]).create(level, EntitySpawnReason.COMMAND);
			if (e == null) throw new IllegalArgumentException(a[0] + " cannot be spawned");
			BlockPos pos = a.length >= 4 ? pos(a, 1) : standable(level);
			e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
			level.addFreshEntity(e);
			c.say("Spawned " + a[0] + " " + e.getStringUUID() + " at " + pos.toShortString());
		});
		// Menu clicks: the held stack goes into a slot of the open menu; an empty hand's click takes the slot's stack
		// (into the inventory); close shuts the menu.
		VERBS.put("slot", (c, a) -> {
			need(a, 2, "slot NAME INDEX");
			ServerPlayer p = c.player(a[0]);
			Slot slot = slot(p, a[1]);
			p.setItemInHand(InteractionHand.MAIN_HAND, slot.safeInsert(p.getMainHandItem()));
			p.containerMenu.broadcastChanges();
			c.say(a[0] + " sees menu " + describe(p.containerMenu));
		});
		VERBS.put("take", (c, a) -> {
			need(a, 2, "take NAME INDEX");
			ServerPlayer p = c.player(a[0]);
			Slot slot = slot(p, a[1]);
			ItemStack taken = slot.safeTake(slot.getItem().getCount(), Integer.MAX_VALUE, p);
			c.say(a[0] + " took " + (taken.isEmpty() ? "nothing" : taken.toString()));
			p.getInventory().placeItemBackInInventory(taken);
			p.containerMenu.broadcastChanges();
			c.say(a[0] + " sees menu " + describe(p.containerMenu) + "; holding " + p.getMainHandItem());
		});
		VERBS.put("close", (c, a) -> { need(a, 1, "close NAME"); c.player(a[0]).closeContainer(); });
		VERBS.put("sign", (c, a) -> {
			need(a, 2, "sign NAME TITLE [| PAGE | PAGE ...]");
			ServerPlayer p = c.player(a[0]);
			String[] parts = String.join(" ", Arrays.copyOfRange(a, 1, a.length)).split("\\s*\\|\\s*");
			p.connection.handleEditBook(p.getInventory().getSelectedSlot(), List.of(Arrays.copyOfRange(parts, 1, parts.length)), Optional.of(parts[0]));
			c.say(a[0] + " holds " + p.getMainHandItem());
		});
		VERBS.put("chat", (c, a) -> { need(a, 2, "chat NAME TEXT"); c.player(a[0]).connection.handleChat(String.join(" ", Arrays.copyOfRange(a, 1, a.length))); });
		VERBS.put("move", (c, a) -> {
			need(a, 2, "move NAME DIMENSION [X Y Z]");
			ServerPlayer p = c.player(a[0]);
			ServerLevel level = c.level(a[1]);
			BlockPos pos = a.length >= 5 ? pos(a, 2) : standable(level);
			p.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), p.getYRot(), p.getXRot(), true);
			c.say(a[0] + " is in " + level.dimension().identifier() + " at " + p.blockPosition().toShortString());
		});
		VERBS.put("voice", (c, a) -> {
			need(a, 2, "voice SPEAKER LISTENER");
			boolean heard = c.voicechat.sendLocationalSound(c.player(a[0]), c.player(a[1]));
			c.say(a[1] + (heard ? " hears " : " does not hear ") + a[0]);
		});
		VERBS.put("info", (c, a) -> {
			need(a, 1, "info NAME");
			ServerPlayer p = c.player(a[0]);
			StringBuilder inv = new StringBuilder();
			for (ItemStack s : p.getInventory().getNonEquipmentItems()) if (!s.isEmpty()) inv.append(inv.length() == 0 ? "" : ", ").append(s);
			c.say(a[0] + ": health " + p.getHealth() + "/" + p.getMaxHealth() + ", " + p.gameMode().getName() + ", " + p.level().dimension().identifier()
					+ " " + p.blockPosition().toShortString() + ", effects " + p.getActiveEffects().stream().map(e -> e.getEffect().getRegisteredName()).toList()
					+ ", inventory [" + inv + "]");
		});
		// Client verbs: a key press is handled in the next client tick; hud and screen print what one frame draws.
		VERBS.put("key", (c, a) -> {
			need(a, 1, "key MAPPING|KEY");
			InputConstants.Key key = key(a[0]);
			inWorld();
			KeyMapping.click(key);
			MC.tick();
			c.say("Pressed " + a[0] + " " + KeyMapping.all().stream().filter(m -> m.getKey() == key).map(KeyMapping::getName).toList());
		});
		VERBS.put("hud", (c, a) -> {
			inWorld();
			GuiGraphicsExtractor g = canvas();
			MC.gui.extractRenderState(g, DeltaTracker.ONE);
			print(c, "HUD", g.drawn(), a);
		});
		VERBS.put("screen", (c, a) -> {
			GuiGraphicsExtractor g = canvas();
			screen().extractRenderState(g, 0, 0, 1f);
			print(c, screen().getClass().getSimpleName(), g.drawn(), a);
		});
		VERBS.put("type", (c, a) -> {
			need(a, 1, "type TEXT");
			EditBox box = screen().getFocused() instanceof EditBox focused ? focused : screen().children().stream()
					.filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow(() -> new IllegalArgumentException("No text field"));
			box.insertText(String.join(" ", a));
			c.say("Text field: " + box.getValue());
		});
		// A shown button by its label: a Button's message, a cycle button's label drawn left of it on its row.
		VERBS.put("button", (c, a) -> {
			need(a, 1, "button LABEL");
			String label = String.join(" ", a);
			GuiGraphicsExtractor g = canvas();
			screen().extractRenderState(g, 0, 0, 1f);
			Map<String, AbstractWidget> buttons = new LinkedHashMap<>();
			for (AbstractWidget w : screen().children()) {
				if (w.visible && w instanceof Button) buttons.putIfAbsent(w.getMessage().getString(), w);
				if (w.visible && w instanceof CycleButton) buttons.putIfAbsent(g.drawn().stream().filter(d -> d.kind().equals("text")
						&& d.y() >= w.getY() && d.y() < w.getY() + w.getHeight() && d.x() + d.width() <= w.getX()).map(GuiGraphicsExtractor.Drawn::what)
						.collect(java.util.stream.Collectors.joining(" ")), w);
			}
			AbstractWidget w = buttons.get(label);
			if (w == null) throw new IllegalArgumentException("No button " + label + "; buttons: " + buttons.keySet());
			if (w instanceof CycleButton<?> cycle) cycle.onPress();
			else ((Button) w).onPress();
			c.say("Pressed button " + label + (w instanceof CycleButton<?> cycle ? ", now " + cycle.getValue() : ""));
		});
		// The block entity's renderer at X Y Z, or an entity's (TARGET), seen from a camera at the world's origin.
		VERBS.put("render", (c, a) -> {
			need(a, 1, "render X Y Z|TARGET");
			inWorld();
			SubmitNodeCollector collector = new SubmitNodeCollector();
			if (a.length < 3 || !a[0].matches("-?\\d+")) {
				Entity e = c.entity(MC.getConnection().serverPlayer(), a[0]);
				net.minecraft.client.renderer.entity.state.EntityRenderState state = MC.getEntityRenderDispatcher().extractEntity(e, 0f);
				if (state == null) throw new IllegalArgumentException("No entity renderer for " + e.getType());
				MC.getEntityRenderDispatcher().submit(state, new CameraRenderState(), state.x, state.y, state.z, new PoseStack(), collector);
				print(c, "Render " + e.getType() + " " + e.getStringUUID(), collector.submitted(), a);
				return;
			}
			BlockPos pos = pos(a, 0);
			net.minecraft.world.level.block.entity.BlockEntity be = MC.level.getBlockEntity(pos);
			BlockEntityRenderDispatcher dispatcher = MC.getBlockEntityRenderDispatcher();
			BlockEntityRenderState state = be == null ? null : dispatcher.tryExtractRenderState(be, 0f);
			if (state == null) throw new IllegalArgumentException("No rendered block entity at " + pos.toShortString());
			dispatcher.submit(state, new PoseStack(), collector, new CameraRenderState());
			print(c, "Render " + MC.level.getBlockState(pos).getBlock() + " at " + pos.toShortString(), collector.submitted(), a);
		});
		// Optional mods and the compat hosts' views. Flashback: the client watches a replay of the world as recorded so
		// far, played by Flashback's replay server, or goes back to the live world; each prints whom it draws outlined.
		VERBS.put("replay", (c, a) -> {
			if (a.length < 1 || !a[0].matches("start|stop")) throw new IllegalArgumentException("Usage: replay start|stop");
			if (!FabricLoader.getInstance().isModLoaded("flashback")) throw new IllegalArgumentException("Flashback is not installed: name it after the world folder at start");
			inWorld();
			boolean start = a[0].equals("start");
			MC.setSingleplayerServer(start ? new com.moulberry.flashback.playback.ReplayServer() : (IntegratedServer) c.server);
			c.say((start ? "Replay playing" : "Back in the live world") + "; players drawn outlined: " + MC.level.getAllEntities().stream()
					.filter(e -> e instanceof ServerPlayer && MC.shouldEntityAppearGlowing(e)).map(e -> ((ServerPlayer) e).getGameProfile().name()).toList());
		});
		// Mod Menu's list: the first mod's Configure button opens its config screen over the open one.
		VERBS.put("modmenu", (c, a) -> {
			if (c.modMenu.factories.isEmpty()) throw new IllegalArgumentException("No mod has a Mod Menu config screen");
			if (c.modMenu.openConfigScreen(0, MC.screen) == null) c.say("The mod has no config screen");
		});
		VERBS.put("scroll", (c, a) -> {
			need(a, 1, "scroll ROWS (negative: up)");
			screen().mouseScrolled(screen().width / 2.0, screen().height / 2.0, 0, -Integer.parseInt(a[0]));
			c.say("Scrolled " + a[0]);
		});
		// JEI's or REI's recipe pages of what the plug-ins registered: one line a recipe, or one page in full.
		VERBS.put("recipes", (c, a) -> {
			List<Page> pages = a.length == 0 ? null : a[0].equals("jei") ? c.jeiPages() : a[0].equals("rei") ? c.reiPages() : null;
			if (pages == null) throw new IllegalArgumentException("Usage: recipes jei|rei [INDEX]");
			String viewer = a[0].toUpperCase();
			if (a.length == 1) {
				c.say(viewer + ": " + pages.size() + " recipes");
				for (int i = 0; i < pages.size(); i++) c.say("  " + i + ": " + String.join("; ", pages.get(i).slots()));
				return;
			}
			int i = Integer.parseInt(a[1]);
			if (i < 0 || i >= pages.size()) throw new IllegalArgumentException("No recipe " + i + " of " + pages.size());
			Page page = pages.get(i);
			c.say(viewer + " recipe " + i + " of " + pages.size() + ", " + page.category());
			page.slots().forEach(slot -> c.say("  " + slot));
			Set<String> tooltips = new java.util.HashSet<>();
			for (GuiGraphicsExtractor.Drawn d : page.drawn()) {
				c.say("  " + d);
				String tip = String.join(" | ", page.tooltip().apply(d.x() + 1.0, d.y() + 1.0).stream().map(Component::getString).toList());
				if (!tip.isEmpty() && tooltips.add(tip)) c.say("  tooltip over " + d.x() + "," + d.y() + ": " + tip);
			}
		});
		// Jade's overlay for the block the player looks at.
		VERBS.put("look", (c, a) -> {
			need(a, 4, "look NAME X Y Z");
			ServerPlayer p = c.player(a[0]);
			BlockPos pos = pos(a, 1);
			List<Component> lines = c.jade.tooltip(p.level(), pos);
			c.say(a[0] + " looks at " + p.level().getBlockState(pos).getBlock() + " at " + pos.toShortString() + "; Jade shows " + lines.size() + " lines");
			lines.forEach(l -> c.say("  " + l.getString()));
		});
		VERBS.put("restart", (c, a) -> c.restart());
		VERBS.put("stop", (c, a) -> c.stop());
	}

	/** A recipe as a viewer's page shows it: its category, its slots, what its widgets draw, their tooltip at a point. */
	private record Page(String category, List<String> slots, List<GuiGraphicsExtractor.Drawn> drawn,
			java.util.function.BiFunction<Double, Double, List<Component>> tooltip) {}

	private static String slot(String role, int x, int y, List<?> stacks) {
		return role.toLowerCase() + " slot at " + x + "," + y + ": " + (stacks.isEmpty() ? "empty" : String.join(" / ", stacks.stream()
				.map(s -> s instanceof ItemStack i ? (i.getCount() > 1 ? i.getCount() + " " : "") + i.getHoverName().getString() : String.valueOf(s)).toList()));
	}

	@SuppressWarnings("unchecked")
	private List<Page> jeiPages() {
		List<Page> pages = new java.util.ArrayList<>();
		jei.recipes.forEach((type, recipes) -> {
			mezz.jei.api.recipe.category.IRecipeCategory<?> category = jei.category(type);
			for (Object recipe : recipes) {
				mezz.jei.library.JeiHost.Layout layout = jei.layout((mezz.jei.api.recipe.types.IRecipeType<Object>) type, recipe);
				List<GuiGraphicsExtractor.Drawn> drawn = new java.util.ArrayList<>();
				for (mezz.jei.api.gui.widgets.IRecipeWidget w : layout.widgets()) {
					// A widget draws at its own origin; the page places it at its position.
					GuiGraphicsExtractor g = canvas();
					w.drawWidget(g, 0, 0);
					for (GuiGraphicsExtractor.Drawn d : g.drawn()) drawn.add(new GuiGraphicsExtractor.Drawn(d.kind(), d.what(),
							d.x() + w.getPosition().x(), d.y() + w.getPosition().y(), d.width(), d.height(), d.color()));
				}
				pages.add(new Page(category.getTitle().getString() + " " + category.getWidth() + "x" + category.getHeight(),
						layout.slots().stream().map(s -> slot(s.role.name(), s.x, s.y, s.stacks)).toList(), drawn, layout::tooltipAt));
			}
		});
		return pages;
	}

	@SuppressWarnings("unchecked")
	private List<Page> reiPages() {
		List<Page> pages = new java.util.ArrayList<>();
		for (me.shedaniel.rei.api.common.display.Display display : rei.displays) {
			var category = (me.shedaniel.rei.api.client.registry.display.DisplayCategory<me.shedaniel.rei.api.common.display.Display>) rei.category(display.getCategoryIdentifier());
			List<me.shedaniel.rei.api.client.gui.widgets.Widget> widgets = rei.setup(display, 0, 0);
			GuiGraphicsExtractor g = canvas();
			List<String> slots = new java.util.ArrayList<>();
			for (me.shedaniel.rei.api.client.gui.widgets.Widget w : widgets) {
				w.render(g, 0, 0, 1f);
				if (w instanceof me.shedaniel.rei.api.client.gui.widgets.Slot s) slots.add(slot(s.output ? "output" : "input", s.point.x, s.point.y,
						s.entries.stream().map(me.shedaniel.rei.api.common.entry.EntryStack::getValue).toList()));
			}
			pages.add(new Page(category.getTitle().getString() + " " + category.getDisplayWidth(display) + "x" + category.getDisplayHeight(),
					slots, g.drawn(), (x, y) -> me.shedaniel.rei.impl.ReiHost.tooltipAt(widgets, x, y)));
		}
		return pages;
	}

	public ServerLevel level(String dimension) {
		String id = switch (dimension) { case "nether" -> "the_nether"; case "end" -> "the_end"; default -> dimension; };
		for (ServerLevel level : server.getAllLevels()) if (level.dimension().identifier().equals(Identifier.parse(id))) return level;
		throw new IllegalArgumentException("No dimension " + dimension);
	}

	/** The first spot above the world spawn's column bottom where a player can stand (the nether spawn column has a roof). */
	private static BlockPos standable(ServerLevel level) {
		BlockPos spawn = level.getRespawnData().pos();
		for (int y = level.getMinY() + 1; y < level.getMaxY(); y++) {
			BlockPos pos = new BlockPos(spawn.getX(), y, spawn.getZ());
			if (level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).blocksMotion()) return pos;
		}
		return spawn;
	}

	/** Stops the server (its data is saved through the codecs), loads the saved files into a new one, and the players rejoin. */
	private void restart() {
		List<String> names = server.getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().name()).toList();
		MC.disconnect();
		server.stopServer();
		Map<ResourceKey<Level>, Map<Identifier, CompoundTag>> saved = new HashMap<>();
		Map<ResourceKey<Level>, LevelData.RespawnData> spawns = new HashMap<>();
		for (ServerLevel level : server.getAllLevels()) {
			saved.put(level.dimension(), level.getDataStorage().files());
			spawns.put(level.dimension(), level.getRespawnData());
		}
		say("Server stopped; saved " + saved.values().stream().mapToInt(Map::size).sum() + " data files");
		server = new IntegratedServer(saved);
		for (ServerLevel level : server.getAllLevels()) level.setRespawnData(spawns.get(level.dimension()));
		server.start();
		say("Server restarted");
		for (String name : names) join(name);
	}
}
