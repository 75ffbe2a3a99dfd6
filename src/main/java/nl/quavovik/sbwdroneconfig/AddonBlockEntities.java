/*
 * Registers the mod's block entity types in a deferred register under the sbwdroneconfig
 * namespace, each built from a block entity constructor reference and the matching block taken
 * from AddonBlocks. The suppliers run only during Forge's registry event, which handles blocks
 * before block entity types, so calling get() on the block registry objects inside them is
 * allowed.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AddonBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "sbwdroneconfig");
    public static final RegistryObject<BlockEntityType<ExtractionCrateBlockEntity>> EXTRACTION_CRATE = BLOCK_ENTITY_TYPES.register("extraction_crate",
            () -> BlockEntityType.Builder.m_155273_(ExtractionCrateBlockEntity::new, AddonBlocks.EXTRACTION_CRATE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<JammerBlockEntity>> JAMMER = BLOCK_ENTITY_TYPES.register("jammer",
            () -> BlockEntityType.Builder.<JammerBlockEntity>m_155273_(JammerBlockEntity::new, AddonBlocks.JAMMER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RadarJammerTowerBlockEntity>> RADAR_JAMMER_TOWER = BLOCK_ENTITY_TYPES.register("radar_jammer_tower",
            () -> BlockEntityType.Builder.<RadarJammerTowerBlockEntity>m_155273_(RadarJammerTowerBlockEntity::new, AddonBlocks.RADAR_JAMMER_TOWER.get()).m_58966_(null));

    /**
     * Static holder; no instances are made.
     */
    private AddonBlockEntities() {
    }
}
