// Stand-in for Minecraft's damage source: a named cause.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
