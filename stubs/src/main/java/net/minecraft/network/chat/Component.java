// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: a literal or a translation key with arguments, plus appended siblings. */
public interface Component extends Message {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, true, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** The plain text, translation keys resolved through {@link net.minecraft.locale.Language}. */
    @Override String getString();

    MutableComponent m_6881_();
}
