/*
 * Turns a glide bomb item into a GlideBombEntity, either by using it on a block or by aiming at a
 * liquid block. Both paths spawn only on a ServerLevel, assign the new entity's owner through
 * SbwCompat, take one item unless the player's m_150110_().f_35937_ is set, and raise a game
 * event. The tooltip adds three translated lines.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class GlideBombItem extends Item {
    public GlideBombItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        // Three translation keys: the first two in gray, the third in dark green.
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.glide_bomb.1").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.glide_bomb.2").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.glide_bomb.3").m_130940_(ChatFormatting.DARK_GREEN));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            // Off a ServerLevel this reports success without spawning anything.
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        BlockPos clickedPos = context.m_8083_();
        Direction direction = context.m_43719_();
        BlockState blockState = level.m_8055_(clickedPos);
        // If m_83281_ holds for the clicked block's shape, the bomb spawns inside that block;
        // otherwise it spawns in the neighbour on the clicked face.
        BlockPos spawnPos = blockState.m_60812_(level, clickedPos).m_83281_() ? clickedPos : clickedPos.m_121945_(direction);
        // The last flag is true only when the spawn moved to a neighbour above the top face.
        Entity entity = AddonEntities.GLIDE_BOMB.get().m_20592_(
                serverLevel,
                stack,
                context.m_43723_(),
                spawnPos,
                MobSpawnType.SPAWN_EGG,
                true,
                !Objects.equals(clickedPos, spawnPos) && direction == Direction.UP
        );

        // If spawning fails, no item is taken and no event is raised, but CONSUME is still
        // returned.
        if (entity != null) {
            SbwCompat.assignDroneOwner(entity, context.m_43723_());
            // With no player in the context, one item is still taken.
            if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_142346_(context.m_43723_(), GameEvent.f_157810_, clickedPos);
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // SOURCE_ONLY lets the ray stop on fluid source blocks.
        BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }

        BlockPos blockPos = hitResult.m_82425_();
        // This path spawns only on a liquid block; anything else returns the stack unchanged.
        if (!(level.m_8055_(blockPos).m_60734_() instanceof LiquidBlock)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Both the level check and the player check must pass for the given position, face and
        // stack.
        if (!level.m_7966_(player, blockPos) || !player.m_36204_(blockPos, hitResult.m_82434_(), stack)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The bomb spawns at the liquid block itself, with both flags false.
        Entity entity = AddonEntities.GLIDE_BOMB.get().m_20592_(serverLevel, stack, player, blockPos, MobSpawnType.SPAWN_EGG, false, false);
        if (entity == null) {
            return InteractionResultHolder.m_19098_(stack);
        }

        SbwCompat.assignDroneOwner(entity, player);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // A use statistic for this item is recorded only after a successful spawn.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        level.m_220400_(player, GameEvent.f_157810_, entity.m_20182_());
        return InteractionResultHolder.m_19096_(stack);
    }
}
