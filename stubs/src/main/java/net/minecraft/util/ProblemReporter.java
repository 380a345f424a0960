// Stand-in for Minecraft's ProblemReporter (not served): where load/save problems go; the stand-in drops them.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {};

    void report(String message);
}
