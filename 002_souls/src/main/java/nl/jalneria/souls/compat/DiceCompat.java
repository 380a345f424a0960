package nl.jalneria.souls.compat;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Compatibility bridge with the optional {@code dice} mod and its
 * "soul_bound" enchantment.
 *
 * <p>The mod is not a hard dependency, so the enchantment is only looked up
 * through the registry when {@link #DICE_LOADED} is true.
 */
public final class DiceCompat {
    /**
     * This is evaluated once, when the class loads. It reflects the installed mods, not whether
     * the enchantment is registered.
     */
    public static final boolean DICE_LOADED = FabricLoader.getInstance().isModLoaded("dice");

    private static final ResourceKey<Enchantment> SOUL_BOUND = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("dice", "soul_bound"));

    private DiceCompat() {}

    /** True when Dice is installed AND its soul_bound enchantment is registered. */
    public static boolean soulBoundAvailable(MinecraftServer server) {
        // The registry is looked up on every call, so the answer follows the current server's
        // registries.
        return lookup(server).isPresent();
    }

    /** An Enchanted Book storing one level of Soul Bound, or empty if unavailable. */
    public static ItemStack createSoulBoundBook(MinecraftServer server) {
        Optional<Holder.Reference<Enchantment>> entry = lookup(server);
        if (entry.isEmpty()) return ItemStack.EMPTY;
        // The builder starts empty, so the book holds only Soul Bound at level 1.
        ItemEnchantments.Mutable builder = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        builder.set(entry.get(), 1);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, builder.toImmutable());
        return book;
    }

    /** True when {@code stack} is an enchanted book holding the Dice Soul Bound enchantment. */
    public static boolean isSoulBoundBook(MinecraftServer server, ItemStack stack) {
        Optional<Holder.Reference<Enchantment>> entry = lookup(server);
        // An empty lookup returns false before the stack is inspected.
        if (entry.isEmpty() || !stack.is(Items.ENCHANTED_BOOK)) return false;
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        // A book with no stored-enchantments component counts as not Soul Bound. Any level above
        // zero counts.
        return stored != null && stored.getLevel(entry.get()) > 0;
    }

    private static Optional<Holder.Reference<Enchantment>> lookup(MinecraftServer server) {
        // A null server, or Dice not being installed, skips the registry entirely. The result is
        // also empty when Dice is loaded but the key is not registered.
        if (!DICE_LOADED || server == null) return Optional.empty();
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(SOUL_BOUND);
    }
}
