// Stand-in for Minecraft's compound tag: a map of named values with typed reads and fallbacks.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only strings and booleans, unlike Minecraft's tag, which stores booleans as bytes.
 */
public final class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String text ? text : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean flag ? flag : fallback;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }
}
