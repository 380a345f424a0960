// Stand-in for JEI's IDrawable (not served): the mod only passes drawables along.
package mezz.jei.api.gui.drawable;

public interface IDrawable {}
