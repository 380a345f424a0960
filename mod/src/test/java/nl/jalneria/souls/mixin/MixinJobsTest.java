/*
 * Drives mixin handlers, or the mod code they call, against one test server that is started once
 * and shared by every test. `call` finds a handler by name, makes a mixin instance for instance
 * handlers, puts a value into the named shadowed field and invokes the handler. The callback
 * objects from `cir` and `ci` let a test read afterwards whether the handler cancelled and what it
 * returned. Players are joined under distinct names in each test, and their soul data is read back
 * through `SoulState` after each change.
 */
package nl.jalneria.souls.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.book.EliminationBookHandler;
import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.mixin.GhostTabListMixin;
import nl.jalneria.souls.client.mixin.HeartColorMixin;
import nl.jalneria.souls.client.mixin.LivesHudMixin;
import nl.jalneria.souls.client.mixin.LocatorBarSoulColorMixin;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.ghost.GhostManager;
import nl.jalneria.souls.ghost.GhostState;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModStatusEffects;
import nl.jalneria.souls.screen.SoulAltarScreenHandler;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.worldgen.PortalRulesState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The game's loader applies the mixins, the stand-in does not: each job group is checked by calling its handler
 * (where the handler does not read its target as {@code this}) or the project code the handler runs.
 */
class MixinJobsTest {
    /**
     * Shared by all tests, so each test uses its own player names and builds at its own
     * coordinates, such as the altar at x 300 and the portal ring at x 500.
     */
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestGame.start();
        level = server.overworld();
    }

    static ServerPlayer join(String name) { return server.getPlayerList().join(name); }

    /**
     * Reads from the server-wide soul state on every call, so the result reflects any `put` made
     * earlier in the test.
     */
    static PlayerSoulData data(ServerPlayer p) { return SoulState.get(server).getOrAssign(p.getUUID()); }

    /**
     * Builds a soul-heart item from the player's current soul, UUID and profile name.
     */
    static ItemStack heart(ServerPlayer p) { return ModItems.createSoulHeart(data(p).soul(), p.getUUID(), p.getGameProfile().name()); }

    /** A mixin handler, called on a fresh mixin instance (unless static) whose shadowed field, if named, holds the value. */
    static Object call(Class<?> mixin, String field, Object value, String handler, Object... args) throws Exception {
        // Matches on the name only and takes the first declared method with it; the argument count
        // and types must fit that method or `invoke` throws.
        for (Method m : mixin.getDeclaredMethods()) {
            if (!m.getName().equals(handler)) continue;
            // Static handlers are invoked with a null receiver; instance handlers need the mixin
            // class to have a no-argument constructor.
            Object self = Modifier.isStatic(m.getModifiers()) ? null : mixin.getDeclaredConstructor().newInstance();
            // The value goes into the mixin's own field; for a static handler the receiver is
            // null, so the named field must also be static.
            if (field != null) {
                Field f = mixin.getDeclaredField(field);
                f.setAccessible(true);
                f.set(self, value);
            }
            m.setAccessible(true);
            // Returns the handler's result, or null for a void handler; an exception thrown inside
            // the handler arrives wrapped in InvocationTargetException.
            return m.invoke(self, args);
        }
        throw new NoSuchMethodException(handler);
    }

    static Object run(Class<?> mixin, String handler, Object... args) throws Exception { return call(mixin, null, null, handler, args); }

    /**
     * Made cancellable, because Mixin throws when `cancel` or `setReturnValue` is used on a
     * callback that is not cancellable.
     */
    static <R> CallbackInfoReturnable<R> cir() { return new CallbackInfoReturnable<>("target", true); }

    static CallbackInfo ci() { return new CallbackInfo("target", true); }

    /**
     * Loads through the system class loader; a missing resource gives a null stream, and the
     * reader then throws, failing the test.
     */
    static JsonObject json(String resource) {
        return JsonParser.parseReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(resource), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void soulColoursChatEmoteAndLeaveLines() throws Exception {
        ServerPlayer cora = join("Cora");
        int rgb = data(cora).soul().rgb();
        CommandSourceStack source = new CommandSourceStack(server, LevelBasedPermissionSet.OWNER, "Cora", server, cora);
        // The emote handler is static and is given nulls for the arguments it does not read; only
        // the name and the command source matter here.
        ChatType.Bound emote = (ChatType.Bound) run(GhostEmoteColorMixin.class, "souls$colorEmoteSenderName",
                null, server.registryAccess(), cora.getDisplayName(), null, source);
        assertEquals(rgb, emote.name().getStyle().getColor().getValue());
        assertFalse(emote.name().getStyle().isItalic());
        // The chat handler reads the sender from its shadowed `player` field and returns a binding
        // whose name is coloured with the sender's soul RGB.
        ChatType.Bound chat = (ChatType.Bound) call(GhostChatColorMixin.class, "player", cora, "souls$colorChatSenderName", null, cora);
        assertEquals("Cora", chat.name().getString());
        assertEquals(rgb, chat.name().getStyle().getColor().getValue());

        // Marks Cora eliminated, so the leave line takes the ghost style: soul colour, italic, and
        // a gray first sibling.
        SoulState.get(server).put(data(cora).withEliminated(true));
        MutableComponent leave = (MutableComponent) call(GhostLeaveMessageMixin.class, "player", cora, "souls$colorLeaveMessageBySoul",
                Component.literal("Cora left the game"), ChatFormatting.YELLOW);
        assertEquals("Cora left the game", leave.getString());
        assertEquals(rgb, leave.getStyle().getColor().getValue());
        assertTrue(leave.getStyle().isItalic());
        assertEquals(ChatFormatting.GRAY.getColor(), leave.getSiblings().get(0).getStyle().getColor().getValue());

        // The game's chat and emote types carry the keys ChatContentStyleMixin restyles, and the lang file words them.
        assertEquals("souls.chat.decoration", json("data/minecraft/chat_type/chat.json").getAsJsonObject("chat").get("translation_key").getAsString());
        assertEquals("souls.chat.decoration.emote", json("data/minecraft/chat_type/emote_command.json").getAsJsonObject("chat").get("translation_key").getAsString());
        JsonObject lang = json("assets/souls/lang/en_us.json");
        assertEquals("<%s> %s", lang.get("souls.chat.decoration").getAsString());
        assertEquals("* %s %s", lang.get("souls.chat.decoration.emote").getAsString());
    }

    static boolean slotRefuses(Object container, ItemStack stack) throws Exception {
        // Replays the slot check that the mixin runs on a container.
        CallbackInfoReturnable<Boolean> cir = cir();
        call(SoulItemStorageSlotMixin.class, "container", container, "souls$blockSoulItemStorage", stack, cir);
        // Counts as refused only when the handler both cancelled and returned false; a handler
        // that did not cancel leaves the slot's own rule in force.
        return cir.isCancelled() && !cir.getReturnValue();
    }

    @Test
    void soulHeartsAndArtificialLifeStayOutOfForbiddenStorage() throws Exception {
        ServerPlayer dora = join("Dora");
        ItemStack heart = heart(dora), life = ModItems.createArtificialLife();
        // The player's own inventory accepts a soul heart, a plain 9-slot container refuses it,
        // and artificial life is refused only by the ender chest and the shulker box.
        assertFalse(slotRefuses(dora.getInventory(), heart));
        assertTrue(slotRefuses(new SimpleContainer(9), heart));
        assertFalse(slotRefuses(new SimpleContainer(9), life));
        assertTrue(slotRefuses(new PlayerEnderChestContainer(), life));
        assertTrue(slotRefuses(new ShulkerBoxBlockEntity(BlockPos.ZERO, Blocks.AIR.defaultBlockState()), life));

        CallbackInfoReturnable<Boolean> hopper = cir();
        // The heart lies as an item entity at y 64; the handler cancels the hopper's pickup of it.
        run(SoulItemHopperPickupMixin.class, "souls$blockSoulItemHopperPickup", new SimpleContainer(5), new ItemEntity(level, 0, 64, 0, heart), hopper);
        assertTrue(hopper.isCancelled());
        // Only a heart linked to a corrupted victim may go into a shulker box slot.
        CallbackInfoReturnable<Boolean> shulker = cir();
        run(ShulkerBoxSlotSoulMixin.class, "souls$shulkerSoulRules", ModItems.createCorruptedVictimItem(dora.getUUID(), "Dora"), shulker);
        assertFalse(shulker.isCancelled());
    }

    @Test
    void destroyedBookGivesALifeAndDestroyedSacrificeHeartEliminatesItsOwner() {
        ServerPlayer ezra = join("Ezra"), fay = join("Fay");
        int ezraLives = data(ezra).lives();
        // Fay starts at 1 life so the gain from the book is easy to see.
        SoulState.get(server).put(data(fay).withLives(1));
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        EliminationBookHandler.tagBook(book, ezra.getUUID(), fay.getUUID());
        // ItemEntityMixin, when the book's item entity is destroyed:
        EliminationBookHandler.getTarget(book).ifPresent(target -> EliminationBookHandler.getWriter(book)
                .ifPresent(writer -> LivesManager.giveLifeViaBook(server, writer, target)));
        assertEquals(ezraLives - 1, data(ezra).lives());
        assertEquals(2, data(fay).lives());

        // The sacrifice has to be registered first so that the heart built next stands for an
        // outstanding self-sacrifice.
        assertTrue(LivesManager.selfSacrifice(server, fay.getUUID()) != null);
        ItemStack sacrifice = ModItems.markSelfSacrifice(ModItems.createOwnSoulHeart(fay.getUUID(), "Fay", data(fay).soul(), null));
        assertTrue(ModItems.isSelfSacrifice(sacrifice));
        // Destroying a heart marked as a sacrifice eliminates the owner stored on it.
        ModItems.getSoulHeartOwner(sacrifice).ifPresent(owner -> LivesManager.killViaDestroyedSacrificeHeart(server, owner));
        // From now on the heart of the eliminated owner cannot be damaged.
        assertTrue(LivesManager.isEliminated(server, ModItems.getSoulHeartOwner(heart(fay)).orElseThrow()));
    }

    @Test
    void signedBookNamingASoulIsBoundAndOneNamingTheWriterBecomesASacrificeHeart() throws Exception {
        ServerPlayer gus = join("Gus"), hal = join("Hal");
        // Slot 0 is the slot index passed to the handler, so the bound book replaces this item.
        gus.getInventory().setItem(0, new ItemStack(Items.WRITTEN_BOOK));
        call(ServerPlayNetworkHandlerMixin.class, "player", gus, "souls$onAddBook",
                new FilteredText(data(hal).soul().displayName()), List.of(new FilteredText(" hal ")), 0, ci());
        assertEquals(Optional.of(hal.getUUID()), EliminationBookHandler.getTarget(gus.getInventory().getItem(0)));
        // Reads the last message sent to Gus, which is the binding confirmation.
        assertEquals("This book has been bound to " + data(hal).soul().displayName() + "'s soul.",
                gus.connection.chat.get(gus.connection.chat.size() - 1).getString());

        gus.getInventory().setItem(1, new ItemStack(Items.WRITTEN_BOOK));
        // A title naming Gus's own soul and a page naming Gus turns the book in slot 1 into a
        // sacrifice heart owned by Gus and marks a sacrifice as outstanding.
        call(ServerPlayNetworkHandlerMixin.class, "player", gus, "souls$onAddBook",
                new FilteredText(data(gus).soul().displayName()), List.of(new FilteredText("Gus")), 1, ci());
        ItemStack sacrifice = gus.getInventory().getItem(1);
        assertTrue(ModItems.isSelfSacrifice(sacrifice));
        assertEquals(Optional.of(gus.getUUID()), ModItems.getSoulHeartOwner(sacrifice));
        assertTrue(data(gus).sacrificeHeartOutstanding());
    }

    @Test
    void aPossessingRiderKeepsItsHandsAndInventoryShutAndItsSwingShowsOnTheMob() throws Exception {
        ServerPlayer ivy = join("Ivy");
        Zombie mob = new Zombie(EntityType.ZOMBIE, level);
        level.addFreshEntity(mob);
        // The possession flag on the mob, together with riding it, is what the handlers treat as
        // possessing.
        mob.setAttached(PossessionAttachment.POSSESSED, true);
        ivy.startRiding(mob, true, false);

        CallbackInfo swap = ci(), drop = ci(), inventory = ci();
        // Both packets go through the same handler: the off-hand swap is cancelled while a drop is
        // let through, so only the swap action is blocked.
        call(ServerPlayNetworkHandlerMixin.class, "player", ivy, "souls$blockOffhandSwapWhilePossessing",
                new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND), swap);
        call(ServerPlayNetworkHandlerMixin.class, "player", ivy, "souls$blockOffhandSwapWhilePossessing",
                new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.DROP_ITEM), drop);
        call(ServerPlayNetworkHandlerMixin.class, "player", ivy, "souls$blockRideableInventoryWhilePossessing",
                new ServerboundPlayerCommandPacket(ServerboundPlayerCommandPacket.Action.OPEN_INVENTORY), inventory);
        assertTrue(swap.isCancelled());
        assertFalse(drop.isCancelled());
        assertTrue(inventory.isCancelled());
        // The rider's off-hand swing shows up as the mob's `swingingArm`.
        call(ServerPlayNetworkHandlerMixin.class, "player", ivy, "souls$mirrorSwingToPossessedMob", new ServerboundSwingPacket(InteractionHand.OFF_HAND), ci());
        assertEquals(InteractionHand.OFF_HAND, mob.swingingArm);
    }

    @Test
    void aHiddenGhostIsSeenOnlyByHoldersOfItsSoulHeart() {
        ServerPlayer jay = join("Jay"), kim = join("Kim");
        // Instant elimination turns Jay into a ghost at once, while Kim stays a living player.
        LivesManager.eliminateInstantly(server, jay.getUUID());
        // GhostMerchantTradeMixin turns traders away from ghosts; GhostSpectateMixin hides them.
        assertTrue(GhostManager.isGhost(jay));
        assertFalse(GhostManager.isGhost(kim));
        assertFalse(GhostManager.isSpectatingEntity(jay.getUUID()));
        // Jay is neither visible nor held by Kim before the heart is handed over.
        assertFalse(GhostState.get(server).isVisible(jay.getUUID()) || GhostManager.holdsSoulHeartOf(kim, jay.getUUID()));
        kim.getInventory().add(heart(jay));
        assertTrue(GhostManager.holdsSoulHeartOf(kim, jay.getUUID()));
    }

    @Test
    void anActiveRitualKeepsItsLanternsFromExplosionsAndPickaxeSpeed() throws Exception {
        ServerPlayer lou = join("Lou");
        SoulsConfig.get().soulLanternActivation = 0;
        BlockPos altar = new BlockPos(300, 64, 300);
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(altar, ModBlocks.SOUL_ALTAR.defaultBlockState(), 3);
        // Places the lantern and soul-dust ring at the offsets the altar logic checks, so the
        // structure counts as complete.
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) level.setBlock(altar.offset(o), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        for (Vec3i o : SoulAltarLogic.RING_OFFSETS) level.setBlock(altar.offset(o), ModBlocks.SOUL_DUST.defaultBlockState(), 3);
        // Puts Lou half a block in on x and 3.5 blocks south of the altar, close enough to use it.
        lou.teleportTo(altar.getX() + 0.5, altar.getY(), altar.getZ() + 3.5);
        // Using the altar with an empty hand opens its menu, which the next line casts to the
        // altar handler.
        lou.gameMode.useItemOn(lou, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false));
        SoulAltarScreenHandler menu = (SoulAltarScreenHandler) lou.containerMenu;
        // Loads the menu with 12 soul dust, a totem and a nether star; the checks below expect the
        // ritual to be running after this.
        menu.getSlot(3).set(new ItemStack(ModItems.SOUL_DUST, 12));
        menu.getSlot(2).set(new ItemStack(Items.TOTEM_OF_UNDYING));
        menu.getSlot(1).set(new ItemStack(Items.NETHER_STAR));

        BlockPos lantern = altar.offset(2, 0, 2), far = altar.offset(9, 0, 0);
        // Wrapped in an ArrayList because the handler removes entries in place and `List.of`
        // cannot be changed.
        List<BlockPos> blast = new ArrayList<>(List.of(lantern, lantern.below(), far));
        call(SoulRitualExplosionProtectionMixin.class, "level", level, "souls$protectActiveRitualSupport", blast, ci());
        // The lantern at offset (2,0,2) and the block under it are dropped from the blast, while
        // the position 9 blocks away stays.
        assertEquals(List.of(far), blast);

        BlockState state = level.getBlockState(lantern);
        CallbackInfoReturnable<Float> progress = cir();
        // The handler replaces the break progress through the returnable callback.
        run(SoulLanternBreakSpeedMixin.class, "souls$noPickaxeBonusDuringRitual", state, lou, level, lantern, progress);
        // Progress without the player's dig speed: 1 / hardness / (30 with the right tool, else 100).
        assertEquals(1.0f / state.getDestroySpeed(level, lantern) / (lou.hasCorrectToolForDrops(state) ? 30 : 100), progress.getReturnValue());
        // Closes the altar menu so the open container does not carry over into later tests.
        lou.closeContainer();
    }

    @Test
    void anEyeThatCompletesTheFrameLightsNoPortalUntilTheEndIsOpened() throws Exception {
        ServerPlayer max = join("Max");
        // Closes the End before the frame is built, so only the gate decides whether a portal may
        // appear.
        PortalRulesState.get(server).setEndPortalEnabled(false);
        BlockPos centre = new BlockPos(500, 64, 500);
        // Builds twelve frames, three on each side of a 3×3 opening two blocks from the centre,
        // each facing inward.
        for (int i = -1; i <= 1; i++) {
            frame(centre.offset(i, 0, -2), Direction.SOUTH);
            frame(centre.offset(i, 0, 2), Direction.NORTH);
            frame(centre.offset(-2, 0, i), Direction.EAST);
            frame(centre.offset(2, 0, i), Direction.WEST);
        }
        BlockPos last = centre.offset(2, 0, 1);
        // Takes the eye out of one frame, so the next eye placed there completes the ring.
        level.setBlock(last, level.getBlockState(last).setValue(EndPortalFrameBlock.HAS_EYE, false), 3);
        max.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_EYE));
        UseOnContext context = new UseOnContext(max, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(last), Direction.UP, last, false));
        Items.ENDER_EYE.useOn(context);
        // Confirms that the game's own eye logic lit the portal before the handler runs.
        assertTrue(level.getBlockState(centre).is(Blocks.END_PORTAL), "the game lit the portal");

        // The gate removes the portal blocks that were just lit while the End is still closed.
        run(EnderEyeItemMixin.class, "souls$gateEndPortalActivation", context, cir());
        assertFalse(level.getBlockState(centre).is(Blocks.END_PORTAL));
        // The held-back frame lights once an operator opens the End.
        server.getCommands().getDispatcher().execute("souls endportal true", server.createCommandSourceStack());
        // Checks a corner of the 3×3 opening rather than the centre only.
        assertTrue(level.getBlockState(centre.offset(1, 0, 1)).is(Blocks.END_PORTAL));
    }

    /**
     * Places a frame that already holds an eye and faces the given way.
     */
    static void frame(BlockPos pos, Direction facing) {
        level.setBlock(pos, Blocks.END_PORTAL_FRAME.defaultBlockState().setValue(EndPortalFrameBlock.FACING, facing).setValue(EndPortalFrameBlock.HAS_EYE, true), 3);
    }

    @Test
    void theSoulEffectIsTheOneThatOutlivesClearedEffects() {
        ServerPlayer ned = join("Ned");
        String soulId = data(ned).soulId();
        // The soul effect runs 200 ticks and speed runs 100, so both are active when the list is
        // read.
        LivesManager.applyTimedSoulEffect(ned, soulId, 200);
        ned.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.SPEED, 100));
        // PersistentSoulEffectMixin keeps back exactly the active effects this check accepts.
        assertEquals(List.of(ModStatusEffects.get(soulId)), ned.getActiveEffects().stream()
                .map(e -> e.getEffect()).filter(ModStatusEffects::isSoulEffect).toList());
    }

    @Test
    void heartsLivesTabNameAndWaypointShowTheSoulColour() throws Exception {
        ServerPlayer ola = join("Ola");
        Minecraft mc = Minecraft.getInstance();
        // Attaches the client to Ola so the client-side handlers find a local player; the finally
        // block undoes this.
        mc.joinLocal(ola);
        try {
            // The three lives exist only in the client cache; the server state is not changed.
            PlayerSoulData soul = data(ola).withLives(3);
            ClientSoulCache.put(soul);
            // A half-heart sprite path is rewritten to one for the soul: "hud/heart/half" becomes
            // "hud/heart/<soul id>_half".
            Identifier heart = (Identifier) run(HeartColorMixin.class, "souls$recolorHeart", Identifier.withDefaultNamespace("hud/heart/half"));
            assertEquals("hud/heart/" + soul.soul().id() + "_half", heart.getPath());

            GuiGraphicsExtractor hud = new GuiGraphicsExtractor(320, 240);
            run(LivesHudMixin.class, "souls$renderLivesIndicator", hud, null, ci());
            // The lives counter is drawn as "x3" from the three cached lives; the drawn list is
            // printed if it is missing.
            assertTrue(hud.drawn().stream().anyMatch(d -> d.what().equals("x3")), hud.drawn().toString());

            // Starts from a plain "Ola" return value, which the handler replaces with a name
            // coloured by the soul.
            CallbackInfoReturnable<Component> name = new CallbackInfoReturnable<>("getNameForDisplay", true, Component.literal("Ola"));
            run(GhostTabListMixin.class, "souls$colorTabNameBySoul", new PlayerInfo(ola.getGameProfile()), name);
            assertEquals(soul.soul().rgb(), name.getReturnValue().getStyle().getColor().getValue());

            CallbackInfoReturnable<Integer> waypoint = cir();
            run(LocatorBarSoulColorMixin.class, "souls$soulColorForWaypoint", ola.getUUID(), waypoint);
            // OR-ing 0xFF000000 sets full alpha, so an RGB of 0x123456 comes back as 0xFF123456.
            assertEquals(0xFF000000 | soul.soul().rgb(), (int) waypoint.getReturnValue());
        } finally {
            // Disconnects even when an assertion fails, so the client state does not leak into
            // other tests.
            mc.disconnect();
        }
    }
}
