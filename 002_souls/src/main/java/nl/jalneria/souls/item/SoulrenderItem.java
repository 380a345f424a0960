/*
 * Item that cannot break blocks when held by a creative-mode player and shows an italic grey
 * tooltip line. Enchanted stacks get an extra blank tooltip line after that text.
 */
package nl.jalneria.souls.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SoulrenderItem extends Item {

    public SoulrenderItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) {
        // Returns false only for creative players, so their swings leave blocks intact; survival
        // players and non-player miners can still break blocks.
        return !(miner instanceof Player player && player.isCreative());
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        TooltipDisplay display,
        Consumer<Component> tooltip,
        TooltipFlag type
    ) {
        tooltip.accept(
            Component.translatable("item.souls.soulrender.tip1")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)
        );
        // Unenchanted stacks end the added text with the custom line; enchanted ones get a
        // trailing empty line as well.
        if (!stack.getEnchantments().isEmpty()) {
            tooltip.accept(Component.empty());
        }
    }
}
