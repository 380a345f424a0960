// Stand-in for Minecraft's DataFixTypes (not served): which data fixer a save belongs to (no fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
