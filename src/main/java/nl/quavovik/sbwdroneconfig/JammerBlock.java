/*
 * Defines a horizontally facing jammer block that creates a JammerBlockEntity, records the placing
 * entity's UUID as owner on the server and runs that entity's tick on the server only. Using the
 * block goes through the package-visible static openJammer. On the client it returns at once. On
 * the server it checks that the player may configure the block entity and, for radar jammer
 * towers, that the tower has power, then sends a message that opens the config screen. Rotation
 * and mirroring rewrite the single facing property.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class JammerBlock extends BaseEntityBlock {
	/**
	 * A full cube, shared by every state whatever its facing.
	 */
	private static final VoxelShape SHAPE = Shapes.m_83144_();

	public JammerBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Placed blocks start facing north until setPlacedBy replaces the facing from the placer.
		this.m_49959_(this.f_49792_.m_61090_()
				.m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
	}

	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
	                                 BlockHitResult hitResult) {
		return openJammer(level, pos, player);
	}

	static InteractionResult openJammer(Level level, BlockPos pos, Player player) {
		// The client does no checks and only returns the result from m_19078_(true); the server
		// performs all checks and opens the screen.
		if (level.m_5776_()) {
			return InteractionResult.m_19078_(true);
		}
		// Anything other than a server player using a configurable jammer block entity falls
		// through to PASS.
		if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof ConfigurableJammerBlockEntity blockEntity) {
			// Each refusal still returns CONSUME, so the interaction ends here and the player only
			// gets the message.
			if (!blockEntity.canConfigure(serverPlayer)) {
				serverPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.jammer_not_owner"), true);
				return InteractionResult.CONSUME;
			}
			// The power check applies only to tower block entities and runs after the owner check,
			// so a non-owner is told about ownership first.
			if (blockEntity instanceof RadarJammerTowerBlockEntity tower && !tower.canOpenPoweredGui()) {
				serverPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.radar_jammer_tower.no_power"), true);
				return InteractionResult.CONSUME;
			}
			AddonNetwork.openJammerConfig(serverPlayer, OpenJammerConfigMessage.fromBlockEntity(pos, blockEntity));
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		// Without a placer the state keeps its default facing.
		if (placer != null) {
			level.m_7731_(pos, state.m_61124_(HorizontalDirectionalBlock.f_54117_,
					placer.m_6350_().m_122424_()), 2);
		}

		super.m_6402_(level, pos, state, placer, stack);
		// The owner is set only on the server, after the super call, and only when there is a
		// placer and the block entity is a JammerBlockEntity.
		if (!level.m_5776_() && level.m_7702_(pos) instanceof JammerBlockEntity blockEntity && placer != null) {
			blockEntity.setOwnerUuid(placer.m_20148_());
		}
	}

	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
				rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
	}

	public BlockState m_6943_(BlockState state, Mirror mirror) {
		// Mirroring is done as the rotation the mirror gives for the current facing.
		return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
	}

	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// Registering the facing property lets the constructor's default state, rotation and
		// mirroring use it.
		builder.m_61104_(new Property[]{HorizontalDirectionalBlock.f_54117_});
	}

	@Nullable
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new JammerBlockEntity(pos, state);
	}

	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
	                                                              BlockEntityType<T> blockEntityType) {
		// There is no ticker on the client. On the server, the ticker is returned only when the
		// requested type matches the JAMMER type, which makes the cast to JammerBlockEntity hold.
		return level.m_5776_() ? null : m_152132_(blockEntityType, (BlockEntityType) AddonBlockEntities.JAMMER.get(),
				(tickLevel, tickPos, tickState, tickBlockEntity) -> JammerBlockEntity.serverTick(tickLevel, tickPos,
						tickState, (JammerBlockEntity) tickBlockEntity));
	}
}
