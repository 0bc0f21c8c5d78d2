// Stand-in for Minecraft's chunk generator: the block a fresh world has at a height.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkGenerator {
    public abstract BlockState getBaseBlock(int y);
}
