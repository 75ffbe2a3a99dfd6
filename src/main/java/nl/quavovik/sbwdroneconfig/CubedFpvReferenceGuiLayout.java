/*
 * Maps a fixed 1080 by 607 design canvas onto the current GUI screen. The returned Canvas record
 * converts coordinates and sizes from canvas units to screen units.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.gui.GuiGraphics;

final class CubedFpvReferenceGuiLayout {
    static final float CANVAS_WIDTH = 1080F;
    static final float CANVAS_HEIGHT = 607F;
    static final float CENTER_X = 540F;
    static final float CENTER_Y = 303.5F;

    private CubedFpvReferenceGuiLayout() {}

    /**
     * Each axis is scaled on its own, so the canvas stretches to fill the screen, while sizes use
     * the smaller factor. A 540 by 607 screen gives sx 0.5, sy 1.0 and textScale 0.5.
     */
    static Canvas fitToScreen(GuiGraphics graphics) {
        int screenWidth = graphics.m_280182_();
        int screenHeight = graphics.m_280206_();
        float sx = (float) screenWidth / CANVAS_WIDTH;
        float sy = (float) screenHeight / CANVAS_HEIGHT;
        return new Canvas(sx, sy, Math.min(sx, sy));
    }

    record Canvas(float sx, float sy, float textScale) {
        float x(float value) {
            return value * sx;
        }

        float y(float value) {
            return value * sy;
        }

        float size(float value) {
            return value * textScale;
        }

        int ix(float value) {
            return Math.round(x(value));
        }

        int iy(float value) {
            return Math.round(y(value));
        }

        /**
         * The rounded size is clamped to at least 1, so small scales never yield zero.
         */
        int is(float value) {
            return Math.max(1, Math.round(size(value)));
        }
    }
}
