// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A kind of damage, by name. */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId, Entity direct, Entity causing) {
        this.msgId = msgId;
    }

    @Override public String toString() { return "DamageSource(" + msgId + ")"; }
}
