// Stand-in for JEI's IFocusGroup (not served): the mod only passes it along.
package mezz.jei.api.recipe;

public interface IFocusGroup {}
