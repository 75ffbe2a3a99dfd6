/*
 * Runs the client side of bulk net placement as a small state machine held in the static
 * selection. A first use with a net while player.m_6144_() is true records pos1. The next use
 * builds a plan and stores a preview target for each block, and the use after that sends a confirm
 * message to the server. The tick handler drops the selection when the net leaves both hands, when
 * the player or level is gone, or when the dimension changes. The render handler draws whatever
 * preview targets the current selection holds.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class NetBulkPlacementClient {

    /**
     * Null means no selection in progress, and every handler checks for null before reading it; it
     * is replaced rather than mutated, through the record's withPos2.
     */
    private static ClientSelection selection;
    /**
     * Game time of the last use this class consumed, compared against the current time to swallow
     * a second trigger in that same tick; starting at Long.MIN_VALUE means no tick has been
     * recorded yet.
     */
    private static long lastHandledUseTick = Long.MIN_VALUE;

    private NetBulkPlacementClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(NetBulkPlacementClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Game-bus handlers are registered only at client setup, so this class's @SubscribeEvent
        // methods run only on a client.
        MinecraftForge.EVENT_BUS.register(NetBulkPlacementClient.class);
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null || minecraft.f_91080_ != null) {
            return;
        }

        // This runs before the config check, so switching to a non-net item drops the selection
        // even when the feature is disabled. A net in the off hand keeps it through the main
        // hand's event, which comes first.
        Optional<NetBulkPlacementKind> heldKind = NetBulkPlacementSupport.kindForItem(player.m_21120_(event.getHand()));
        if (heldKind.isEmpty()) {
            if (NetBulkPlacementSupport.kindForItem(player.m_21206_()).isEmpty()) {
                clearSelection();
            }
            return;
        }

        if (!AddonConfig.netBulkPlacementEnabled()) {
            return;
        }

        // Swallow repeated use triggers within the tick that was already handled
        if (selection != null && level.m_46467_() == lastHandledUseTick) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        if (!(minecraft.f_91077_ instanceof BlockHitResult hitResult) || hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }

        // A use without player.m_6144_() and no selection is left alone, so ordinary net placement
        // still works.
        if (selection == null) {
            if (!player.m_6144_()) {
                return;
            }
            startSelection(player, level, event.getHand(), heldKind.get(), hitResult);
            markHandled(event, level);
            return;
        }

        // A selection from another player, dimension or net kind is dropped silently, and the use
        // then falls through to normal handling because the event is not cancelled.
        if (!selection.matches(player, level, heldKind.get())) {
            clearSelection();
            return;
        }

        if (player.m_6144_()) {
            clearSelection();
            showActionBar(player, "message.sbwdroneconfig.net_cancelled");
            playLocal(level, player.m_20183_(), 0.55F);
            markHandled(event, level);
            return;
        }

        // Once pos2 is set, the next plain use confirms; there is no step that picks pos2 again,
        // only the cancel branch above.
        if (selection.pos2() == null) {
            updatePos2(player, level, event.getHand(), hitResult);
            markHandled(event, level);
            return;
        }

        confirmSelection(player, level);
        markHandled(event, level);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            clearSelection();
            return;
        }

        // matchesHeldItem checks both hands, so moving the net between hands keeps the selection.
        if (selection != null && !selection.matchesHeldItem(minecraft.f_91074_)) {
            clearSelection();
            return;
        }

        if (selection != null && !selection.dimension().equals(minecraft.f_91073_.m_46472_().m_135782_())) {
            clearSelection();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Nothing is drawn between pos1 and pos2 because startSelection stores an empty preview
        // list.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || selection == null || selection.previewTargets().isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        poseStack.m_85836_();
        // Translating by the negative camera position lets each target below be placed at its
        // absolute block coordinates.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        RenderSystem.enableBlend();
        // Depth testing is off so ghosts and outlines show through terrain. It is restored once
        // the batch is drawn.
        RenderSystem.disableDepthTest();

        for (PreviewTarget previewTarget : selection.previewTargets()) {
            BlockPos pos = previewTarget.target().pos();
            // Push and pop around each ghost keep the per-block translation from reaching the
            // outline, which is drawn in world coordinates from the outer pose.
            poseStack.m_85836_();
            poseStack.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Full-bright ghost block
            minecraft.m_91289_().m_110912_(
                previewTarget.target().state(),
                poseStack,
                buffers,
                15728880,
                OverlayTexture.f_118083_);
            poseStack.m_85849_();

            // The valid flag from canPreviewPlace is used only here: valid targets get a green
            // outline (0.15, 1.0, 0.25) and others a red one (1.0, 0.1, 0.1), both at alpha 0.82.
            float red = previewTarget.valid() ? 0.15F : 1.0F;
            float green = previewTarget.valid() ? 1.0F : 0.1F;
            float blue = previewTarget.valid() ? 0.25F : 0.1F;
            VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
            // The box is grown by 0.006 on every side so the lines sit just outside the block
            // faces.
            LevelRenderer.m_109646_(poseStack, lines, new AABB(pos).m_82400_(0.006D), red, green, blue, 0.82F);
        }

        // The buffered ghosts and lines are flushed here, while depth testing is still off, before
        // the render state is reset.
        buffers.m_109911_();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    private static void startSelection(
        LocalPlayer player,
        ClientLevel level,
        InteractionHand hand,
        NetBulkPlacementKind kind,
        BlockHitResult hitResult
    ) {
        // pos1 is the block position the placement context would use, not the clicked block
        // itself.
        BlockPos pos1 = placementPos(player, hand, hitResult);
        Direction facing = hitResult.m_82434_();
        Direction.Axis axis;
        // The plane axis is first asked for with pos1 as both corners. If that selection is
        // rejected, the fallback is Y for carpets and facing.m_122434_() for other kinds.
        try {
            axis = NetBulkPlacementSupport.preferredPlaneAxis(kind, pos1, pos1, facing);
        } catch (NetBulkPlacementSupport.InvalidSelectionException exception) {
            axis = kind.isCarpet() ? Direction.Axis.Y : facing.m_122434_();
        }

        // The random session id is kept by withPos2 and is sent in the confirm message.
        selection = new ClientSelection(
            player.m_20148_(),
            level.m_46472_().m_135782_(),
            kind,
            pos1,
            null,
            facing,
            axis,
            UUID.randomUUID(),
            List.of()
        );
        showActionBar(player, "message.sbwdroneconfig.net_pos1_set");
        playLocal(level, pos1, 0.8F);
    }

    private static void updatePos2(LocalPlayer player, ClientLevel level, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos2 = placementPos(player, hand, hitResult);
        try {
            // The axis is resolved again now that both corners are known, with the earlier axis
            // and facing as inputs; plan size is limited by the three config values.
            Direction.Axis axis = NetBulkPlacementSupport.resolvePlaneAxis(selection.kind(), selection.pos1(), pos2, selection.planeAxis(), selection.facing());
            NetBulkPlacementPlan plan = NetBulkPlacementSupport.buildPlan(
                selection.kind(),
                selection.pos1(),
                pos2,
                axis,
                selection.facing(),
                level,
                AddonConfig.netBulkPlacementMaxWidth(),
                AddonConfig.netBulkPlacementMaxHeight(),
                AddonConfig.netBulkPlacementMaxBlocks()
            );
            List<PreviewTarget> previewTargets = new ArrayList<>();
            for (NetBulkPlacementPlan.Target target : plan.targets()) {
                previewTargets.add(new PreviewTarget(target, canPreviewPlace(level, player, hand, target, selection.facing())));
            }
            // withPos2 replaces the whole record, so the render handler sees the new targets from
            // the next frame on.
            selection = selection.withPos2(pos2, axis, List.copyOf(previewTargets));
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.net_pos2_set")
                .m_7220_(Component.m_237113_(" - "))
                .m_7220_(Component.m_237115_("message.sbwdroneconfig.net_confirm")), true);
            playLocal(level, pos2, 1.0F);
        } catch (NetBulkPlacementSupport.InvalidSelectionException exception) {
            showActionBar(player, exception.messageKey());
            playLocal(level, pos2, 0.55F);
        }
    }

    /**
     * The client places nothing itself; it sends the corners, axis, facing, dimension and session
     * id, then clears the selection so the next use starts fresh.
     */
    private static void confirmSelection(LocalPlayer player, ClientLevel level) {
        if (selection == null || selection.pos2() == null) {
            return;
        }

        AddonNetwork.sendNetBulkPlacementConfirm(new NetBulkPlacementConfirmMessage(
            selection.kind().itemId(),
            selection.pos1(),
            selection.pos2(),
            selection.planeAxis(),
            selection.facing(),
            selection.dimension(),
            selection.sessionId()
        ));
        showActionBar(player, "message.sbwdroneconfig.net_confirm");
        playLocal(level, selection.pos2(), 1.2F);
        clearSelection();
    }

    /**
     * The answer only colours the preview outline. It rejects a position when level.m_46805_ is
     * false or m_151570_ is true, when the existing state passes m_155947_ or a block entity is
     * present, or when a non-m_60795_ existing state fails m_60629_ for a context aimed at the
     * block centre. Otherwise it returns the target state's m_60710_ result.
     */
    private static boolean canPreviewPlace(
        ClientLevel level,
        LocalPlayer player,
        InteractionHand hand,
        NetBulkPlacementPlan.Target target,
        Direction facing
    ) {
        BlockPos pos = target.pos();
        if (!level.m_46805_(pos) || level.m_151570_(pos)) {
            return false;
        }

        BlockState existing = level.m_8055_(pos);
        if (existing.m_155947_() || level.m_7702_(pos) != null) {
            return false;
        }

        BlockHitResult hitResult = new BlockHitResult(Vec3.m_82512_(pos), facing, pos, false);
        BlockPlaceContext context = new BlockPlaceContext(player, hand, player.m_21120_(hand), hitResult);
        if (!existing.m_60795_() && !existing.m_60629_(context)) {
            return false;
        }

        return target.state().m_60710_(level, pos);
    }

    private static BlockPos placementPos(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        BlockPlaceContext context = new BlockPlaceContext(player, hand, player.m_21120_(hand), hitResult);
        return context.m_8083_().m_7949_();
    }

    /**
     * Unlike the same-tick swallow in onInteractionKey, a handled use still swings the hand.
     */
    private static void markHandled(InputEvent.InteractionKeyMappingTriggered event, ClientLevel level) {
        lastHandledUseTick = level.m_46467_();
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    private static void showActionBar(LocalPlayer player, String messageKey) {
        player.m_5661_(Component.m_237115_(messageKey), true);
    }

    /**
     * Sounds play only on this client, at the block centre with volume 0.35. Pitch marks the step:
     * 0.8 for pos1, 1.0 for pos2, 1.2 for confirm and 0.55 for a cancel or a rejected selection.
     */
    private static void playLocal(ClientLevel level, BlockPos pos, float pitch) {
        level.m_7785_(
            pos.m_123341_() + 0.5D,
            pos.m_123342_() + 0.5D,
            pos.m_123343_() + 0.5D,
            SoundEvents.f_12642_,
            SoundSource.BLOCKS,
            0.35F,
            pitch,
            false
        );
    }

    private static void clearSelection() {
        selection = null;
    }

    private record ClientSelection(
        UUID playerId,
        ResourceLocation dimension,
        NetBulkPlacementKind kind,
        BlockPos pos1,
        BlockPos pos2,
        Direction facing,
        Direction.Axis planeAxis,
        UUID sessionId,
        List<PreviewTarget> previewTargets
    ) {
        /**
         * Used on each use after the first; the kind comparison is against the item in the
         * triggering hand.
         */
        boolean matches(LocalPlayer player, ClientLevel level, NetBulkPlacementKind heldKind) {
            return player != null
                && level != null
                && player.m_20148_().equals(playerId)
                && level.m_46472_().m_135782_().equals(dimension)
                && kind == heldKind;
        }

        boolean matchesHeldItem(LocalPlayer player) {
            return kind.matches(player.m_21205_()) || kind.matches(player.m_21206_());
        }

        ClientSelection withPos2(BlockPos newPos2, Direction.Axis newPlaneAxis, List<PreviewTarget> newPreviewTargets) {
            // pos2 gets m_7949_() applied here as well, so the stored corner goes through it
            // whatever the caller passed.
            return new ClientSelection(playerId, dimension, kind, pos1, newPos2.m_7949_(), facing, newPlaneAxis, sessionId, newPreviewTargets);
        }
    }

    private record PreviewTarget(NetBulkPlacementPlan.Target target, boolean valid) {
    }
}
