// Stand-in for Minecraft's block: solid (a full collision cube) or not, fluid or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final boolean fluid;
    private final BlockState defaultState;

    public Block(boolean solid, boolean fluid) {
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean solid() {
        return solid;
    }

    public boolean fluid() {
        return fluid;
    }
}
