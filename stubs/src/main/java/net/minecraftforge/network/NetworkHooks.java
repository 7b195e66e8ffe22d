/* Stand-in for Forge's NetworkHooks, written from the mod's calls. */
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    /** Both sides share one world here, so the client needs no spawn data: the packet carries nothing. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new Packet<>() {};
    }

    /**
     * Opens the provider's menu on the server player; when that player is the console's client player,
     * builds the client menu from the extra data through its MenuType, links it as the server menu's
     * client copy (kept in step by broadcastChanges) and opens the registered screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        player.m_6915_();
        int id = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.setContainerMenu(menu);
        Player me = Minecraft.m_91087_().f_91074_;
        if (me == null || !me.m_20148_().equals(player.m_20148_())) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        openClient(menu.getType(), id, menu, me, buf, provider.m_5446_());
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, int id, AbstractContainerMenu server,
                                                                     Player me, FriendlyByteBuf buf, Component title) {
        T menu = type.create(id, me.m_150109_(), buf);
        server.remote = menu;
        server.m_38946_(); // the opening sync: the client copy gets the server's slots
        me.setContainerMenu(menu);
        MenuScreens.create(type, menu, me.m_150109_(), title); // builds the registered screen and opens it
    }
}
