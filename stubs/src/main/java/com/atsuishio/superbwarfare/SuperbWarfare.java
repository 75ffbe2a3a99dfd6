// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.network.message.send.MouseMoveMessage;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The host mod's entry: puts its items and entity types on the mod bus and its messages on its channel. */
@Mod("superbwarfare")
public class SuperbWarfare {
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("superbwarfare", "main"), () -> "1", "1"::equals, "1"::equals);

    public SuperbWarfare() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.REGISTRY.register(modBus);
        ModEntities.REGISTRY.register(modBus);
        PACKET_HANDLER.registerMessage(0, MouseMoveMessage.class, MouseMoveMessage::encode, MouseMoveMessage::decode,
                MouseMoveMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
