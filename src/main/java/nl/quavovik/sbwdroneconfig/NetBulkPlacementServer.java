/*
 * Handles server-side confirmation of bulk net placement requests: a confirm message is checked
 * against config, dimension, held item, reach and session history, turned into a plan by
 * NetBulkPlacementSupport, filtered to placeable targets, paid for up front from the inventory,
 * and then placed. Plans of at most IMMEDIATE_PLACEMENT_LIMIT valid targets are placed in the same
 * call; larger ones become a PlacementJob in ACTIVE_JOBS that onServerTick advances a configured
 * number of blocks per tick. A job that fails, or whose player leaves or changes level, is rolled
 * back and its unused items refunded. A finished job that placed blocks leaves a LastUndo record
 * that undoLast can revert in reverse order until it expires. All state lives in three static maps
 * keyed by player UUID, shared by the entry points and the event handlers.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class NetBulkPlacementServer {
    /**
     * Plans with this many valid targets or fewer are placed in one synchronous call, e.g. 256
     * targets are placed at once while 257 are queued as a job.
     */
    private static final int IMMEDIATE_PLACEMENT_LIMIT = 256;
    /**
     * Cap on remembered session ids per player; adding a seventeenth drops the oldest.
     */
    private static final int RECENT_SESSION_LIMIT = 16;
    /**
     * At most one running job per player; handleConfirm refuses a new request while an entry
     * exists.
     */
    private static final Map<UUID, PlacementJob> ACTIVE_JOBS = new HashMap<>();
    /**
     * One undo record per player, replaced by each finished job that placed something and removed
     * by undoLast.
     */
    private static final Map<UUID, LastUndo> LAST_UNDO = new HashMap<>();
    /**
     * Accepted session ids per player in arrival order, trimmed by rememberSession.
     */
    private static final Map<UUID, ArrayDeque<UUID>> RECENT_SESSIONS = new HashMap<>();

    private NetBulkPlacementServer() {
    }

    /**
     * Runs the checks in order, and each failure messages the player and returns before any world
     * or inventory change; the session id is recorded only after items are taken, so a rejected
     * request can be resent with the same id.
     */
    public static void handleConfirm(ServerPlayer player, NetBulkPlacementConfirmMessage message) {
        if (player == null || message == null || !player.m_6084_()) {
            return;
        }
        if (!AddonConfig.netBulkPlacementEnabled()) {
            fail(player, "message.sbwdroneconfig.net_disabled");
            return;
        }
        // The player's current level key, via m_135782_, must equal the dimension named in the
        // message.
        if (!player.m_9236_().m_46472_().m_135782_().equals(message.dimension())) {
            fail(player, "message.sbwdroneconfig.net_invalid_plane");
            return;
        }
        // A repeated or null session id is dropped silently, with no message or sound.
        if (isDuplicateSession(player.m_20148_(), message.sessionId())) {
            return;
        }
        if (ACTIVE_JOBS.containsKey(player.m_20148_())) {
            fail(player, "message.sbwdroneconfig.net_busy");
            return;
        }

        Optional<NetBulkPlacementKind> maybeKind = NetBulkPlacementKind.fromItemId(message.itemId());
        if (maybeKind.isEmpty()) {
            fail(player, "message.sbwdroneconfig.net_invalid_plane");
            return;
        }
        NetBulkPlacementKind kind = maybeKind.get();
        // The kind's item must be held in either hand; the main hand is tried first.
        InteractionHand hand = findHeldHand(player, kind);
        if (hand == null) {
            fail(player, "message.sbwdroneconfig.net_invalid_plane");
            return;
        }

        ServerLevel level = player.m_284548_();
        // Both corners must lie within reach; the plan's width, height and block limits are
        // applied inside buildPlan.
        if (!withinReach(player, message.pos1()) || !withinReach(player, message.pos2())) {
            fail(player, "message.sbwdroneconfig.net_too_large");
            return;
        }

        NetBulkPlacementPlan plan;
        try {
            plan = NetBulkPlacementSupport.buildPlan(
                    kind,
                    message.pos1(),
                    message.pos2(),
                    message.planeAxis(),
                    message.facing(),
                    level,
                    AddonConfig.netBulkPlacementMaxWidth(),
                    AddonConfig.netBulkPlacementMaxHeight(),
                    AddonConfig.netBulkPlacementMaxBlocks()
            );
        } catch (NetBulkPlacementSupport.InvalidSelectionException exception) {
            fail(player, exception.messageKey());
            return;
        }

        Validation validation = validateTargets(level, player, hand, plan);
        // Unless the config skips blocked targets, a blocked target rejects the whole plan.
        boolean skipBlocked = shouldSkipBlocked(plan);
        if (validation.blockedCount() > 0 && !skipBlocked) {
            fail(player, "message.sbwdroneconfig.net_blocked");
            return;
        }
        // Reached even when skipping is on: if every target is blocked there is nothing to place.
        if (validation.validTargets().isEmpty()) {
            fail(player, "message.sbwdroneconfig.net_blocked");
            return;
        }

        // One item is needed per valid target, e.g. 40 valid targets need 40 items; blocked
        // targets cost nothing.
        int requiredItems = validation.validTargets().size();
        boolean creative = player.m_150110_().f_35937_;
        if (!creative) {
            int available = countMatchingItems(player, kind);
            if (available < requiredItems) {
                int missing = requiredItems - available;
                player.m_5661_(Component.m_237110_(
                        "message.sbwdroneconfig.net_not_enough_detailed",
                        missing,
                        new ItemStack(kind.item()).m_41786_()
                ).m_130940_(ChatFormatting.RED), true);
                playFailureSound(player);
                return;
            }
            // Items are taken before anything is placed, so the job holds them as reserved;
            // rollback and finishJob return whatever goes unused.
            consumeMatchingItems(player, kind, requiredItems);
        }
        rememberSession(player.m_20148_(), message.sessionId());

        // reservedItems is 0 in the creative case, so no later refund hands out items that were
        // never taken; the validation blocked count seeds skippedCount.
        PlacementJob job = new PlacementJob(
                player.m_20148_(),
                level.m_46472_(),
                kind,
                message.sessionId(),
                message.facing(),
                validation.validTargets(),
                validation.blockedCount(),
                skipBlocked,
                creative ? 0 : requiredItems,
                level.m_46467_()
        );

        if (validation.validTargets().size() <= IMMEDIATE_PLACEMENT_LIMIT) {
            // Passing the target count as the per-tick limit lets a single tick call place the
            // whole list.
            PlacementResult result = job.tick(level, player, validation.validTargets().size());
            if (!result.success()) {
                // On failure the blocks placed so far are reverted and the reserved items, less
                // any blocks not reverted, are returned.
                job.rollback(level, player);
                fail(player, result.messageKey());
                return;
            }
            finishJob(level, player, job);
            return;
        }

        // Larger plans continue in onServerTick; the player has already paid for every valid
        // target.
        ACTIVE_JOBS.put(player.m_20148_(), job);
        player.m_5661_(Component.m_237110_(
                "message.sbwdroneconfig.net_started",
                validation.validTargets().size()
        ).m_130940_(ChatFormatting.GREEN), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.BLOCKS, 0.65F, 1.0F);
    }

    /**
     * Returns the number of positions restored, or 0 when there is no record, its level is missing
     * or it has expired. The record is removed first, so each one is used once, even when it turns
     * out to be expired.
     */
    public static int undoLast(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        LastUndo lastUndo = LAST_UNDO.remove(player.m_20148_());
        if (lastUndo == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.net_undo_empty").m_130940_(ChatFormatting.YELLOW), true);
            return 0;
        }
        ServerLevel level = player.f_8924_.m_129880_(lastUndo.dimension());
        // Expiry is inclusive: with expiresAtGameTime 1600, game time 1600 still undoes and 1601
        // does not.
        if (level == null || level.m_46467_() > lastUndo.expiresAtGameTime()) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.net_undo_empty").m_130940_(ChatFormatting.YELLOW), true);
            return 0;
        }

        int restored = 0;
        List<PlacedBlock> entries = lastUndo.entries();
        // Walks entries from the last placed to the first, the reverse of placement order.
        for (int index = entries.size() - 1; index >= 0; index--) {
            PlacedBlock entry = entries.get(index);
            if (!level.m_46805_(entry.pos())) {
                continue;
            }
            BlockState current = level.m_8055_(entry.pos());
            // A position whose state no longer equals what was placed has changed since, so it is
            // left as it is and not counted.
            if (!current.equals(entry.placedState())) {
                continue;
            }
            level.m_7731_(entry.pos(), entry.originalState(), 3);
            restored++;
        }

        // Only restored positions are refunded, e.g. 30 placed with 25 still intact returns 25
        // items.
        if (restored > 0 && !player.m_150110_().f_35937_) {
            refundItems(player, lastUndo.kind(), restored);
        }

        player.m_5661_(Component.m_237110_("message.sbwdroneconfig.net_undo_success", restored).m_130940_(ChatFormatting.GREEN), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.BLOCKS, 0.65F, 0.75F);
        return restored;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Jobs advance once per server tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null || ACTIVE_JOBS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // An explicit iterator lets finished or cancelled jobs be removed during the loop.
        Iterator<Map.Entry<UUID, PlacementJob>> iterator = ACTIVE_JOBS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlacementJob> entry = iterator.next();
            PlacementJob job = entry.getValue();
            ServerLevel level = server.m_129880_(job.dimension());
            ServerPlayer player = server.m_6846_().m_11259_(job.playerId());
            // A job whose level is missing, whose player is offline or whose player is now in
            // another level is cancelled; with no level there is nothing to roll back, and with a
            // null player rollback reverts blocks but refunds nothing.
            if (level == null || player == null || player.m_284548_() != level) {
                if (level != null) {
                    job.rollback(level, player);
                }
                iterator.remove();
                continue;
            }
            // Each job places up to the configured number of blocks per tick; tick raises a value
            // below 1 to 1.
            PlacementResult result = job.tick(level, player, AddonConfig.netBulkPlacementBlocksPerTick());
            if (!result.success()) {
                job.rollback(level, player);
                fail(player, result.messageKey());
                iterator.remove();
                continue;
            }
            if (job.complete()) {
                finishJob(level, player, job);
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Leaving cancels the running job and drops the undo record, so it cannot be undone after
        // logging back in.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelActiveJob(player);
            LAST_UNDO.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only the running job is cancelled; the undo record keeps its own dimension key and still
        // applies to the original level.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelActiveJob(player);
        }
    }

    /**
     * Removing the job first keeps onServerTick from advancing it again; rollback runs in the
     * job's own level, looked up from the server.
     */
    private static void cancelActiveJob(ServerPlayer player) {
        PlacementJob job = ACTIVE_JOBS.remove(player.m_20148_());
        if (job == null) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129880_(job.dimension());
        if (level != null) {
            job.rollback(level, player);
        }
    }

    private static void finishJob(ServerLevel level, ServerPlayer player, PlacementJob job) {
        // Items reserved but not placed are returned, e.g. 300 reserved and 280 placed refunds 20.
        int unusedReservedItems = Math.max(0, job.reservedItems() - job.placedBlocks().size());
        if (unusedReservedItems > 0 && !player.m_150110_().f_35937_) {
            refundItems(player, job.kind(), unusedReservedItems);
        }
        // Config seconds become game ticks at 20 per second, e.g. 30 seconds gives 600 ticks; a
        // negative value becomes 0, and then no undo record is stored.
        long undoTicks = Math.max(0, AddonConfig.netBulkPlacementUndoSeconds()) * 20L;
        if (!job.placedBlocks().isEmpty() && undoTicks > 0) {
            // The placed list is copied so the record does not share the job's mutable list.
            LAST_UNDO.put(player.m_20148_(), new LastUndo(
                    job.dimension(),
                    job.kind(),
                    List.copyOf(job.placedBlocks()),
                    level.m_46467_() + undoTicks
            ));
        }
        // The skipped count covers targets blocked at validation and those skipped while placing,
        // and is appended as literal text after the translated message.
        Component message = job.skippedCount() > 0
                ? Component.m_237110_("message.sbwdroneconfig.net_success", job.placedBlocks().size())
                .m_7220_(Component.m_237113_(" / " + job.skippedCount() + " skipped"))
                : Component.m_237110_("message.sbwdroneconfig.net_success", job.placedBlocks().size());
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.GREEN), true);
        // The sound plays at the first placed block, or at the player when none were placed.
        level.m_5594_(null, job.placedBlocks().isEmpty() ? player.m_20183_() : job.placedBlocks().get(0).pos(), SoundEvents.f_12642_, SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    /**
     * Splits the plan's targets into placeable ones, kept in plan order, and a count of the rest;
     * the returned list is an immutable copy that the job keeps.
     */
    private static Validation validateTargets(ServerLevel level, ServerPlayer player, InteractionHand hand, NetBulkPlacementPlan plan) {
        List<NetBulkPlacementPlan.Target> validTargets = new ArrayList<>();
        int blocked = 0;
        for (NetBulkPlacementPlan.Target target : plan.targets()) {
            if (canPlaceTarget(level, player, hand, plan.kind(), target, plan.facing())) {
                validTargets.add(target);
            } else {
                blocked++;
            }
        }
        return new Validation(List.copyOf(validTargets), blocked);
    }

    /**
     * True when config enables skipping, when all-or-nothing is off, or when the plan has at most
     * one target.
     */
    private static boolean shouldSkipBlocked(NetBulkPlacementPlan plan) {
        return AddonConfig.netBulkPlacementSkipBlocked()
                || !AddonConfig.netBulkPlacementAllOrNothing()
                // A single blocked target leaves nothing to place either way.
                || (plan != null && plan.targets().size() <= 1);
    }

    /**
     * Used both by validation and by each job tick, so a target is checked on confirm and again
     * just before it is placed, against the world as it is then. Any failing check returns false,
     * as does a null argument other than hand.
     */
    static boolean canPlaceTarget(
            ServerLevel level,
            ServerPlayer player,
            InteractionHand hand,
            NetBulkPlacementKind kind,
            NetBulkPlacementPlan.Target target,
            Direction facing
    ) {
        if (level == null || player == null || kind == null || target == null || target.pos() == null) {
            return false;
        }
        BlockPos pos = target.pos();
        // Rejected by either of the level's position checks on pos.
        if (!level.m_46805_(pos) || level.m_151570_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // Targets whose current state reports m_155947_, or for which m_7702_ returns anything,
        // are never overwritten.
        if (state.m_155947_() || level.m_7702_(pos) != null) {
            return false;
        }

        // A null hand falls back to the main hand with an empty stack, so the check still runs
        // after the player stops holding the item.
        InteractionHand contextHand = hand == null ? InteractionHand.MAIN_HAND : hand;
        ItemStack handStack = hand == null ? ItemStack.f_41583_ : player.m_21120_(hand);
        // If the held stack is not of this kind, a new one-item stack of the kind's item is used
        // for the permission and context checks.
        ItemStack placementStack = kind.matches(handStack) ? handStack : new ItemStack(kind.item());
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, facing, placementStack)) {
            return false;
        }

        // The placement context aims at the target position itself, using the plan's facing.
        BlockHitResult hitResult = new BlockHitResult(Vec3.m_82512_(pos), facing, pos, false);
        BlockPlaceContext placeContext = new BlockPlaceContext(player, contextHand, placementStack, hitResult);
        // Unless m_60795_ holds for the current state, m_60629_ must accept this context.
        if (!state.m_60795_() && !state.m_60629_(placeContext)) {
            return false;
        }
        // Last, the planned state itself must pass m_60710_ at the position.
        return target.state().m_60710_(level, pos);
    }

    private static boolean withinReach(ServerPlayer player, BlockPos pos) {
        double maximum = AddonConfig.netBulkPlacementMaximumReach();
        // One block of slack is added to the configured reach, e.g. a reach of 6.0 allows up to
        // 7.0 between the player's m_146892_ point and the position's Vec3.m_82512_ point.
        return player.m_146892_().m_82554_(Vec3.m_82512_(pos)) <= maximum + 1.0D;
    }

    /**
     * Returns null when neither hand holds the kind; handleConfirm then rejects, while a job tick
     * passes the null on to canPlaceTarget.
     */
    private static InteractionHand findHeldHand(ServerPlayer player, NetBulkPlacementKind kind) {
        if (kind.matches(player.m_21205_())) {
            return InteractionHand.MAIN_HAND;
        }
        if (kind.matches(player.m_21206_())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static int countMatchingItems(ServerPlayer player, NetBulkPlacementKind kind) {
        int count = 0;
        // Counts over the inventory's f_35974_ and f_35976_ lists, the same two lists
        // consumeMatchingItems draws from, so a passed count check means the consumption can be
        // completed.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (kind.matches(stack)) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (kind.matches(stack)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void consumeMatchingItems(ServerPlayer player, NetBulkPlacementKind kind, int amount) {
        // Whatever the first list cannot cover is taken from the second, e.g. 100 needed with 64
        // in the first list leaves 36 for the second.
        int remaining = consumeFromList(player.m_150109_().f_35974_, kind, amount);
        consumeFromList(player.m_150109_().f_35976_, kind, remaining);
        player.m_150109_().m_6596_();
    }

    /**
     * Shrinks matching stacks in list order and returns the amount still owed, e.g. 70 from stacks
     * of 64 and 16 removes 64 then 6 and returns 0.
     */
    private static int consumeFromList(List<ItemStack> stacks, NetBulkPlacementKind kind, int amount) {
        int remaining = amount;
        for (ItemStack stack : stacks) {
            if (remaining <= 0) {
                break;
            }
            if (!kind.matches(stack)) {
                continue;
            }
            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            remaining -= removed;
        }
        return remaining;
    }

    /**
     * Splits the amount into stacks no larger than the item's m_41741_ size, e.g. 150 with a limit
     * of 64 gives 64, 64 and 22; a stack that the inventory's m_36054_ does not take is passed to
     * m_36176_.
     */
    private static void refundItems(ServerPlayer player, NetBulkPlacementKind kind, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            ItemStack stack = new ItemStack(kind.item(), Math.min(remaining, kind.item().m_7968_().m_41741_()));
            remaining -= stack.m_41613_();
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
        player.m_150109_().m_6596_();
    }

    private static boolean isDuplicateSession(UUID playerId, UUID sessionId) {
        if (sessionId == null) {
            return true;
        }
        // Looks up without inserting, so checking an unknown player leaves RECENT_SESSIONS
        // unchanged.
        return RECENT_SESSIONS.getOrDefault(playerId, new ArrayDeque<>()).contains(sessionId);
    }

    private static void rememberSession(UUID playerId, UUID sessionId) {
        // New ids are appended and the oldest are removed past the limit, so only the last 16
        // accepted ids per player count as repeats.
        ArrayDeque<UUID> sessions = RECENT_SESSIONS.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        sessions.addLast(sessionId);
        while (sessions.size() > RECENT_SESSION_LIMIT) {
            sessions.removeFirst();
        }
    }

    /**
     * Shows the translated key in red and plays the failure sound; a null player is ignored, as
     * with a job whose player has left.
     */
    private static void fail(ServerPlayer player, String messageKey) {
        if (player != null) {
            player.m_5661_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.RED), true);
            playFailureSound(player);
        }
    }

    private static void playFailureSound(ServerPlayer player) {
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.45F, 0.55F);
    }

    /**
     * Result of validateTargets: the placeable targets in plan order and the number rejected.
     */
    private record Validation(List<NetBulkPlacementPlan.Target> validTargets, int blockedCount) {
    }

    /**
     * One placed position, with the state written and the state it replaced; rollback and undo
     * restore originalState only while the world still holds placedState.
     */
    private record PlacedBlock(BlockPos pos, BlockState placedState, BlockState originalState) {
    }

    /**
     * Undo data for a finished job: its level, the item kind for refunds, the placed entries in
     * placement order, and the game time after which undoLast refuses it.
     */
    private record LastUndo(
            ResourceKey<Level> dimension,
            NetBulkPlacementKind kind,
            List<PlacedBlock> entries,
            long expiresAtGameTime
    ) {
    }

    /**
     * Outcome of a job tick; messageKey is empty on success and names the failure message
     * otherwise.
     */
    private record PlacementResult(boolean success, String messageKey) {
        static PlacementResult ok() {
            return new PlacementResult(true, "");
        }

        static PlacementResult failed(String messageKey) {
            return new PlacementResult(false, messageKey);
        }
    }

    /**
     * Places a fixed target list in order from the nextIndex cursor, recording each placement so
     * the job can be rolled back or turned into an undo record. complete becomes true once the
     * cursor passes the last target, whether each one was placed or skipped.
     */
    private static final class PlacementJob {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final NetBulkPlacementKind kind;
        private final UUID sessionId;
        private final Direction facing;
        private final List<NetBulkPlacementPlan.Target> targets;
        /**
         * Starts at the validation blocked count and grows with each target skipped while placing.
         */
        private int skippedCount;
        private final boolean skipBlocked;
        /**
         * Items already taken from the inventory for this job; 0 in the creative case.
         */
        private final int reservedItems;
        /**
         * Only used in the cancellation log line.
         */
        private final long startedGameTime;
        /**
         * Placements in order; rollback walks it backwards.
         */
        private final List<PlacedBlock> placedBlocks = new ArrayList<>();
        private int nextIndex;

        private PlacementJob(
                UUID playerId,
                ResourceKey<Level> dimension,
                NetBulkPlacementKind kind,
                UUID sessionId,
                Direction facing,
                List<NetBulkPlacementPlan.Target> targets,
                int skippedCount,
                boolean skipBlocked,
                int reservedItems,
                long startedGameTime
        ) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.kind = kind;
            this.sessionId = sessionId;
            this.facing = facing;
            this.targets = targets;
            this.skippedCount = skippedCount;
            this.skipBlocked = skipBlocked;
            this.reservedItems = reservedItems;
            this.startedGameTime = startedGameTime;
        }

        UUID playerId() {
            return this.playerId;
        }

        ResourceKey<Level> dimension() {
            return this.dimension;
        }

        NetBulkPlacementKind kind() {
            return this.kind;
        }

        List<PlacedBlock> placedBlocks() {
            return this.placedBlocks;
        }

        int skippedCount() {
            return this.skippedCount;
        }

        int reservedItems() {
            return this.reservedItems;
        }

        boolean complete() {
            return this.nextIndex >= this.targets.size();
        }

        /**
         * Places up to maxBlocks targets, at least 1, and returns a failure at the first target
         * that cannot be placed unless skipBlocked is set. Skipped targets do not count against
         * the limit, so one call may examine more targets than it places.
         */
        PlacementResult tick(ServerLevel level, ServerPlayer player, int maxBlocks) {
            int limit = Math.max(1, maxBlocks);
            int placedThisTick = 0;
            while (this.nextIndex < this.targets.size() && placedThisTick < limit) {
                // The cursor advances before the checks, so a skipped or failing target is never
                // tried again.
                NetBulkPlacementPlan.Target target = this.targets.get(this.nextIndex++);
                // The hand is looked up again for each target, because the player may have
                // switched items since confirmation.
                if (!NetBulkPlacementServer.canPlaceTarget(level, player, NetBulkPlacementServer.findHeldHand(player, this.kind), this.kind, target, this.facing)) {
                    if (this.skipBlocked) {
                        this.skippedCount++;
                        continue;
                    }
                    return PlacementResult.failed("message.sbwdroneconfig.net_blocked");
                }
                // The prior state is read before writing so rollback and undo can restore it.
                BlockState original = level.m_8055_(target.pos());
                // A write that m_7731_ reports as failed is handled like a blocked target.
                if (!level.m_7731_(target.pos(), target.state(), 3)) {
                    if (this.skipBlocked) {
                        this.skippedCount++;
                        continue;
                    }
                    return PlacementResult.failed("message.sbwdroneconfig.net_blocked");
                }
                this.placedBlocks.add(new PlacedBlock(target.pos(), target.state(), original));
                placedThisTick++;
            }
            return PlacementResult.ok();
        }

        /**
         * Reverts this job's placements newest first, then refunds and logs. A null player still
         * gets the blocks reverted but receives no refund.
         */
        void rollback(ServerLevel level, ServerPlayer player) {
            int notReverted = 0;
            for (int index = this.placedBlocks.size() - 1; index >= 0; index--) {
                PlacedBlock placed = this.placedBlocks.get(index);
                // A position that fails the level check or no longer holds the placed state is
                // counted as not reverted and left alone.
                if (!level.m_46805_(placed.pos()) || !level.m_8055_(placed.pos()).equals(placed.placedState())) {
                    notReverted++;
                    continue;
                }
                level.m_7731_(placed.pos(), placed.originalState(), 3);
            }
            // The reserved amount is refunded less the placed blocks that were not reverted: one
            // broken meanwhile has already dropped its item.
            if (player != null && this.reservedItems - notReverted > 0) {
                NetBulkPlacementServer.refundItems(player, this.kind, this.reservedItems - notReverted);
            }
            SbwDroneRangeConfig.LOGGER.info(
                    "Cancelled anti-drone net bulk placement job player={} session={} placed={} startedTick={}",
                    this.playerId,
                    this.sessionId,
                    this.placedBlocks.size(),
                    this.startedGameTime
            );
        }
    }
}
