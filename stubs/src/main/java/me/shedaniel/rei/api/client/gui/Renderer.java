// Stand-in for REI's Renderer (not served): the mod only hands one over as an icon.
package me.shedaniel.rei.api.client.gui;

public interface Renderer {}
