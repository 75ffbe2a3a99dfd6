// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game HUD: keeps the last action-bar message. */
public class Gui {
    public Component overlayMessage;
    public boolean overlayMessageAnimated;

    public void m_93063_(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageAnimated = animate;
    }
}
