/*
 * Computes the offset and scale that fit a horizontal box, measured in sixteenths of a block, into
 * a screen area with a 2-unit margin on each side. The result is centred horizontally. In topDown
 * mode it sits on the bottom margin; otherwise it is centred vertically. The returned x and y
 * shift the box's minX and maxZ edges, adjusted by 8 units, onto that placement.
 */
package studio.dordetia;

public record PreviewFit(float x, float y, float scale) {
    public static PreviewFit of(double minX, double minZ, double maxX, double maxZ,
                                int areaX, int areaY, int areaWidth, int areaHeight, boolean topDown) {
        float drawableWidth = (float) Math.max(1, Math.ceil((maxX - minX) * 16));
        float drawableDepth = (float) Math.max(1, Math.ceil((maxZ - minZ) * 16));
        // The smaller of the two ratios keeps both dimensions inside the area. Example: a
        // 2-block-wide box is 32 units; in a 100-wide area, 96 / 32 = 3.
        float scale = Math.min(Math.max(1, areaWidth - 4) / drawableWidth, Math.max(1, areaHeight - 4) / drawableDepth);
        float left = areaX + (areaWidth - drawableWidth * scale) / 2f;
        float top = topDown
                ? areaY + areaHeight - 2 - drawableDepth * scale
                : areaY + (areaHeight - drawableDepth * scale) / 2f;
        return new PreviewFit(left - (8 + (float) Math.floor((float) (minX * 16))) * scale,
                top - (8 - (float) Math.floor((float) (maxZ * 16))) * scale, scale);
    }
}
