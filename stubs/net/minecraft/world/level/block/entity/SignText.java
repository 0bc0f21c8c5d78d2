// Stand-in for Minecraft's sign text: four lines, their filtered copy, a colour and a glow.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public record SignText(List<Component> messages, List<Component> filteredMessages, DyeColor getColor, boolean hasGlowingText) {
    static final SignText EMPTY = new SignText(List.of(Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")),
            List.of(Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")), DyeColor.BLACK, false);

    public List<Component> getMessages(boolean filtered) {
        return filtered ? filteredMessages : messages;
    }
}
