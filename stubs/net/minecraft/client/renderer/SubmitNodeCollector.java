// Stand-in for Minecraft's submit node collector: records each submitted item model with its pose, in order,
// so a run can read what was drawn and where.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class SubmitNodeCollector {
    private final List<SubmittedItem> items = new ArrayList<>();

    public void submitItem(PoseStack pose, Identifier model, int lightCoords, int overlayCoords, int outlineColor) {
        items.add(new SubmittedItem(model, new Matrix4f(pose.last().pose()), lightCoords, overlayCoords, outlineColor));
    }

    /** Every item model submitted so far, in order. */
    public List<SubmittedItem> items() {
        return List.copyOf(items);
    }

    /** One submitted item model and the pose matrix it was submitted under (a copy). */
    public record SubmittedItem(Identifier model, Matrix4f pose, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
