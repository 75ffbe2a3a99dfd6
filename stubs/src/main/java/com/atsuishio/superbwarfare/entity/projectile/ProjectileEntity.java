// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** SBW's bullet; the mod only tests for it with instanceof. */
public abstract class ProjectileEntity extends Projectile {
    protected ProjectileEntity(EntityType<? extends ProjectileEntity> type, Level level) {
        super(type, level);
    }
}
