// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.gui;

/** A fixed-width font: every character is 6 pixels wide, lines are 9 pixels high. */
public class Font {

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
