// Stand-in for Minecraft's camera: where it is, what fluid it is in, and a probe of environment attributes
// (plain sky and fog colours unless the host sets others). Only what the mod and the host call.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private final Vec3 position = new Vec3(0, 0, 0);
    private final FogType fluid = FogType.NONE;
    private final AttributeProbe probe = new AttributeProbe();

    public Camera() {
        probe.set(EnvironmentAttributes.SKY_COLOR, new Vector3f(0.47f, 0.65f, 1.0f));
        probe.set(EnvironmentAttributes.FOG_COLOR, new Vector3f(0.75f, 0.85f, 1.0f));
    }

    public Vec3 position() {
        return position;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public AttributeProbe attributeProbe() {
        return probe;
    }

    /** The environment attribute values at the camera. */
    public static final class AttributeProbe {
        private final Map<EnvironmentAttribute<?>, Object> values = new HashMap<>();

        /** The value at this partial tick, or null when the attribute has none. */
        @SuppressWarnings("unchecked")
        public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
            return (T) values.get(attribute);
        }

        public <T> void set(EnvironmentAttribute<T> attribute, T value) {
            values.put(attribute, value);
        }
    }

    /** The fluid the camera is in (Minecraft keeps this enum in its world package; the mod only prints it). */
    public enum FogType {
        NONE
    }
}
