// Stand-in for Minecraft's TextColor (not served): an RGB text colour, named when it is a legacy colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
	private final int value;
	private final String name;

	private TextColor(int value, String name) {
		this.value = value & 0xFFFFFF;
		this.name = name;
	}

	public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

	public static TextColor fromLegacyFormat(ChatFormatting formatting) {
		return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
	}

	/**
	 * Bad input throws here, and a format name such as bold gives null; the game returns a
	 * DataResult error in both cases.
	 */
	public static TextColor parseColor(String s) {
		if (s.startsWith("#")) return fromRgb(Integer.parseInt(s.substring(1), 16));
		ChatFormatting f = ChatFormatting.valueOf(s.toUpperCase(java.util.Locale.ROOT));
		return fromLegacyFormat(f);
	}

	public int getValue() { return value; }

	public String serialize() { return name != null ? name : String.format("#%06X", value); }

	@Override
	public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

	@Override
	public int hashCode() { return value; }

	@Override
	public String toString() { return serialize(); }
}
