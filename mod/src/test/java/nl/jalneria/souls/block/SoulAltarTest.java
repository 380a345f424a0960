/*
 * Exercises the Soul Altar through the same paths players use: using the block, setting menu
 * slots, and ticking the server. One server, its overworld and six players are shared by every
 * test, so each test builds its own altar 20 blocks further along x. boot puts every ritual timer
 * in the live config to one second before the server starts. Tests that change a config value set
 * it back before asserting, which stops a failed assertion from leaking the change into later
 * tests. diceScenario runs in a separate program through TestGame.inFreshProgram, and the console
 * tests launch the full program on a written souls.json through TestGame.console.
 */
package nl.jalneria.souls.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.compat.DiceCompat;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.necro.UniqueSoulRitualItems;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.screen.SoulAltarDeactivatedScreenHandler;
import nl.jalneria.souls.screen.SoulAltarScreenHandler;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Soul Altar as players meet it: used with the hand, filled through its menu, ticked by the level. */
class SoulAltarTest {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer alice, bob, carl, dana, eve, finn;
    /**
     * altar() adds 20 before building, so the first altar stands at x 220 and the next at 240.
     */
    static int nextX = 200;

    /**
     * Changes the live config object in place before the server starts, and is called again by
     * diceScenario inside its fresh program. A timer of 1 second is 20 ticks, which the 25-tick
     * waits below outlast.
     */
    static void boot() {
        SoulsConfig c = SoulsConfig.get();
        // The chained assignment sets all four timers to 1.
        c.necroChargeSeconds = c.draconicRitualSeconds = c.corruptedRitualSeconds = c.vigilRitualSeconds = 1;
        c.soulBindRitualSeconds = c.soulUnbindRitualSeconds = c.lanternInfusionSeconds = c.soulBoundBookSeconds = 1;
        c.artificialLifeRitualSeconds = c.deactivatedAltarConversionSeconds = 1;
        // Kept at 0 everywhere except unpoweredAltarDecaysAndTheThreeDropsReactivateIt, which
        // raises it to 5 for the decay and then resets it.
        c.soulLanternActivation = 0;
        server = TestGame.start();
        level = server.overworld();
    }

    @BeforeAll
    static void start() {
        boot();
        alice = join("Alice"); bob = join("Bob"); carl = join("Carl"); dana = join("Dana"); eve = join("Eve"); finn = join("Finn");
    }

    /**
     * Names are used exactly as given, unlike ServerTestBase.join, which adds a counter.
     */
    static ServerPlayer join(String name) { return server.getPlayerList().join(name); }

    /** An altar with a soul lantern on each corner and the 12-block soul dust ring, on the flat ground. */
    static BlockPos altar() {
        // Each call shifts 20 blocks east at y 64, z 0, so the lantern and ring blocks of
        // different altars never overlap.
        BlockPos pos = new BlockPos(nextX += 20, 64, 0);
        // Flag 3 updates the neighbours and sends the change to clients, so the altar sees the
        // lanterns and ring placed after it.
        level.setBlock(pos, ModBlocks.SOUL_ALTAR.defaultBlockState(), 3);
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) level.setBlock(pos.offset(o), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        for (Vec3i o : SoulAltarLogic.RING_OFFSETS) level.setBlock(pos.offset(o), ModBlocks.SOUL_DUST.defaultBlockState(), 3);
        return pos;
    }

    static void use(ServerPlayer p, BlockPos pos) {
        // Stands the player 3.5 blocks south of the altar centre, within reach, before clicking
        // its top face with whatever is in the main hand.
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static void tick(int n) { for (int i = 0; i < n; i++) server.tickServer(); }

    static ItemStack heart(ServerPlayer p) {
        // getOrAssign gives the player a soul if they have none yet, so a heart can be made for
        // any joined player.
        return ModItems.createSoulHeart(SoulState.get(server).getOrAssign(p.getUUID()).soul(), p.getUUID(), p.getGameProfile().name());
    }

    static List<ItemStack> drops(BlockPos pos) {
        // inflate(3) widens the one-block box to 7x7x7 around the altar, which catches items it
        // dropped.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).stream().map(ItemEntity::getItem).toList();
    }

    /** The viewer opens the altar and puts rare item, head and sacrifice in (menu slots 0, 2, 1); the ritual runs out. */
    static SoulAltarBlockEntity ritual(ServerPlayer viewer, ItemStack rare, ItemStack head, ItemStack sacrifice, String kind) {
        BlockPos pos = altar();
        use(viewer, pos);
        SoulAltarScreenHandler menu = (SoulAltarScreenHandler) viewer.containerMenu;
        // Setting a slot is enough for the altar to check its recipe; no tick is needed, as the
        // wrongItems test shows when isProcessing turns true right after a slot is set.
        menu.getSlot(0).set(rare);
        menu.getSlot(2).set(head);
        menu.getSlot(1).set(sacrifice);
        SoulAltarBlockEntity be = (SoulAltarBlockEntity) level.getBlockEntity(pos);
        // The failure message is the viewer's chat, which is where the altar's refusal reasons
        // show up.
        assertEquals(kind, be.getRitualDisplayName(), viewer.connection.chat.toString());
        // The first ring block is lit only while a ritual runs; the broken-ring test checks that
        // it goes dark again afterwards.
        assertTrue(level.getBlockState(pos.offset(SoulAltarLogic.RING_OFFSETS.get(0))).getValue(SoulDustBlock.LIT), "ring lit");
        // 25 ticks outlasts the 20-tick one-second ritual that boot set up.
        tick(25);
        assertFalse(be.isProcessing());
        assertFalse(level.getBlockState(pos).getValue(SoulAltarBlock.LIT));
        viewer.closeContainer();
        return be;
    }

    @Test
    void menuOpensWithFourSlotsAndTheLockRefusesASecondPlayer() {
        BlockPos pos = altar();
        use(alice, pos);
        SoulAltarScreenHandler menu = assertInstanceOf(SoulAltarScreenHandler.class, alice.containerMenu);
        // The menu holds 4 altar slots plus the player's 36 inventory slots: 27 main slots and 9
        // hotbar slots.
        assertEquals(4 + 36, menu.slots.size());
        // Slot 3 belongs to the block entity itself; it is the dust slot used below.
        assertSame(level.getBlockEntity(pos), menu.getSlot(3).container);
        ItemStack apples = new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 2);
        // safeInsert returns what did not fit: two apples offered and one back means the head slot
        // holds a single item.
        assertEquals(1, menu.getSlot(2).safeInsert(apples).getCount()); // the head slot takes one; the rest stays in hand
        menu.getSlot(2).set(ItemStack.EMPTY);
        // 12 soul dust in slot 3 forms the reserve, which the ritual spends instead of the ring.
        menu.getSlot(3).set(new ItemStack(ModItems.SOUL_DUST, 12));
        menu.getSlot(2).set(new ItemStack(Items.TOTEM_OF_UNDYING));
        menu.getSlot(1).set(new ItemStack(Items.NETHER_STAR));
        SoulAltarBlockEntity be = (SoulAltarBlockEntity) level.getBlockEntity(pos);
        assertEquals("Artificial Life", be.getRitualDisplayName());
        tick(25);
        // Artificial Life: the ingredients became one Artificial Life; the 12-dust reserve paid, the ring stays.
        assertTrue(be.getHeadStack().is(ModItems.ARTIFICIAL_LIFE));
        assertTrue(be.getItem(SoulAltarBlockEntity.DUST_SLOT).isEmpty());
        assertTrue(SoulAltarLogic.hasDustRing(level, pos));

        // Alice's menu is still open, so Bob gets no menu, only the action-bar refusal checked
        // next.
        use(bob, pos);
        assertNull(bob.containerMenu);
        assertEquals("Someone else is using this Soul Altar right now.", bob.connection.actionBar.get(bob.connection.actionBar.size() - 1).getString());
        // The player holding the lock can open the altar again.
        use(alice, pos);
        assertInstanceOf(SoulAltarScreenHandler.class, alice.containerMenu);
        alice.closeContainer();
    }

    @Test
    void eachRitualKindGivesItsResult() {
        // The rare items are chosen per server and read for this level, so each ritual below asks
        // for the current ones.
        UniqueSoulRitualItems rare = UniqueSoulRitualItems.get(server);
        // Revival of an eliminated player; with no dust reserve the ring itself is consumed.
        LivesManager.eliminateInstantly(server, carl.getUUID());
        SoulAltarBlockEntity be = ritual(alice, ItemStack.EMPTY, heart(carl), new ItemStack(Items.NETHER_STAR), "Revival");
        assertFalse(LivesManager.isEliminated(server, carl.getUUID()));
        // Without dust in slot 3, the ring itself paid for the ritual and is gone.
        assertFalse(SoulAltarLogic.hasDustRing(level, be.getBlockPos()));

        // Each of the three infusions turns the heart in the head slot into that kind of soul
        // item, and each uses a different player's heart.
        be = ritual(dana, new ItemStack(rare.draconicItem(level)), heart(dana), new ItemStack(Items.DRAGON_EGG), "Draconic Infusion");
        assertTrue(ModItems.isDraconicSoulItem(be.getHeadStack()));
        be = ritual(eve, new ItemStack(rare.corruptedItem(level)), heart(eve), ModItems.createWardenHeart(), "Corruption");
        assertTrue(ModItems.isCorruptedSoulItem(be.getHeadStack()));
        be = ritual(finn, new ItemStack(rare.vigilItem(level)), heart(finn), new ItemStack(Items.HEAVY_CORE), "Vigil Infusion");
        assertTrue(ModItems.isVigilSoulItem(be.getHeadStack()));

        // nextX is still the last altar's x, and ritual's altar() adds 20, so Bob stands at the
        // new altar's x plus 0.5 and 10 blocks south of it.
        bob.teleportTo(nextX + 20.5, 64, 10);
        ritual(alice, ItemStack.EMPTY, heart(alice), heart(bob), "Soul Bind");
        assertEquals(bob.getUUID(), SoulState.get(server).get(alice.getUUID()).boundPartnerId());
        bob.teleportTo(nextX + 20.5, 64, 10);
        // The same two hearts as the bind now give "Soul Unbind", because Alice is already bound
        // to Bob.
        ritual(alice, ItemStack.EMPTY, heart(alice), heart(bob), "Soul Unbind");
        assertNull(SoulState.get(server).get(alice.getUUID()).boundPartnerId());

        // A heart of the "hope" soul, made directly instead of from Alice's assigned soul.
        ItemStack hope = ModItems.createSoulHeart(SoulRegistry.byId("hope"), alice.getUUID(), "Alice");
        be = ritual(alice, ItemStack.EMPTY, hope, new ItemStack(Items.SOUL_LANTERN, 16), "Lantern Infusion");
        assertTrue(be.getSacrificeStack().is(ModBlocks.getSoulLantern(SoulRegistry.byId("hope")).asItem()));
        // All 16 vanilla soul lanterns become hope lanterns, with the stack size kept.
        assertEquals(16, be.getSacrificeStack().getCount());
    }

    @Test
    void wrongItemsStartNothingAndABrokenRingCancels() {
        BlockPos pos = altar();
        use(bob, pos);
        SoulAltarBlockEntity be = (SoulAltarBlockEntity) level.getBlockEntity(pos);
        bob.containerMenu.getSlot(2).set(new ItemStack(Items.TOTEM_OF_UNDYING));
        bob.containerMenu.getSlot(1).set(new ItemStack(Items.STICK));
        // A totem and a stick match no recipe, so even after ticks nothing starts.
        tick(2);
        assertFalse(be.isProcessing());
        bob.containerMenu.getSlot(2).set(heart(alice));
        bob.containerMenu.getSlot(1).set(new ItemStack(Items.NETHER_STAR));
        assertFalse(be.isProcessing());
        // Carl was revived earlier and Alice was never eliminated, so a revival with Alice's heart
        // is refused in chat.
        assertTrue(bob.connection.chat.stream().anyMatch(m -> m.getString().equals("That player isn't eliminated.")));

        // Raised before the heart goes in, so this ritual takes 200 ticks and is still running
        // when the ring breaks 5 ticks later.
        SoulsConfig.get().necroChargeSeconds = 10;
        LivesManager.eliminateInstantly(server, carl.getUUID());
        bob.containerMenu.getSlot(2).set(heart(carl));
        assertTrue(be.isProcessing());
        tick(5);
        // Ring block 3 is destroyed to break the ring while the ritual is still running.
        level.destroyBlock(pos.offset(SoulAltarLogic.RING_OFFSETS.get(3)), true);
        tick(1);
        // Restored before any assertion, so a failure here cannot leave the shared config at 10
        // seconds.
        SoulsConfig.get().necroChargeSeconds = 1;
        assertFalse(be.isProcessing());
        assertTrue(bob.connection.chat.stream().anyMatch(m -> m.getString().equals("The ritual was interrupted - the Soul Altar lost its power.")));
        assertFalse(level.getBlockState(pos.offset(SoulAltarLogic.RING_OFFSETS.get(0))).getValue(SoulDustBlock.LIT));
        // The interrupted revival left Carl eliminated.
        assertTrue(LivesManager.isEliminated(server, carl.getUUID()));
        bob.closeContainer();
    }

    @Test
    void unpoweredAltarDecaysAndTheThreeDropsReactivateIt() {
        BlockPos pos = altar();
        // The nether star is put straight into the block entity, without a player or menu.
        level.getBlockEntity(pos, ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE).orElseThrow().setItem(SoulAltarBlockEntity.SACRIFICE_SLOT, new ItemStack(Items.NETHER_STAR));
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) level.removeBlock(pos.offset(o), false);
        // With the lanterns gone and this at 5, six ticks are enough for the altar to turn into
        // its deactivated block and drop the star.
        SoulsConfig.get().soulLanternActivation = 5;
        tick(6);
        SoulsConfig.get().soulLanternActivation = 0;
        assertTrue(level.getBlockState(pos).is(ModBlocks.SOUL_ALTAR_DEACTIVATED));
        assertTrue(drops(pos).stream().anyMatch(s -> s.is(Items.NETHER_STAR)));

        // A player who has not used any altar yet.
        ServerPlayer hal = join("Hal");
        use(hal, pos);
        SoulAltarDeactivatedBlockEntity dead = (SoulAltarDeactivatedBlockEntity) level.getBlockEntity(pos);
        // Using the dead altar announces three required items in chat and opens the deactivated
        // menu.
        List<Item> needed = dead.getRequiredItems();
        assertEquals(3, needed.size());
        assertTrue(hal.connection.chat.stream().anyMatch(m -> m.getString().startsWith("This Soul Altar needs: ")));
        SoulAltarDeactivatedScreenHandler menu = assertInstanceOf(SoulAltarDeactivatedScreenHandler.class, hal.containerMenu);
        for (int i = 0; i < 3; i++) menu.getSlot(i).set(new ItemStack(needed.get(i)));
        // With all three items in place but no lanterns, the conversion still does not start.
        tick(3);
        assertFalse(dead.isConverting());
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) level.setBlock(pos.offset(o), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        // Once the lanterns are back, the one-second conversion finishes within 25 ticks and the
        // working altar returns.
        tick(25);
        assertTrue(level.getBlockState(pos).is(ModBlocks.SOUL_ALTAR));
        hal.closeContainer();
    }

    @Test
    void soulDustConnectsAndARemovedAltarDropsItsContents() {
        // Dust is placed on top of y 63 and lands at y 64, one block per click, two blocks in a
        // row east to west.
        BlockPos ground = new BlockPos(nextX += 20, 63, 30);
        alice.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(ModItems.SOUL_DUST, 2));
        for (BlockPos p : List.of(ground, ground.east())) {
            alice.gameMode.useItemOn(alice, level, alice.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(p), Direction.UP, p, false));
        }
        assertTrue(level.getBlockState(ground.above()).getValue(SoulDustBlock.EAST));
        assertTrue(level.getBlockState(ground.above().east()).getValue(SoulDustBlock.WEST));
        // Only the side that has a neighbour connects; north stays false.
        assertFalse(level.getBlockState(ground.above()).getValue(SoulDustBlock.NORTH));

        BlockPos pos = altar();
        ((SoulAltarBlockEntity) level.getBlockEntity(pos)).setItem(SoulAltarBlockEntity.HEAD_SLOT, new ItemStack(Items.TOTEM_OF_UNDYING));
        // Even with drop set to false for the block itself, the altar's contents still come out as
        // items.
        level.destroyBlock(pos, false);
        assertTrue(drops(pos).stream().anyMatch(s -> s.is(Items.TOTEM_OF_UNDYING)));
    }

    /** The Dice mod counts only when loaded at start, so this runs in a fresh copy of the program with dice present. */
    @Test
    void soulBoundBookOnlyWithTheDiceMod() throws Exception {
        // The scenario returns one summary string, so the result of the fresh program can be
        // checked with a single assertEquals.
        assertEquals("refused:The Soul-bound enchantment requires the Dice mod.;bound:true;head kept:true",
                TestGame.inFreshProgram(SoulAltarTest.class, "diceScenario"));
    }

    static String diceScenario() {
        // Marked loaded before boot, so the mod's initialisation in this fresh program sees the
        // dice mod as present.
        FabricLoader.getInstance().setModLoaded("dice", true);
        boot();
        assertTrue(DiceCompat.DICE_LOADED);
        ServerPlayer gil = join("Gil");
        BlockPos pos = altar();
        use(gil, pos);
        gil.containerMenu.getSlot(2).set(heart(gil));
        gil.containerMenu.getSlot(1).set(new ItemStack(Items.ENCHANTED_BOOK));
        // The latest chat line is the refusal given while no soul_bound enchantment exists yet.
        String refused = gil.connection.chat.get(gil.connection.chat.size() - 1).getString();
        // The dice mod's data adds its soul_bound enchantment; the next tick starts the ritual.
        Registry.register(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT),
                Identifier.fromNamespaceAndPath("dice", "soul_bound"), new Enchantment(Component.literal("Soul Bound"), 1));
        tick(1);
        SoulAltarBlockEntity be = (SoulAltarBlockEntity) level.getBlockEntity(pos);
        assertEquals("Soul-bound Book", be.getRitualDisplayName());
        // The client's copy (the update tag is the save) knows the ritual too.
        SoulAltarBlockEntity copy = new SoulAltarBlockEntity(pos, be.getBlockState());
        copy.loadCustomOnly(be.getUpdateTag(server.registryAccess()), server.registryAccess());
        assertEquals("Soul-bound Book", copy.getRitualDisplayName());
        // Outlasts the one-second Soul-bound Book ritual; afterwards the book is bound and the
        // heart stays in the head slot.
        tick(25);
        return "refused:" + refused + ";bound:" + DiceCompat.isSoulBoundBook(server, be.getSacrificeStack())
                + ";head kept:" + be.getHeadStack().is(ModItems.SOUL_HEART);
    }

    /**
     * The console, with one-second rituals, the rare-item hint for ops and the nether star as every ritual's rare item:
     * Alice and Bob join, an altar stands at 10 64 10, and Alice (holding only the guide book) runs a ritual with this
     * sacrifice; then the rest of the script.
     */
    static String consoleRitual(Path dir, String sacrifice, String script) throws Exception {
        Path config = Files.createDirectories(dir.resolve("world/config"));
        Files.writeString(config.resolve("souls.json"),
                "{\"draconicRitualSeconds\": 1, \"corruptedRitualSeconds\": 1, \"vigilRitualSeconds\": 1, \"revealRareItemsToOps\": true}");
        Files.writeString(config.resolve("souls_rare_items.json"), "{\"items\": [\"minecraft:nether_star\"]}");
        StringBuilder lines = new StringBuilder("join Alice\njoin Bob\nop Alice\nsetblock 10 64 10 souls:soul_altar\n");
        // The altar's y is fixed at 64, and each offset adds only its x and z.
        for (Vec3i o : SoulAltarLogic.LANTERN_OFFSETS) lines.append("setblock %d 64 %d minecraft:soul_lantern\n".formatted(10 + o.getX(), 10 + o.getZ()));
        for (Vec3i o : SoulAltarLogic.RING_OFFSETS) lines.append("setblock %d 64 %d souls:soul_dust\n".formatted(10 + o.getX(), 10 + o.getZ()));
        lines.append("souls debugheart Alice\ngive Alice minecraft:nether_star\ngive Alice ").append(sacrifice)
                .append("\nmove Alice overworld 10 64 13\nuseblock Alice 10 64 10\n")
                .append("hold Alice 2\nslot Alice 0\nhold Alice 1\nslot Alice 2\nhold Alice 3\nslot Alice 1\ntick 30\n");
        return TestGame.console(dir, lines + script + "stop\n");
    }

    /** The op sees the rare items; the Draconic Soul taken from the head slot (which lifts the lock) is consumed. */
    @Test
    void consoleTakesTheDraconicSoulOutAndUsesIt(@TempDir Path dir) throws Exception {
        // Bob, 3 blocks north of the altar, is refused while Alice's menu is open. Once Alice
        // takes the soul out of slot 2, Bob's next use opens the menu. Alice then holds the soul
        // and uses it.
        String out = consoleRitual(dir, "minecraft:dragon_egg",
                "move Bob overworld 10 64 7\nuseblock Bob 10 64 10\ntake Alice 2\nuseblock Bob 10 64 10\nhold Alice 1\nuse Alice\n");
        assertTrue(out.contains("[Alice] chat: [Soul Altar] Draconic ritual needs: "), out);
        // Bob is not an operator, so he never receives the rare-item hint.
        assertFalse(out.contains("[Bob] chat: [Soul Altar]"), out);
        assertTrue(out.matches("(?s).*\\[Bob] actionbar: Someone else is using this Soul Altar right now\\..*"
                + "\nAlice took 1 souls:soul_heart\n.*\nBob sees menu SoulAltarScreenHandler.*"), out);
        assertTrue(out.contains("[Bob] chat: Alice has consumed a Draconic Soul!"), out);
    }

    /** The Corrupted Soul taken and used; the corrupted original's kill on a last life corrupts the victim. */
    @Test
    void consoleCorruptedSoulThenALastLifeKillCorrupts(@TempDir Path dir) throws Exception {
        // Bob drops to one life before Alice, now holding the Corrupted Soul, kills him.
        String out = consoleRitual(dir, "souls:warden_heart", "take Alice 2\nhold Alice 1\nuse Alice\nsouls setlives Bob 1\nkill Bob by Alice\n");
        assertTrue(out.contains("[Bob] chat: Alice has consumed a Corrupted Soul!"), out);
        assertTrue(out.contains("[Bob] chat: Your soul has been corrupted by Alice"), out);
    }

    /** The Vigil Soul taken and used gives the Vigil Reversion, which returns the player to their soul. */
    @Test
    void consoleVigilSoulAndItsReversion(@TempDir Path dir) throws Exception {
        // The first use consumes the Vigil Soul; the second uses the Reversion it gave back.
        String out = consoleRitual(dir, "minecraft:heavy_core", "take Alice 2\nhold Alice 1\nuse Alice\nuse Alice\n");
        assertTrue(out.contains("[Bob] chat: Alice has consumed a Vigil Soul!"), out);
        assertTrue(out.contains("[Bob] chat: Alice has relinquished their Vigil Soul."), out);
    }
}
