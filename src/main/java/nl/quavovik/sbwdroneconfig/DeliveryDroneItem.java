/*
 * Item that places a drone entity, whose type comes from a supplier, either by clicking a block
 * face or by aiming at a liquid block. Both paths spawn only on a ServerLevel, with spawn reason
 * SPAWN_EGG. The new entity goes to SbwCompat.assignDroneOwner with the using player, one item is
 * taken from the stack under the same ability check, and a game event is emitted. The tooltip adds
 * five translated lines, but only for the delivery drone supplier.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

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
import net.minecraft.world.entity.EntityType;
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

public class DeliveryDroneItem extends Item {
    /**
     * The supplier is resolved with get() at each placement, not in the constructor, so the entity
     * type only has to exist once a drone is actually placed.
     */
    private final Supplier<? extends EntityType<?>> droneType;

    public DeliveryDroneItem(Properties properties) {
        // This passes the very supplier object that the tooltip check compares against, so items
        // built with this constructor show the delivery tooltip.
        this(properties, AddonEntities.DELIVERY_DRONE);
    }

    /** Places another drone type the same way, without the delivery tooltip (the Cubed FPV drone). */
    public DeliveryDroneItem(Properties properties, Supplier<? extends EntityType<?>> droneType) {
        super(properties);
        this.droneType = droneType;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        // This is a reference comparison of supplier objects, so a different supplier that yields
        // the same entity type still gets no extra lines.
        if (this.droneType != AddonEntities.DELIVERY_DRONE) {
            return;
        }
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.delivery_drone.1").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.delivery_drone.2").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.delivery_drone.3").m_130940_(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.delivery_drone.4").m_130940_(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.delivery_drone.5").m_130940_(ChatFormatting.DARK_GREEN));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Only the server spawns; the client path returns SUCCESS without touching the stack.
        if (level instanceof ServerLevel serverLevel) {
            ItemStack stack = context.m_43722_();
            BlockPos clickedPos = context.m_8083_();
            Direction direction = context.m_43719_();
            BlockState blockState = level.m_8055_(clickedPos);
            // If the clicked block's state passes this shape check, the drone goes into the
            // clicked position itself; otherwise the position is derived from clickedPos and the
            // clicked face.
            BlockPos spawnPos = blockState.m_60812_(level, clickedPos).m_83281_() ? clickedPos : clickedPos.m_121945_(direction);
            // The last flag is true only when the spawn position moved off the clicked block and
            // the clicked face was UP. Clicking into a block whose own position is reused always
            // gives false.
            Entity entity = this.droneType.get().m_20592_(serverLevel, stack, context.m_43723_(), spawnPos, MobSpawnType.SPAWN_EGG,
                true, !Objects.equals(clickedPos, spawnPos) && direction == Direction.UP);
            if (entity != null) {
                SbwCompat.assignDroneOwner(entity, context.m_43723_());
                // With no player in the context the item is still consumed. With a player, the
                // stack is kept only when the ability flag f_35937_ is set.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                level.m_142346_(context.m_43723_(), GameEvent.f_157810_, clickedPos);
            }

            // CONSUME is returned even when the spawn gave null, so the use counts as handled
            // while nothing was removed.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // SOURCE_ONLY makes the ray stop at fluid source blocks, which lets the liquid check below
        // see them.
        BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (level instanceof ServerLevel serverLevel) {
            BlockPos blockPos = hitResult.m_82425_();
            // Placement from the air is limited to liquid blocks; any other block returns the same
            // result as a miss.
            if (!(level.m_8055_(blockPos).m_60734_() instanceof LiquidBlock)) {
                return InteractionResultHolder.m_19098_(stack);
            }
            // Both the level's check and the player's check must pass for this position, face and
            // stack. If either fails, a result different from a miss is returned.
            if (level.m_7966_(player, blockPos) && player.m_36204_(blockPos, hitResult.m_82434_(), stack)) {
                // Both trailing flags are false here, whereas the block-click path can pass true
                // for the last one.
                Entity entity = this.droneType.get().m_20592_(serverLevel, stack, player, blockPos,
                    MobSpawnType.SPAWN_EGG, false, false);
                // A failed spawn returns the same result as a miss and leaves the stack whole.
                if (entity == null) {
                    return InteractionResultHolder.m_19098_(stack);
                }
                SbwCompat.assignDroneOwner(entity, player);
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                // A statistic for this item is awarded only on this path; the block-click path
                // awards none.
                player.m_36246_(Stats.f_12982_.m_12902_(this));
                // The event is placed at the new entity's position, while the block-click path
                // uses the clicked block position.
                level.m_220400_(player, GameEvent.f_157810_, entity.m_20182_());
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
