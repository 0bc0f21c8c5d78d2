// Stand-in for Minecraft's item render state: the resolved model id and its bounding box (a unit cube centred
// on the model's origin, the middle of the drawn 16-pixel item, as there are no model files); submit hands the
// model with the current pose to the collector.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class ItemStackRenderState {
    private Identifier model;

    public void clear() {
        model = null;
    }

    void setModel(Identifier model) {
        this.model = model;
    }

    public boolean isEmpty() {
        return model == null;
    }

    public AABB getModelBoundingBox() {
        return new AABB(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5);
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (!isEmpty()) collector.submitItem(pose, model, lightCoords, overlayCoords, outlineColor);
    }
}
