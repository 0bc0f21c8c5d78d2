// Stand-in for Minecraft's dye colours: only the ones the mod uses.
package net.minecraft.world.item;

public enum DyeColor { RED, CYAN, BLACK }
