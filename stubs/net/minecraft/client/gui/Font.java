// Stand-in for Minecraft's font: fixed glyphs 6 pixels wide (5 drawn, 1 gap) and 9 tall, only what the mod calls.
package net.minecraft.client.gui;

public final class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int glyphs = Math.max(0, maxWidth / GLYPH_WIDTH);
        if (text.codePointCount(0, text.length()) <= glyphs) return text;
        return text.substring(0, text.offsetByCodePoints(0, glyphs));
    }
}
