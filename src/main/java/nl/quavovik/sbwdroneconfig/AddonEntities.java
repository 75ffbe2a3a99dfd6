/*
 * Registers the mod's entity types in a deferred register under the sbwdroneconfig namespace: the
 * cubed FPV and delivery drones, the Lucas drone, the types whose ids come from their Definition
 * classes, and a mortar payload. Each entry pairs an entity constructor reference with
 * MobCategory.MISC in a builder chain, and the suppliers run only when Forge fires the entity
 * registry event.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AddonEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "sbwdroneconfig");
    /**
     * Each builder ends by repeating the registry name, so the literal in the register call and
     * the one at the end of the chain must change together.
     */
    public static final RegistryObject<EntityType<CubedFpvDroneEntity>> CUBED_FPV_DRONE = ENTITY_TYPES.register("cubed_fpv_drone",
            () -> EntityType.Builder.<CubedFpvDroneEntity>m_20704_(CubedFpvDroneEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.2F).m_20712_("cubed_fpv_drone"));
    public static final RegistryObject<EntityType<DeliveryDroneEntity>> DELIVERY_DRONE = ENTITY_TYPES.register("delivery_drone",
            () -> EntityType.Builder.<DeliveryDroneEntity>m_20704_(DeliveryDroneEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.35F).m_20712_("delivery_drone"));

    public static final RegistryObject<EntityType<LucasDroneEntity>> LUCAS_DRONE = ENTITY_TYPES.register("lucas_drone",
        () -> EntityType.Builder.<LucasDroneEntity>m_20704_(LucasDroneEntity::new, MobCategory.MISC).m_20699_(2.0F, 0.6F).m_20712_("lucas_drone"));

    /**
     * Here the id comes from the Definition class constant, used for both the registry name and
     * the builder's final name, so one edit keeps the pair in step.
     */
    public static final RegistryObject<EntityType<BayraktarTb2Entity>> UKRAINIAN_BAYRAKTAR_TB2 = ENTITY_TYPES.register(BayraktarTb2Definition.ID,
        () -> EntityType.Builder.<BayraktarTb2Entity>m_20704_(BayraktarTb2Entity::new, MobCategory.MISC).m_20699_(3.0F, 0.9F).m_20712_(BayraktarTb2Definition.ID));
    public static final RegistryObject<EntityType<GlideBombEntity>> GLIDE_BOMB = ENTITY_TYPES.register(GlideBombDefinition.ID,
        () -> EntityType.Builder.<GlideBombEntity>m_20704_(GlideBombEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.5F).m_20712_(GlideBombDefinition.ID));
    public static final RegistryObject<EntityType<Geranium2Entity>> GERANIUM_2 = ENTITY_TYPES.register(Geranium2Definition.ID,
        () -> EntityType.Builder.<Geranium2Entity>m_20704_(Geranium2Entity::new, MobCategory.MISC).m_20699_(1.6F, 0.6F).m_20712_(Geranium2Definition.ID));
    public static final RegistryObject<EntityType<HeavyBomberDroneEntity>> HEAVY_BOMBER_DRONE = ENTITY_TYPES.register(HeavyBomberDroneDefinition.ID,
        () -> EntityType.Builder.<HeavyBomberDroneEntity>m_20704_(HeavyBomberDroneEntity::new, MobCategory.MISC).m_20699_(2.0F, 0.7F).m_20712_(HeavyBomberDroneDefinition.ID));
    public static final RegistryObject<EntityType<AntiVehicleMortarPayloadEntity>> ANTI_VEHICLE_MORTAR_PAYLOAD = ENTITY_TYPES.register("anti_vehicle_mortar_payload",
        () -> EntityType.Builder.<AntiVehicleMortarPayloadEntity>m_20704_(AntiVehicleMortarPayloadEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("anti_vehicle_mortar_payload"));

    /**
     * Static holder with no instances; the RegistryObject fields return entity types only after
     * registration has run.
     */
    private AddonEntities() {
    }
}
