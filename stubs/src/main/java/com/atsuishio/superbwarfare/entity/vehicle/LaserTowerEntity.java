// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** SBW's laser tower (superbwarfare:laser_tower). */
public class LaserTowerEntity extends AutoAimableEntity {
    public LaserTowerEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
