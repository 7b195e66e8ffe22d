/*
 * Registers every binding declared in ClientAbilityKeys.Keys when the key-mapping registration
 * event fires on the mod bus. That bus is separate from the Forge bus on which ClientAbilityKeys
 * polls those same bindings each tick.
 */
package dorlero.move.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
final class ClientAbilityKeysRegister {
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        e.register(ClientAbilityKeys.Keys.MARK_PLACE);
        e.register(ClientAbilityKeys.Keys.MARK_WARP);
        e.register(ClientAbilityKeys.Keys.MARK_CYCLE);
        e.register(ClientAbilityKeys.Keys.KUNAI_THROW);
        e.register(ClientAbilityKeys.Keys.KUNAI_WARP);
        e.register(ClientAbilityKeys.Keys.SHADOW_MELT);
        e.register(ClientAbilityKeys.Keys.GARGANTA);
        e.register(ClientAbilityKeys.Keys.FROSTWAKE_DASH);
        e.register(ClientAbilityKeys.Keys.SAND_PRIMARY);
        e.register(ClientAbilityKeys.Keys.SAND_SECONDARY);
    }
}
