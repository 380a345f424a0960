/*
 * Registers three Jade tooltip providers on the client. One covers working soul altars and shows
 * ritual progress, the rare-item state, discharge and the Soul Dust reserve. One covers
 * deactivated altars and lists their required items with activation progress. One covers lantern
 * blocks and shows their soul type. Each provider is an enum singleton with its own UID in the
 * "souls" namespace, and each adds nothing when the block entity or lantern does not match what it
 * expects.
 */
package nl.jalneria.souls.client.jade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;

import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlock;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.soul.SoulType;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public class SoulsJadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Jade calls each provider only for blocks of the class it is registered with.
        registration.registerBlockComponent(SoulAltarProvider.INSTANCE, SoulAltarBlock.class);
        registration.registerBlockComponent(SoulAltarDeactivatedProvider.INSTANCE, SoulAltarDeactivatedBlock.class);
        // Registered for every LanternBlock, so plain lanterns reach the provider too; they add
        // nothing when ModBlocks has no soul for them.
        registration.registerBlockComponent(SoulLanternProvider.INSTANCE, LanternBlock.class);
    }

    /**
     * An enum with one constant gives a single stateless provider instance.
     */
    private enum SoulAltarProvider implements IBlockComponentProvider {
        INSTANCE;

        private static final Identifier UID = Identifier.fromNamespaceAndPath("souls", "soul_altar");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // The pattern match also filters out a missing block entity, so a null never reaches
            // the calls below.
            if (!(accessor.getBlockEntity() instanceof SoulAltarBlockEntity be)) {
                return;
            }
            if (be.isProcessing()) {
                // Widen to long so 100 * progress can't overflow int.
                int max = Math.max(1, be.maxProgress());
                // For example, progress 45 of 200 gives 4500 / 200 = 22%. The min caps progress
                // beyond the maximum at 100%.
                int percent = Math.min(100, (int) ((100L * be.getProgress()) / max));
                // Without a ritual name the line falls back to a generic "charged" percentage.
                String ritual = be.getRitualDisplayName();
                if (ritual != null) {
                    tooltip.add(Component.literal(ritual + ": ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(percent + "%").withStyle(ChatFormatting.AQUA)));
                } else {
                    tooltip.add(Component.literal(percent + "% charged").withStyle(ChatFormatting.GRAY));
                }
                // Unique-soul rituals also need a rare item; show whether it has been supplied.
                if (be.getUniqueSoulRitualType() != null) {
                    // Any non-empty stack in the rare slot counts as supplied, whatever its count.
                    boolean hasRare = !be.getRareItemStack().isEmpty();
                    tooltip.add(Component.literal("Rare item: ").withStyle(ChatFormatting.GRAY)
                            .append(hasRare
                                    ? Component.literal("✔ supplied").withStyle(ChatFormatting.GREEN)
                                    : Component.literal("required").withStyle(ChatFormatting.RED)));
                }
            } else if (be.getBarDrainRemainingTicks() > 0) {
                // Not processing: show how far the bar still has to drain.
                int percent = Math.max(1, (int) Math.ceil(100.0 * be.getBarDrainRemainingTicks() / be.getBarDrainTotalTicks()));
                // The ceiling and the floor of 1 keep any remaining drain visible. For example, 5
                // of 600 ticks left is 0.83, which shows as 1% instead of 0%.
                tooltip.add(Component.literal("Discharging: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(percent + "%").withStyle(ChatFormatting.RED)));
            }

            // Slot 2 holds the Soul Dust reserve.
            int dust = be.getItem(2).getCount();
            // An empty slot has count 0, so no reserve line is added.
            if (dust > 0) {
                tooltip.add(Component.literal("Soul Dust reserve: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(dust)).withStyle(ChatFormatting.WHITE)));
            }
        }

        @Override
        public Identifier getUid() {
            // Jade uses this id to tell this provider apart from the other two.
            return UID;
        }
    }

    /**
     * Provider for altars that have not yet been activated.
     */
    private enum SoulAltarDeactivatedProvider implements IBlockComponentProvider {
        INSTANCE;

        private static final Identifier UID = Identifier.fromNamespaceAndPath("souls", "soul_altar_deactivated");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof SoulAltarDeactivatedBlockEntity be)) {
                return;
            }
            // No requirements means no tooltip at all, not even the "Requires:" header.
            List<Item> required = be.getRequiredItems();
            if (required.isEmpty()) {
                return;
            }

            // The header is either the activation percentage or "Requires:", and the item list
            // follows in both cases.
            if (be.isConverting()) {
                int max = Math.max(1, be.maxProgress());
                // The percentage uses the same long arithmetic and zero guard as the working
                // altar.
                int percent = Math.min(100, (int) ((100L * be.getProgress()) / max));
                tooltip.add(Component.literal("Activating: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(percent + "%").withStyle(ChatFormatting.AQUA)));
            } else {
                tooltip.add(Component.literal("Requires:").withStyle(ChatFormatting.GRAY));
            }

            // List every required item, checked off when it is present in the altar.
            for (Item item : required) {
                // Presence only tells whether the item is somewhere in the altar's slots; the
                // count is not checked.
                boolean present = itemDeposited(be, item);
                // Items already present show in green with a tick, and missing ones show in grey
                // with a bullet.
                tooltip.add(Component.literal(present ? " ✔ " : " • ")
                        .withStyle(present ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                        .append(new ItemStack(item).getHoverName().copy()
                                .withStyle(present ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
            }
        }

        /**
         * Scans the slots in order and returns on the first stack of the given item, or false
         * after the last slot.
         */
        private static boolean itemDeposited(SoulAltarDeactivatedBlockEntity be, Item item) {
            for (int i = 0; i < be.getContainerSize(); i++) {
                if (be.getItem(i).is(item)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }

    private enum SoulLanternProvider implements IBlockComponentProvider {
        INSTANCE;

        private static final Identifier UID = Identifier.fromNamespaceAndPath("souls", "soul_lantern");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            Block block = accessor.getBlock();
            // A null result means the lantern has no soul, so the tooltip stays unchanged.
            SoulType soul = ModBlocks.getLanternSoul(block);
            if (soul == null) {
                return;
            }
            // The soul name is tinted with the soul's own RGB colour, not with a fixed chat
            // colour.
            tooltip.add(Component.literal("Soul: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(soul.displayName())
                            .withStyle(style -> style.withColor(soul.rgb()))));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}
