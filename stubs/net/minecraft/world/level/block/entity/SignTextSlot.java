// Stand-in for a sign's two text sides.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot { FRONT, BACK }
