// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.entity.projectile.C4Entity;
import com.atsuishio.superbwarfare.entity.projectile.JavelinMissileEntity;
import com.atsuishio.superbwarfare.entity.projectile.MortarShellEntity;
import com.atsuishio.superbwarfare.entity.projectile.RpgRocketStandardEntity;
import com.atsuishio.superbwarfare.entity.projectile.RpgRocketTBGEntity;
import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.LaserTowerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "superbwarfare");
    public static final RegistryObject<EntityType<DroneEntity>> DRONE = register("drone", DroneEntity::new, 0.6F, 0.2F);
    public static final RegistryObject<EntityType<LaserTowerEntity>> LASER_TOWER = register("laser_tower", LaserTowerEntity::new, 0.9F, 1.65F);
    public static final RegistryObject<EntityType<MortarShellEntity>> MORTAR_SHELL = register("mortar_shell", MortarShellEntity::new, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<RpgRocketStandardEntity>> RPG_ROCKET_STANDARD = register("rpg_rocket_standard", RpgRocketStandardEntity::new, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<RpgRocketTBGEntity>> RPG_ROCKET_TBG = register("rpg_rocket_tbg", RpgRocketTBGEntity::new, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<C4Entity>> C4 = register("c4", (type, level) -> new C4Entity(null, level, false), 0.5F, 0.25F);
    public static final RegistryObject<EntityType<Tm62Entity>> TM_62 = register("tm_62", (type, level) -> new Tm62Entity(null, level, false), 0.75F, 0.3F);
    public static final RegistryObject<EntityType<JavelinMissileEntity>> JAVELIN_MISSILE = register("javelin_missile",
            (type, level) -> new JavelinMissileEntity(null, level, 0, 0, 4.0F, 0, null), 0.5F, 0.5F);

    private ModEntities() {
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return REGISTRY.register(name, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(width, height).m_20712_("superbwarfare:" + name));
    }
}
