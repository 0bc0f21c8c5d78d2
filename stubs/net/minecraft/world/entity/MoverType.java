// Stand-in for Minecraft's mover types.
package net.minecraft.world.entity;

public enum MoverType { SELF }
