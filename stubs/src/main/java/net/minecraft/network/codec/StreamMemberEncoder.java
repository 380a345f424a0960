// Stand-in for Minecraft's StreamMemberEncoder (not served): an encoder written as an instance method (value first).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
