/* Part of the host stand-in: breaking and placing blocks as a player's client does (each fires the game's events), and /gamemode. */
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

final class SurvivalVerbs {
    private SurvivalVerbs() {}

    /** break X Y Z: LeftClickBlock (cancel stops it), BreakEvent (cancel keeps the block), else the block goes. */
    static boolean run(ServerPlayer p, String[] w) {
        if (!w[0].equals("break")) return false;
        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
        Level l = p.m_9236_();
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP))
                && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(l, pos, l.m_8055_(pos), p))) {
            l.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        show(l, pos);
        return true;
    }

    /** A held block item goes on top of the clicked block; EntityPlaceEvent cancelled undoes it. False: not a block item. */
    static boolean place(ServerPlayer p, BlockPos on) {
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        if (!(held.m_41720_() instanceof BlockItem bi)) return false;
        Level l = p.m_9236_();
        BlockPos at = on.m_7494_();
        BlockState old = l.m_8055_(at);
        l.m_7731_(at, bi.getBlock().m_49966_(), 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(l, at, l.m_8055_(at), p))) l.m_7731_(at, old, 3);
        else if (!p.m_7500_()) held.m_41774_(1);
        show(l, at);
        return true;
    }

    private static void show(Level l, BlockPos pos) {
        Transcript.print("host", "block at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": "
                + BuiltInRegistries.BLOCK.m_7981_(l.m_8055_(pos).m_60734_()));
    }

    /** /gamemode survival|creative|adventure|spectator for the running player. */
    static void commands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("mode", StringArgumentType.word()).executes(c -> {
                    GameType mode = GameType.valueOf(StringArgumentType.getString(c, "mode").toUpperCase());
                    ServerPlayer p = c.getSource().m_81375_();
                    p.setGameMode(mode);
                    c.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + mode), true);
                    return 1;
                })));
    }
}
