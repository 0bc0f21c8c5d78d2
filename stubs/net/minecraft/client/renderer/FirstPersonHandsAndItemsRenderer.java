// Stand-in for Minecraft's first-person hands renderer: submitting the hands and held items is only counted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;

public class FirstPersonHandsAndItemsRenderer {
    private int submissions;

    public void submitHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector collector, LocalPlayer player, int lightCoords) {
        submissions++;
    }

    /** How many times the hands and items were submitted. */
    public int submissions() {
        return submissions;
    }
}
