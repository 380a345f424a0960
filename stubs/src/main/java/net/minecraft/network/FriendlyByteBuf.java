// Stand-in for Minecraft's FriendlyByteBuf (not served): a ByteBuf that passes every call on to its source buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

import java.nio.ByteOrder;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    /** netty's byte-order swapping wrapper taken twice: every read and write goes to source, in big-endian order. */
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(ByteOrder.LITTLE_ENDIAN));
    }
}
