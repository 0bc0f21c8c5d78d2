// Stand-in for Minecraft's flat world generator: gray concrete at y <= -60, air above.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    @Override
    public BlockState getBaseBlock(int y) {
        return (y <= -60 ? Blocks.CONCRETE.gray() : Blocks.AIR).defaultBlockState();
    }
}
