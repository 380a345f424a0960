// Stand-in for JEI's ITooltipBuilder (not served): only what the mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component component);
}
