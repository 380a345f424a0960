// Stand-in for Minecraft's FormattedCharSequence (not served): text laid out for drawing, kept as its plain string.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("");

    String plainText();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
