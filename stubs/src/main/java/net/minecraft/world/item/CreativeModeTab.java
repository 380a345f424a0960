// Stand-in for Minecraft's CreativeModeTab (not served): a creative tab, its title, icon and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Row row;
    private final int column;
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Row row, int column, Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.row = row; this.column = column; this.displayName = displayName; this.iconGenerator = icon; this.displayItemsGenerator = generator;
    }

    public static Builder builder(Row row, int column) { return new Builder(row, column); }

    public Row row() { return row; }
    public int column() { return column; }
    public Component getDisplayName() { return displayName; }
    /**
     * This stub calls the icon supplier on every call, so each call can give a new stack;
     * Minecraft calls it once and keeps that stack.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }

    /** Rebuilds the listed items, as the creative screen does when it opens. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> out = new ArrayList<>();
        // This Output keeps every stack in order, whatever its visibility, count, repeats or
        // feature flags; Minecraft leaves SEARCH_TAB_ONLY stacks out of the tab's own list, skips
        // disabled items and throws on a count other than one or a repeated stack.
        displayItemsGenerator.accept(parameters, new Output() {
            @Override public void accept(ItemStack stack, TabVisibility visibility) { out.add(stack); }
        });
        displayItems = List.copyOf(out);
    }
    public List<ItemStack> getDisplayItems() { return displayItems; }

    public enum Row { TOP, BOTTOM }
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public record ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
    }

    public static class Builder {
        private final Row row;
        private final int column;
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        Builder(Row row, int column) { this.row = row; this.column = column; }

        public Builder title(Component title) { this.displayName = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(row, column, displayName, iconGenerator, displayItemsGenerator); }
    }
}
