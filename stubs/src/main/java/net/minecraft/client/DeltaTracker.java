// Stand-in for Minecraft's DeltaTracker (not served): the partial tick handed to HUD elements.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = fixed(0.0F);
    DeltaTracker ONE = fixed(1.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker fixed(float partialTick) {
        return runsNormally -> partialTick;
    }
}
