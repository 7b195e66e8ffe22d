/*
 * Copies an aura and effect preset from NBT on a scroll stack onto the stack in the player's other
 * hand, then sets aura_lock on that weapon's root tag. A scroll_blueprint compound takes priority.
 * Otherwise a scroll_presets list is used together with a stored cwe_preset_idx, which advances
 * instead of applying when player.m_6144_() is true and the scroll isn't sealed.
 * applyPresetToWeapon builds an AuraConfig from the preset's aura compound and a list of
 * EffectPayload from its effects list, and writes both into the weapon tag. A preset whose consume
 * flag is set uses up one scroll.
 */
package com.brarilin.dorlero.item;

import com.brarilin.dorlero.aura.AuraConfig;
import com.brarilin.dorlero.effect.EffectPayload;
import com.brarilin.dorlero.util.NbtKeys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PresetScrollItem extends Item {
  public PresetScrollItem(Properties p) { super(p); }
  /**
   * The glint shows when the scroll's sealed flag is set, or when the base item would show one
   * anyway.
   */
  @Override public boolean m_5812_(ItemStack stack) { return stack.m_41782_() && stack.m_41783_().m_128471_("sealed") || super.m_5812_(stack); }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack scroll = player.m_21120_(hand);
    // Everything below runs only when this level flag is false; otherwise the scroll is returned
    // unchanged.
    if (level.f_46443_) return InteractionResultHolder.m_19098_(scroll);

    // The weapon is whichever hand's stack is not this scroll object, compared by reference.
    ItemStack weapon = player.m_21205_() == scroll ? player.m_21206_() : player.m_21205_();
    if (weapon.m_41619_()) {
      player.m_5661_(Component.m_237113_("Hold the weapon you want to imprint in your other hand."), true);
      return InteractionResultHolder.m_19100_(scroll);
    }

    // single-blueprint support
    var sTag = scroll.m_41784_();
    // A blueprint compound is checked first, so a scroll with both a blueprint and a list ignores
    // the list.
    if (sTag.m_128425_("scroll_blueprint", 10)) {
      CompoundTag preset = sTag.m_128469_("scroll_blueprint");
      boolean ok = applyPresetToWeapon(preset, weapon);
      if (!ok) {
        player.m_5661_(Component.m_237113_("Blueprint is missing aura/effects."), true);
        return InteractionResultHolder.m_19100_(scroll);
      }
      NbtKeys.root(weapon).m_128379_("aura_lock", true);
      if (preset.m_128471_("consume")) scroll.m_41774_(1);
      String title = preset.m_128461_("title");
      player.m_5661_(Component.m_237113_("Applied " + (title.isEmpty() ? "blueprint" : "\"" + title + "\"")), true);
      return InteractionResultHolder.m_19090_(scroll);
    }

    if (!sTag.m_128425_("scroll_presets", 9)) {
      player.m_5661_(Component.m_237113_("This scroll has no presets."), true);
      return InteractionResultHolder.m_19100_(scroll);
    }

    ListTag list = sTag.m_128437_("scroll_presets", 10);
    if (list.isEmpty()) {
      player.m_5661_(Component.m_237113_("This scroll has no presets."), true);
      return InteractionResultHolder.m_19100_(scroll);
    }

    boolean sealed = sTag.m_128471_("sealed");
    int idx = sTag.m_128451_("cwe_preset_idx");
    // A missing key reads as 0, and an out-of-range index resets to 0; for example, a stored 5
    // with 3 presets becomes 0.
    if (idx < 0 || idx >= list.size()) idx = 0;

    if (player.m_6144_() && !sealed) {
      // Cycles with wraparound; for example, with 3 presets index 2 becomes 0. A sealed scroll
      // skips this and applies the stored index.
      idx = (idx + 1) % list.size();
      sTag.m_128405_("cwe_preset_idx", idx);
      String title = list.m_128728_(idx).m_128461_("title");
      // The fallback title uses the zero-based index, so the first preset appears as "Preset #0".
      if (title.isEmpty()) title = "Preset #" + idx;
      player.m_5661_(Component.m_237113_("Selected: " + title), true);
      return InteractionResultHolder.m_19090_(scroll);
    }

    CompoundTag preset = list.m_128728_(idx);
    boolean ok = applyPresetToWeapon(preset, weapon);
    if (!ok) {
      player.m_5661_(Component.m_237113_("Invalid preset data."), true);
      return InteractionResultHolder.m_19100_(scroll);
    }

    CompoundTag wTag = NbtKeys.root(weapon);
    wTag.m_128379_("aura_lock", true);

    boolean consume = preset.m_128471_("consume");
    if (consume) scroll.m_41774_(1);

    String title = preset.m_128461_("title");
    player.m_5661_(Component.m_237113_("Applied preset" + (title.isEmpty() ? "" : ": " + title)), true);
    return InteractionResultHolder.m_19090_(scroll);
  }

  private boolean applyPresetToWeapon(CompoundTag preset, ItemStack weapon) {
    // Fails only on a null preset, an empty weapon or a missing aura compound; effects are
    // optional.
    if (preset == null || weapon.m_41619_()) return false;
    if (!preset.m_128425_("aura", 10)) return false;

    CompoundTag aTag = preset.m_128469_("aura");
    AuraConfig a = new AuraConfig();

    // Each field is overwritten only when its key has the expected tag type (8 string, 3 int, 6
    // double); otherwise the AuraConfig default stays. count is clamped to at least 1, radius to
    // at least 0.05, and spin and jitter to at least 0.
    if (aTag.m_128425_("particle", 8)) a.particle = aTag.m_128461_("particle");
    if (aTag.m_128425_("count", 3))    a.count    = Math.max(1, aTag.m_128451_("count"));
    if (aTag.m_128425_("radius", 6))   a.radius   = Math.max(0.05, aTag.m_128459_("radius"));
    if (aTag.m_128425_("spin", 6))     a.spin     = Math.max(0.0, aTag.m_128459_("spin"));
    // yOffset takes precedence when both spellings are present.
    if      (aTag.m_128425_("yOffset", 6))  a.yOffset = aTag.m_128459_("yOffset");
    else if (aTag.m_128425_("y_offset", 6)) a.yOffset = aTag.m_128459_("y_offset");
    if (aTag.m_128425_("jitter", 6))   a.jitter   = Math.max(0.0, aTag.m_128459_("jitter"));
    if (aTag.m_128425_("period", 3))   a.period   = Math.max(1, aTag.m_128451_("period"));
    if (aTag.m_128425_("mode", 8))     a.mode     = aTag.m_128461_("mode");
    if (aTag.m_128425_("style", 8))    a.style    = aTag.m_128461_("style");
    if (aTag.m_128425_("speed", 6))    a.speed    = aTag.m_128459_("speed");
    if (aTag.m_128425_("chance", 6))   a.chance   = aTag.m_128459_("chance");

    CompoundTag wTag = NbtKeys.root(weapon);
    // The aura is written before the effects, and both go into the same weapon root tag.
    a.to(wTag);

    List<EffectPayload> effects = new ArrayList<>();
    // writeAll is still called with an empty list when the preset has no effects list.
    if (preset.m_128425_("effects", 9)) {
      ListTag elist = preset.m_128437_("effects", 10);
      for (Tag t : elist) {
        CompoundTag et = (CompoundTag) t;
        EffectPayload ep = new EffectPayload();
        ep.id = et.m_128461_("id");
        ep.level = Math.max(0, et.m_128451_("level"));
        ep.duration = Math.max(1, et.m_128451_("duration"));
        // chance is clamped into 0 to 1, so 1.5 becomes 1.0 and a missing value gives 0.
        ep.chance = Math.max(0.0, Math.min(1.0, et.m_128459_("chance")));
        String to = et.m_128461_("to");
        // Only "self", in any letter case, targets the user; any other value, including an empty
        // one, becomes "target".
        ep.applyTo = "self".equalsIgnoreCase(to) ? "self" : "target";
        ep.cd = Math.max(0, et.m_128451_("cd"));
        effects.add(ep);
      }
    }
    EffectPayload.writeAll(wTag, effects);
    return true;
  }
}
