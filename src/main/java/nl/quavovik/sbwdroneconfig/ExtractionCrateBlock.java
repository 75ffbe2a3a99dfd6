/*
 * A crate block with a horizontal facing set from the placer. On the server a click opens the
 * crate's block entity as a menu, and only the server gets a ticker that drives
 * ExtractionCrateBlockEntity.serverTick.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** The extraction crate: faces the player who placed it, opens its chest menu, and its block entity ticks on the server. */
public class ExtractionCrateBlock extends BaseEntityBlock {
    public ExtractionCrateBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The facing property must be registered here, or setting it in the placement state below
        // would fail.
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The opposite of the player's horizontal direction makes the crate's front face the
        // player who placed it.
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders as invisible by default, so MODEL is needed for the block to be
        // drawn at all.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Opening the menu requires the block entity to act as a menu provider. If another block
        // entity sits at this position, nothing opens.
        if (!level.m_5776_() && level.m_7702_(pos) instanceof ExtractionCrateBlockEntity crate) {
            player.m_5893_(crate);
        }
        // Both sides report success, so the click is consumed and no item use follows.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ExtractionCrateBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker runs on the client. The helper also returns null when the requested type is
        // not the crate's registered type.
        return level.m_5776_() ? null : m_152132_(type, AddonBlockEntities.EXTRACTION_CRATE.get(), ExtractionCrateBlockEntity::serverTick);
    }
}
