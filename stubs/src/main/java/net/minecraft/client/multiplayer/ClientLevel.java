// Stand-in for Minecraft's ClientLevel (not served): the client's view of one dimension. Client and server share
// one process here, so it reads the server's level of that dimension where the game would sync chunks.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    public Level serverLevel() { return serverLevel; }

    /** Before the server's level is set (Level's constructor reads its spawn height) it reads its own terrain. */
    @Override
    public BlockState getBlockState(BlockPos pos) { return serverLevel != null ? serverLevel.getBlockState(pos) : super.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }

    @Override
    public List<Entity> getAllEntities() { return serverLevel.getAllEntities(); }
}
