package com.brarilin.dorlero.client.aura;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event subscriber for aura visuals; it currently handles no events.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientAuraTicker {
    /**
     * It is never instantiated and declares no handlers, so it subscribes to nothing.
     */
    private ClientAuraTicker() {}
}
