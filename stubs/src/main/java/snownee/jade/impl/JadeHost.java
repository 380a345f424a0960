// Stand-in for Jade's plug-in loader and overlay (not served): loads jade entrypoints, keeps the
// block providers they register and collects their tooltip for the block at a position.
package snownee.jade.impl;

import net.fabricmc.loader.api.FabricLoader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class JadeHost {
    public record Registered(IBlockComponentProvider provider, Class<? extends Block> blockClass) {}

    public final List<Registered> blockProviders = new ArrayList<>();

    /** Loads the "jade" entrypoints of fabric.mod.json, as the host does. */
    public static JadeHost load() {
        return load(FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class));
    }

    public static JadeHost load(List<? extends IWailaPlugin> plugins) {
        JadeHost host = new JadeHost();
        for (IWailaPlugin p : plugins) p.registerClient((provider, cls) -> host.blockProviders.add(new Registered(provider, cls)));
        return host;
    }

    /** The tooltip lines Jade shows when looking at the block at pos. */
    public List<Component> tooltip(Level level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        BlockEntity be = level.getBlockEntity(pos);
        BlockAccessor accessor = new BlockAccessor() {
            public Block getBlock() { return block; }
            public BlockEntity getBlockEntity() { return be; }
        };
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = new IPluginConfig() {};
        for (Registered r : blockProviders) {
            if (r.blockClass().isInstance(block)) r.provider().appendTooltip(lines::add, accessor, config);
        }
        return lines;
    }

    public List<String> describe() {
        return blockProviders.stream().map(r -> "Jade block provider " + r.provider().getUid() + " for " + r.blockClass().getSimpleName()).toList();
    }
}
