package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A net panel that sits like a slab: TOP, BOTTOM or DOUBLE, and may be waterlogged.
 */
public class AntiDroneNetPanelBlock extends SlabBlock {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.f_61397_;

    public AntiDroneNetPanelBlock(Properties properties) {
        super(properties);
    }
}
