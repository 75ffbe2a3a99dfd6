// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Plays nothing: keeps every started sound in {@link #played}, the ones still playing in
 * {@link #active} and the ended ones in {@link #stopped}. A sound that is not tickable ends at the
 * next tick; a tickable one is ticked until it stops itself or may no longer play.
 */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> active = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (sound instanceof AbstractTickableSoundInstance tickable && tickable.m_7801_()) return;
        played.add(sound);
        active.add(sound);
    }

    public void m_120399_(SoundInstance sound) {
        if (active.remove(sound)) stopped.add(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.m_7788_();
                if (!tickable.m_7801_() && tickable.m_7767_()) continue;
            }
            m_120399_(sound);
        }
    }
}
