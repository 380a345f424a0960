// Stand-in for Minecraft's StringRepresentable (not served): values with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
