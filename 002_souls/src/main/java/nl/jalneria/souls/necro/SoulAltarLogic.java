/*
 * Runs the server-side rules of the Soul Altar, whose power comes from a soul lantern on each of
 * four diagonal corners plus a ring of twelve soul dust blocks around it. Each ritual follows one
 * pattern. A validateX method runs before the ritual starts, often adding a check that the soul's
 * owner is among the viewers. A completeX method reruns the state checks when the charge finishes,
 * spends items from the altar block entity, pays one ring of dust through consumeDustReserve, and
 * sends particles and messages. Validators return null on success or a player-facing failure
 * message. The block entity's rolled tint feeds both the lit altar block state and the charging
 * particles.
 */
package nl.jalneria.souls.necro;

import java.util.ArrayList;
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
 * Static logic backing the Soul Altar's structure checks, particles and rituals.
 */
public final class SoulAltarLogic {

    // ---- Particle / light palette --------------------------------------------------------------
    public static final Vector3f SOUL_LIGHT_BLUE = new Vector3f(0.165f, 0.788f, 0.812f);
    // Paler soul blue for secondary particle bursts.
    private static final Vector3f SOUL_PALE_BLUE = new Vector3f(0.55f, 0.92f, 0.94f);
    // Red burst for the Artificial Life ritual.
    private static final Vector3f ARTIFICIAL_LIFE_RED = new Vector3f(0.9f, 0.15f, 0.15f);
    /**
     * Shared by the Draconic, Vigil and Corrupted cores when the rare item slot does not hold the
     * server's chosen item; the message names no item, and announceRareItemsIfOp is the path in
     * this class that tells ops which item is needed.
     */
    private static final String RARE_ITEM_FAILURE_MESSAGE = "This ritual also requires a specific rare item - this knowledge can be obtained through special means.";

    // ---- Ritual center pentagon ------------------------------------------------------------------
    // A pentagon traced above the Soul Altar while the ritual is charging.
    private static final double PENTAGON_RADIUS = 0.9;
    /**
     * Particles per pentagon edge, counting the start vertex but not the end one, so t takes 0,
     * 0.25, 0.5 and 0.75 along each edge and five edges give 20 particles per call.
     */
    private static final int POINTS_PER_EDGE = 4;

    // ---- Lanterns ----------------------------------------

    public static final List<Vec3i> LANTERN_OFFSETS = List.of(
            new Vec3i(2, 0, 2),
            new Vec3i(2, 0, -2),
            new Vec3i(-2, 0, 2),
            new Vec3i(-2, 0, -2)
    );

    // Blocks that count as soul lanterns on the altar's corners.
    public static final TagKey<Block> SOUL_LANTERNS_TAG =
            TagKey.create(Registries.BLOCK, Souls.id("soul_lanterns"));

    /**
     * Every member is static, and the private constructor keeps instances from being created
     * outside this class.
     */
    private SoulAltarLogic() {
    }

    /**
     * The corner positions around the altar that currently hold a soul lantern.
     */
    public static List<BlockPos> findLanternPositions(ServerLevel world, BlockPos stationPos) {
        // Checks each corner in LANTERN_OFFSETS order and keeps those whose block is in the
        // soul_lanterns tag, so the list has 0 to 4 entries in that fixed order;
        // spawnLanternParticles uses the index in this list to stagger its lanterns.
        List<BlockPos> found = new ArrayList<>();
        for (Vec3i offset : LANTERN_OFFSETS) {
            BlockPos lanternPos = stationPos.offset(offset);
            if (world.getBlockState(lanternPos).is(SOUL_LANTERNS_TAG)) {
                found.add(lanternPos);
            }
        }
        return found;
    }

    /** Whether the four lantern corners are all currently occupied - the altar's first power component. */
    public static boolean hasLanternPower(ServerLevel world, BlockPos stationPos) {
        // Power needs all four corners: three lanterns give a size of 3 against 4 and fail.
        // Membership is by tag, so any tagged block counts here even when majorityLanternIdentity
        // finds no soul mapping for it.
        return findLanternPositions(world, stationPos).size() == LANTERN_OFFSETS.size();
    }

    // ---- Dust ring ----------------------------------------

    public static final List<Vec3i> RING_OFFSETS = buildRingOffsets();

    /**
     * Walks the 5x5 square centred on the altar and keeps cells on its outer edge (largest axis
     * distance 2) except the four corners, which belong to the lanterns. The edge has 16 cells, so
     * 12 offsets remain: (2,0,0) and (1,0,-2) are kept, (2,0,2) is a corner and (1,0,1) lies
     * inside.
     */
    private static List<Vec3i> buildRingOffsets() {
        List<Vec3i> offsets = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean onPerimeter = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                boolean isLanternCorner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (onPerimeter && !isLanternCorner) {
                    offsets.add(new Vec3i(dx, 0, dz));
                }
            }
        }
        return offsets;
    }

    /**
     * True only if all 12 ring positions hold soul dust; the first position without dust returns
     * false. The dust's LIT value is not checked, so an unlit ring still counts as power.
     */
    public static boolean hasDustRing(ServerLevel world, BlockPos stationPos) {
        for (Vec3i offset : RING_OFFSETS) {
            if (!world.getBlockState(stationPos.offset(offset)).is(ModBlocks.SOUL_DUST)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles LIT on each dust block in the ring. Positions without dust are left alone, and a
     * block is written only when its value actually differs, so repeated calls with the same state
     * send no block updates.
     */
    public static void setRingLit(ServerLevel world, BlockPos stationPos, boolean lit) {
        for (Vec3i offset : RING_OFFSETS) {
            BlockPos dustPos = stationPos.offset(offset);
            BlockState state = world.getBlockState(dustPos);
            if (state.is(ModBlocks.SOUL_DUST) && state.getValue(SoulDustBlock.LIT) != lit) {
                // UPDATE_CLIENTS sends the new state to clients without the neighbour-update flag.
                world.setBlock(dustPos, state.setValue(SoulDustBlock.LIT, lit), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Returns early when the block is no longer an altar or already has the target LIT value. When
     * lighting, the block entity's rolled tint is copied into TINT, so the lit block shows the
     * same colour the charging pentagon uses; turning off leaves TINT as it was.
     */
    public static void setStationLit(ServerLevel world, BlockPos stationPos, boolean lit) {
        BlockState state = world.getBlockState(stationPos);
        if (!state.is(ModBlocks.SOUL_ALTAR) || state.getValue(SoulAltarBlock.LIT) == lit) {
            return;
        }
        BlockState updated = state.setValue(SoulAltarBlock.LIT, lit);
        if (lit && world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be) {
            updated = updated.setValue(SoulAltarBlock.TINT, be.getRolledTint());
        }
        world.setBlock(stationPos, updated, Block.UPDATE_CLIENTS);
    }

    /**
     * Pays for a ritual with one ring's worth of dust from the altar's dust reserve slot; if the
     * reserve is too small, the dust ring blocks themselves are destroyed instead.
     */
    public static void consumeDustReserve(ServerLevel world, BlockPos stationPos) {
        // Without the altar's block entity there is no reserve to read, so nothing is charged, not
        // even the ring.
        if (!(world.getBlockEntity(stationPos) instanceof SoulAltarBlockEntity be)) {
            return;
        }
        // Slot 2 holds the dust reserve
        ItemStack dust = be.getItem(2);
        // The reserve must cover a whole ring, 12 dust. With 20 in the slot it drops to 8 and the
        // ring survives; with 11 the reserve is left untouched and the ring blocks are broken
        // instead. setChanged marks the block entity so the smaller stack is saved.
        if (dust.getCount() >= RING_OFFSETS.size()) {
            dust.shrink(RING_OFFSETS.size());
            be.setChanged();
            return;
        }
        // Fallback payment: every ring position that still holds soul dust is destroyed without
        // drops, each with its own soul puff and escape sound. Positions already emptied are
        // skipped, so a partial ring is simply cleared of what remains.
        for (Vec3i offset : RING_OFFSETS) {
            BlockPos ringPos = stationPos.offset(offset);
            if (!world.getBlockState(ringPos).is(ModBlocks.SOUL_DUST)) {
                continue;
            }
            world.destroyBlock(ringPos, false, null, 512);
            world.sendParticles(ParticleTypes.SOUL,
                    ringPos.getX() + 0.5, ringPos.getY() + 0.15, ringPos.getZ() + 0.5, 6, 0.2, 0.05, 0.2, 0.01);
            world.playSound(null, ringPos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 0.5F, 0.8F);
        }
    }

    // ---- Server-side ritual tick particles ---------------------------------------------------------

    /**
     * Draws one soul-ash particle and one color-matching soul glow per lantern, moving from its corner
     * toward the altar's center.
     */
    public static void spawnLanternParticles(ServerLevel world, BlockPos stationPos,
                                             List<BlockPos> lanternPositions, int progress) {
        // Each particle moves on a straight line from 0.7 above a lantern's block origin, centred
        // on the block, to the altar's centre 1.2 above its base.
        double targetX = stationPos.getX() + 0.5;
        double targetY = stationPos.getY() + 1.2;
        double targetZ = stationPos.getZ() + 0.5;
        int lanternCount = lanternPositions.size();
        for (int i = 0; i < lanternCount; i++) {
            BlockPos lanternPos = lanternPositions.get(i);
            double startX = lanternPos.getX() + 0.5;
            double startY = lanternPos.getY() + 0.7;
            double startZ = lanternPos.getZ() + 0.5;
            // Stagger particle 'convergence' cycles evenly around the compass so lanterns don't mirror each other
            int phase = (progress + i * (LANTERN_PARTICLE_CYCLE_TICKS / lanternCount)) % LANTERN_PARTICLE_CYCLE_TICKS;
            // phase never reaches 40, so t stays within 0 to 0.975 and a particle jumps back to
            // its lantern before reaching the exact centre.
            double t = phase / (double) LANTERN_PARTICLE_CYCLE_TICKS;
            double x = startX + (targetX - startX) * t;
            double y = startY + (targetY - startY) * t;
            double z = startZ + (targetZ - startZ) * t;
            // both particles go on the same interpolated position, separately from each other
            world.sendParticles(ModParticles.SOUL_ASH,
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            // The colour is looked up per lantern on every call, so an Omnipotent lantern's glow
            // can change colour each time particles are drawn.
            world.sendParticles(new SoulGlowParticleEffect(singleLanternColor(world, lanternPos), 0.8F),
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Length of one corner-to-centre trip in progress units, and the modulus for each lantern's
     * phase.
     */
    private static final int LANTERN_PARTICLE_CYCLE_TICKS = 40;

    /**
     * The color a single corner lantern's own particle draws in - the same per-lantern color
     * {@link #majorityLanternColor} already computes, just returned per-particle instead of tallied.
     */
    private static Vector3f singleLanternColor(BlockGetter world, BlockPos lanternPos) {
        // The vanilla Soul Lantern is matched by block identity before the soul mapping is
        // consulted, so it always draws soul blue.
        Block block = world.getBlockState(lanternPos).getBlock();
        if (block == Blocks.SOUL_LANTERN) {
            return SOUL_LIGHT_BLUE;
        }
        SoulType soul = ModBlocks.getLanternSoul(block);
        if (soul == null) {
            // A tagged lantern without a soul mapping
            return SOUL_LIGHT_BLUE;
        } else if (soul == SoulRegistry.OMNIPOTENT_SOUL) {
            // An Omnipotent lantern gets a new random soul colour on every call; see
            // randomSoulColor.
            return randomSoulColor();
        } else {
            return soulColor(soul);
        }
    }

    /**
     * Unseeded, so the colours picked for Omnipotent lanterns differ between calls and between
     * server runs.
     */
    private static final Random OMNIPOTENT_COLOR_RANDOM = new Random();
    private static final double CORRUPTOR_PROXIMITY_RANGE = 8.0;

    /**
     * Draws uniformly from SoulRegistry.RANDOMIZABLE and returns that soul's colour; with an empty
     * pool, nextInt(0) would throw.
     */
    private static Vector3f randomSoulColor() {
        List<SoulType> pool = SoulRegistry.RANDOMIZABLE;
        SoulType soul = pool.get(OMNIPOTENT_COLOR_RANDOM.nextInt(pool.size()));
        return soulColor(soul);
    }

    /**
     * Rotating pentagon of dust particles above the Soul Altar, colored by the altar's rolled tint.
     */
    public static void spawnChargingParticles(ServerLevel world, BlockPos pos, int progress) {
        // The rolled tint is used whenever an altar block entity is present, so the pentagon
        // matches the lit block's TINT. The majority lantern colour is used only when no altar
        // block entity sits at pos.
        Vector3f color = world.getBlockEntity(pos) instanceof SoulAltarBlockEntity be
                ? tintColor(be.getRolledTint())
                : majorityLanternColor(world, pos);
        DustParticleOptions effect = new DustParticleOptions(packColor(color), 1.0f);
        double centerX = pos.getX() + 0.5;
        double centerY = pos.getY() + 1.5;
        double centerZ = pos.getZ() + 0.5;
        // Spin the pentagon slowly as the ritual progresses.
        double rotation = progress * 0.02;
        int pointCount = 5;
        double[] vx = new double[pointCount];
        double[] vz = new double[pointCount];
        for (int i = 0; i < pointCount; i++) {
            // Vertices lie 72 degrees apart on a circle of radius PENTAGON_RADIUS, shifted by the
            // current rotation, so vertex 0 sits at angle = rotation.
            double angle = rotation + i * (2 * Math.PI / pointCount);
            vx[i] = centerX + PENTAGON_RADIUS * Math.cos(angle);
            vz[i] = centerZ + PENTAGON_RADIUS * Math.sin(angle);
        }
        for (int i = 0; i < pointCount; i++) {
            // next wraps from vertex 4 back to 0, so the fifth edge closes the shape.
            int next = (i + 1) % pointCount;
            for (int p = 0; p < POINTS_PER_EDGE; p++) {
                double t = p / (double) POINTS_PER_EDGE;
                double x = vx[i] + (vx[next] - vx[i]) * t;
                double z = vz[i] + (vz[next] - vz[i]) * t;
                // Every point shares centerY, so the pentagon lies flat in a horizontal plane 1.5
                // above the altar's base.
                world.sendParticles(effect, x, centerY, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // ---- Sacrifice item -> lives ---------------------------------------------------------------

    /** The number of lives an item will grant, for altar offerings. */
    public static int livesFor(ItemStack stack) {
        // Only a Nether Star is worth anything, and it is worth one life whatever the stack size.
        // Every other item, including an empty stack, gives 0, which completeRevive and
        // completeArtificialLife treat as an invalid sacrifice.
        return stack.is(Items.NETHER_STAR) ? 1 : 0;
    }

    // ---- Revive ritual ---------------------------------------------------------------------------

    /**
     * Checks that the soul heart refers to an eliminated player (or is a living player's own
     * self-sacrifice heart) and that the altar is powered.
     */
    public static String validate(ServerLevel world, BlockPos stationPos, ItemStack head) {
        MinecraftServer server = world.getServer();
        // readHeadOwner yields null for a heart without an owner, which stops validation before
        // any state lookup.
        UUID targetId = readHeadOwner(head);
        if (targetId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }

        PlayerSoulData data = SoulState.get(server).get(targetId);
        // A living player's own self-sacrifice heart restores their lives instead of reviving them
        boolean isSelfSacrificeRestore = data != null && !data.eliminated() && ModItems.isSelfSacrifice(head);
        if (data == null || (!data.eliminated() && !isSelfSacrificeRestore)) {
            return "That player isn't eliminated.";
        }
        // Power is checked last, so an eligible target at a weakened altar is told about the altar
        // and not about the heart.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Sends a red message to every viewer.
     */
    public static void notifyViewers(List<Player> viewers, String message) {
        // Red is the default because every call in this class that omits the formatting reports a
        // failure reason.
        notifyViewers(viewers, message, ChatFormatting.RED);
    }

    /**
     * Sends each viewer the same literal text as a system message; an empty list sends nothing.
     */
    public static void notifyViewers(List<Player> viewers, String message, ChatFormatting formatting) {
        for (Player viewer : viewers) {
            viewer.sendSystemMessage(Component.literal(message).withStyle(formatting));
        }
    }

    /**
     * Final revive branch. Reads the item and sacrifice, re-validates. On success: consumes resources and revives
     * If validation fails, notify the viewers about why
     */
    public static void completeRevive(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                      List<Player> viewers, UUID revivalCorruptorId) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        // The life count serves only as a validity gate here: a Nether Star gives 1, anything else
        // gives 0 and fails before validate runs.
        int lives = livesFor(sacrifice);
        // validate runs again at completion, because the heart, the target's state or the altar
        // structure can change while the ritual charges.
        String failureReason = lives <= 0 ? "The sacrifice item is no longer valid." : validate(world, pos, head);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        MinecraftServer server = world.getServer();
        UUID targetId = readHeadOwner(head);
        // data is read before the slots are cleared and is used only to choose the self-sacrifice
        // branch.
        PlayerSoulData data = SoulState.get(server).get(targetId);

        // Payment comes before the outcome branch. Once validation has passed, nothing below can
        // cancel the restore or revive.
        consumeDustReserve(world, pos);
        be.clearRitualSlots();

        // This is the same condition validate accepted for living targets. True means the target
        // is alive and gets full lives restored; otherwise the target is eliminated and is revived
        // one block above the altar.
        boolean isSelfSacrificeRestore = data != null && !data.eliminated() && ModItems.isSelfSacrifice(head);
        if (isSelfSacrificeRestore) {
            LivesManager.restoreFullLives(server, targetId);
        } else {
            // Revive through the corrupted original only if they still qualify
            PlayerSoulData corruptorData = revivalCorruptorId != null
                    ? SoulState.get(server).get(revivalCorruptorId) : null;
            // The corruptor ID passed in by the caller is checked again at completion. It must
            // still have a SoulState record, still be a corrupted original and still be alive, or
            // the plain reviveAt path is used; a null ID goes straight to reviveAt.
            boolean corruptorStillValid = corruptorData != null && corruptorData.corruptedOriginal()
                    && !corruptorData.eliminated();
            if (corruptorStillValid) {
                LivesManager.reviveAtCorrupted(server, targetId, world, pos.above(), revivalCorruptorId);
            } else {
                LivesManager.reviveAt(server, targetId, world, pos.above());
            }
        }

        // The closing effects are centred 1.2 above the altar base and play for both the restore
        // and the revive branch.
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(SOUL_LIGHT_BLUE), 1.3f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.sendParticles(new DustParticleOptions(packColor(SOUL_PALE_BLUE), 1.0f),
                x, y, z, 30, 0.3, 0.6, 0.3, 0.02);
    }

    /**
     * The UUID of the first online player within 8 blocks of {@code pos} in the same level who is a
     * living corrupted original, or null if there is none.
     */
    public static UUID findNearbyCorruptedOriginal(MinecraftServer server, ServerLevel world, BlockPos pos) {
        SoulState state = SoulState.get(server);
        // The limit is compared against squared block distance: 8 blocks straight along one axis
        // gives 64 and still counts, while (8,1,0) gives 65 and does not.
        double rangeSq = 8.0 * 8.0;
        // Players are scanned in the server player list's order. The first one who is in this
        // level, within range and a living corrupted original is returned, and later matches are
        // ignored.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != world || player.blockPosition().distSqr(pos) > rangeSq) {
                continue;
            }
            PlayerSoulData data = state.get(player.getUUID());
            if (data != null && data.corruptedOriginal() && !data.eliminated()) {
                return player.getUUID();
            }
        }
        return null;
    }

    // ---- Draconic Soul ritual ------------------------------------------------------------------

    private static final Vector3f DRACONIC_PURPLE = new Vector3f(0.29f, 0.0f, 0.45f);

    /**
     * Full pre-start validation for the Draconic ritual
     */
    public static String validateDraconicRitual(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem, List<Player> viewers) {
        // ownerId is computed once and handed to the core, so the presence check below compares
        // against the same value.
        UUID ownerId = readHeadOwner(head);
        // Same checks validateDraconicRitualCompletion reruns
        String core = validateDraconicRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        // Only the soul's own player can perform this ritual
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /**
     * Completion-time validation: the same checks as at the start, without requiring the owner to be viewing.
     */
    public static String validateDraconicRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem) {
        return validateDraconicRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    /**
     * Checks run in a fixed order and the first failure is returned: tracked owner, living record,
     * not already infused, Draconic Soul still unclaimed on this server, rare item matching the
     * server's chosen item, and altar power. The Vigil and Corrupted cores keep the same order
     * with their own claim state and item.
     */
    private static String validateDraconicRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head, UUID ownerId, ItemStack rareItem) {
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
        if (DraconicRitualState.get(server).isClaimed()) {
            return "The Draconic Soul has already been claimed - it can only ever exist once.";
        }
        // The required item comes from per-server state rather than a constant, so different
        // servers can require different items; the match is by item type.
        Item required = UniqueSoulRitualItems.get(server).draconicItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    // A soul that is already Draconic, Corrupted or Vigil can't be infused again.
    private static boolean isAlreadyInfused(PlayerSoulData data) {
        // Compared by soul ID string; a null soulId matches none of the three and counts as not
        // infused.
        String soulId = data.soulId();
        return SoulRegistry.DRACONIC_SOUL.id().equals(soulId)
                || SoulRegistry.CORRUPTED_SOUL.id().equals(soulId)
                || SoulRegistry.VIGIL_SOUL.id().equals(soulId);
    }

    /**
     * Broadcasts the start of the Draconic ritual and plays a dragon growl for every player.
     */
    public static void announceDraconicRitualStart(MinecraftServer server, String ownerName) {
        // Goes to every online player, not only the viewers; false is the overlay flag, so the
        // text lands in chat rather than the action bar.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar").withStyle(ChatFormatting.AQUA),
                false
        );
        // Play the growl at each player's own position so everyone hears it
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // One packet per player, placed at that player's own coordinates, so each hears the
            // growl at full volume however far they are from the altar; the seed comes from that
            // player's random source.
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.ENDER_DRAGON_GROWL),
                    SoundSource.HOSTILE,
                    player.getX(), player.getY(), player.getZ(),
                    1.0f, 1.0f, player.getRandom().nextLong()
            ));
        }
        // Show the total ritual time right away
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().draconicRitualSeconds);
    }

    /**
     * Broadcast how much of the ritual time is left, rounded to the nearest minute (at least one).
     */
    public static void announceDraconicRitualTimeRemaining(MinecraftServer server, int totalSeconds) {
        // 150 seconds is 2.5 minutes and rounds to 3. 20 seconds rounds to 0 and is raised to 1,
        // giving "1 minute remaining..". The Vigil and Corrupted starts call this same method with
        // their own configured durations.
        int minutes = Math.max(1, java.lang.Math.round(totalSeconds / 60f));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(minutes + " minute" + (minutes == 1 ? "" : "s") + " remaining..").withStyle(ChatFormatting.AQUA),
                false
        );
    }

    /**
     * Claims the Draconic Soul for the owner, swaps the soul heart for a Draconic soul item and
     * consumes one rare item.
     */
    public static void completeDraconicRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                              List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();

        // validateDraconicRitual does not look at the sacrifice; this Dragon Egg check does,
        // before the shared validation reruns.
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
        // The claim is recorded in DraconicRitualState before the item swap; that claim state is
        // what every Draconic validation consults through isClaimed.
        DraconicRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);
        // The soul heart in the head slot becomes a Draconic soul item carrying the owner's ID and
        // resolved name, and one rare item is taken from its stack.
        be.replaceHeadStackAfterRitual(ModItems.createDraconicSoulItem(ownerId, ownerName));
        rareItem.shrink(1);

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(DRACONIC_PURPLE), 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.0f),
                x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.LIGHT_PURPLE);
        // Here dust is paid last, after the effects and message, whereas Vigil and Corrupted pay
        // before swapping the item.
        consumeDustReserve(world, pos);
    }

    // ---- Vigil Soul ritual ----------------------------------------------------------------------

    private static final Vector3f VIGIL_CYAN = new Vector3f(0.72f, 0.94f, 0.94f);

    /**
     * Full pre-start validation for the Vigil ritual, mirroring {@link #validateDraconicRitual}.
     */
    public static String validateVigilRitual(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem, List<Player> viewers) {
        // Same two-stage shape as validateDraconicRitual: the shared core first, then the
        // start-only rule that the owner is among the viewers.
        UUID ownerId = readHeadOwner(head);
        String core = validateVigilRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /**
     * Completion recheck without the viewer requirement, so only the core state checks can cancel
     * a Vigil ritual that has finished charging.
     */
    public static String validateVigilRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem) {
        return validateVigilRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    /**
     * Same order as the Draconic core; only the claim state (VigilRitualState) and the required
     * item (vigilItem) differ. isAlreadyInfused also stops a Draconic or Corrupted soul from
     * becoming Vigil.
     */
    private static String validateVigilRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head, UUID ownerId, ItemStack rareItem) {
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
        if (VigilRitualState.get(server).isClaimed()) {
            return "The Vigil Soul has already been claimed - it can only ever exist once.";
        }
        Item required = UniqueSoulRitualItems.get(server).vigilItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Unlike the Draconic start there is no server-wide sound: just the chat line and the shared
     * minutes-remaining broadcast, based on vigilRitualSeconds.
     */
    public static void announceVigilRitualStart(MinecraftServer server, String ownerName) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar").withStyle(ChatFormatting.AQUA),
                false
        );
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().vigilRitualSeconds);
    }

    /**
     * Converts the soul heart into a Vigil Soul, using a Heavy Core as the sacrifice plus the rolled rare item.
     */
    public static void completeVigilRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                           List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();

        // The Heavy Core is the Vigil sacrifice, checked here rather than by validateVigilRitual.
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
        VigilRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);
        // Dust, the rare item and the slot clearing are all handled before
        // replaceHeadStackAfterRitual. The new Vigil item is therefore placed after
        // clearRitualSlots has run, and that call cannot remove it.
        consumeDustReserve(world, pos);
        rareItem.shrink(1);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(ModItems.createVigilSoulItem(ownerId, ownerName));

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(VIGIL_CYAN), 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.END_ROD,
                x, y, z, 40, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.HEAVY_CORE_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.LIGHT_PURPLE);
    }

    // ---- Corrupted Soul ritual ------------------------------------------------------------------

    private static final Vector3f CORRUPTED_GREEN = new Vector3f(0.239f, 0.039f, 0.31f);
    private static final double SOUL_BIND_RANGE = 32.0;

    /**
     * Full pre-start validation for the Corrupted ritual.
     */
    public static String validateCorruptedRitual(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem, List<Player> viewers) {
        UUID ownerId = readHeadOwner(head);
        String core = validateCorruptedRitualCore(world, stationPos, head, ownerId, rareItem);
        if (core != null) {
            return core;
        }
        boolean ownerPresent = viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(ownerId));
        if (!ownerPresent) {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        return null;
    }

    /**
     * Completion recheck without the viewer requirement, matching the Draconic and Vigil
     * completions.
     */
    public static String validateCorruptedRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack rareItem) {
        return validateCorruptedRitualCore(world, stationPos, head, readHeadOwner(head), rareItem);
    }

    /**
     * Same order as the Draconic and Vigil cores, using CorruptedRitualState and corruptedItem.
     */
    private static String validateCorruptedRitualCore(ServerLevel world, BlockPos stationPos, ItemStack head, UUID ownerId, ItemStack rareItem) {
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
        if (CorruptedRitualState.get(server).isClaimed()) {
            return "The Corrupted Soul has already been claimed - it can only ever exist once.";
        }
        Item required = UniqueSoulRitualItems.get(server).corruptedItem(world);
        if (!rareItem.is(required)) {
            return RARE_ITEM_FAILURE_MESSAGE;
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Like the Vigil start: a chat broadcast plus minutes remaining from corruptedRitualSeconds,
     * with no sound.
     */
    public static void announceCorruptedRitualStart(MinecraftServer server, String ownerName) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(ownerName + " is infusing their soul at the Soul Altar").withStyle(ChatFormatting.AQUA),
                false
        );
        announceDraconicRitualTimeRemaining(server, SoulsConfig.get().corruptedRitualSeconds);
    }

    /**
     * Converts the soul heart into a Corrupted Soul
     */
    public static void completeCorruptedRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                               List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();
        ItemStack rareItem = be.getRareItemStack();

        // This mod's Warden Heart is the Corrupted sacrifice, checked only here at completion.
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
        // Read before the claim so the owner's current soul ID can be stored in the new Corrupted
        // item. Validation has just confirmed that this record exists and is alive, so it is not
        // null here.
        PlayerSoulData data = SoulState.get(server).get(ownerId);

        CorruptedRitualState.get(server).claim(ownerId);
        String ownerName = LivesManager.resolveName(server, ownerId);
        consumeDustReserve(world, pos);
        rareItem.shrink(1);
        be.clearRitualSlots();
        be.replaceHeadStackAfterRitual(ModItems.createCorruptedSoulItem(ownerId, ownerName, data.soulId()));

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(CORRUPTED_GREEN), 1.5f),
                x, y, z, 80, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SCULK_SOUL,
                x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.0f, 1.0f);
        notifyViewers(viewers, ownerName + " has successfully infused their Soul", ChatFormatting.DARK_PURPLE);
    }

    // ---- Soul Bind ritual -------------------------------------------------------------

    /**
     * Full pre-start validation for soul Bind
     */
    public static String validateSoulBindRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                ItemStack sacrifice, List<Player> viewers) {
        // Both slots hold soul hearts: the head slot names player A and the sacrifice slot names
        // player B.
        UUID aId = readHeadOwner(head);
        UUID bId = readHeadOwner(sacrifice);
        String core = validateSoulBindRitualCore(world, stationPos, aId, bId);
        if (core != null) {
            return core;
        }
        // One of the two owners must be viewing; the other must be within 32 blocks of the altar.
        boolean aPresent = aId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(aId));
        boolean bPresent = bId != null && viewers.stream().anyMatch(viewer -> viewer.getUUID().equals(bId));
        UUID partnerId;
        if (aPresent) {
            partnerId = bId;
        } else if (bPresent) {
            partnerId = aId;
        } else {
            return "Only the soul's own owner can perform this ritual, and only with their own soul.";
        }
        ServerPlayer partnerPlayer = world.getServer().getPlayerList().getPlayer(partnerId);
        // The partner must be online, in this same level, and within 32 blocks of the altar's
        // centre. Squared, that is 32 * 32 = 1024, so exactly 32 blocks passes and 32.1 fails.
        if (partnerPlayer == null || partnerPlayer.level() != world || partnerPlayer.distanceToSqr(
                stationPos.getX() + 0.5, stationPos.getY() + 0.5, stationPos.getZ() + 0.5) > 32 * 32) {
            return "The other player must be within 32 blocks of the Soul Altar.";
        }
        return null;
    }

    public static String validateSoulBindRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack sacrifice) {
        return validateSoulBindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    /**
     * Checks in order: both hearts owned, two different owners, both alive with records, neither
     * already bound, altar powered.
     */
    private static String validateSoulBindRitualCore(ServerLevel world, BlockPos stationPos, UUID aId, UUID bId) {
        MinecraftServer server = world.getServer();
        if (aId == null || bId == null) {
            return "That soul heart doesn't belong to a tracked player.";
        }
        if (aId.equals(bId)) {
            return "A player can't Soul Bind with themselves.";
        }
        SoulState state = SoulState.get(server);
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        if (dataA == null || dataA.eliminated() || dataB == null || dataB.eliminated()) {
            return "Only two living players' own souls can be used for this ritual.";
        }
        if (dataA.isBound() || dataB.isBound()) {
            return "One of these players is already Soul Bound.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Only the two players are told, each message naming the other. An offline player gets
     * nothing, but their name is still resolved for the other player's message.
     */
    public static void announceSoulBindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        ServerPlayer playerA = server.getPlayerList().getPlayer(aId);
        if (playerA != null) {
            playerA.sendSystemMessage(
                    Component.literal("You are binding your soul with " + bName + "'s at the Soul Altar")
                            .withStyle(ChatFormatting.AQUA));
        }
        ServerPlayer playerB = server.getPlayerList().getPlayer(bId);
        if (playerB != null) {
            playerB.sendSystemMessage(
                    Component.literal("You are binding your soul with " + aName + "'s at the Soul Altar")
                            .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Binds both players' souls and clears both soul hearts from the altar.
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
        // Lives recorded on each heart are read before the bind and passed to soulBind.
        double preLivesA = ModItems.getSacrificeLives(head);
        double preLivesB = ModItems.getSacrificeLives(sacrifice);
        // soulBind returns null on success or a message. On failure this method returns before any
        // dust is taken or slots are cleared, so both hearts stay in the altar.
        String bindFailure = LivesManager.soulBind(server, aId, bId, preLivesA, preLivesB);
        if (bindFailure != null) {
            notifyViewers(viewers, bindFailure);
            return;
        }
        consumeDustReserve(world, pos);

        be.clearRitualSlots();

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(SOUL_LIGHT_BLUE), 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.2f);
    }

    /**
     * Whether two players are currently Soul Bound to *each other specifically*
     */
    public static boolean isMutuallyBound(SoulState state, UUID aId, UUID bId) {
        // Null IDs, and the same ID given twice, are never reported as bound.
        if (aId == null || bId == null || aId.equals(bId)) {
            return false;
        }
        PlayerSoulData dataA = state.get(aId);
        PlayerSoulData dataB = state.get(bId);
        // Both links must point at each other: if A's partner is B but B's partner is C, the
        // result is false.
        return dataA != null && dataB != null
                && aId.equals(dataB.boundPartnerId()) && bId.equals(dataA.boundPartnerId());
    }

    // ---- Soul Unbind ritual (inverse of Soul Bind) -------------------------------------------

    /**
     * Full pre-start validation for the unbind ritual, mirroring {@link #validateSoulBindRitual}'s
     * shape (same "only one side needs to be an online viewer" rule, same 32-block radius) but
     * checking the bind relationship itself instead of eligibility to *form* one.
     */
    public static String validateSoulUnbindRitual(ServerLevel world, BlockPos stationPos, ItemStack head,
                                                  ItemStack sacrifice, List<Player> viewers) {
        // Same presence logic as Soul Bind: whichever owner is viewing, the other must be online,
        // in this level and within 32 blocks.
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
            return "Only one of the two Soul Bound players can perform this ritual, and only with their own soul.";
        }
        ServerPlayer partnerPlayer = world.getServer().getPlayerList().getPlayer(partnerId);
        if (partnerPlayer == null || partnerPlayer.level() != world || partnerPlayer.distanceToSqr(
                stationPos.getX() + 0.5, stationPos.getY() + 0.5, stationPos.getZ() + 0.5) > 32 * 32) {
            return "The other player must be within 32 blocks of the Soul Altar.";
        }
        return null;
    }

    public static String validateSoulUnbindRitualCompletion(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack sacrifice) {
        return validateSoulUnbindRitualCore(world, stationPos, readHeadOwner(head), readHeadOwner(sacrifice));
    }

    /**
     * Checks in order: owned hearts, both alive, bound to each other, both past their unbind
     * cooldown, altar powered. There is no separate same-ID check because isMutuallyBound already
     * returns false in that case.
     */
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
        if (!isMutuallyBound(state, aId, bId)) {
            return "These two players aren't Soul Bound to each other.";
        }
        // One player's unfinished cooldown is enough to block the pair.
        if (!SoulUnbindCooldownState.get(server).isReady(aId)
                || !SoulUnbindCooldownState.get(server).isReady(bId)) {
            return "One of these players must wait before unbinding again.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Mirrors the Soul Bind announcement: each player is told privately, naming the other, and
     * offline players are skipped.
     */
    public static void announceSoulUnbindRitualStart(MinecraftServer server, UUID aId, UUID bId) {
        String aName = LivesManager.resolveName(server, aId);
        String bName = LivesManager.resolveName(server, bId);
        ServerPlayer playerA = server.getPlayerList().getPlayer(aId);
        if (playerA != null) {
            playerA.sendSystemMessage(
                    Component.literal("You are unbinding your soul from " + bName + "'s at the Soul Altar")
                            .withStyle(ChatFormatting.AQUA));
        }
        ServerPlayer playerB = server.getPlayerList().getPlayer(bId);
        if (playerB != null) {
            playerB.sendSystemMessage(
                    Component.literal("You are unbinding your soul from " + aName + "'s at the Soul Altar")
                            .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Clears both players' bind relationship and clears both soul hearts from the altar.
     */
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
        // soulUnbind can still refuse after validation; its message goes to the viewers and
        // nothing is consumed.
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
        world.sendParticles(new DustParticleOptions(packColor(SOUL_PALE_BLUE), 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SMOKE, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 0.8f);
    }

    // ---- Artificial Life ritual ------------------------------------------------------------------

    /**
     * Full pre-start validation for the Artificial Life ritual.
     */
    public static String validateArtificialLifeStart(ServerLevel world, BlockPos stationPos, List<Player> viewers) {
        // Exactly one viewer is required. The check comes before viewers.get(0), so an empty list
        // is refused here, and that sole viewer becomes the crafter whose cooldown is checked.
        if (viewers.size() != 1) {
            return "Only one player can craft an Artificial Life at a time.";
        }
        return validateArtificialLifeCooldownAndPower(world, stationPos, viewers.get(0).getUUID());
    }

    /**
     * Completion-time validation: re-checks the crafter's cooldown and that the altar is still powered.
     */
    public static String validateArtificialLifeCompletion(ServerLevel world, BlockPos stationPos, UUID crafterId) {
        return validateArtificialLifeCooldownAndPower(world, stationPos, crafterId);
    }

    /**
     * Only the crafter's cooldown and altar power are checked; the head and sacrifice items are
     * judged separately in completeArtificialLife.
     */
    private static String validateArtificialLifeCooldownAndPower(ServerLevel world, BlockPos stationPos, UUID crafterId) {
        MinecraftServer server = world.getServer();
        ArtificialLifeCooldownState cooldown = ArtificialLifeCooldownState.get(server);
        if (!cooldown.isReady(crafterId)) {
            // Remaining hours round up through integer division plus one: 5,400,000 ms (1.5 h)
            // shows 2h, exactly 3,600,000 ms also shows 2h, and 1 ms shows 1h.
            long hoursLeft = cooldown.remainingMillis(crafterId) / 3_600_000L + 1L;
            return "You can only craft an Artificial Life once every 24 hours (" + hoursLeft + "h left).";
        }
        // No elimination gate here - only the crafter's cooldown and the altar's power matter.
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Consumes the ingredients, starts the crafter's cooldown and leaves an Artificial Life in the head slot.
     */
    public static void completeArtificialLife(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                              List<Player> viewers, UUID crafterId) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();

        // The head must be a Totem of Undying or an Enchanted Golden Apple and the sacrifice a
        // Nether Star (livesFor above 0); validateArtificialLifeStart does not look at these
        // items.
        if ((!head.is(Items.TOTEM_OF_UNDYING) && !head.is(Items.ENCHANTED_GOLDEN_APPLE))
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
        // Every failure path returns above this line, so the cooldown starts only for a ritual
        // that goes on to complete.
        ArtificialLifeCooldownState.get(server).markUsed(crafterId);
        consumeDustReserve(world, pos);

        be.clearRitualSlots();
        // The head is replaced after clearRitualSlots, so the Artificial Life is what remains in
        // the head slot.
        be.replaceHeadStackAfterRitual(ModItems.createArtificialLife());

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(new DustParticleOptions(packColor(ARTIFICIAL_LIFE_RED), 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                x, y, z, 40, 0.4, 0.6, 0.4, 0.2);
    }

    // ---- Soul Lantern infusion ------------------------------------------------------------------

    public static String validateLanternInfusionRitual(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack sacrifice) {
        // Each check returns its own message: the heart must map to a soul, that soul must have an
        // infused lantern block, and the sacrifice must be plain Soul Lanterns.
        Optional<SoulType> headSoul = ModItems.getSoulHeartSoul(head);
        if (headSoul.isEmpty()) {
            return "That soul heart doesn't belong to a tracked soul.";
        }
        // A null lantern here means the soul has no lantern block; passing this check keeps the
        // later asItem call in completeLanternInfusionRitual from seeing null.
        if (ModBlocks.getSoulLantern(headSoul.get()) == null) {
            return "That soul cannot be infused into a lantern.";
        }
        if (!sacrifice.is(Items.SOUL_LANTERN)) {
            return "A plain Soul Lantern is needed for this ritual.";
        }
        // Lanterns of the unique souls can only be crafted one at a time.
        SoulType soul = headSoul.get();
        // The four unique souls may only infuse a stack of exactly one lantern: a Draconic heart
        // with 3 Soul Lanterns is refused, while an ordinary soul with 3 is accepted.
        boolean uniqueLantern = soul == SoulRegistry.DRACONIC_SOUL
                || soul == SoulRegistry.CORRUPTED_SOUL
                || soul == SoulRegistry.VIGIL_SOUL
                || soul == SoulRegistry.OMNIPOTENT_SOUL;
        if (uniqueLantern && sacrifice.getCount() > 1) {
            return "You can only craft one of those lanterns at a time - leave a single Soul Lantern in the slot.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Unpacks a soul type's RGB color into a 0-1 float vector.
     */
    public static Vector3f soulColor(SoulType soul) {
        // Each byte becomes a 0-1 float: rgb 0x336699 gives 51/255, 102/255 and 153/255, i.e. 0.2,
        // 0.4 and 0.6.
        int rgb = soul.rgb();
        return new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    /**
     * Whichever single identity ({@code SoulType} or the "vanilla" marker) holds the most of the
     * altar's four lantern slots. Ties are broken by a {@code RandomSource} seeded off
     * {@code stationPos}, so the choice is stable for the same altar. Returns null when no corner
     * holds a recognised lantern.
     */
    private static Object majorityLanternIdentity(BlockGetter world, BlockPos stationPos) {
        // An identity is either the string marker for a vanilla Soul Lantern or the SoulType from
        // the lantern mapping. A tagged block without a mapping gives null and is skipped, so it
        // counts toward no majority.
        Map<Object, Integer> counts = new LinkedHashMap<>();
        List<Object> order = new ArrayList<>();
        for (Vec3i offset : LANTERN_OFFSETS) {
            Block block = world.getBlockState(stationPos.offset(offset)).getBlock();
            Object identity = block == Blocks.SOUL_LANTERN ? "vanilla" : ModBlocks.getLanternSoul(block);
            if (identity == null) {
                // Not a recognised soul lantern
                continue;
            }
            counts.merge(identity, 1, Integer::sum);
            order.add(identity);
        }
        if (counts.isEmpty()) {
            return null;
        }
        // Tied identities keep first-seen corner order without duplicates. Corners holding soul X,
        // vanilla, soul X, vanilla give counts of 2 and 2, so tied = [X, vanilla].
        int max = java.util.Collections.max(counts.values());
        List<Object> tied = new ArrayList<>();
        for (Object identity : order) {
            if (!tied.contains(identity) && counts.get(identity) == max) {
                tied.add(identity);
            }
        }
        // A tie is broken by a RandomSource seeded with the altar's packed position, so the same
        // altar with the same lanterns in the same corners picks the same winner on every call.
        return tied.size() == 1
                ? tied.get(0)
                : tied.get(RandomSource.create(stationPos.asLong()).nextInt(tied.size()));
    }

    /**
     * The color of the majority lantern type around the altar; an Omnipotent majority yields a
     * fresh random soul color, and vanilla or no lanterns fall back to soul blue.
     */
    public static Vector3f majorityLanternColor(BlockGetter world, BlockPos stationPos) {
        Object winner = majorityLanternIdentity(world, stationPos);
        // An Omnipotent majority yields a fresh random soul colour per call, so it can change from
        // one call to the next.
        if (winner == SoulRegistry.OMNIPOTENT_SOUL) {
            return randomSoulColor();
        }
        // The vanilla marker is a String, not a SoulType, so it falls back to soul blue along with
        // null.
        return winner instanceof SoulType soul ? soulColor(soul) : SOUL_LIGHT_BLUE;
    }

    /**
     * Rolls the altar's {@link AltarTint} from a randomly chosen corner lantern. Omnipotent lanterns
     * stand for a random soul; with no recognised lanterns the tint is {@link AltarTint#SOUL_LANTERN}.
     */
    public static AltarTint rollLanternTint(BlockGetter world, BlockPos stationPos, RandomSource random) {
        // Each recognised corner adds one entry, so the final pick is weighted by how many corners
        // share a tint: three vanilla lanterns and one soul X lantern give SOUL_LANTERN three
        // times in four.
        List<AltarTint> present = new ArrayList<>();
        for (Vec3i offset : LANTERN_OFFSETS) {
            Block block = world.getBlockState(stationPos.offset(offset)).getBlock();
            if (block == Blocks.SOUL_LANTERN) {
                present.add(AltarTint.SOUL_LANTERN);
                continue;
            }
            SoulType soul = ModBlocks.getLanternSoul(block);
            // An Omnipotent lantern is resolved to a random soul from RANDOMIZABLE, using the
            // caller's random, before the corner pick; tagged blocks without a mapping add
            // nothing.
            if (soul == SoulRegistry.OMNIPOTENT_SOUL) {
                List<SoulType> pool = SoulRegistry.RANDOMIZABLE;
                present.add(AltarTint.fromSoulId(pool.get(random.nextInt(pool.size())).id()));
            } else if (soul != null) {
                present.add(AltarTint.fromSoulId(soul.id()));
            }
        }
        if (present.isEmpty()) {
            return AltarTint.SOUL_LANTERN;
        }
        return present.get(random.nextInt(present.size()));
    }

    /**
     * The particle color for a rolled tint: soul blue for {@link AltarTint#SOUL_LANTERN} or an
     * unknown soul, otherwise the tint's soul color.
     */
    public static Vector3f tintColor(AltarTint tint) {
        // The vanilla tint has no soul behind it, so it returns soul blue directly.
        if (tint == AltarTint.SOUL_LANTERN) {
            return SOUL_LIGHT_BLUE;
        }
        // The tint's serialized name is used as a soul ID; if SoulRegistry has no such soul, the
        // colour falls back to soul blue.
        SoulType soul = SoulRegistry.byId(tint.getSerializedName());
        return soul != null ? soulColor(soul) : SOUL_LIGHT_BLUE;
    }

    /**
     * Packs a 0-1 float color into a 0xRRGGBB int.
     */
    public static int packColor(Vector3f color) {
        // 0.5 * 255 = 127.5 rounds to 128. The & 0xFF keeps each channel to 8 bits, so an input
        // above 1 wraps rather than clamping: 1.2 gives 306, kept as 50.
        int r = Math.round(color.x() * 255f) & 0xFF;
        int g = Math.round(color.y() * 255f) & 0xFF;
        int b = Math.round(color.z() * 255f) & 0xFF;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Turns the offered Soul Lanterns into lanterns of the soul heart's type: up to 16 at once, or a
     * single one for the unique souls. Any extra plain lanterns are dropped above the altar.
     */
    public static void completeLanternInfusionRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                     List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();

        // The full validation, including power, reruns at completion, since the lanterns, dust or
        // slots can change during the charge.
        String failureReason = validateLanternInfusionRitual(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        SoulType soul = ModItems.getSoulHeartSoul(head).orElse(null);
        // If the heart no longer maps to a soul, the viewers get the same message validation uses
        // and nothing is changed.
        if (soul == null) {
            notifyViewers(viewers, "That soul heart doesn't belong to a tracked soul.");
            return;
        }

        boolean unique = soul == SoulRegistry.DRACONIC_SOUL
                || soul == SoulRegistry.CORRUPTED_SOUL
                || soul == SoulRegistry.VIGIL_SOUL
                || soul == SoulRegistry.OMNIPOTENT_SOUL;
        int inputCount = sacrifice.getCount();
        // output is the input count capped at 16, or at 1 for the unique souls, and never below 1.
        // 20 plain lanterns make 16 infused ones with 4 dropped, while 1 lantern with an
        // Omnipotent heart makes 1.
        int output = Math.max(1, Math.min(inputCount, unique ? 1 : 16));
        be.replaceSacrificeStackAfterRitual(new ItemStack(ModBlocks.getSoulLantern(soul).asItem(), output));
        // Plain lanterns beyond the output are dropped above the altar.
        if (inputCount > output) {
            // popResource spawns the leftover plain lanterns as an item one block above the altar.
            Block.popResource(world, pos.above(), new ItemStack(Items.SOUL_LANTERN, inputCount - output));
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        Vector3f color = soulColor(soul);
        world.sendParticles(new DustParticleOptions(packColor(color), 1.3f),
                x, y, z, 60, 0.5, 0.5, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.0f);
        notifyViewers(viewers, "The Soul Lantern has been infused with " + soul.displayName() + "'s essence.",
                ChatFormatting.AQUA);
        // Dust is paid after the effects and message.
        consumeDustReserve(world, pos);
    }

    // ---- Soul-Bound book infusion ---------------------------------------------------------------

    /**
     * Requires the Dice mod's Soul-bound enchantment, a soul heart or Artificial Life as the head,
     * an enchanted book as the sacrifice, and the altar's usual power components.
     */
    public static String validateSoulBoundBookRitual(ServerLevel world, BlockPos stationPos, ItemStack head, ItemStack sacrifice) {
        // The Dice compat check comes first, so without it no other problem with the items is
        // reported.
        if (!DiceCompat.soulBoundAvailable(world.getServer())) {
            return "The Soul-bound enchantment requires the Dice mod.";
        }
        // Unlike the other soul rituals, no owner or living state is read from the heart; any Soul
        // Heart item or Artificial Life qualifies.
        if (!head.is(ModItems.SOUL_HEART) && !head.is(ModItems.ARTIFICIAL_LIFE)) {
            return "A player's soul heart or an Artificial Life is needed for this ritual.";
        }
        if (!sacrifice.is(Items.ENCHANTED_BOOK)) {
            return "An enchanted book is needed for this ritual.";
        }
        if (!hasLanternPower(world, stationPos) || !hasDustRing(world, stationPos)) {
            return "The Soul Altar is too weak in its current state.";
        }
        return null;
    }

    /**
     * Replaces the offered book with a Soul-bound book and, if the head was an Artificial Life,
     * consumes that too.
     */
    public static void completeSoulBoundBookRitual(ServerLevel world, BlockPos pos, SoulAltarBlockEntity be,
                                                   List<Player> viewers) {
        ItemStack head = be.getHeadStack();
        ItemStack sacrifice = be.getSacrificeStack();

        String failureReason = validateSoulBoundBookRitual(world, pos, head, sacrifice);
        if (failureReason != null) {
            notifyViewers(viewers, failureReason);
            return;
        }

        ItemStack soulBoundBook = DiceCompat.createSoulBoundBook(world.getServer());
        if (soulBoundBook.isEmpty()) {
            // Shouldn't happen right after validateSoulBoundBookRitual already checked the same
            // thing, but fail safe rather than consume the book for nothing.
            notifyViewers(viewers, "The Soul-bound enchantment requires the Dice mod.");
            return;
        }
        be.replaceSacrificeStackAfterRitual(soulBoundBook);
        // Only an Artificial Life head is used up; a soul heart stays in the head slot after the
        // book is made.
        if (head.is(ModItems.ARTIFICIAL_LIFE)) {
            be.replaceHeadStackAfterRitual(ItemStack.EMPTY);
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.2;
        double z = pos.getZ() + 0.5;
        world.sendParticles(ParticleTypes.ENCHANT, x, y, z, 60, 0.5, 0.6, 0.5, 0.3);
        world.sendParticles(ParticleTypes.SOUL, x, y, z, 25, 0.4, 0.6, 0.4, 0.05);
        world.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        notifyViewers(viewers, "The book has been bound to the soul.", ChatFormatting.AQUA);
        consumeDustReserve(world, pos);
    }

    // ---- Rare item helpers ---------------------------------------------------------------------

    /**
     * Tells a server owner which rare items the Draconic, Corrupted and Vigil rituals need, if the
     * config allows revealing them.
     */
    public static void announceRareItemsIfOp(Player player, ServerLevel world) {
        // Requires owner-level command permission and the revealRareItemsToOps config switch; if
        // either is missing, nothing is sent.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_OWNER)
                || !SoulsConfig.get().revealRareItemsToOps) {
            return;
        }
        // The three items come from the same per-server UniqueSoulRitualItems that the validation
        // cores compare against, so the hints name the items those rituals check for.
        UniqueSoulRitualItems items = UniqueSoulRitualItems.get(world.getServer());
        player.sendSystemMessage(Component.literal("[Soul Altar] Draconic ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.draconicItem(world))));
        player.sendSystemMessage(Component.literal("[Soul Altar] Corrupted ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.corruptedItem(world))));
        player.sendSystemMessage(Component.literal("[Soul Altar] Vigil ritual needs: ")
                .withStyle(ChatFormatting.GRAY).append(describeRareItem(items.vigilItem(world))));
    }

    /**
     * For an item with a JUKEBOX_PLAYABLE component, the song's description is appended after a
     * dash, so a disc names its track; other items show only their hover name.
     */
    private static Component describeRareItem(Item item) {
        ItemStack stack = new ItemStack(item);
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable != null) {
            return stack.getHoverName().copy().append(Component.literal(" - "))
                    .append(playable.song().value().description());
        }
        return stack.getHoverName();
    }

    /**
     * Turns the Optional owner from ModItems into a nullable UUID; every validator in this class
     * treats null as a heart with no tracked owner.
     */
    private static UUID readHeadOwner(ItemStack head) {
        return ModItems.getSoulHeartOwner(head).orElse(null);
    }
}
