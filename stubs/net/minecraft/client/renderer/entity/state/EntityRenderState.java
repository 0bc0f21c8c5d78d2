// Stand-in for Minecraft's entity render state: the base values copied from an entity each frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
}
