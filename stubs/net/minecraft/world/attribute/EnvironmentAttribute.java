// Stand-in for Minecraft's environment attribute: a named value the camera can probe.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name) {
}
