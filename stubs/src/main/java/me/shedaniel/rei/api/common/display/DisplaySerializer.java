// Stand-in for REI's DisplaySerializer (not served): the mod returns none.
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<D extends Display> {}
