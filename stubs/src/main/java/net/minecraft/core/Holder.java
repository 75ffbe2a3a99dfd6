// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}
