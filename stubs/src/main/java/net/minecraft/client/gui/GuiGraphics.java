// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A GUI surface that keeps what was drawn: {@link #strings} (text, position, colour, shadow) and
 * {@link #fills}. Positions are in screen space, after the pose stack is applied.
 */
public class GuiGraphics {
    public record Text(String text, float x, float y, int color, boolean shadow, float scale) {
    }

    public record Fill(float x1, float y1, float x2, float y2, int color) {
    }

    public final List<Text> strings = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() { return width; }
    public int m_280206_() { return height; }
    public PoseStack m_280168_() { return pose; }
    public void m_280262_() { }
    /**
     * Empty here, so later drawing is not clipped, unlike the real method, which limits what is
     * drawn afterwards to this rectangle.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { }
    public void m_280618_() { }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = at(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = at(Math.max(x1, x2), Math.max(y1, y2));
        fills.add(new Fill(a.x, a.y, b.x, b.y, color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        Vector3f p = at(x, y);
        strings.add(new Text(text, p.x, p.y, color, shadow, pose.m_85850_().m_252922_().m00()));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, centerX - font.m_92895_(s) / 2, y, color, true);
    }

    private Vector3f at(float x, float y) {
        Matrix4f m = pose.m_85850_().m_252922_();
        return m.transformPosition(new Vector3f(x, y, 0.0F));
    }
}
