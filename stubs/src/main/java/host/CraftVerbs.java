/* Part of the host stand-in: the crafting grid (with the recipe manager), the brewing stand and the anvil, as console verbs. */
package host;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * craft S S S ... (up to 9 cells of a 3x3 grid, row by row; S an inventory slot giving one item, - an empty cell),
 * brew B B B I (three bottle slots and the ingredient slot), anvil R (left the held item, right slot R or -).
 */
final class CraftVerbs {
    private CraftVerbs() {}

    private static List<Recipe<?>> recipes;

    static boolean run(ServerPlayer p, String[] w) {
        switch (w[0]) {
            case "craft" -> craft(p, w);
            case "brew" -> brew(p, w);
            case "anvil" -> anvil(p, w.length > 1 ? w[1] : "-");
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The recipe manager: every data/NS/recipes/NAME.json on the class path, built by its type's serializer. */
    static synchronized List<Recipe<?>> recipes() {
        if (recipes != null) return recipes;
        recipes = new ArrayList<>();
        try {
            Enumeration<URL> roots = CraftVerbs.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                File[] spaces = "file".equals(root.getProtocol()) ? new File(root.toURI()).listFiles() : null;
                for (File ns : spaces == null ? new File[0] : spaces) {
                    File[] files = new File(ns, "recipes").listFiles((d, n) -> n.endsWith(".json"));
                    for (File f : files == null ? new File[0] : files) {
                        try (Reader r = new FileReader(f, java.nio.charset.StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                            ResourceLocation id = new ResourceLocation(ns.getName(), f.getName().replace(".json", ""));
                            RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.m_7745_(ResourceLocation.m_135820_(json.get("type").getAsString()));
                            if (s == null) Transcript.print("loader", "recipe " + id + ": unknown type " + json.get("type"));
                            else recipes.add(s.m_6729_(id, json));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("recipes unreadable", e);
        }
        return recipes;
    }

    /** As the crafting table: the first recipe that fits and matches is assembled; taking it fires ItemCraftedEvent, then the inputs are used. */
    private static void craft(ServerPlayer p, String[] w) {
        Inventory inv = p.m_150109_();
        CraftingContainer grid = new CraftingContainer(3, 3);
        int[] from = new int[9];
        for (int i = 0; i < 9; i++) {
            from[i] = i + 1 < w.length && !w[i + 1].equals("-") ? Integer.parseInt(w[i + 1]) : -1;
            if (from[i] < 0) continue;
            int used = 1;
            for (int j = 0; j < i; j++) if (from[j] == from[i]) used++;
            if (inv.m_8020_(from[i]).m_41613_() < used) {
                Transcript.print("host", "not enough in slot " + from[i]);
                return;
            }
            ItemStack one = inv.m_8020_(from[i]).m_41777_();
            one.m_41764_(1);
            grid.m_6836_(i, one);
        }
        ItemStack out = ItemStack.f_41583_;
        for (Recipe<?> r : recipes()) {
            if (r instanceof CraftingRecipe c && c.m_8004_(3, 3) && c.m_5818_(grid, p.m_9236_())) {
                out = c.m_5874_(grid, new RegistryAccess() {});
                break;
            }
        }
        if (out.m_41619_()) {
            Transcript.print("craft", "nothing matches");
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, out, grid));
        for (int s : from) if (s >= 0) inv.m_8020_(s).m_41774_(1);
        for (int s : from) if (s >= 0 && inv.m_8020_(s).m_41619_()) inv.m_6836_(s, ItemStack.f_41583_);
        Transcript.print("craft", "took " + Verbs.describe(out));
        if (!inv.m_36054_(out)) p.drop(out, false, false);
    }

    /**
     * As the brewing stand: the ingredient slot takes only what a brewing recipe accepts; the bottles (one item each) and the
     * ingredient (the whole stack) go in; when a recipe can brew them, PotionBrewEvent.Pre, and if it is not cancelled each
     * bottle takes its recipe's output and one ingredient is used; then all comes back.
     */
    private static void brew(ServerPlayer p, String[] w) {
        Inventory inv = p.m_150109_();
        ItemStack ingredient = w.length > 4 && !w[4].equals("-") ? inv.m_8020_(Integer.parseInt(w[4])) : ItemStack.f_41583_;
        if (!ingredient.m_41619_() && !BrewingRecipeRegistry.isValidIngredient(ingredient)) {
            Transcript.print("brew", "the ingredient slot does not take " + Verbs.describe(ingredient));
            return;
        }
        NonNullList<ItemStack> stand = NonNullList.withSize(4, ItemStack.f_41583_);
        for (int i = 0; i < 4 && i + 1 < w.length; i++) {
            if (w[i + 1].equals("-")) continue;
            int s = Integer.parseInt(w[i + 1]);
            stand.set(i, i < 3 ? inv.m_8020_(s).split(1) : inv.m_8020_(s));
            if (i == 3 || inv.m_8020_(s).m_41619_()) inv.m_6836_(s, ItemStack.f_41583_);
        }
        int[] bottles = {0, 1, 2};
        boolean brewed = BrewingRecipeRegistry.canBrew(stand, stand.get(3), bottles);
        if (brewed && !MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stand))) {
            for (int i : bottles) {
                ItemStack out = BrewingRecipeRegistry.getOutput(stand.get(i), stand.get(3));
                if (!out.m_41619_()) stand.set(i, out);
            }
            stand.get(3).m_41774_(1);
        }
        Transcript.print("brew", brewed ? "brewed" : "nothing brews");
        for (int i = 0; i < 4; i++) {
            Transcript.print("brew", (i < 3 ? "bottle " + i : "ingredient") + ": " + Verbs.describe(stand.get(i)));
            if (!stand.get(i).m_41619_() && !inv.m_36054_(stand.get(i))) p.drop(stand.get(i), false, false);
        }
    }

    /** As the anvil: AnvilUpdateEvent on the held item and the right slot; a result set there is taken at its cost. */
    private static void anvil(ServerPlayer p, String right) {
        ItemStack left = p.m_21205_();
        int slot = right.equals("-") ? -1 : Integer.parseInt(right);
        ItemStack r = slot < 0 ? ItemStack.f_41583_ : p.m_150109_().m_8020_(slot);
        AnvilUpdateEvent ev = new AnvilUpdateEvent(left, r, "", 0, p);
        if (MinecraftForge.EVENT_BUS.post(ev) || ev.getOutput().m_41619_()) {
            Transcript.print("anvil", "no result");
            return;
        }
        p.setItemInHand(InteractionHand.MAIN_HAND, ev.getOutput());
        if (slot >= 0) {
            if (ev.getMaterialCost() > 0) r.m_41774_(ev.getMaterialCost());
            if (ev.getMaterialCost() <= 0 || r.m_41619_()) p.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        }
        // The stand-in keeps no experience levels, so the cost is told, not paid.
        Transcript.print("anvil", "took " + Verbs.describe(ev.getOutput()) + " for " + ev.getCost() + " levels, " + ev.getMaterialCost() + " from the right slot");
    }
}
