/*
 * A jammer block that acts as the master of a multiblock tower, whose part positions come from
 * RadarJammerTowerPart for the master's facing. Placement is refused unless every part position
 * can be replaced; on the server, the parts are then placed with the same facing and their part
 * value. Removing the master breaks the master and each part that resolves back to it. A
 * thread-local flag keeps the removal hooks fired by those breaks from starting the removal again.
 * The block entity ticks on the server through JammerBlockEntity.serverTick.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RadarJammerTowerBlock extends JammerBlock {
    private static final VoxelShape MASTER_SHAPE = Shapes.m_83144_();
    private static final ThreadLocal<Boolean> REMOVING_MULTIBLOCK = ThreadLocal.withInitial(() -> false);

    public RadarJammerTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is the opposite of the player's horizontal direction; returning null cancels
        // placement when any part position is blocked.
        BlockState state = m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_());
        return canPlaceMultiblock(context) ? state : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Parts are placed only on the server, using the state now in the level.
        if (!level.m_5776_()) {
            placeMultiblockParts(level, pos, level.m_8055_(pos));
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block actually changes to another block, not on a state change, and
        // is skipped while a removal is already in progress.
        if (!state.m_60713_(newState.m_60734_()) && !isRemovingMultiblock()) {
            removeMultiblock(level, pos, false, state.m_61143_(HorizontalDirectionalBlock.f_54117_));
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return MASTER_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return MASTER_SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // Collision and selection use a full cube, while this shape is empty.
        return Shapes.m_83040_();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadarJammerTowerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; on the server the ticker is returned only when the type matches
        // the tower block entity type.
        if (level.m_5776_()) {
            return null;
        }
        return m_152132_(type, (BlockEntityType) AddonBlockEntities.RADAR_JAMMER_TOWER.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> JammerBlockEntity.serverTick(tickLevel, tickPos, tickState,
                        (JammerBlockEntity) blockEntity));
    }

    static boolean isRemovingMultiblock() {
        return REMOVING_MULTIBLOCK.get();
    }

    static void removeMultiblock(Level level, BlockPos masterPos, boolean dropMaster) {
        BlockState masterState = level.m_8055_(masterPos);
        // Falls back to NORTH when the state at the master position has no facing, for example
        // when the master is already gone.
        removeMultiblock(level, masterPos, dropMaster, masterState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? masterState.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH);
    }

    // The master's own removal passes the facing of the removed state: the level already holds the new state then.
    private static void removeMultiblock(Level level, BlockPos masterPos, boolean dropMaster, Direction facing) {
        if (level.m_5776_() || isRemovingMultiblock()) {
            return;
        }

        // Set before anything is broken, so the removal hooks of the master and of the parts
        // return early instead of recursing.
        REMOVING_MULTIBLOCK.set(true);
        try {
            BlockState masterState = level.m_8055_(masterPos);
            // The master is broken only if the tower block is still there.
            if (masterState.m_60713_(AddonBlocks.RADAR_JAMMER_TOWER.get())) {
                level.m_46961_(masterPos, dropMaster);
            }

            for (RadarJammerTowerPart part : RadarJammerTowerPart.values()) {
                BlockPos partPos = part.partPos(masterPos, facing);
                BlockState partState = level.m_8055_(partPos);
                // A part is removed only when its own facing maps back to this master, so parts of
                // a neighbouring tower stay.
                if (partState.m_60713_(AddonBlocks.RADAR_JAMMER_TOWER_PART.get())
                        && part.masterPos(partPos, partState.m_61143_(HorizontalDirectionalBlock.f_54117_)).equals(masterPos)) {
                    level.m_46961_(partPos, false);
                }
            }
        } finally {
            REMOVING_MULTIBLOCK.set(false);
        }
    }

    private boolean canPlaceMultiblock(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos masterPos = context.m_8083_();
        Direction facing = context.m_8125_().m_122424_();
        // Every part position must accept replacement under this context, otherwise placement
        // fails.
        for (RadarJammerTowerPart part : RadarJammerTowerPart.values()) {
            BlockPos partPos = part.partPos(masterPos, facing);
            if (!level.m_8055_(partPos).m_60629_(context)) {
                return false;
            }
        }
        return true;
    }

    private void placeMultiblockParts(Level level, BlockPos masterPos, BlockState masterState) {
        Direction facing = masterState.m_61143_(HorizontalDirectionalBlock.f_54117_);
        BlockState partState = AddonBlocks.RADAR_JAMMER_TOWER_PART.get()
                .m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
        for (RadarJammerTowerPart part : RadarJammerTowerPart.values()) {
            level.m_7731_(part.partPos(masterPos, facing), partState.m_61124_(RadarJammerTowerPartBlock.PART, part), 3);
        }
    }
}
