// Stand-in for Minecraft's player inventory menu: counts how often changed slots were sent.
package net.minecraft.world.inventory;

public final class InventoryMenu {
    private int broadcasts;

    public void broadcastChanges() {
        broadcasts++;
    }

    public int broadcasts() {
        return broadcasts;
    }
}
