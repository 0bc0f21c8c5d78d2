// Stand-in for Minecraft's environment attributes: only the two colours the fog observer reads.
package net.minecraft.world.attribute;

import org.joml.Vector3fc;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Vector3fc> SKY_COLOR = new EnvironmentAttribute<>("sky_color");
    public static final EnvironmentAttribute<Vector3fc> FOG_COLOR = new EnvironmentAttribute<>("fog_color");

    private EnvironmentAttributes() {
    }
}
