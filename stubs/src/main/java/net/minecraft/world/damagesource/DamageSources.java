// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /** Explosion damage: the "explosion.player" kind when something caused it, else "explosion". */
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing);
    }
}
