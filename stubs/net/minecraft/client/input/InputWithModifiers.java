// Stand-in for Minecraft's input with modifiers: the key or button, and the modifier bits (none by default).
package net.minecraft.client.input;

@FunctionalInterface
public interface InputWithModifiers {
    int input();

    default int modifiers() {
        return 0;
    }
}
