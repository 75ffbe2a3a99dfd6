/*
 * Invisible filler block for the tower's non-master positions. Its state stores facing and part,
 * and from these alone it computes the master position. Using it opens the jammer at the master.
 * Replacing it with another block tears down the whole multiblock.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RadarJammerTowerPartBlock extends Block {
    /**
     * Part plus facing is enough to locate the master without any block entity on the filler.
     */
    public static final EnumProperty<RadarJammerTowerPart> PART = EnumProperty.m_61587_("part", RadarJammerTowerPart.class);
    /**
     * Used for both the collision and the selection shape, so the invisible part still blocks
     * movement and can be targeted like a full block.
     */
    private static final VoxelShape PART_SHAPE = Shapes.m_83144_();

    public RadarJammerTowerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is only a fallback; the real part and facing must be set when placed,
        // or findMasterPos points to the wrong block.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(PART, RadarJammerTowerPart.WEST));
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return PART_SHAPE; }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return PART_SHAPE; }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.m_83040_(); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Interaction is forwarded to the master's position, so every part opens the same jammer.
        return JammerBlock.openJammer(level, findMasterPos(state, pos), player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when only the state changes, and while a multiblock removal is already running,
        // so removing the other parts does not start the teardown again from each part.
        if (!state.m_60713_(newState.m_60734_()) && !RadarJammerTowerBlock.isRemovingMultiblock()) RadarJammerTowerBlock.removeMultiblock(level, findMasterPos(state, pos), true);
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation turns only the facing; the part stays the same because its offset is rotated
        // through facing.
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_, rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here for the default state and findMasterPos to use
        // them.
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, PART);
    }

    static BlockPos findMasterPos(BlockState state, BlockPos partPos) {
        return state.m_61143_(PART).masterPos(partPos, state.m_61143_(HorizontalDirectionalBlock.f_54117_));
    }
}
