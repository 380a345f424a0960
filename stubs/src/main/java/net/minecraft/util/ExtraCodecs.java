// Stand-in for Minecraft's ExtraCodecs (not served): the extra codecs the mod uses.
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class ExtraCodecs {
    public static final Codec<Vector3fc> VECTOR3F = Codec.FLOAT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vector3f(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Input is not a list of 3 elements: " + l),
            v -> List.of(v.x(), v.y(), v.z()));

    private ExtraCodecs() {}
}
