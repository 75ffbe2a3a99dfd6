// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names; each location is named after its field, as no sound files exist here. */
public class SoundEvents {
    public static final SoundEvent f_11798_ = event("f_11798_");
    public static final SoundEvent f_11913_ = event("entity.generic.explode");
    public static final SoundEvent f_12374_ = event("f_12374_");
    public static final SoundEvent f_12642_ = event("f_12642_");
    public static final Holder<SoundEvent> f_12211_ = Holder.m_205709_(event("f_12211_"));
    public static final Holder<SoundEvent> f_12215_ = Holder.m_205709_(event("f_12215_"));

    private static SoundEvent event(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
