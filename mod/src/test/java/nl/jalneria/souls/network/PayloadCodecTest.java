/*
 * Checks that network payload codecs give back an equal payload and use up exactly the bytes they
 * wrote. The round trip covers edge values: an empty string, a null UUID and an empty entry list.
 */
package nl.jalneria.souls.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void assertRoundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        // An unpooled heap buffer grows as needed, so the size of the payload needs no guessing.
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // Zero bytes left means decode read exactly what encode wrote; a field encoded but never
        // decoded would leave bytes behind.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void payloadsComeBackEqual() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // Covers an empty string and a null UUID next to the filled form on the following line.
        assertRoundTrip(SoulSyncPayload.CODEC, new SoulSyncPayload(a, "hope", 3, 1, false, true, "", null));
        assertRoundTrip(SoulSyncPayload.CODEC, new SoulSyncPayload(a, "corrupted_soul", 1, 0, true, false, "love", b));
        assertRoundTrip(SoulConfigPayload.CODEC, new SoulConfigPayload(7, 12, false, true));
        assertRoundTrip(VigilRevealPayload.CODEC, new VigilRevealPayload(List.of(
                new VigilRevealPayload.Entry(a, "Alex", VigilRevealPayload.Kind.CORRUPTED_NEW, 2),
                new VigilRevealPayload.Entry(b, "Steve", VigilRevealPayload.Kind.DRACONIC, 300))));
        // A list with no entries must still round-trip.
        assertRoundTrip(VigilRevealPayload.CODEC, new VigilRevealPayload(List.of()));
    }
}
