// Stand-in for Minecraft's tracking item render state: an item render state (the tracking is not needed here).
package net.minecraft.client.renderer.item;

public class TrackingItemStackRenderState extends ItemStackRenderState {
}
