/*
 * Places the drone entity from its item, either on a clicked block or on the surface of a liquid
 * the player looks at. The placing player is recorded as owner through SbwCompat. Spawning only
 * happens on the server; on the client both placement paths report success without spawning.
 * Outside creative mode, one item is used up for each spawn.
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

public class BayraktarTb2Item extends Item {
    public BayraktarTb2Item(Properties properties) {
        super(properties);
    }

    /**
     * Five translated lines are added after the parent's text: the first two gray, the next two
     * dark green and the last dark gray.
     */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.ukrainian_bayraktar_tb2.1").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.ukrainian_bayraktar_tb2.2").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.ukrainian_bayraktar_tb2.3").m_130940_(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.ukrainian_bayraktar_tb2.4").m_130940_(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.ukrainian_bayraktar_tb2.5").m_130940_(ChatFormatting.DARK_GRAY));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        } else {
            ItemStack stack = context.m_43722_();
            BlockPos clickedPos = context.m_8083_();
            Direction direction = context.m_43719_();
            BlockState blockstate = level.m_8055_(clickedPos);
            BlockPos spawnPos;
            // A clicked block with an empty collision shape becomes the spawn spot itself. Any
            // solid block puts the drone in the neighbouring block on the clicked face.
            if (blockstate.m_60812_(level, clickedPos).m_83281_()) {
                spawnPos = clickedPos;
            } else {
                spawnPos = clickedPos.m_121945_(direction);
            }

            // The last flag asks for the extra upward offset only when the drone is placed on top
            // of a solid block. Clicking the top of a stone block at y 64 gives spawn y 65 and
            // sets the flag to true.
            Entity entity = AddonEntities.UKRAINIAN_BAYRAKTAR_TB2.get()
                .m_20592_(
                    serverLevel,
                    stack,
                    context.m_43723_(),
                    spawnPos,
                    MobSpawnType.SPAWN_EGG,
                    true,
                    !Objects.equals(clickedPos, spawnPos) && direction == Direction.UP
                );
            if (entity != null) {
                SbwCompat.assignDroneOwner(entity, context.m_43723_());
                // A null player also consumes the item; only a creative player keeps it.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                level.m_142346_(context.m_43723_(), GameEvent.f_157810_, clickedPos);
            }

            // CONSUME is returned whether or not an entity was spawned.
            return InteractionResult.CONSUME;
        }
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This ray-traces from the player's view and stops at liquid sources, so a water surface
        // can be targeted.
        BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // A miss passes without spending the item.
        if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        } else if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        } else {
            BlockPos blockPos = hitResult.m_82425_();
            // Only a liquid block is a valid target here; a solid block returns pass.
            if (!(level.m_8055_(blockPos).m_60734_() instanceof LiquidBlock)) {
                return InteractionResultHolder.m_19098_(stack);
            } else if (level.m_7966_(player, blockPos) && player.m_36204_(blockPos, hitResult.m_82434_(), stack)) {
                Entity entity = AddonEntities.UKRAINIAN_BAYRAKTAR_TB2.get().m_20592_(serverLevel, stack, player, blockPos, MobSpawnType.SPAWN_EGG, false, false);
                if (entity == null) {
                    return InteractionResultHolder.m_19098_(stack);
                } else {
                    SbwCompat.assignDroneOwner(entity, player);
                    if (!player.m_150110_().f_35937_) {
                        stack.m_41774_(1);
                    }

                    // The use counts toward the player's item-used statistic, and a placement
                    // event is raised at the new entity's position.
                    player.m_36246_(Stats.f_12982_.m_12902_(this));
                    level.m_220400_(player, GameEvent.f_157810_, entity.m_20182_());
                    return InteractionResultHolder.m_19096_(stack);
                }
            } else {
                return InteractionResultHolder.m_19100_(stack);
            }
        }
    }
}
