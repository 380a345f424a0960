// Stand-in for Minecraft's BlockPatternBuilder (not served): builds a BlockPattern from aisles of symbols.
package net.minecraft.world.level.block.state.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BlockPatternBuilder {
    private final List<String[]> aisles = new ArrayList<>();
    private final Map<Character, Predicate<BlockInWorld>> lookup = new HashMap<>();

    private BlockPatternBuilder() { lookup.put(' ', b -> true); }

    public static BlockPatternBuilder start() { return new BlockPatternBuilder(); }

    /**
     * Unlike Minecraft, which rejects an empty aisle or one whose row count or row widths differ
     * from the first, this stub accepts any rows unchecked.
     */
    public BlockPatternBuilder aisle(String... rows) { aisles.add(rows); return this; }
    public BlockPatternBuilder where(char symbol, Predicate<BlockInWorld> predicate) { lookup.put(symbol, predicate); return this; }

    @SuppressWarnings("unchecked")
    public BlockPattern build() {
        int depth = aisles.size(), height = aisles.get(0).length, width = aisles.get(0)[0].length();
        Predicate<BlockInWorld>[][][] pattern = new Predicate[depth][height][width];
        for (int k = 0; k < depth; k++) {
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    Predicate<BlockInWorld> p = lookup.get(aisles.get(k)[j].charAt(i));
                    if (p == null) throw new IllegalStateException("Predicates for character(s) " + aisles.get(k)[j].charAt(i) + " are missing");
                    pattern[k][j][i] = p;
                }
            }
        }
        return new BlockPattern(pattern);
    }
}
