/*
 * Checks whether a Soul Altar's structure and slots meet each ritual's needs, finishes each
 * ritual, and draws the altar's particles and chat messages. Every validator returns null on
 * success or a player-facing reason, and each complete method re-checks its conditions before it
 * changes anything, so a ritual whose conditions lapsed while it ran only notifies the viewers.
 * Structure checks share two offset lists around the station: four diagonal lantern corners and a
 * twelve-cell dust ring on the 5x5 perimeter. Fuel lives in slot 2 of SoulAltarBlockEntity and is
 * drawn through the two consumeDustReserve overloads. Unique rituals read and write per-server
 * forge, claim and cooldown states reached through the MinecraftServer. Colour helpers pack 0..1
 * Vector3f colours into 0xRRGGBB ints for dust particles.
 */
package nl.jalneria.souls.necro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.block.AltarTint;
import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulDustBlock;
import nl.jalneria.souls.compat.DiceCompat;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.particle.SoulGlowParticleEffect;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.registry.ModParticles;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Vector3f;

/**
 * Ritual validation, completion and particle helpers for the Soul Altar.
 */
public final class SoulAltarLogic {

    /** Shared colour of the Soul Altar's intended ritual particles. */
    public static final Vector3f SOUL_LIGHT_BLUE = new Vector3f(0.165F, 0.788F, 0.812F);
    /**
     * Paler blue used for the Soul Ingot and Soul Unbind bursts and for the last layer of the
     * revive burst; its components are red, green and blue in the 0..1 range that packColor
     * expects.
     */
    private static final Vector3f SOUL_PALE_BLUE = new Vector3f(0.55F, 0.92F, 0.94F);
    /**
     * Red of the Artificial Life completion burst, in the same 0..1 component form as the other
     * colours.
     */
    private static final Vector3f ARTIFICIAL_LIFE_RED = new Vector3f(0.9F, 0.15F, 0.15F);

    /**
     * Shared reply of the Draconic, Vigil and Corrupted core validators when the rare slot lacks
     * the item UniqueSoulRitualItems picked for that ritual; the message never names the item, and
     * only announceRareItemsIfOp reveals it.
     */
    private static final String RARE_ITEM_FAILURE_MESSAGE =
            "This ritual also requires a specific rare item - this knowledge can be obtained through special means.";

    /**
     * Distance in blocks from the station's centre to each vertex of the charging pentagon drawn
     * by spawnChargingParticles.
     */
    private static final double PENTAGON_RADIUS = 0.9;
    /**
     * Particles per pentagon edge. Because t takes the values 0, 0.25, 0.5 and 0.75, each edge's
     * far vertex is drawn as the start of the next edge, so one call emits 5 x 4 = 20 particles
     * with no duplicate vertices.
     */
    private static final int POINTS_PER_EDGE = 4;

    /**
     * Holds only static helpers; the private constructor prevents instances.
     */
    private SoulAltarLogic() {
    }

    // --- Lanterns ---------------------------------------------------------------

    /** The four blocks diagonal to the station on each side. */
    public static final List<Vec3i> LANTERN_OFFSETS = List.of(
            new Vec3i(2, 0, 2), new Vec3i(2, 0, -2), new Vec3i(-2, 0, 2), new Vec3i(-2, 0, -2));

    /**
     * Block tag read by findLanternPositions and therefore by hasLanternPower. The colour and tint
     * helpers do not use it; they match Blocks.SOUL_LANTERN and ModBlocks.getLanternSoul directly.
     */
    public static final TagKey<Block> SOUL_LANTERNS_TAG =
            TagKey.create(Registries.BLOCK, Souls.id("soul_lanterns"));

    /** The lantern corner positions at the diagonals of {@code stationPos} that actually hold a soul lantern. */
    public static List<BlockPos> findLanternPositions(ServerLevel world, BlockPos stationPos) {
        // Results follow LANTERN_OFFSETS order with empty corners skipped, so
        // spawnLanternParticles gets a stable index for each lantern it draws.
        List<BlockPos> found = new ArrayList<>();
        for (Vec3i offset : LANTERN_OFFSETS) {
            BlockPos lanternPos = stationPos.offset(offset);
            // Membership in the tag is all that counts here; whether the lantern is plain or
            // infused does not affect power.
            if (world.getBlockState(lanternPos).is(SOUL_LANTERNS_TAG)) {
                found.add(lanternPos);
            }
        }
        return found;
    }

    /** True when all four station lanterns are in place. */
    public static boolean hasLanternPower(ServerLevel world, BlockPos stationPos) {
        // Power needs a match at every entry of LANTERN_OFFSETS: three lanterns give a size of 3
        // against 4 and fail.
        return findLanternPositions(world, stationPos).size() == LANTERN_OFFSETS.size();
    }

    // --- Dust ring ---------------------------------------------------------------

    /** The fuel dust ring: every block on the 5x5 perimeter except the four lantern corners. */
    public static final List<Vec3i> RING_OFFSETS = buildRingOffsets();

    /** Soul Dust in the fuel slot consumed by the Soul Template ritual. */
    public static final int SOUL_TEMPLATE_DUST_COST = 64;

    /**
     * Ticks a lantern particle takes to travel from its lantern to the station before its phase
     * wraps back to the lantern.
     */
    private static final int LANTERN_PARTICLE_CYCLE_TICKS = 40;

    /**
     * Scans the 5x5 square around the station at the station's height. A Chebyshev distance of 2
     * keeps the 16 perimeter cells, and dropping the four (+-2, +-2) corners that LANTERN_OFFSETS
     * owns leaves 12 offsets. That size, 12, is also the per-ritual dust cost in the ring-cost
     * consumeDustReserve.
     */
    private static List<Vec3i> buildRingOffsets() {
        List<Vec3i> offsets = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // For example (2, 1) gives max 2 and lies on the perimeter, while (1, 1) gives 1
                // and is interior.
                boolean onPerimeter = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                // Only cells where both axes are at distance 2 are corners: (2, -2) is excluded
                // and (2, 0) is kept.
                boolean isLanternCorner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (onPerimeter && !isLanternCorner) {
                    offsets.add(new Vec3i(dx, 0, dz));
                }
            }
        }
        return offsets;
    }

    /** True when every ring position currently holds a soul dust block. */
    public static boolean hasDustRing(ServerLevel world, BlockPos stationPos) {
        // Returns at the first ring cell without Soul Dust. Only the block type is tested, so
        // unlit dust still completes the ring.
        for (Vec3i offset : RING_OFFSETS) {
            if (!world.getBlockState(stationPos.offset(offset)).is(ModBlocks.SOUL_DUST)) {
                return false;
            }
        }
        return true;
    }

    /** Lights or snuffs the whole ring. Only touches blocks whose state actually differs. */
    public static void setRingLit(ServerLevel world, BlockPos stationPos, boolean lit) {
        for (Vec3i offset : RING_OFFSETS) {
            BlockPos dustPos = stationPos.offset(offset);
            BlockState state = world.getBlockState(dustPos);
            // Cells that lost their dust are skipped rather than failing the call, and cells
            // already in the wanted state cause no setBlock call.
            if (state.is(ModBlocks.SOUL_DUST) && state.getValue(SoulDustBlock.LIT) != lit) {
                // Block.UPDATE_CLIENTS sends the new state to clients; no neighbour-update flag is
                // combined with it.
                world.setBlock(dustPos, state.setValue(SoulDustBlock.LIT, lit), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Keeps the station's lit blockstate in sync with whether a ritual is cooking. */
    public static void setStationLit(ServerLevel world, BlockPos stationPos, boolean lit) {
        BlockState state = world.getBlockState(stationPos);
        // Does nothing if the station block has been replaced or LIT already matches, so calling
        // this every tick leaves the block untouched once it is in sync.
        if (state.is(ModBlocks.SOUL_ALTAR) && state.getValue(SoulAltarBlock.LIT) != lit) {
            BlockState updated = state.setValue(SoulAltarBlock.LIT, lit);
            if (lit && world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be) {
                // The glow overlay takes the tint rolled for this ritual.
                updated = updated.setValue(SoulAltarBlock.TINT, be.getRolledTint());
            }
            // Turning the station off changes only LIT, so the TINT value set by the last lit
            // ritual stays in the block state.
            world.setBlock(stationPos, updated, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Consumes one ring's worth of dust from the reserve, or destroys the whole dust ring
     * when the reserve holds less than that.
     */
    public static void consumeDustReserve(ServerLevel world, BlockPos stationPos) {
        // With no altar block entity there is no fuel slot, so nothing is consumed and the ring is
        // left alone.
        if (!(world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be)) {
            return;
        }
        // Slot 2 is the fuel slot. The stack is shrunk in place, and setChanged marks the block
        // entity so the new count is saved.
        ItemStack dust = be.getItem(2);
        // One ring's worth is 12 dust. With 30 in the slot, 18 remain; with 11, the slot keeps all
        // 11 and the ring in the world is destroyed instead.
        if (dust.getCount() >= RING_OFFSETS.size()) {
            dust.shrink(RING_OFFSETS.size());
            be.setChanged();
            return;
        }
        // Runs only when the reserve is short. Each ring cell still holding dust is broken without
        // drops and gets soul particles and an escape sound; hasDustRing then fails, so the altar
        // has no power until the ring is rebuilt.
        for (Vec3i offset : RING_OFFSETS) {
            BlockPos ringPos = stationPos.offset(offset);
            if (world.getBlockState(ringPos).is(ModBlocks.SOUL_DUST)) {
                // The false argument suppresses item drops; the breaking entity is null and the
                // last argument is passed through as given.
                world.destroyBlock(ringPos, false, null, 512);
                world.sendParticles(ParticleTypes.SOUL, ringPos.getX() + 0.5, ringPos.getY() + 0.15,
                        ringPos.getZ() + 0.5, 6, 0.2, 0.05, 0.2, 0.01);
                world.playSound(null, ringPos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 0.5F, 0.8F);
            }
        }
    }

    /** Consumes a fixed amount of dust from the reserve. Returns whether it was fully paid. */
    public static boolean consumeDustReserve(ServerLevel world, BlockPos stationPos, int amount) {
        // All or nothing: a short reserve leaves the slot untouched and returns false, and unlike
        // the ring-cost overload the placed ring is never destroyed.
        if (!(world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be)) {
            return false;
        }
        ItemStack dust = be.getItem(2);
        if (dust.getCount() >= amount) {
            dust.shrink(amount);
            be.setChanged();
            return true;
        }
        return false;
    }

    // --- Rituals -----------------------------------------------------------------

    /** Returns the rejection reason for the Soul Template ritual, or null if it is currently valid. */
    public static String validateSoulTemplateRitual(ServerLevel world, BlockPos stationPos) {
        // Fuel is checked first, so a missing block entity or fewer than 64 dust reports the fuel
        // message even when lanterns or ring are also incomplete.
        if (world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be
                && be.getItem(2).getCount() >= SOUL_TEMPLATE_DUST_COST) {
            return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos)
                    ? null : "The Soul Altar is too weak in its current state.";
        }
        return "The Soul Template ritual requires 64 Soul Dust in the fuel slot to craft.";
    }

    /**
     * Needs structure power only; the Soul Ingot ingredients are checked in
     * completeSoulIngotRitual.
     */
    public static String validateSoulIngotRitual(ServerLevel world, BlockPos stationPos) {
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos)
                ? null : "The Soul Altar is too weak in its current state.";
    }

    public static void completeSoulTemplateRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                   List<Player> viewers) {
        // Ingredients are read again from the block entity at completion, since the slots may have
        // changed while the ritual ran; the head must still be an Artificial Life and the
        // sacrifice a Warden Heart.
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        if (!head.is(ModItems.ARTIFICIAL_LIFE) || !sacrifice.is(ModItems.WARDEN_HEART)) {
            notifyViewers(viewers, "The ingredients are no longer valid.");
            return;
        }
        // Repeats the start validation, so lanterns, ring or fuel lost during the ritual stop it
        // here with that reason and nothing consumed.
        String failureReason = validateSoulTemplateRitual(world, pos);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        // The boolean result is not read; validateSoulTemplateRitual has just confirmed that slot
        // 2 holds at least 64, so the full amount is taken. This ritual pays 64 dust instead of
        // the 12-dust ring cost.
        consumeDustReserve(world, pos, SOUL_TEMPLATE_DUST_COST);
        // Ritual slots are cleared, then the head slot receives the new Soul Template.
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(new ItemStack(ModItems.SOUL_TEMPLATE));

        // Completion effects centre on the middle of the block, 1.2 above its base, the same point
        // the lantern particle streams travel toward.
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        // After the position, sendParticles takes the count, the x/y/z spread and the speed: here
        // 80 light-blue dust particles of scale 1.4 spread half a block each way.
        world.sendParticles(new DustParticleOptions(packColor(SOUL_LIGHT_BLUE), 1.4F),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.4F);
    }

    public static void completeSoulIngotRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        // Same ingredient recheck pattern: an Eye of Sorrow in the head slot over a Netherite
        // Ingot.
        if (!head.is(ModItems.EYE_OF_SORROW) || !sacrifice.is(Items.NETHERITE_INGOT)) {
            notifyViewers(viewers, "The ingredients are no longer valid.");
            return;
        }
        // Checks power inline instead of through validateSoulIngotRitual, with the same message.
        if (!hasLanternPower(world, pos) || !hasDustRing(world, pos)) {
            notifyViewers(viewers, "The Soul Altar is too weak in its current state.");
            return;
        }
        // Ring-cost overload: takes 12 dust from slot 2, or destroys the ring if fewer remain.
        // Either way the ritual still finishes and produces the Soul Ingot.
        consumeDustReserve(world, pos);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(new ItemStack(ModItems.SOUL_INGOT));

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(SOUL_PALE_BLUE), 1.3F),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.2F);
    }

    /**
     * Plays a sound to every online player at their own position, so it is heard
     * regardless of how far they are from the altar.
     */
    private static void globalSound(MinecraftServer server, SoundEvent sound, SoundSource source,
                                     float volume, float pitch) {
        // Each packet is positioned at its receiving player, so every online player hears the
        // sound at the given volume whatever their distance or dimension; each uses a seed from
        // that player's own random source.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    source, player.getX(), player.getY(), player.getZ(), volume, pitch,
                    player.getRandom().nextLong()));
        }
    }

    /** Server-wide announcement that a Soulrender ritual has just started. */
    public static void announceSoulrenderRitualStart(MinecraftServer server, String crafterName) {
        // Converts the configured seconds to whole minutes, at least 1: 600 seconds gives 10, 90
        // gives round(1.5) = 2, and 20 gives round(0.33) = 0, raised to 1.
        int minutes = Math.max(1, Math.round(SoulsConfig.get().soulrenderRitualSeconds / 60.0F));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(crafterName + " is taking things into their own hands!")
                        .withStyle(ChatFormatting.DARK_RED), false);
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("You have " + minutes + " minutes to intervene at a Soul Altar..")
                        .withStyle(ChatFormatting.RED), false);
        // The roar goes to all online players through globalSound, not just those near the altar.
        globalSound(server, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /** Server-wide reminder that five minutes remain in the Soulrender ritual. */
    public static void announceSoulrenderTimeRemaining(MinecraftServer server, String crafterName) {
        // The five minutes is fixed text; this method does not read the ritual timer, so the
        // caller decides when to send it.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("Only 5 minutes remain to prevent " + crafterName + "'s ritual.")
                        .withStyle(ChatFormatting.RED), false);
    }

    public static String validateSoulrenderRitual(ServerLevel world, BlockPos pos, ItemStack head,
                                                   ItemStack sacrifice, ItemStack rareItem) {
        // Checks run from the most global to the most local: the config switch, the one-per-server
        // forge state, the slot contents, then the altar structure.
        if (!SoulsConfig.get().soulrenderRecipeEnabled) {
            return "The Soulrender cannot be forged at a Soul Altar right now.";
        }
        MinecraftServer server = world.getServer();
        // SoulrenderForgeState is per-server state that completeSoulrenderRitual marks; with a
        // null server this uniqueness check is skipped.
        if (server != null && SoulrenderForgeState.get(server).isForged()) {
            return "A Soulrender already exists in the world - only one may be forged at a time.";
        }
        if (!head.is(ModItems.SOUL_INGOT) || !sacrifice.is(ModItems.SOUL_TEMPLATE)
                || !rareItem.is(Items.NETHERITE_SWORD)) {
            return "The Soulrender ritual needs a Soul Ingot, a Soul Template, and a Netherite Sword.";
        }
        return hasLanternPower(world, pos) && hasDustRing(world, pos)
                ? null : "The Soul Altar is too weak in its current state.";
    }

    public static void completeSoulrenderRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                 List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        // The third slot must hold the Netherite Sword; the head and sacrifice hold the Soul Ingot
        // and Soul Template.
        ItemStack rareItem = be.getRareItemStack();
        if (!head.is(ModItems.SOUL_INGOT) || !sacrifice.is(ModItems.SOUL_TEMPLATE)
                || !rareItem.is(Items.NETHERITE_SWORD)) {
            notifyViewers(viewers, "The ingredients are no longer valid.");
            return;
        }
        MinecraftServer server = world.getServer();
        // The forge state is read again at completion because it is server-wide and may have been
        // set while this ritual ran.
        if (server != null && SoulrenderForgeState.get(server).isForged()) {
            notifyViewers(viewers, "A Soulrender already exists in the world - only one may be forged at a time.");
            return;
        }
        if (!hasLanternPower(world, pos) || !hasDustRing(world, pos)) {
            notifyViewers(viewers, "The Soul Altar is too weak in its current state.");
            return;
        }
        // Pays the 12-dust ring cost, or destroys the ring if the reserve is short; the Soulrender
        // is still forged.
        consumeDustReserve(world, pos);
        // One sword is removed from the rare slot's stack in place before the ritual slots are
        // cleared.
        rareItem.shrink(1);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(ModItems.createForgedSoulrender());

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        // Uses the dark violet shared with the Corrupted ritual, with 100 particles of scale 1.6
        // in a wider spread than the other rituals.
        world.sendParticles(new DustParticleOptions(packColor(CORRUPTED_GREEN), 1.6F),
                x, y, z, 100, 0.6, 0.6, 0.6, 0.4);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 60, 0.5, 0.7, 0.5, 0.06);

        // Marking the forge state needs a server, like the checks above; once marked, every later
        // validate and complete call for the Soulrender refuses.
        if (server != null) {
            SoulrenderForgeState.get(server).markForged();
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("The Ritual was successful.. what have you done..")
                            .withStyle(ChatFormatting.DARK_RED), false);
            // The wither spawn sound goes to every online player at their own position.
            globalSound(server, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    /**
     * Emits one particle per soul lantern, moving from the lantern toward the station on a
     * repeating cycle. {@code progress} is the station's render tick counter; each lantern's
     * phase is offset evenly around the cycle so the streams don't move in lockstep. Each
     * point gets a soul ash particle and a soul glow in that lantern's colour.
     */
    public static void spawnLanternParticles(ServerLevel world, BlockPos stationPos,
                                              List<BlockPos> lanternPositions, int progress) {
        // Every stream ends at the station's centre, 1.2 above its base, matching the completion
        // effect point.
        double targetX = stationPos.getX() + 0.5;
        double targetY = stationPos.getY() + 1.2;
        double targetZ = stationPos.getZ() + 0.5;

        // With no lanterns the loop body never runs, so the division by lanternCount below is
        // never reached with zero.
        int lanternCount = lanternPositions.size();
        for (int i = 0; i < lanternCount; i++) {
            BlockPos lanternPos = lanternPositions.get(i);
            double startX = lanternPos.getX() + 0.5;
            double startY = lanternPos.getY() + 0.7;
            double startZ = lanternPos.getZ() + 0.5;

            // Spreads the lanterns' streams evenly over LANTERN_PARTICLE_CYCLE_TICKS;
            // the modulo still wraps the whole thing on one shared cycle.
            int phase = (progress + i * (LANTERN_PARTICLE_CYCLE_TICKS / lanternCount)) % LANTERN_PARTICLE_CYCLE_TICKS;
            // Worked phase: four lanterns give a spacing of 40 / 4 = 10 ticks, so at progress 35
            // lantern 1 has phase (35 + 10) % 40 = 5 and t = 0.125. With three lanterns the
            // integer spacing is 13, so the gap from the last stream back to the first is 14. t
            // always stays in [0, 1).
            double t = phase / (double) LANTERN_PARTICLE_CYCLE_TICKS;
            // Straight-line interpolation from just below the lantern's top (+0.7) toward the
            // station target; t = 0 sits at the lantern.
            double x = startX + (targetX - startX) * t;
            double y = startY + (targetY - startY) * t;
            double z = startZ + (targetZ - startZ) * t;

            // A count of 1 with zero spread and speed puts the particle exactly at the computed
            // point.
            world.sendParticles(ModParticles.SOUL_ASH, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            // The colour is resolved on every call, so an Omnipotent Soul lantern's particles
            // change colour each time they are emitted.
            world.sendParticles(new SoulGlowParticleEffect(singleLanternColor(world, lanternPos), 0.8F),
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** The single colour of one lantern (never a majority vote - that is {@link #majorityLanternColor}). */
    private static Vector3f singleLanternColor(BlockGetter world, BlockPos lanternPos) {
        Block block = world.getBlockState(lanternPos).getBlock();
        // A plain vanilla Soul Lantern maps straight to light blue before any infused-lantern
        // lookup.
        if (block == Blocks.SOUL_LANTERN) {
            return SOUL_LIGHT_BLUE;
        }
        SoulType soul = ModBlocks.getLanternSoul(block);
        // Any block that ModBlocks.getLanternSoul doesn't map, such as a corner emptied since the
        // list was built, also falls back to light blue.
        if (soul == null) {
            return SOUL_LIGHT_BLUE;
        }
        if (soul == SoulRegistry.OMNIPOTENT_SOUL) {
            return randomSoulColor();
        }
        return soulColor(soul);
    }

    /**
     * Unseeded shared generator for Omnipotent colours, so these colours are not reproducible,
     * unlike the position-seeded tie break in majorityLanternIdentity.
     */
    private static final Random OMNIPOTENT_COLOR_RANDOM = new Random();
    /**
     * Radius in blocks used by findNearbyCorruptedOriginal, compared as a squared distance of 64.
     */
    private static final double CORRUPTOR_PROXIMITY_RANGE = 8.0;

    /** A fresh soul colour drawn from the pool of randomizable souls. */
    private static Vector3f randomSoulColor() {
        // Expects RANDOMIZABLE to be non-empty, since nextInt throws for a bound of 0.
        List<SoulType> pool = SoulRegistry.RANDOMIZABLE;
        return soulColor(pool.get(OMNIPOTENT_COLOR_RANDOM.nextInt(pool.size())));
    }

    /** Draws a slowly rotating pentagon outline of dust particles above the station. */
    public static void spawnChargingParticles(ServerLevel world, BlockPos pos, int progress) {
        // Uses the tint rolled for the current ritual, falling back to the lantern majority.
        Vector3f color = world.getBlockEntity(pos) instanceof SoulAltarBlockEntity be
                ? tintColor(be.getRolledTint()) : majorityLanternColor(world, pos);
        // Every vertex and edge point in one call uses this one colour at scale 1.0.
        DustParticleOptions effect = new DustParticleOptions(packColor(color), 1.0F);

        double centerX = pos.getX() + 0.5;
        // The pentagon floats 1.5 above the block's base, above the 1.2 point where lantern
        // streams converge.
        double centerY = pos.getY() + 1.5;
        double centerZ = pos.getZ() + 0.5;
        // 0.02 radians per tick: a full turn takes about 314 ticks, and since the pentagon repeats
        // every 72 degrees its outline looks the same again after about 63 ticks.
        double rotation = progress * 0.02;

        double[] vx = new double[5];
        double[] vz = new double[5];
        for (int i = 0; i < 5; i++) {
            // Vertices are spaced 2π/5 (72 degrees) apart, all shifted by the current rotation.
            double angle = rotation + i * (2.0 * Math.PI / 5);
            vx[i] = centerX + PENTAGON_RADIUS * Math.cos(angle);
            vz[i] = centerZ + PENTAGON_RADIUS * Math.sin(angle);
        }

        for (int i = 0; i < 5; i++) {
            // Wrapping vertex 4 back to vertex 0 closes the outline.
            int next = (i + 1) % 5;
            for (int p = 0; p < POINTS_PER_EDGE; p++) {
                double t = p / (double) POINTS_PER_EDGE;
                double x = vx[i] + (vx[next] - vx[i]) * t;
                double z = vz[i] + (vz[next] - vz[i]) * t;
                world.sendParticles(effect, x, centerY, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // --- Soul heart revival --------------------------------------------------

    public static int livesFor(ItemStack stack) {
        // Only a Nether Star is worth a life; every other stack, including an empty one, gives 0,
        // which completeRevive and completeArtificialLife treat as an invalid sacrifice.
        return stack.is(Items.NETHER_STAR) ? 1 : 0;
    }

    /** Returns the actual rejection reason, or null if the ritual is currently valid. */
    public static String validate(ServerLevel world, BlockPos stationPos, ItemStack head) {
        MinecraftServer server = world.getServer();
        // A stack that isn't an owned soul heart gives null, which ends validation with the
        // untracked-player message.
        UUID targetId = readHeadOwner(head);
        if (targetId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        // Tracked data is looked up by the owner's UUID; a missing record is reported below as not
        // eliminated.
        PlayerSoulData data = SoulState.get(server).get(targetId);
        // A self-sacrifice soul heart may be used while its owner is still alive.
        boolean isSelfSacrificeRestore = data != null && !data.eliminated()
                && ModItems.isSelfSacrifice(head);
        // Outcomes: no record fails; an eliminated owner passes; a living owner passes only with a
        // self-sacrifice heart. The structure check runs last, so ownership errors are reported
        // before power errors.
        if (data == null || (!data.eliminated() && !isSelfSacrificeRestore)) {
            return "That player isn't eliminated.";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    /** Sends a message to each viewer. */
    public static void notifyViewers(List<Player> viewers, String message) {
        // Red is the default style for refusals; the three-argument overload lets success messages
        // use other colours.
        notifyViewers(viewers, message, ChatFormatting.RED);
    }

    public static void notifyViewers(List<Player> viewers, String message, ChatFormatting formatting) {
        // Each viewer gets their own copy; an empty viewer list sends nothing.
        for (Player viewer : viewers) {
            viewer.sendSystemMessage(Component.literal(message).withStyle(formatting));
        }
    }

    public static void completeRevive(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be, List<Player> viewers,
                                       UUID revivalCorruptorId) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();

        // The sacrifice is checked first and short-circuits validate, so a wrong sacrifice hides
        // any other failure; the life count is only used as this gate here.
        int lives = livesFor(sacrifice);
        String failureReason = lives <= 0 ? "The sacrifice item is no longer valid." : validate(world, pos, head);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.getServer();
        // validate returning null guarantees a non-null owner id and a tracked record, so both are
        // read again for the revive.
        UUID targetId = readHeadOwner(head);
        PlayerSoulData data = SoulState.get(server).get(targetId);

        // Dust and ritual slots are taken before the revive or restore is applied.
        consumeDustReserve(world, pos);
        be.clearRitualSlots();
        // A self-sacrifice restore refills the living owner's lives instead of reviving them.
        boolean isSelfSacrificeRestore = data != null && !data.eliminated()
                && ModItems.isSelfSacrifice(head);
        // Recomputed from current state with the same rule validate used, choosing a lives refill
        // for a living owner and a revive for an eliminated one.
        if (isSelfSacrificeRestore) {
            LivesManager.restoreFullLives(server, targetId);
        } else {
            // The corrupted revive only applies while the corruptor is still a living
            // corrupted original; otherwise this falls back to a normal revive.
            PlayerSoulData corruptorData = revivalCorruptorId != null
                    ? SoulState.get(server).get(revivalCorruptorId) : null;
            // The corruptor id passed in is rechecked against current state: it must still belong
            // to a living corrupted original, otherwise the revive is a normal one.
            boolean corruptorStillValid = corruptorData != null && corruptorData.corruptedOriginal()
                    && !corruptorData.eliminated();
            if (corruptorStillValid) {
                // Both revive branches place the player one block above the altar.
                LivesManager.reviveAtCorrupted(server, targetId, world, pos.above(), revivalCorruptorId);
            } else {
                LivesManager.reviveAt(server, targetId, world, pos.above());
            }
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        // Three layers: light-blue dust, soul particles, then a tighter pale-blue layer.
        world.sendParticles(new DustParticleOptions(packColor(SOUL_LIGHT_BLUE), 1.3F),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.sendParticles(new DustParticleOptions(packColor(SOUL_PALE_BLUE), 1.0F),
                x, y, z, 30, 0.3, 0.6, 0.3, 0.02);
    }

    // --- Corrupted Soul ------------------------------------------------------

    /**
     * Finds a non-eliminated corrupted original that is online, in the same world and
     * within {@link #CORRUPTOR_PROXIMITY_RANGE} blocks of {@code pos}; null if there is none.
     */
    public static UUID findNearbyCorruptedOriginal(MinecraftServer server, ServerLevel world, BlockPos pos) {
        // The soul state is fetched once and reused for every online player checked.
        SoulState state = SoulState.get(server);
        // 8 x 8 = 64, so squared distances can be compared without a square root.
        double rangeSq = CORRUPTOR_PROXIMITY_RANGE * CORRUPTOR_PROXIMITY_RANGE;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Skips players in another level or beyond 8 blocks. distSqr works on block positions,
            // so a player at offset (5, 0, 6) is 25 + 36 = 61 away squared and still counts.
            if (player.level() != world || player.blockPosition().distSqr(pos) > rangeSq) {
                continue;
            }
            PlayerSoulData data = state.get(player.getUUID());
            // Returns the first match in the player list's order; any other qualifying player
            // nearby is ignored.
            if (data != null && data.corruptedOriginal() && !data.eliminated()) {
                return player.getUUID();
            }
        }
        return null;
    }

    // --- Draconic Soul -------------------------------------------------------

    /** Dark purple of the Draconic ritual's completion burst. */
    private static final Vector3f DRACONIC_PURPLE = new Vector3f(0.29F, 0.0F, 0.45F);

    /**
     * Returns the rejection reason, or null if the Draconic ritual is currently valid and the
     * soul's owner is among {@code viewers}. The rare item check consults
     * {@link UniqueSoulRitualItems}.
     */
    public static String validateDraconicRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                 ItemStack rareItem, List<Player> viewers) {
        // The owner comes from the soul heart in the head slot; a null owner is rejected by the
        // core before the viewer check below.
        UUID ownerId = readHeadOwner(head);
        String core = validateDraconicRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        // Presence among viewers is only required here at ritual start; the completion variant
        // leaves it out.
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /**
     * The same checks as {@link #validateDraconicRitual} minus the "owner is currently in
     * viewers" requirement, for use when the ritual completes.
     */
    public static String validateDraconicRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                           ItemStack rareItem) {
        return validateDraconicRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    private static String validateDraconicRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                      UUID ownerId, ItemStack rareItem) {
        MinecraftServer server = world.getServer();
        // Checks run in a fixed order so each player sees one reason: owner, living record,
        // infusion, global claim, rare item, then power.
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        // The owner must be tracked and not eliminated, unlike a revive, which needs an eliminated
        // owner.
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        // Any of the three infused souls blocks all three infusion rituals, so a player cannot
        // gain a second one through them.
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // DraconicRitualState is per-server and set by completeDraconicRitual, so once claimed
        // every later Draconic attempt fails here.
        if (DraconicRitualState.get(server).isClaimed()) {
            return "The Draconic Soul has already been claimed - it can only ever exist once.";
        }
        // The required item comes from per-server UniqueSoulRitualItems state for this world and
        // is compared by item type only, not by count or components.
        Item required = UniqueSoulRitualItems.get(server).draconicItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    private static boolean isAlreadyInfused(PlayerSoulData data) {
        // Plain string equality against each unique soul's id; a null soulId matches none and
        // counts as not infused.
        String soulId = data.soulId();
        return SoulRegistry.DRACONIC_SOUL.id().equals(soulId)
                || SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)
                || SoulRegistry.VIGIL_SOUL.id().equals(soulId);
    }

    /** Announces the ritual to every online player and plays them a dragon growl. */
    public static void announceDraconicRitualStart(MinecraftServer server, String ownerName) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar")
                        .withStyle(ChatFormatting.AQUA), false);
        // Same per-player positioning as globalSound, so everyone online hears the growl at full
        // volume.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.ENDER_DRAGON_GROWL),
                    SoundSource.HOSTILE, player.getX(), player.getY(), player.getZ(), 1.0F, 1.0F,
                    player.getRandom().nextLong()));
        }
        // Immediately follows the start message with the total configured duration as the first
        // time-remaining line.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().draconicRitualSeconds);
    }

    /** Broadcasts the remaining time, rounded to whole minutes and at least one. */
    public static void announceDraconicRitualTimeRemaining(MinecraftServer server, int totalSeconds) {
        // The plural is dropped only when minutes is 1: 30 seconds gives round(0.5) = 1 and "1
        // minute remaining..", while 150 seconds gives round(2.5) = 3 and "3 minutes remaining..".
        int minutes = Math.max(1, Math.round(totalSeconds / 60.0F));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(minutes + " minute" + (minutes == 1 ? "" : "s") + " remaining..")
                        .withStyle(ChatFormatting.AQUA), false);
    }

    public static void completeDraconicRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                               List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();
        // The Dragon Egg sacrifice is only checked at completion; the Draconic validators never
        // look at the sacrifice slot.
        if (!sacrifice.is(Items.DRAGON_EGG)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        String failureReason = validateDraconicRitualCompletion(world, pos, head, rareItem);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        UUID ownerId = readHeadOwner(head);
        // The claim is recorded before any slot changes; from then on validateDraconicRitualCore
        // rejects every attempt, this player's included.
        DraconicRitualState.get(server).claim(ownerId);
        // The resolved name is used both on the new soul item and in the success message.
        String ownerName = LivesManager.resolveName(server, ownerId);
        // The owner's soul heart in the head slot becomes the Draconic Soul item, then one rare
        // item is taken from its stack.
        be.replaceHeadStackAfterRitual(ModItems.createDraconicSoulItem(ownerId, ownerName));
        rareItem.shrink(1);

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(DRACONIC_PURPLE), 1.5F),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.0F),
                x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.0F, 1.0F);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.LIGHT_PURPLE);
        // Here the 12-dust ring cost is paid last, after the effects and the success message.
        consumeDustReserve(world, pos);
    }

    // --- Vigil Soul ----------------------------------------------------------

    /** Pale cyan of the Vigil ritual's completion burst. */
    private static final Vector3f VIGIL_CYAN = new Vector3f(0.72F, 0.94F, 0.94F);

    public static String validateVigilRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                              ItemStack rareItem, List<Player> viewers) {
        UUID ownerId = readHeadOwner(head);
        String core = validateVigilRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        // As with Draconic, the owner must be among the viewers at start; the completion variant
        // skips this.
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /** Same checks as {@link #validateVigilRitual} minus the "owner is currently in viewers" requirement - see {@link #validateDraconicRitualCompletion}. */
    public static String validateVigilRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                        ItemStack rareItem) {
        return validateVigilRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    private static String validateVigilRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                   UUID ownerId, ItemStack rareItem) {
        MinecraftServer server = world.getServer();
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // VigilRitualState is per-server and claimed by completeVigilRitual, making the Vigil Soul
        // obtainable once.
        if (VigilRitualState.get(server).isClaimed()) {
            return "The Vigil Soul has already been claimed - it can only ever exist once.";
        }
        // The Vigil rare item is looked up separately from the Draconic and Corrupted ones.
        Item required = UniqueSoulRitualItems.get(server).vigilItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static void announceVigilRitualStart(MinecraftServer server, String ownerName) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar")
                        .withStyle(ChatFormatting.AQUA), false);
        // Reuses the Draconic minute formatter with the Vigil duration; unlike the Draconic start,
        // no sound is sent.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().vigilRitualSeconds);
    }

    public static void completeVigilRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                            List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();
        // A Heavy Core sacrifice is required, and it is only checked at completion.
        if (!sacrifice.is(Items.HEAVY_CORE)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        String failureReason = validateVigilRitualCompletion(world, pos, head, rareItem);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        UUID ownerId = readHeadOwner(head);
        // The claim is recorded before dust, the rare item and slots are consumed.
        VigilRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);

        // Order here: ring-cost dust, one rare item, clear slots, then the Vigil Soul item into
        // the head slot.
        consumeDustReserve(world, pos);
        rareItem.shrink(1);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(ModItems.createVigilSoulItem(ownerId, ownerName));

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(VIGIL_CYAN), 1.5F),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.END_ROD, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.HEAVY_CORE_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.LIGHT_PURPLE);
    }

    // --- Corrupted Soul ------------------------------------------------------

    /** Dark violet of the Corrupted ritual's and the Soulrender's completion bursts. */
    private static final Vector3f CORRUPTED_GREEN = new Vector3f(0.239F, 0.039F, 0.310F);
    /**
     * Soul Bind and Soul Unbind partner range in blocks, compared as a squared distance of 1024.
     */
    private static final double SOUL_BIND_RANGE = 32.0;

    public static String validateCorruptedRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                  ItemStack rareItem, List<Player> viewers) {
        UUID ownerId = readHeadOwner(head);
        String core = validateCorruptedRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        // The owner must be among the viewers at start; completion skips this check.
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    public static String validateCorruptedRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                            ItemStack rareItem) {
        return validateCorruptedRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    private static String validateCorruptedRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                       UUID ownerId, ItemStack rareItem) {
        MinecraftServer server = world.getServer();
        if (ownerId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        if (data == null || data.eliminated()) {
            return "Only a living player's own soul can be used for this ritual.";
        }
        if (isAlreadyInfused(data)) {
            return "Your soul is already infused.";
        }
        // CorruptedRitualState is per-server and claimed by completeCorruptedRitual, making the
        // Corrupted Soul obtainable once.
        if (CorruptedRitualState.get(server).isClaimed()) {
            return "The Corrupted Soul has already been claimed - it can only ever exist once.";
        }
        Item required = UniqueSoulRitualItems.get(server).corruptedItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static void announceCorruptedRitualStart(MinecraftServer server, String ownerName) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar")
                        .withStyle(ChatFormatting.AQUA), false);
        // Same wording as the Draconic and Vigil rituals, with its own duration.
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().corruptedRitualSeconds);
    }

    public static void completeCorruptedRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();
        // A Warden Heart sacrifice is required, and it is only checked at completion.
        if (!sacrifice.is(ModItems.WARDEN_HEART)) {
            notifyViewers(viewers, "The sacrifice item is no longer valid.");
            return;
        }
        String failureReason = validateCorruptedRitualCompletion(world, pos, head, rareItem);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        UUID ownerId = readHeadOwner(head);
        // Read before claiming; passing validation guarantees a living record, and its current
        // soulId is handed to the new Corrupted Soul item.
        PlayerSoulData data = SoulState.get(server).get(ownerId);
        CorruptedRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);

        // Order matches Vigil: ring-cost dust, one rare item, clear slots, then the new head item.
        consumeDustReserve(world, pos);
        rareItem.shrink(1);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(
                ModItems.createCorruptedSoulItem(ownerId, ownerName, data.soulId()));

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(CORRUPTED_GREEN), 1.5F),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SCULK_SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.0F, 1.0F);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.DARK_PURPLE);
    }

    // --- Soul Bind -----------------------------------------------------------

    /**
     * {@code head} and {@code sacrifice} are the two players' soul hearts. One of the two
     * owners must be among {@code viewers}; the other must be online in the same world
     * within {@link #SOUL_BIND_RANGE} blocks of the altar.
     */
    public static String validateSoulBindRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                 ItemStack sacrifice, List<Player> viewers) {
        // Both hearts are player soul hearts: owner A comes from the head slot and owner B from
        // the sacrifice slot.
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        String core = validateSoulBindRitualCore(world, stationPos, aId, bId);
        if (core != null) {
            return core;
        }
        // A null owner never counts as present, though the core has already rejected nulls.
        boolean aPresent = aId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(aId));
        boolean bPresent = bId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(bId));
        UUID partnerId;
        // If both owners are viewing, A is treated as the performer and B must be in range; the
        // performer's own distance is never measured.
        if (aPresent) {
            partnerId = bId;
        } else if (bPresent) {
            partnerId = aId;
        } else {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        // Distance is only checked here, when the ritual starts.
        ServerPlayer partnerPlayer = world.getServer().getPlayerList().getPlayer(partnerId);
        // An offline partner, one in another dimension, or one more than 32 blocks from the
        // block's centre (1024 squared) fails; exactly 32 passes.
        boolean inRange = partnerPlayer != null && partnerPlayer.level() == world
                && partnerPlayer.distanceToSqr(stationPos.getX() + 0.5, stationPos.getY() + 0.5,
                stationPos.getZ() + 0.5) <= SOUL_BIND_RANGE * SOUL_BIND_RANGE;
        return inRange ? null : "The other player must be within " + (int) SOUL_BIND_RANGE + " blocks of the Soul Altar.";
    }

    /**
     * Same checks as {@link #validateSoulBindRitual} minus the viewer-presence and distance
     * requirements - see {@link #validateDraconicRitualCompletion}.
     */
    public static String validateSoulBindRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                           ItemStack sacrifice) {
        return validateSoulBindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    private static String validateSoulBindRitualCore(ServerLevel world, BlockPos stationPos, UUID aId, UUID bId) {
        MinecraftServer server = world.getServer();
        if (aId == null || bId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        // Identical owners are refused before any state lookup.
        if (aId.equals(bId)) {
            return "A player can't Soul Bind with themselves.";
        }
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        if (dataA == null || dataA.eliminated() || dataB == null || dataB.eliminated()) {
            return "Only two living players' own souls can be used for this ritual.";
        }
        // Either player already having a partner blocks a new bind; no third-party binding is
        // checked beyond this.
        if (dataA.isBound() || dataB.isBound()) {
            return "One of these players is already Soul Bound.";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    /** Only the two players are told; there is no server-wide announcement. */
    public static void announceSoulBindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        // Names are resolved for both players even when offline, but only online players receive
        // the message.
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        ServerPlayer playerA = server.getPlayerList().getPlayer(aId);
        if (playerA != null) {
            playerA.sendSystemMessage(Component.literal("You are binding your soul with " + bName + "'s at the Soul Altar")
                    .withStyle(ChatFormatting.AQUA));
        }
        ServerPlayer playerB = server.getPlayerList().getPlayer(bId);
        if (playerB != null) {
            playerB.sendSystemMessage(Component.literal("You are binding your soul with " + aName + "'s at the Soul Altar")
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Binds the two players' souls, passing the lives recorded on their soul hearts, then
     * consumes the dust and clears the ritual slots. Nothing is consumed if the bind fails.
     */
    public static void completeSoulBindRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                               List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        String failureReason = validateSoulBindRitualCompletion(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // Each heart's recorded sacrifice lives are read as doubles and handed to
        // LivesManager.soulBind.
        double preLivesA = ModItems.getSacrificeLives(head);
        double preLivesB = ModItems.getSacrificeLives(sacrifice);
        // LivesManager.soulBind may still refuse with its own reason; returning before
        // consumeDustReserve means no dust is taken and the slots keep their hearts.
        String bindFailure = LivesManager.soulBind(server, aId, bId, preLivesA, preLivesB);
        if (bindFailure != null) {
            notifyViewers(viewers, bindFailure);
            return;
        }
        // Only after a successful bind are the ring-cost dust and both soul hearts consumed.
        consumeDustReserve(world, pos);
        be.clearRitualSlots();

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(SOUL_LIGHT_BLUE), 1.3F),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.2F);
    }

    /**
     * Null ids or a player paired with themselves are never mutually bound.
     */
    public static boolean isMutuallyBound(SoulState state, UUID aId, UUID bId) {
        if (aId == null || bId == null || aId.equals(bId)) {
            return false;
        }
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        // Both partner ids must point at each other: A recording B while B records nobody, or
        // someone else, gives false.
        return dataA != null && dataB != null
                && aId.equals(dataB.boundPartnerId()) && bId.equals(dataA.boundPartnerId());
    }

    // --- Soul Unbind ---------------------------------------------------------

    /**
     * {@code head} and {@code sacrifice} are the soul hearts of two players Soul Bound to
     * each other - same presence and range rules as {@link #validateSoulBindRitual}.
     */
    public static String validateSoulUnbindRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                   ItemStack sacrifice, List<Player> viewers) {
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        String core = validateSoulUnbindRitualCore(world, stationPos, aId, bId);
        if (core != null) {
            return core;
        }
        boolean aPresent = aId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(aId));
        boolean bPresent = bId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(bId));
        UUID partnerId;
        if (aPresent) {
            partnerId = bId;
        } else if (bPresent) {
            partnerId = aId;
        } else {
            // Same presence rule as Soul Bind: one owner viewing, with the other owner as the
            // partner whose range is checked.
            return "Only one of the two Soul Bound players can perform this ritual, and only with their own soul.";
        }
        // Distance is only checked here, when the ritual starts.
        ServerPlayer partnerPlayer = world.getServer().getPlayerList().getPlayer(partnerId);
        boolean inRange = partnerPlayer != null && partnerPlayer.level() == world
                && partnerPlayer.distanceToSqr(stationPos.getX() + 0.5, stationPos.getY() + 0.5,
                stationPos.getZ() + 0.5) <= SOUL_BIND_RANGE * SOUL_BIND_RANGE;
        return inRange ? null : "The other player must be within " + (int) SOUL_BIND_RANGE + " blocks of the Soul Altar.";
    }

    /**
     * Same checks as {@link #validateSoulUnbindRitual} minus the viewer-presence and
     * distance requirements - see {@link #validateSoulBindRitualCompletion}.
     */
    public static String validateSoulUnbindRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                             ItemStack sacrifice) {
        return validateSoulUnbindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    private static String validateSoulUnbindRitualCore(ServerLevel world, BlockPos stationPos, UUID aId, UUID bId) {
        MinecraftServer server = world.getServer();
        if (aId == null || bId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        if (dataA == null || dataA.eliminated() || dataB == null || dataB.eliminated()) {
            return "Only two living players' own souls can be used for this ritual.";
        }
        // Requires a mutual bind, which is stricter than the isBound flags Soul Bind checks.
        if (!isMutuallyBound(state, aId, bId)) {
            return "These two players aren't Soul Bound to each other.";
        }
        // Both players must be past their unbind cooldown; either one still waiting blocks the
        // ritual.
        if (!SoulUnbindCooldownState.get(server).isReady(aId) || !SoulUnbindCooldownState.get(server).isReady(bId)) {
            return "One of these players must wait before unbinding again.";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static void announceSoulUnbindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        ServerPlayer playerA = server.getPlayerList().getPlayer(aId);
        if (playerA != null) {
            playerA.sendSystemMessage(Component.literal("You are unbinding your soul from " + bName + "'s at the Soul Altar")
                    .withStyle(ChatFormatting.AQUA));
        }
        ServerPlayer playerB = server.getPlayerList().getPlayer(bId);
        if (playerB != null) {
            playerB.sendSystemMessage(Component.literal("You are unbinding your soul from " + aName + "'s at the Soul Altar")
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    public static void completeSoulUnbindRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                 List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        String failureReason = validateSoulUnbindRitualCompletion(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        // LivesManager.soulUnbind may refuse with a reason; nothing is consumed in that case.
        String unbindFailure = LivesManager.soulUnbind(server, aId, bId);
        if (unbindFailure != null) {
            notifyViewers(viewers, unbindFailure);
            return;
        }
        consumeDustReserve(world, pos);
        be.clearRitualSlots();

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(SOUL_PALE_BLUE), 1.3F),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SMOKE, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    // --- Artificial Life -----------------------------------------------------

    /**
     * Requires exactly one viewer at ritual start, so the cooldown can be charged to that
     * player.
     */
    public static String validateArtificialLifeStart(ServerLevel world, BlockPos stationPos,
                                                      List<Player> viewers) {
        // Zero or several viewers both fail, so the single viewer's UUID is the one charged below.
        if (viewers.size() != 1) {
            return "Only one player can craft an Artificial Life at a time.";
        }
        // The single viewer at start is the crafter whose cooldown is checked.
        return validateArtificialLifeCooldownAndPower(world, stationPos, viewers.get(0).getUUID());
    }

    /** Same cooldown/power checks as {@link #validateArtificialLifeStart}, minus the viewer-count requirement - see {@link #validateDraconicRitualCompletion}. */
    public static String validateArtificialLifeCompletion(ServerLevel world, BlockPos stationPos,
                                                           UUID crafterId) {
        // At completion the crafter is passed in directly, so the crafter no longer needs to be
        // viewing.
        return validateArtificialLifeCooldownAndPower(world, stationPos, crafterId);
    }

    private static String validateArtificialLifeCooldownAndPower(ServerLevel world, BlockPos stationPos,
                                                                  UUID crafterId) {
        MinecraftServer server = world.getServer();
        ArtificialLifeCooldownState cooldown = ArtificialLifeCooldownState.get(server);
        if (!cooldown.isReady(crafterId)) {
            // Remaining milliseconds are floored to whole hours, then 1 is added: 5,400,000 ms
            // (1.5 h) shows "2h", exactly 3,600,000 shows "2h", and anything under an hour shows
            // "1h".
            long hoursLeft = cooldown.remainingMillis(crafterId) / (60L * 60L * 1000L) + 1;
            return "You can only craft an Artificial Life once every 24 hours (" + hoursLeft + "h left).";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static void completeArtificialLife(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                               List<Player> viewers, UUID crafterId) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        // The head must be a Totem of Undying or an Enchanted Golden Apple, and the sacrifice must
        // be worth a life, which only a Nether Star is.
        if (!(head.is(Items.TOTEM_OF_UNDYING) || head.is(Items.ENCHANTED_GOLDEN_APPLE))
                || livesFor(sacrifice) <= 0) {
            notifyViewers(viewers, "The ingredients are no longer valid.");
            return;
        }
        String failureReason = validateArtificialLifeCompletion(world, pos, crafterId);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        MinecraftServer server = world.getServer();
        // The cooldown is charged before dust and slots are consumed.
        ArtificialLifeCooldownState.get(server).markUsed(crafterId);

        consumeDustReserve(world, pos);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(ModItems.createArtificialLife());

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(ARTIFICIAL_LIFE_RED), 1.3F),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 40, 0.4, 0.6, 0.4, 0.2);
    }

    // --- Lantern Infusion ----------------------------------------------------

    public static String validateLanternInfusionRitual(ServerLevel world, BlockPos stationPos,
                                                        ItemStack head, ItemStack sacrifice) {
        // The soul is read from the heart itself; an empty result means the heart carries no
        // tracked soul.
        Optional<SoulType> headSoul = ModItems.getSoulHeartSoul(head);
        if (headSoul.isEmpty()) {
            return "That soul heart doesn't belong to a tracked soul.";
        }
        // Souls without an infused lantern block cannot be used here.
        if (ModBlocks.getSoulLantern(headSoul.get()) == null) {
            return "That soul cannot be infused into a lantern.";
        }
        if (!sacrifice.is(Items.SOUL_LANTERN)) {
            return "A plain Soul Lantern is needed for this ritual.";
        }
        // Unique souls (Draconic/Corrupted/Vigil/Omnipotent) only accept a single lantern;
        // other souls may infuse a larger stack.
        SoulType soul = headSoul.get();
        boolean uniqueLantern = soul == SoulRegistry.DRACONIC_SOUL
                || soul == SoulRegistry.CORRUPTED_SOUL
                || soul == SoulRegistry.VIGIL_SOUL
                || soul == SoulRegistry.OMNIPOTENT_SOUL;
        // A stack of two or more with a unique soul is refused; a single lantern passes.
        if (uniqueLantern && sacrifice.getCount() > 1) {
            return "You can only craft one of those lanterns at a time - leave a single Soul Lantern in the slot.";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static Vector3f soulColor(SoulType soul) {
        // The soul's colour is a 0xRRGGBB int split into three 0..1 floats.
        int rgb = soul.rgb();
        // Worked example: 0x336699 gives 0x33 = 51, 0x66 = 102 and 0x99 = 153, so 0.2, 0.4 and
        // 0.6; packColor turns these back into 51, 102 and 153.
        return new Vector3f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
    }

    /**
     * The most common lantern identity around the station ("vanilla" for a plain Soul
     * Lantern, otherwise the infused soul), or {@code null} when there are no lanterns.
     * Ties are broken by a random source seeded with the station position, so a given
     * arrangement always resolves the same way.
     */
    private static Object majorityLanternIdentity(BlockGetter world, BlockPos stationPos) {
        // Insertion-ordered so tied candidates keep corner order (see LANTERN_OFFSETS).
        Map<Object, Integer> counts = new LinkedHashMap<>();
        // Records each found lantern's identity in corner order, duplicates included, for the tie
        // break below.
        List<Object> order = new ArrayList<>();
        for (Vec3i offset : LANTERN_OFFSETS) {
            Block block = world.getBlockState(stationPos.offset(offset)).getBlock();
            // A plain lantern counts as the string "vanilla", an infused one as its SoulType, and
            // any other block maps to null.
            Object identity = block == Blocks.SOUL_LANTERN ? "vanilla" : ModBlocks.getLanternSoul(block);
            if (identity == null) {
                continue; // no soul lantern at this corner
            }
            counts.merge(identity, 1, Integer::sum);
            order.add(identity);
        }
        if (counts.isEmpty()) {
            return null; // no lanterns at all
        }
        // Counts are never empty at this point, so Collections.max is always given a value.
        int max = Collections.max(counts.values());
        List<Object> tied = new ArrayList<>();
        for (Object identity : order) {
            // Tied keeps first-appearance order without duplicates: corners plain, X, plain, X
            // give counts 2 and 2, and tied becomes [vanilla, X].
            if (!tied.contains(identity) && counts.get(identity) == max) {
                tied.add(identity);
            }
        }
        // A single leader wins outright. Otherwise the RandomSource is seeded from the packed
        // station position, so the same altar and arrangement pick the same winner on every call.
        return tied.size() == 1
                ? tied.get(0)
                : tied.get(RandomSource.create(stationPos.asLong()).nextInt(tied.size()));
    }

    /**
     * The colour of the majority lantern: its soul's colour, a random soul colour for the
     * Omnipotent Soul, and soul-light-blue for plain lanterns or no lanterns at all.
     */
    public static Vector3f majorityLanternColor(BlockGetter world, BlockPos stationPos) {
        Object winner = majorityLanternIdentity(world, stationPos);
        // An Omnipotent winner draws a new colour on every call.
        if (winner == SoulRegistry.OMNIPOTENT_SOUL) {
            // A fresh random colour on every call.
            return randomSoulColor();
        }
        // A "vanilla" winner or no lanterns at all both give light blue.
        return winner instanceof SoulType soul ? soulColor(soul) : SOUL_LIGHT_BLUE;
    }

    /**
     * Rolls the altar tint from a random one of the station's lanterns. An Omnipotent Soul
     * lantern contributes a random soul; with no lanterns the plain soul lantern tint is used.
     */
    public static AltarTint rollLanternTint(BlockGetter world, BlockPos stationPos, RandomSource random) {
        // Every lantern corner counts as an independent vote - duplicates included.
        List<AltarTint> present = new ArrayList<>();
        // Each corner adds one entry, so repeated souls weigh more: three plain lanterns and one
        // of soul X give X a one-in-four chance.
        for (Vec3i offset : LANTERN_OFFSETS) {
            Block block = world.getBlockState(stationPos.offset(offset)).getBlock();
            if (block == Blocks.SOUL_LANTERN) {
                present.add(AltarTint.SOUL_LANTERN);
                continue;
            }
            SoulType soul = ModBlocks.getLanternSoul(block);
            if (soul == SoulRegistry.OMNIPOTENT_SOUL) {
                List<SoulType> pool = SoulRegistry.RANDOMIZABLE;
                // An Omnipotent lantern first uses the same random source to pick its own soul,
                // before the final pick below.
                present.add(AltarTint.fromSoulId(pool.get(random.nextInt(pool.size())).id()));
                continue;
            }
            if (soul != null) {
                present.add(AltarTint.fromSoulId(soul.id()));
            }
        }
        // With no recognised lanterns the tint falls back to the plain soul lantern.
        if (present.isEmpty()) {
            return AltarTint.SOUL_LANTERN;
        }
        // The final pick is uniform over the entries, so duplicates raise a tint's chance.
        return present.get(random.nextInt(present.size()));
    }

    /** The particle colour for a resolved tint (see {@link #rollLanternTint}). */
    public static Vector3f tintColor(AltarTint tint) {
        if (tint == AltarTint.SOUL_LANTERN) {
            return SOUL_LIGHT_BLUE;
        }
        // Looks the soul up by the tint's serialized name; any name with no matching soul falls
        // back to light blue.
        SoulType soul = SoulRegistry.byId(tint.getSerializedName());
        return soul != null ? soulColor(soul) : SOUL_LIGHT_BLUE;
    }

    public static int packColor(Vector3f color) {
        // Each component is scaled to 0..255, rounded and masked to one byte, then the three are
        // packed as 0xRRGGBB.
        int r = Math.round(color.x() * 255.0F) & 0xFF;
        int g = Math.round(color.y() * 255.0F) & 0xFF;
        int b = Math.round(color.z() * 255.0F) & 0xFF;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Turns up to 16 plain Soul Lanterns in the sacrifice slot into infused ones (only one
     * for the four unique souls); any further lanterns drop above the altar as plain ones.
     */
    public static void completeLanternInfusionRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                      List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        // Runs the full start validation again, including the single-lantern rule for unique
        // souls.
        String failureReason = validateLanternInfusionRitual(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        SoulType soul = ModItems.getSoulHeartSoul(head).orElse(null);
        if (soul == null) {
            // The validation above already rules this out; kept as a safe refusal.
            notifyViewers(viewers, "That soul heart doesn't belong to a tracked soul.");
            return;
        }
        boolean unique = soul == SoulRegistry.DRACONIC_SOUL
                || soul == SoulRegistry.CORRUPTED_SOUL
                || soul == SoulRegistry.VIGIL_SOUL
                || soul == SoulRegistry.OMNIPOTENT_SOUL;
        int inputCount = sacrifice.getCount();
        // Output is at most 16, or 1 for unique souls, and never below 1: 20 plain lanterns give
        // 16 infused plus 4 returned, and 5 give 5.
        int output = Math.max(1, Math.min(inputCount, unique ? 1 : 16));
        // The sacrifice slot is replaced with the infused lantern stack, while the soul heart
        // stays in the head slot.
        be.replaceSacrificeStackAfterRitual(
                new ItemStack(ModBlocks.getSoulLantern(soul).asItem(), output));
        // Lanterns beyond the output are returned as plain Soul Lanterns.
        if (inputCount > output) {
            // Extra lanterns drop as an item one block above the altar; validation stops unique
            // souls from reaching this with more than one.
            Block.popResource(world, pos.above(), new ItemStack(Items.SOUL_LANTERN, inputCount - output));
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        Vector3f color = soulColor(soul);
        world.sendParticles(new DustParticleOptions(packColor(color), 1.3F),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
        notifyViewers(viewers, "The Soul Lantern has been infused with " + soul.displayName() + "'s essence.",
                ChatFormatting.AQUA);
        // The 12-dust ring cost is paid last, after the lanterns, effects and message.
        consumeDustReserve(world, pos);
    }

    // --- Soul Bound Book -------------------------------------------------------

    /**
     * A soul heart is not consumed by this ritual; an Artificial Life is (see
     * {@link #completeSoulBoundBookRitual}).
     */
    public static String validateSoulBoundBookRitual(ServerLevel world, BlockPos stationPos,
                                                      ItemStack head, ItemStack sacrifice) {
        // Without the Dice mod support reported by DiceCompat, the ritual is refused before any
        // slot is examined.
        if (!DiceCompat.soulBoundAvailable(world.getServer())) {
            return "The Soul-bound enchantment requires the Dice mod.";
        }
        // Either a soul heart or an Artificial Life in the head slot is accepted.
        if (!head.is(ModItems.SOUL_HEART) && !head.is(ModItems.ARTIFICIAL_LIFE)) {
            return "A player's soul heart or an Artificial Life is needed for this ritual.";
        }
        if (!sacrifice.is(Items.ENCHANTED_BOOK)) {
            return "An enchanted book is needed for this ritual.";
        }
        return hasLanternPower(world, stationPos) && hasDustRing(world, stationPos) ? null
                : "The Soul Altar is too weak in its current state.";
    }

    public static void completeSoulBoundBookRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                    List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        String failureReason = validateSoulBoundBookRitual(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }
        // An empty stack from DiceCompat means no Soul-bound book could be built, and the ritual
        // stops before anything changes.
        ItemStack soulBoundBook = DiceCompat.createSoulBoundBook(world.getServer());
        if (soulBoundBook.isEmpty()) {
            notifyViewers(viewers, "The Soul-bound enchantment requires the Dice mod.");
            return;
        }

        // The enchanted book in the sacrifice slot is replaced by the Soul-bound book.
        be.replaceSacrificeStackAfterRitual(soulBoundBook);
        // An Artificial Life is used up; a soul heart stays in place.
        if (head.is(ModItems.ARTIFICIAL_LIFE)) {
            be.replaceHeadStackAfterRitual(ItemStack.EMPTY);
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(ParticleTypes.ENCHANT, x, y, z, 60, 0.5, 0.6, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 25, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        notifyViewers(viewers, "The book has been bound to the soul.", ChatFormatting.AQUA);
        // Dust is paid last with the ring-cost overload, after the book and head slot have
        // changed.
        consumeDustReserve(world, pos);
    }

    // --- Rare-item inspection ------------------------------------------------

    /**
     * Tells server owners which items the three unique-soul rituals currently need, when the
     * config allows it. Everyone else gets nothing.
     */
    public static void announceRareItemsIfOp(Player player, ServerLevel world) {
        // Both owner-level permission and the config flag are required; otherwise the player
        // receives nothing.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_OWNER)
                || !SoulsConfig.get().revealRareItemsToOps) {
            return;
        }
        // The same per-server item choices that the three core validators compare against.
        UniqueSoulRitualItems items = UniqueSoulRitualItems.get(world.getServer());
        player.sendSystemMessage(Component.literal("[Soul Altar] Draconic ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.draconicItem(world))));
        player.sendSystemMessage(Component.literal("[Soul Altar] Corrupted ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.corruptedItem(world))));
        player.sendSystemMessage(Component.literal("[Soul Altar] Vigil ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.vigilItem(world))));
    }

    /**
     * Spells out disc descriptions: their hover names are all identical, so the plain
     * item name alone is useless for figuring out what to search for.
     */
    private static Component describeRareItem(Item item) {
        ItemStack stack = new ItemStack(item);
        // Only items with a jukebox song component get the extra description; all other items use
        // just their hover name.
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable != null) {
            return stack.getHoverName().copy()
                    .append(Component.literal(" - "))
                    .append(playable.song().value().description());
        }
        return stack.getHoverName();
    }

    private static UUID readHeadOwner(ItemStack head) {
        // An empty result from getSoulHeartOwner becomes null, which every caller treats as "not a
        // tracked player".
        return ModItems.getSoulHeartOwner(head).orElse(null);
    }
}
