package nl.quavovik.sbwdroneconfig;

import com.mojang.logging.LogUtils;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;

@Mod("sbwdroneconfig")
public class SbwDroneRangeConfig {
    public static final Logger LOGGER = LogUtils.getLogger();

    public SbwDroneRangeConfig() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    }
}
