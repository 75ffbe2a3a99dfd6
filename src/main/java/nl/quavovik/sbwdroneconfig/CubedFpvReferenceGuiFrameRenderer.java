/*
 * Paints fixed arm and nose shapes as flat colored polygons. The shapes are defined on a 1080 by
 * 607 reference canvas and scaled to the screen through the given Canvas. render sets blend and
 * cull state, draws the layers back to front, then restores that state. Each layer goes through
 * drawPolygon, which splits the points into triangles and writes one vertex per corner using the
 * current pose matrix. The right-hand arm is not stored separately but comes from mirroring the
 * left-hand tables across the canvas width.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

final class CubedFpvReferenceGuiFrameRenderer {
    private CubedFpvReferenceGuiFrameRenderer() {}

    static void render(GuiGraphics graphics, CubedFpvReferenceGuiLayout.Canvas layout) {
        // Blending is needed because the nose colors have alpha below 0xFF. Culling is turned off
        // because mirrored shapes reverse their winding order, so their triangles would otherwise
        // face the other way.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        renderLeftArm(graphics, layout);
        renderRightArm(graphics, layout);
        renderNose(graphics, layout);
        // Restores the state changed above and resets the shader color to opaque white, so GUI
        // drawing that follows starts from default state.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderLeftArm(GuiGraphics graphics, CubedFpvReferenceGuiLayout.Canvas layout) {
        renderArm(graphics, layout, false);
    }

    private static void renderRightArm(GuiGraphics graphics, CubedFpvReferenceGuiLayout.Canvas layout) {
        renderArm(graphics, layout, true);
    }

    /**
     * Layers are drawn in order, each over the previous ones: base outline first, then faces,
     * bevel, edge and finally the thin seam. With right set to true every table is mirrored, so
     * both arms share the same left-side data.
     */
    private static void renderArm(GuiGraphics graphics, CubedFpvReferenceGuiLayout.Canvas layout, boolean right) {
        drawPolygon(graphics, layout, ARM_OUTLINE, side(LEFT_ARM_BASE, right));
        drawPolygon(graphics, layout, ARM_SHADOW, side(LEFT_ARM_DARK_SIDE, right));
        drawPolygon(graphics, layout, ARM_MAIN, side(LEFT_ARM_MAIN_FACE, right));
        drawPolygon(graphics, layout, ARM_SECONDARY, side(LEFT_ARM_SECONDARY_FACE, right));
        drawPolygon(graphics, layout, ARM_BEVEL, side(LEFT_ARM_LOWER_BEVEL, right));
        drawPolygon(graphics, layout, ARM_EDGE, side(LEFT_ARM_LOWER_EDGE, right));
        drawPolygon(graphics, layout, ARM_SEAM, side(LEFT_ARM_PANEL_SEAM, right));
    }

    private static void renderNose(GuiGraphics graphics, CubedFpvReferenceGuiLayout.Canvas layout) {
        // The outline is the outer shape shifted 5 canvas units down and drawn before the main
        // shape, which paints over it wherever they overlap.
        drawPolygon(graphics, layout, NOSE_OUTLINE, offset(NOSE_OUTER, 0.0F, 5.0F));
        drawPolygon(graphics, layout, NOSE_MAIN, NOSE_OUTER);
        drawPolygon(graphics, layout, NOSE_LEFT, NOSE_LEFT_TOP_FACE);
        // The right face is the left face mirrored about x = 540. The point (405, 607) becomes
        // (675, 607), while points at x = 540 stay where they are, so the two faces meet on the
        // center line.
        drawPolygon(graphics, layout, NOSE_RIGHT, mirror(NOSE_LEFT_TOP_FACE));
        drawPolygon(graphics, layout, NOSE_RIDGE, NOSE_CENTER_RIDGE);
    }

    private static void drawPolygon(GuiGraphics graphics,
                                    CubedFpvReferenceGuiLayout.Canvas layout,
                                    int color,
                                    float[][] points) {
        // A fan needs at least three points, so shorter tables draw nothing.
        if (points.length < 3) return;
        // The matrix is taken from the graphics pose stack, so vertices follow any transform
        // applied to it.
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // In TRIANGLES mode the fan is written as separate triangles that each repeat the first
        // point. A 6-point arm table gives 4 triangles and 12 vertices, and the 4-point seam gives
        // 2 triangles.
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // Triangle fan around the first point
        for (int i = 1; i < points.length - 1; i++) {
            // The fan fills the outline exactly only when every edge is visible from the first
            // point; otherwise triangles spill outside the shape.
            vertex(buffer, matrix, layout, points[0][0], points[0][1], color);
            vertex(buffer, matrix, layout, points[i][0], points[i][1], color);
            vertex(buffer, matrix, layout, points[i + 1][0], points[i + 1][1], color);
        }
        Tesselator.m_85913_().m_85914_();
    }

    private static void vertex(BufferBuilder buffer,
                               Matrix4f matrix,
                               CubedFpvReferenceGuiLayout.Canvas layout,
                               float x,
                               float y,
                               int color) {
        // Colors are packed as ARGB. For NOSE_MAIN, 0xE05B6A36 gives alpha 224, red 91, green 106
        // and blue 54.
        int alpha = color >>> 24 & 255;
        int red = color >>> 16 & 255;
        int green = color >>> 8 & 255;
        int blue = color & 255;
        // Canvas coordinates are scaled to screen units before the matrix is applied, and z is 0
        // for every vertex.
        buffer.m_252986_(matrix, layout.x(x), layout.y(y), 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Returns a new array reflected across the canvas width with y kept, so x = 0 maps to 1080 and
     * x = 92 to 988. The input table is left unchanged.
     */
    private static float[][] mirror(float[][] points) {
        float[][] mirrored = new float[points.length][2];
        for (int i = 0; i < points.length; i++) {
            mirrored[i][0] = CubedFpvReferenceGuiLayout.CANVAS_WIDTH - points[i][0];
            mirrored[i][1] = points[i][1];
        }
        return mirrored;
    }

    /**
     * Returns a shifted copy and leaves the shared constant table intact.
     */
    private static float[][] offset(float[][] points, float dx, float dy) {
        float[][] shifted = new float[points.length][2];
        for (int i = 0; i < points.length; i++) {
            shifted[i][0] = points[i][0] + dx;
            shifted[i][1] = points[i][1] + dy;
        }
        return shifted;
    }

    private static float[][] side(float[][] points, boolean right) {
        return right ? mirror(points) : points;
    }

    /**
     * All arm colors are fully opaque, while the nose colors are partly transparent.
     */
    private static final int ARM_OUTLINE = 0xFF151719;
    private static final int ARM_SHADOW = 0xFF202326;
    private static final int ARM_MAIN = 0xFF2C2F33;
    private static final int ARM_SECONDARY = 0xFF35393D;
    private static final int ARM_BEVEL = 0xFF555B60;
    private static final int ARM_EDGE = 0xFF686E72;
    private static final int ARM_SEAM = 0xFF1D2023;
    private static final int NOSE_OUTLINE = 0xD111160C;
    private static final int NOSE_MAIN = 0xE05B6A36;
    private static final int NOSE_LEFT = 0xE0788848;
    private static final int NOSE_RIGHT = 0xE045522B;
    private static final int NOSE_RIDGE = 0xD02F3A1E;

    /**
     * Point tables are in canvas units and list the corners in order around each shape. Every
     * left-arm table except the seam starts at x = 0, the left canvas edge.
     */
    private static final float[][] LEFT_ARM_BASE = {{0.0F, 188.0F}, {92.0F, 208.0F}, {405.0F, 314.0F}, {385.0F, 350.0F}, {118.0F, 307.0F}, {0.0F, 286.0F}};
    private static final float[][] LEFT_ARM_DARK_SIDE = {{0.0F, 188.0F}, {92.0F, 208.0F}, {405.0F, 314.0F}, {399.0F, 321.0F}, {89.0F, 219.0F}, {0.0F, 201.0F}};
    private static final float[][] LEFT_ARM_MAIN_FACE = {{0.0F, 201.0F}, {86.0F, 219.0F}, {400.0F, 320.0F}, {389.0F, 341.0F}, {112.0F, 294.0F}, {0.0F, 275.0F}};
    private static final float[][] LEFT_ARM_SECONDARY_FACE = {{0.0F, 205.0F}, {82.0F, 222.0F}, {396.0F, 322.0F}, {391.0F, 331.0F}, {108.0F, 282.0F}, {0.0F, 263.0F}};
    private static final float[][] LEFT_ARM_LOWER_BEVEL = {{0.0F, 275.0F}, {112.0F, 294.0F}, {389.0F, 341.0F}, {385.0F, 350.0F}, {118.0F, 307.0F}, {0.0F, 286.0F}};
    private static final float[][] LEFT_ARM_LOWER_EDGE = {{0.0F, 282.0F}, {117.0F, 303.0F}, {386.0F, 345.0F}, {385.0F, 350.0F}, {118.0F, 307.0F}, {0.0F, 286.0F}};
    private static final float[][] LEFT_ARM_PANEL_SEAM = {{92.0F, 234.0F}, {394.0F, 327.0F}, {394.0F, 328.0F}, {92.0F, 235.0F}};
    /**
     * Each nose table reaches down to y = 607, the bottom of the canvas.
     */
    private static final float[][] NOSE_OUTER = {{390.0F, 607.0F}, {452.0F, 505.0F}, {516.0F, 458.0F}, {540.0F, 445.0F}, {566.0F, 458.0F}, {634.0F, 505.0F}, {704.0F, 607.0F}};
    private static final float[][] NOSE_LEFT_TOP_FACE = {{405.0F, 607.0F}, {463.0F, 510.0F}, {525.0F, 463.0F}, {540.0F, 456.0F}, {540.0F, 607.0F}};
    private static final float[][] NOSE_CENTER_RIDGE = {{531.0F, 456.0F}, {549.0F, 456.0F}, {560.0F, 607.0F}, {520.0F, 607.0F}};
}
