// Stand-in for Minecraft's interaction results: only the ones the mod returns.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
