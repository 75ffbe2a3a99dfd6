// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A kind of damage (by name) with the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    private final String msgId;
    private final Entity direct, causing;

    public DamageSource(String msgId, Entity direct, Entity causing) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7640_() { return direct; }
    public Entity m_7639_() { return causing; }

    @Override public String toString() { return "DamageSource(" + msgId + ")"; }
}
