/*
 * Draws a goggles-style HUD overlay after the GUI renders. init adds a client-setup listener to
 * the mod bus, and that listener registers this class's static handler on the Forge event bus, so
 * the overlay only starts after client setup. Each frame the handler checks the local player's
 * state. With blending on, it then draws a vignette, a visor frame, scanlines and a centred label
 * in that order, each layer over the previous one. Finally it turns blending off and resets the
 * shader colour.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class FpvGogglesOverlayClient {
    private static final String LINK_LABEL = "FPV LINK";

    private FpvGogglesOverlayClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(FpvGogglesOverlayClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(FpvGogglesOverlayClient.class);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (!shouldRender(player)) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        renderVignette(graphics, width, height);
        renderVisorFrame(graphics, width, height);
        renderScanlines(graphics, width, height);
        renderLinkLabel(graphics, minecraft, width);
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Passes only when a live local player wears the goggles, no delivery view is active, and the
     * main-hand item passes the monitor check; the null check covers frames with no player loaded.
     */
    private static boolean shouldRender(LocalPlayer player) {
        if (player == null || !player.m_6084_()) {
            return false;
        }

        ItemStack goggles = SbwCompat.getEquippedFpvGoggles(player);
        if (goggles.m_41619_()) {
            return false;
        }

        if (DroneClientViewContext.isActiveDeliveryView()) {
            return false;
        }

        ItemStack mainHand = player.m_21205_();
        return SbwCompat.isLegacyUsingMonitor(mainHand);
    }

    /**
     * Band thickness scales with the shorter screen side, with a floor of 20. At 480 by 270, 270 /
     * 13 = 20 gives edge 20 and soft 10. The side bands overlap the top and bottom ones, so the
     * translucent black stacks darker in the corners.
     */
    private static void renderVignette(GuiGraphics graphics, int width, int height) {
        int edge = Math.max(20, Math.min(width, height) / 13);
        graphics.m_280509_(0, 0, width, edge, 0x44000000);
        graphics.m_280509_(0, height - edge, width, height, 0x4A000000);
        graphics.m_280509_(0, 0, edge, height, 0x36000000);
        graphics.m_280509_(width - edge, 0, width, height, 0x36000000);

        // The fainter bands cover the outer half of each edge band, so the darkness steps up
        // toward the screen border; the top and bottom ones stop at the side bands.
        int soft = Math.max(10, edge / 2);
        graphics.m_280509_(edge, 0, width - edge, soft, 0x16000000);
        graphics.m_280509_(edge, height - soft, width - edge, height, 0x18000000);
        graphics.m_280509_(0, edge, soft, height - edge, 0x12000000);
        graphics.m_280509_(width - soft, edge, width, height - edge, 0x12000000);
    }

    private static void renderVisorFrame(GuiGraphics graphics, int width, int height) {
        // At 480 by 270, frame = max(8, 6) = 8, insetX = max(10, 9) = 10, insetY = max(8, 5) = 8
        // and corner = max(26, 24) = 26, so the floors decide the sizes on small screens.
        int frame = Math.max(8, Math.min(width, height) / 44);
        int insetX = Math.max(10, width / 52);
        int insetY = Math.max(8, height / 48);
        int left = insetX;
        int top = insetY;
        int right = width - insetX;
        int bottom = height - insetY;

        graphics.m_280509_(0, 0, width, frame, 0x66000000);
        graphics.m_280509_(0, height - frame, width, height, 0x70000000);
        graphics.m_280509_(0, 0, frame, height, 0x66000000);
        graphics.m_280509_(width - frame, 0, width, height, 0x66000000);

        int borderColor = 0x3E7FFFB4;
        int corner = Math.max(26, Math.min(width, height) / 11);
        // The sign pairs point each corner's arms toward the screen centre.
        drawCorner(graphics, left, top, corner, 1, 1, borderColor);
        drawCorner(graphics, right, top, corner, -1, 1, borderColor);
        drawCorner(graphics, left, bottom, corner, 1, -1, borderColor);
        drawCorner(graphics, right, bottom, corner, -1, -1, borderColor);

        // A 2-pixel bar centred on the top inset, 56 pixels wide at the floor of 28, with a
        // 2-pixel stem hanging below it down to top + bridgeHeight.
        int bridgeWidth = Math.max(28, width / 18);
        int bridgeHeight = Math.max(12, height / 42);
        int centerX = width / 2;
        graphics.m_280509_(centerX - bridgeWidth, top, centerX + bridgeWidth, top + 2, 0x2A7FFFB4);
        graphics.m_280509_(centerX - 1, top + 2, centerX + 1, top + bridgeHeight, 0x207FFFB4);
    }

    /**
     * Draws two 2-pixel-thick arms of the given length from (x, y). min and max put the rectangle
     * edges in ascending order whichever way an arm points. For example, x 470, length 26 and
     * direction -1 give a horizontal arm over x 444 to 470.
     */
    private static void drawCorner(GuiGraphics graphics, int x, int y, int length, int directionX, int directionY, int color) {
        int horizontalEnd = x + length * directionX;
        int verticalEnd = y + length * directionY;
        graphics.m_280509_(Math.min(x, horizontalEnd), y - 1, Math.max(x, horizontalEnd), y + 1, color);
        graphics.m_280509_(x - 1, Math.min(y, verticalEnd), x + 1, Math.max(y, verticalEnd), color);
    }

    private static void renderScanlines(GuiGraphics graphics, int width, int height) {
        int color = 0x0E8AFFC4;
        // One-pixel lines every 6 rows starting at row 6; a height of 270 yields 44 lines (y 6
        // through 264).
        for (int y = 6; y < height; y += 6) {
            graphics.m_280509_(0, y, width, y + 1, color);
        }
    }

    private static void renderLinkLabel(GuiGraphics graphics, Minecraft minecraft, int width) {
        // Centres the label using the font's measured width and draws it 8 pixels from the top
        // with a shadow.
        int x = (width - minecraft.f_91062_.m_92895_(LINK_LABEL)) / 2;
        graphics.m_280056_(minecraft.f_91062_, LINK_LABEL, x, 8, 0x9C82FFC0, true);
    }
}
