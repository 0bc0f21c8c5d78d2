// Stand-in for Minecraft's GUI event listener: an element of a screen that can take a click.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** Takes a left click at the point; true when it was used. */
    default boolean mouseClicked(double mouseX, double mouseY) {
        return false;
    }
}
