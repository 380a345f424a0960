// Stand-in for Jade's ITooltip (not served): only what the mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
