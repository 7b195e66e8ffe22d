/*
 * Passes the dispatcher from each Forge command-registration event to MoveCommands.register, so
 * the /move tree is built whenever commands are registered.
 */
package dorlero.commands;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandRegistrar {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent e) {
        MoveCommands.register(e.getDispatcher());
    }
}
