/* Part of the host stand-in: what a player's client does, as console verbs; each fires the game's events. */
package host;


import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * use [off] | use on NAME | use block X Y Z (a held block item is placed on top), break X Y Z, attack NAME, sneak [off], sprint [off], burn SECONDS, jump, look YAW PITCH,
 * slot N, equip SLOT, drop, click SLOT [shift|right], close, tooltip, inv.
 */
final class Verbs {
    private Verbs() {}

    /** Runs a player verb; false when the verb is not one of these. */
    static boolean run(ServerPlayer p, String[] w) {
        switch (w[0]) {
            case "use" -> {
                if (w.length > 2 && w[1].equals("on")) useOn(p, w[2]);
                else if (w.length > 4 && w[1].equals("block")) useBlock(p, new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                else useItem(p, w.length > 1 && w[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            }
            case "attack" -> {
                Entity t = find(p, w[1]);
                if (t != null) p.attack(t);
                if (t != null && Minecraft.getInstance().player != null) Minecraft.getInstance().player.attack(t); // the client's own swing
            }
            case "sneak" -> hold(p, "key.sneak", !(w.length > 1 && w[1].equals("off")));
            case "sprint" -> p.m_6858_(!(w.length > 1 && w[1].equals("off")));
            case "burn" -> p.setSecondsOnFire(Integer.parseInt(w[1])); // catches fire for N seconds, as standing in fire would
            case "jump" -> {
                if (p.m_20096_()) {
                    p.m_20256_(new Vec3(p.m_20184_().f_82479_, 0.42, p.m_20184_().f_82481_));
                    p.m_6853_(false);
                }
                KeyMapping.press("key.jump");
                Minecraft.tickClient(p);
                KeyMapping.release("key.jump");
            }
            case "look" -> {
                p.m_146922_(Float.parseFloat(w[1]));
                p.m_146926_(Float.parseFloat(w[2]));
                p.setYHeadRot(p.m_146908_()); // head and body turn with the look, as a standing player's do
                p.setYBodyRot(p.m_146908_());
            }
            case "slot" -> p.m_150109_().selected = Integer.parseInt(w[1]);
            case "equip" -> {
                EquipmentSlot slot = EquipmentSlot.valueOf(w[1].toUpperCase());
                ItemStack held = p.m_21205_();
                p.setItemSlot(EquipmentSlot.MAINHAND, p.m_6844_(slot));
                p.setItemSlot(slot, held);
            }
            case "drop" -> p.drop(false);
            case "click" -> {
                AbstractContainerMenu m = p.f_36096_;
                ClickType type = w.length > 2 && w[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
                m.clicked(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("right") ? 1 : 0, type, p);
                Transcript.print("host", "carried " + describe(m.getCarried()));
            }
            case "close" -> { p.m_6915_(); Minecraft.follow(p); }
            case "tooltip" -> {
                for (Component c : p.m_21205_().getTooltipLines(p, TooltipFlag.NORMAL)) Transcript.print("tooltip", c.getString());
            }
            case "inv" -> {
                Inventory inv = p.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    if (!inv.m_8020_(i).m_41619_()) Transcript.print("inv", i + (i == inv.selected ? "*" : "") + ": " + describe(inv.m_8020_(i)));
                }
                AbstractContainerMenu m = p.f_36096_;
                if (m != p.f_36095_) {
                    for (int i = 0; i < m.f_38839_.size(); i++) {
                        if (m.f_38839_.get(i).m_6657_()) Transcript.print("menu", i + ": " + describe(m.f_38839_.get(i).m_7993_()));
                    }
                }
            }
            default -> {
                return CraftVerbs.run(p, w) || SurvivalVerbs.run(p, w);
            }
        }
        return true;
    }

    static String describe(ItemStack s) {
        if (s.m_41619_()) return "empty";
        return s.m_41613_() + " " + s.m_41720_() + " \"" + s.m_41786_().getString() + "\"" + (s.m_41783_() == null ? "" : " " + s.m_41783_());
    }

    /** Holds or lets go of a key on the client; the client tick tells the server, as the game does. */
    private static void hold(ServerPlayer p, String key, boolean down) {
        if (down) KeyMapping.press(key);
        else KeyMapping.release(key);
        Minecraft.tickClient(p);
    }

    private static Entity find(ServerPlayer p, String name) {
        for (Entity e : p.m_9236_().entities()) {
            if (e != p && e.m_7755_().getString().equalsIgnoreCase(name)) return e;
        }
        Transcript.print("host", "nothing called " + name + " here");
        return null;
    }

    /** As the game's item use: the cooldown, RightClickItem, then the item's own use. */
    private static void useItem(ServerPlayer p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        if (p.m_36335_().isOnCooldown(stack.m_41720_())) return;
        PlayerInteractEvent.RightClickItem ev = new PlayerInteractEvent.RightClickItem(p, hand);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(p.m_9236_(), p, hand);
        if (r.getObject() != stack || r.getObject().m_41619_()) p.setItemInHand(hand, r.getObject());
    }

    /** EntityInteract, then the held item's own use, as the game does when nothing took the click. */
    private static void useOn(ServerPlayer p, String name) {
        Entity t = find(p, name);
        if (t == null) return;
        PlayerInteractEvent.EntityInteract ev = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, t);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        useItem(p, InteractionHand.MAIN_HAND);
    }

    /** RightClickBlock on the block's top face, then the held item's own use. */
    private static void useBlock(ServerPlayer p, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock ev = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        if (!SurvivalVerbs.place(p, pos)) useItem(p, InteractionHand.MAIN_HAND);
    }
}
