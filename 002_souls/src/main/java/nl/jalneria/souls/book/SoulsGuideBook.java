package nl.jalneria.souls.book;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.config.SoulsConfig;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * The Patchouli guide book, built from the {@code souls:guide} book.
 * When {@link nl.jalneria.souls.config.SoulsConfig#giveGuideBookOnJoin} is on, each player receives the book
 * once per world, tracked via {@link GuideGivenState}.
 */
public final class SoulsGuideBook {

    public static final Identifier BOOK_ID = Souls.id("guide");

    private SoulsGuideBook() {
    }

    /** A fresh stack of the guide book, built from the mod's {@code souls:guide} entry. */
    public static ItemStack stack() {
        return PatchouliAPI.get().getBookStack(BOOK_ID);
    }

    /** Registers the join hook that may grant the book. */
    public static void init() {
        ServerPlayerEvents.JOIN.register(SoulsGuideBook::onJoin);
    }

    private static void onJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // A null server or a disabled option returns before anything is recorded, so players who
        // join while the option is off still get the book once it is turned on.
        if (server == null || !SoulsConfig.get().giveGuideBookOnJoin) {
            return;
        }
        // The state lives in the overworld's data storage, so there is one record per world,
        // whichever dimension the player joins in.
        GuideGivenState state = GuideGivenState.get(server);
        // The player is recorded before the stack is placed, so they are never offered the book
        // again after this point.
        if (!state.markGiven(player.getUUID())) {
            return; // already received it in this world
        }
        player.getInventory().placeItemBackInInventory(stack());
    }

    /** World-saved set of players who have already received the guide book. */
    public static class GuideGivenState extends SavedData {

        /**
         * Saved as a plain set of player UUIDs. Decoding copies the ids into a fresh state, and
         * encoding hands out the live set.
         */
        public static final Codec<GuideGivenState> CODEC = UUIDUtil.CODEC_SET.xmap(
                ids -> {
                    GuideGivenState state = new GuideGivenState();
                    state.given.addAll(ids);
                    return state;
                },
                state -> state.given);

        public static final SavedDataType<GuideGivenState> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("souls", "guide_given"), GuideGivenState::new, CODEC, DataFixTypes.LEVEL);

        private final Set<UUID> given = new HashSet<>();

        public static GuideGivenState get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(TYPE);
        }

        /** Marks {@code playerId} as having received the book; {@code true} if this was their first time. */
        public boolean markGiven(UUID playerId) {
            // A duplicate id leaves the set unchanged and skips setDirty, so repeat joins do not
            // mark the data for saving.
            if (!given.add(playerId)) {
                return false;
            }
            setDirty();
            return true;
        }
    }
}
