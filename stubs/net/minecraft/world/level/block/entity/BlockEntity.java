// Stand-in for Minecraft's block entity: the extra data of a block at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected BlockEntity(BlockPos pos, BlockState state) {
    }

    /** Marks the block entity to be saved. */
    public void setChanged() {
    }
}
