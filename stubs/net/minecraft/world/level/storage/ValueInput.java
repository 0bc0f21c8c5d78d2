// Stand-in for Minecraft's save-data reader: typed reads with fallbacks over a map.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

public final class ValueInput {
    private final Map<String, Object> values;

    ValueInput(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Only an Integer value counts here; Minecraft's converts any stored number.
     */
    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Integer value ? value : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return values.get(key) instanceof Double value ? value : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean value ? value : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public Optional<ValueInput> child(String key) {
        return values.get(key) instanceof Map<?, ?> child ? Optional.of(new ValueInput((Map<String, Object>) child)) : Optional.empty();
    }

    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new ValueInput(Map.of()));
    }
}
