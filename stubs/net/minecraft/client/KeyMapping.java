// Stand-in for Minecraft's key mapping: a key that counts presses until they are consumed. The host
// presses keys with click(keyCode). Only what the mod and the host call.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int keyCode;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    /** A press of the key: every mapping bound to it is held down and counts one more click. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL)
            if (mapping.keyCode == keyCode) {
                mapping.isDown = true;
                mapping.clickCount++;
            }
    }

    /** Lets go of every key and forgets presses not yet consumed. */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
