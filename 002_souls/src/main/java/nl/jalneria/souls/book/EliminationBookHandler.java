package nl.jalneria.souls.book;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

/**
 * Validation logic and NBT tagging for elimination books.
 * <p>
 * A book matches a player when its title equals that player's soul type
 * name and one of its pages, trimmed, equals the player's username (both
 * case-insensitive). Validated books get a custom model data value to
 * change their appearance.
 */
public final class EliminationBookHandler {

    /**
     * These are keys inside the item's custom data. Renaming them leaves books tagged earlier
     * unreadable.
     */
    private static final String KEY_WRITER = "souls_book_writer";
    private static final String KEY_TARGET = "souls_book_target";

    private EliminationBookHandler() {
    }

    /**
     * The first player whose soul-type name equals the title and whose
     * current username makes up one of the pages.
     *
     * @return matching player data, or {@code null} if none
     */
    public static PlayerSoulData findMatch(MinecraftServer server, String title, List<String> pages) {
        // Both the title and each page are trimmed, so spaces around them are ignored.
        String trimmedTitle = title.trim();
        // When several players qualify, the order of all() decides which one is returned.
        for (PlayerSoulData data : SoulState.get(server).all()) {
            SoulType soul = data.soul();
            // A player without a soul type can never be matched.
            if (soul == null || !soul.displayName().equalsIgnoreCase(trimmedTitle)) {
                continue;
            }
            // Compared against the name as resolved now, not the name the player had when the book
            // was written.
            String username = LivesManager.resolveName(server, data.player());
            // A page has to hold the name alone. "Steve" matches a page " steve ", but a name
            // inside longer text does not.
            boolean usernameWritten = pages.stream()
                    .anyMatch(page -> page.trim().equalsIgnoreCase(username));
            if (usernameWritten) {
                return data;
            }
        }
        return null;
    }

    /**
     * Writer's own proof. The title has to be the writer's own soul type
     * name, and one page has to be the writer's current username.
     *
     * @return the writer's own player data if it qualifies, otherwise {@code null}
     */
    public static PlayerSoulData findSelfSacrifice(MinecraftServer server, String title, List<String> pages, UUID writerId) {
        // An unknown writer, or a writer without a soul type, gives null.
        PlayerSoulData writerData = SoulState.get(server).get(writerId);
        SoulType soul = writerData != null ? writerData.soul() : null;
        if (soul == null || !soul.displayName().equalsIgnoreCase(title.trim())) {
            return null;
        }
        String username = LivesManager.resolveName(server, writerId);
        boolean usernameWritten = pages.stream()
                .anyMatch(page -> page.trim().equalsIgnoreCase(username));
        return usernameWritten ? writerData : null;
    }

    /** Writes the writer and resolved target to the book item. */
    public static void tagBook(ItemStack stack, UUID writer, UUID target) {
        // Replaces the whole custom data component, so any other custom data on the stack is
        // dropped.
        CompoundTag nbt = new CompoundTag();
        nbt.store(KEY_WRITER, UUIDUtil.CODEC, writer);
        nbt.store(KEY_TARGET, UUIDUtil.CODEC, target);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
    }

    /** Sets custom model data 1.0 to mark the book as validated. */
    public static ItemStack applyValidatedAppearance(ItemStack stack) {
        // One float of 1.0 with empty flag, string and colour lists. This replaces any custom
        // model data already on the stack.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(1.0f), List.of(), List.of(), List.of()));
        return stack;
    }

    public static Optional<UUID> getWriter(ItemStack stack) {
        return readUuid(stack, KEY_WRITER);
    }

    public static Optional<UUID> getTarget(ItemStack stack) {
        return readUuid(stack, KEY_TARGET);
    }

    private static Optional<UUID> readUuid(ItemStack stack, String key) {
        // No component or no key gives empty rather than an error.
        CustomData component = stack.get(DataComponents.CUSTOM_DATA);
        if (component == null) {
            return Optional.empty();
        }
        CompoundTag nbt = component.copyTag();
        if (!nbt.contains(key)) {
            return Optional.empty();
        }
        return nbt.read(key, UUIDUtil.CODEC);
    }
}
