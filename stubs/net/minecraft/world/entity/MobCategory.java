// Stand-in for Minecraft's mob categories: only the one the mod uses.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
