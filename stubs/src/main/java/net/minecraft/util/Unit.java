// Stand-in for Minecraft's Unit (not served): the single "present" value.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public enum Unit {
	INSTANCE;

	public static final Codec<Unit> CODEC = Codec.BOOL.xmap(b -> INSTANCE, u -> true);
}
