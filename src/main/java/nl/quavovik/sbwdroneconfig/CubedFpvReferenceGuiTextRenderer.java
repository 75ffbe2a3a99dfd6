/*
 * Draws HUD text one character at a time with extra spacing (tracking), a scale factor and a dark
 * four-direction outline, aligned left, centred or right. The three public draw methods differ
 * only in what fraction of the measured width is subtracted from x. width sums characters the same
 * way drawing advances, so alignment matches what is drawn.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class CubedFpvReferenceGuiTextRenderer {
    /**
     * Colours are ARGB with full alpha; only the outline is partly transparent.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int SOFT_WHITE = 0xFFE8E8E8;
    static final int MUTED_WHITE = 0xFFC8C8C8;
    static final int CAUTION = 0xFFFFC64A;
    static final int CRITICAL = 0xFFFF3A3A;
    static final int CONFIRMED = 0xFF9CFF9C;

    private static final int OUTLINE = 0xCC000000;

    private CubedFpvReferenceGuiTextRenderer() {
    }

    static void draw(GuiGraphics graphics, Font font, String text, float x, float y, float scale, int color,
        float tracking) {
        drawAligned(graphics, font, text, x, y, scale, color, tracking, 0.0F);
    }

    static void drawCentered(GuiGraphics graphics, Font font, String text, float centerX, float y, float scale,
        int color, float tracking) {
        drawAligned(graphics, font, text, centerX, y, scale, color, tracking, 0.5F);
    }

    static void drawRight(GuiGraphics graphics, Font font, String text, float right, float y, float scale, int color,
        float tracking) {
        drawAligned(graphics, font, text, right, y, scale, color, tracking, 1.0F);
    }

    /**
     * Sums each character's width plus tracking between characters, not after the last, then
     * scales; e.g. widths 5 and 5 with tracking 1 at scale 2 give 22.
     */
    static float width(Font font, String text, float scale, float tracking) {
        if (text == null || text.isEmpty()) {
            return 0.0F;
        }

        float raw = 0.0F;
        for (int index = 0; index < text.length(); index++) {
            raw += font.m_92895_(String.valueOf(text.charAt(index)));
            if (index < text.length() - 1) {
                raw += tracking;
            }
        }
        return raw * scale;
    }

    private static void drawAligned(GuiGraphics graphics, Font font, String text, float x, float y, float scale,
        int color, float tracking, float align) {
        if (text == null || text.isEmpty()) {
            return;
        }

        // align 0.5 shifts left by half the scaled width, 1.0 by all of it.
        float alignedX = x - width(font, text, scale, tracking) * align;
        // Translating and scaling inside a pushed pose lets characters be placed in unscaled
        // units; the pop at the end restores the pose for later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(alignedX, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);

        float cursor = 0.0F;
        for (int index = 0; index < text.length(); index++) {
            String character = String.valueOf(text.charAt(index));
            // The cursor is rounded per character so each glyph lands on a whole unit.
            drawOutlinedCharacter(graphics, font, character, Math.round(cursor), 0, color);
            cursor += font.m_92895_(character) + tracking;
        }

        graphics.m_280168_().m_85849_();
    }

    private static void drawOutlinedCharacter(GuiGraphics graphics, Font font, String character, int x, int y,
        int color) {
        // The four offset copies in the outline colour go first so the coloured glyph ends up on
        // top.
        graphics.m_280056_(font, character, x - 1, y, OUTLINE, false);
        graphics.m_280056_(font, character, x + 1, y, OUTLINE, false);
        graphics.m_280056_(font, character, x, y - 1, OUTLINE, false);
        graphics.m_280056_(font, character, x, y + 1, OUTLINE, false);
        graphics.m_280056_(font, character, x, y, color, false);
    }
}
