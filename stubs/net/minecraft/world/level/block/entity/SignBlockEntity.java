// Stand-in for Minecraft's sign block entity: front and back text, and wax.
package net.minecraft.world.level.block.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class SignBlockEntity extends BlockEntity {
    private final Map<SignTextSlot, SignText> texts = new EnumMap<>(SignTextSlot.class);
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getText(SignTextSlot slot) {
        return texts.getOrDefault(slot, SignText.EMPTY);
    }

    /**
     * Only stores the text; Minecraft's also marks the sign changed.
     */
    public void setText(SignText text, SignTextSlot slot) {
        texts.put(slot, text);
    }

    public boolean isWaxed() {
        return waxed;
    }

    public void setWaxed(boolean waxed) {
        this.waxed = waxed;
    }
}
