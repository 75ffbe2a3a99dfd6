// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client;

/** Cursor position and grab state, set by whoever drives input (no native window here). */
public class MouseHandler {
    public double f_91507_;
    public double f_91508_;
    public boolean f_91520_;

    public double m_91589_() { return f_91507_; }
    public double m_91594_() { return f_91508_; }
    public boolean m_91600_() { return f_91520_; }
}
