// Stand-in for Minecraft's save-data writer: a map of named values and child maps.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

public final class ValueOutput {
    private final Map<String, Object> values;

    public ValueOutput() {
        this(new HashMap<>());
    }

    private ValueOutput(Map<String, Object> values) {
        this.values = values;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public ValueOutput child(String key) {
        Map<String, Object> child = new HashMap<>();
        values.put(key, child);
        return new ValueOutput(child);
    }

    /** What was written, to be read back. */
    public ValueInput asInput() {
        return new ValueInput(values);
    }
}
