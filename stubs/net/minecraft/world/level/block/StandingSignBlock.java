// Stand-in for Minecraft's standing sign: a block with a 0-15 rotation.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class StandingSignBlock extends Block {
    public static final Property<Integer> ROTATION = new Property<>("rotation");

    public StandingSignBlock() {
        super(false, false);
    }
}
