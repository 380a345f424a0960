// Stand-in for JEI's IRecipeExtrasBuilder (not served): only what the mod calls.
package mezz.jei.api.gui.widgets;

public interface IRecipeExtrasBuilder {
    void addWidget(IRecipeWidget widget);
}
