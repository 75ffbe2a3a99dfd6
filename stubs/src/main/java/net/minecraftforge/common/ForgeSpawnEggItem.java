// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** A spawn egg of a registered type: spawns on the clicked block (inside it when its shape is empty) or on a liquid source. */
public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<?>> type;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<?>> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        BlockPos pos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(face);
        Player player = context.m_43723_();
        if (type.get().m_20592_(level, context.m_43722_(), player, pos, MobSpawnType.SPAWN_EGG, true, !clicked.equals(pos) && face == Direction.UP) != null
                && (player == null || !player.m_150110_().f_35937_)) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK || !(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.m_19098_(stack);
        BlockPos pos = hit.m_82425_();
        if (!(level.m_8055_(pos).m_60734_() instanceof LiquidBlock)) return InteractionResultHolder.m_19098_(stack);
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), stack)) return InteractionResultHolder.m_19100_(stack);
        if (type.get().m_20592_(serverLevel, stack, player, pos, MobSpawnType.SPAWN_EGG, false, false) == null) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }
}
