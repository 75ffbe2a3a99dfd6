/*
 * Declares the mod's blocks in a deferred register under the sbwdroneconfig namespace: an
 * extraction crate, three anti-drone net shapes (vanilla bars, a panel class and vanilla carpet),
 * a jammer, and a radar jammer tower with a separate part block. Each entry is a supplier, so the
 * block objects are created only when Forge fires the block registry event.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AddonBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "sbwdroneconfig");
    public static final RegistryObject<Block> EXTRACTION_CRATE = BLOCKS.register("extraction_crate", () -> new ExtractionCrateBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    /**
     * The three net blocks take their properties from net(), so one change there alters all of
     * them.
     */
    public static final RegistryObject<Block> ANTI_DRONE_NET = BLOCKS.register("anti_drone_net", () -> new IronBarsBlock(net()));
    public static final RegistryObject<Block> ANTI_DRONE_NET_PANEL = BLOCKS.register("anti_drone_net_panel", () -> new AntiDroneNetPanelBlock(net()));
    public static final RegistryObject<Block> ANTI_DRONE_NET_CARPET = BLOCKS.register("anti_drone_net_carpet", () -> new CarpetBlock(net()));

    public static final RegistryObject<Block> JAMMER = BLOCKS.register("jammer", () -> new JammerBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F)));
    public static final RegistryObject<Block> RADAR_JAMMER_TOWER = BLOCKS.register("radar_jammer_tower", () -> new RadarJammerTowerBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    public static final RegistryObject<Block> RADAR_JAMMER_TOWER_PART = BLOCKS.register("radar_jammer_tower_part", () -> new RadarJammerTowerPartBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));

    private AddonBlocks() {
    }

    /**
     * Builds a fresh Properties chain per call, so the net blocks do not share one instance.
     */
    private static BlockBehaviour.Properties net() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(0.8F).m_60955_();
    }
}
