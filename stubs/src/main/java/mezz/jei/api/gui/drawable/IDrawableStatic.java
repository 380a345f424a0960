// Stand-in for JEI's IDrawableStatic (not served).
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {}
