// Stand-in for Minecraft's loaded chunk: a position whose blocks are the level's.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class LevelChunk {
    private final ServerLevel level;
    private final ChunkPos pos;
    private final Blender blender;

    public LevelChunk(ServerLevel level, ChunkPos pos, Blender blender) {
        this.level = level;
        this.pos = pos;
        this.blender = blender;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The blender its generation used. */
    public Blender blender() {
        return blender;
    }

    /**
     * Reads the level at any position; Minecraft's reads only its own sections.
     */
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }
}
