// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.client.sound;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound that follows a vehicle, its volume and pitch asked of the subclass each tick; it stops when it may not play. */
public abstract class VehicleSoundInstance extends AbstractTickableSoundInstance {
    private final VehicleEntity vehicle;

    protected VehicleSoundInstance(SoundEvent sound, Minecraft minecraft, VehicleEntity vehicle) {
        super(sound, SoundSource.AMBIENT, RandomSource.m_216327_());
        this.vehicle = vehicle;
        f_119575_ = vehicle.m_20185_();
        f_119576_ = vehicle.m_20186_();
        f_119577_ = vehicle.m_20189_();
    }

    protected abstract boolean canPlay(VehicleEntity vehicle);

    protected abstract float getPitch(VehicleEntity vehicle);

    protected abstract float getVolume(VehicleEntity vehicle);

    @Override
    public void m_7788_() {
        if (vehicle.m_213877_() || !canPlay(vehicle)) {
            m_119609_();
            return;
        }
        f_119573_ = getVolume(vehicle);
        f_119574_ = getPitch(vehicle);
        f_119575_ = vehicle.m_20185_();
        f_119576_ = vehicle.m_20186_();
        f_119577_ = vehicle.m_20189_();
    }

    /** The engine hum of a running vehicle. */
    public static class EngineSound extends VehicleSoundInstance {
        public EngineSound(VehicleEntity vehicle) {
            super(vehicle.getEngineSound(), Minecraft.m_91087_(), vehicle);
        }

        @Override
        protected boolean canPlay(VehicleEntity vehicle) {
            return vehicle.engineRunning();
        }

        @Override
        protected float getPitch(VehicleEntity vehicle) {
            return 1.0F;
        }

        @Override
        protected float getVolume(VehicleEntity vehicle) {
            return (float) vehicle.getEngineSoundVolume();
        }
    }
}
