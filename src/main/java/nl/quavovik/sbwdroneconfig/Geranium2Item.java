/*
 * Item that puts a Geranium 2 drone into the world, either against a clicked block or on a liquid
 * source block the player looks at. On the server, both paths spawn through the registered entity
 * type and make the user the drone's owner. They use up one item unless the player has
 * instant-build abilities, and emit a game event.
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

public class Geranium2Item
        extends Item {
    public Geranium2Item(Item.Properties properties) {
        super(properties);
    }

    /**
     * Adds four translated lines after the base tooltip: two in gray, one in dark green and one in
     * red.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.geranium_2.1").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.geranium_2.2").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.geranium_2.3").m_130940_(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.m_237115_("tooltip.sbwdroneconfig.geranium_2.4").m_130940_(ChatFormatting.RED));
    }

    /**
     * On the client it returns success without spawning; only the server level runs the placement
     * below.
     */
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        BlockPos clickedPos = context.m_8083_();
        Direction direction = context.m_43719_();
        BlockState blockState = level.m_8055_(clickedPos);
        // Spawn inside a non-solid clicked block, otherwise next to the clicked face.
        BlockPos spawnPos = blockState.m_60812_(level, clickedPos).m_83281_() ? clickedPos : clickedPos.m_121945_(direction);
        // The final flag is true only when the drone is placed above the top face of a solid
        // block. It is false inside a non-solid block or beside a side or bottom face.
        Entity entity = AddonEntities.GERANIUM_2.get().m_20592_(serverLevel, stack, context.m_43723_(), spawnPos, MobSpawnType.SPAWN_EGG, true, !Objects.equals(clickedPos, spawnPos) && direction == Direction.UP);
        // If spawning gives nothing, no owner is set and no item is used, yet CONSUME is still
        // returned.
        if (entity != null) {
            SbwCompat.assignDroneOwner(entity, context.m_43723_());
            // A use with no player attached still uses up the item.
            if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_142346_(context.m_43723_(), GameEvent.f_157810_, clickedPos);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * The ray trace includes source fluids, so the hit can land on a liquid source block instead
     * of passing through it.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // Missing every block lets the use fall through with PASS. On the client, a block hit
        // gives success without spawning.
        if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!(level instanceof ServerLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        ServerLevel serverLevel = (ServerLevel)level;
        BlockPos blockPos = hitResult.m_82425_();
        // Using the item in the air only places the drone onto a liquid source.
        if (!(level.m_8055_(blockPos).m_60734_() instanceof LiquidBlock)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Both the level's permission and the player's right to use the item at the hit block and
        // face must pass; otherwise the use fails.
        if (level.m_7966_(player, blockPos) && player.m_36204_(blockPos, hitResult.m_82434_(), stack)) {
            // The drone spawns at the liquid block's own position, with both placement flags
            // false, unlike the clicked-face path.
            Entity entity = AddonEntities.GERANIUM_2.get().m_20592_(serverLevel, stack, player, blockPos, MobSpawnType.SPAWN_EGG, false, false);
            if (entity == null) {
                return InteractionResultHolder.m_19098_(stack);
            }
            SbwCompat.assignDroneOwner(entity, player);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // Records the item-use statistic, then emits the game event at the spawned drone's
            // position rather than at the block.
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            level.m_220400_(player, GameEvent.f_157810_, entity.m_20182_());
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }
}
