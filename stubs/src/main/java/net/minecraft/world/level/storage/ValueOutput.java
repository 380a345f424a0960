// Stand-in for Minecraft's ValueOutput (not served): the 26.1 write side of saving a block entity or entity.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/**
 * Declares only part of Minecraft's ValueOutput: there is no store that takes a MapCodec, and no
 * list of child outputs.
 */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);
    <T> void storeNullable(String key, Codec<T> codec, T value);
    void putBoolean(String key, boolean value);
    void putByte(String key, byte value);
    void putShort(String key, short value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putString(String key, String value);
    void putIntArray(String key, int[] value);
    ValueOutput child(String key);
    <T> TypedOutputList<T> list(String key, Codec<T> codec);
    void discard(String key);
    boolean isEmpty();

    interface TypedOutputList<T> {
        void add(T value);
        boolean isEmpty();
    }
}
