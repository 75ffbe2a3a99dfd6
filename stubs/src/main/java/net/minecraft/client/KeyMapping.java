// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A key binding with its held state and a count of presses not yet consumed. */
public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String m_90860_() { return name; }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this(name, key, category);
    }

    /** Press (true) or release (false); each press counts one click. */
    public void m_7249_(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean m_90857_() { return down; }

    /** Whether a typed key is this binding's key. */
    public boolean m_90832_(int keysym, int scancode) { return keysym == key; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
