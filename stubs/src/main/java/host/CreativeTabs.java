/* Part of the host stand-in: the creative inventory's tabs, as the `tab` verb. */
package host;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** tab: lists the tabs; tab ID: lists a tab's items; tab ID N: takes the Nth item into the hand. */
final class CreativeTabs {
    private CreativeTabs() {}

    static void show(ServerPlayer p, String[] w) {
        if (w.length == 1) {
            for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.m_6566_())
                Transcript.print("tab", id + " \"" + BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(id).getDisplayName().getString() + "\"");
            return;
        }
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(ResourceLocation.m_135820_(w[1]));
        if (tab == null) {
            Transcript.print("host", "no tab " + w[1]);
            return;
        }
        List<ItemStack> items = tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(p.m_20310_(2)));
        if (w.length > 2) {
            int n = Integer.parseInt(w[2]);
            if (n < 0 || n >= items.size()) Transcript.print("host", "no item " + n + " in " + w[1]);
            else p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, items.get(n).m_41777_());
            return;
        }
        Transcript.print("tab", tab.getDisplayName().getString() + ": " + items.size() + " items");
        for (int i = 0; i < items.size(); i++) Transcript.print("tab", i + ": " + Verbs.describe(items.get(i)));
    }
}
