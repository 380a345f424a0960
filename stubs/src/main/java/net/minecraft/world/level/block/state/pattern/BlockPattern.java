// Stand-in for Minecraft's BlockPattern (not served): finds a 3D pattern of block predicates in a level, in any orientation.
package net.minecraft.world.level.block.state.pattern;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.LevelReader;

public class BlockPattern {
    private final Predicate<BlockInWorld>[][][] pattern;
    private final int depth;
    private final int height;
    private final int width;

    public BlockPattern(Predicate<BlockInWorld>[][][] pattern) {
        this.pattern = pattern;
        this.depth = pattern.length;
        this.height = pattern[0].length;
        this.width = pattern[0][0].length;
    }

    public int getDepth() { return depth; }
    public int getHeight() { return height; }
    public int getWidth() { return width; }

    /** Looks for the pattern with its front-top-left corner at or after pos on every axis. */
    public BlockPatternMatch find(LevelReader level, BlockPos pos) {
        int reach = Math.max(Math.max(width, height), depth);
        for (BlockPos corner : BlockPos.betweenClosed(pos, pos.offset(reach - 1, reach - 1, reach - 1))) {
            for (Direction forwards : Direction.values()) {
                for (Direction up : Direction.values()) {
                    if (up == forwards || up == forwards.getOpposite()) continue;
                    BlockPatternMatch match = matches(level, corner.immutable(), forwards, up);
                    if (match != null) return match;
                }
            }
        }
        return null;
    }

    private BlockPatternMatch matches(LevelReader level, BlockPos corner, Direction forwards, Direction up) {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < depth; k++) {
                    if (!pattern[k][j][i].test(new BlockInWorld(level, translateAndRotate(corner, forwards, up, i, j, k)))) return null;
                }
            }
        }
        return new BlockPatternMatch(corner, forwards, up, level, width, height, depth);
    }

    protected static BlockPos translateAndRotate(BlockPos pos, Direction forwards, Direction up, int x, int y, int z) {
        // Minecraft throws IllegalArgumentException when forwards and up lie on one axis. This
        // stub does not, and r is then zero, so x no longer moves the position.
        Vec3i f = forwards.getUnitVec3i(), u = up.getUnitVec3i(), r = f.cross(u);
        return pos.offset(u.getX() * -y + r.getX() * x + f.getX() * z,
                u.getY() * -y + r.getY() * x + f.getY() * z,
                u.getZ() * -y + r.getZ() * x + f.getZ() * z);
    }

    public static class BlockPatternMatch {
        private final BlockPos frontTopLeft;
        private final Direction forwards;
        private final Direction up;
        private final LevelReader level;
        private final int width, height, depth;

        public BlockPatternMatch(BlockPos frontTopLeft, Direction forwards, Direction up, LevelReader level, int width, int height, int depth) {
            this.frontTopLeft = frontTopLeft; this.forwards = forwards; this.up = up; this.level = level;
            this.width = width; this.height = height; this.depth = depth;
        }

        public BlockPos getFrontTopLeft() { return frontTopLeft; }
        public Direction getForwards() { return forwards; }
        public Direction getUp() { return up; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getDepth() { return depth; }
        public BlockInWorld getBlock(int x, int y, int z) {
            return new BlockInWorld(level, translateAndRotate(frontTopLeft, forwards, up, x, y, z));
        }
    }
}
