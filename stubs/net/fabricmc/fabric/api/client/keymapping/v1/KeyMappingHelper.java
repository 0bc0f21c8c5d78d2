// Stand-in for Fabric API's key mapping helper: registers a mod's key mapping and hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }

    /** The key mappings mods registered, in order. */
    public static List<KeyMapping> registered() {
        return List.copyOf(REGISTERED);
    }
}
