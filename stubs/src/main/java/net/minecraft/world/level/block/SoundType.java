// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType(
            SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.stone.break")),
            SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.stone.place")));

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(SoundEvent breakSound, SoundEvent placeSound) {
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    public SoundEvent m_56775_() { return breakSound; }
    public SoundEvent m_56777_() { return placeSound; }
}
