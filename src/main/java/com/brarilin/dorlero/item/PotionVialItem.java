/*
 * Keeps a potion effect on a vial stack as a compound under VIAL_KEY, holding an effect id string,
 * an amp and a dur in ticks, with separate splash and mixed flags at the tag root. Using a plain
 * vial starts the drink action, and the effect is applied when m_5922_ runs. Using a splash vial
 * instead throws a splash potion entity that carries the same effect. The display name, the
 * tooltip and both use paths run normalizeAmp first, so the amp they read is forced to fixedAmp
 * for the stored id. This class never writes the id or dur; they must already be in the compound.
 */
package com.brarilin.dorlero.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionVialItem extends Item {

  /* ===== NBT keys ===== */
  public static final String VIAL_KEY   = "cwe_vial";   // TAG_COMPOUND
  public static final String SPLASH_KEY = "splash";     // TAG_BYTE
  public static final String MIXED_KEY  = "cwe_vial_mixed"; // TAG_BYTE (flag)
  /**
   * At 20 ticks per second, 200 ticks is the 10 seconds named in the tooltip's MIXED line.
   */
  public static final int    MIX_BONUS_T = 200;      // +10s fixed mixer bonus
  
  /** Mark/unmark this vial as stamped by the Vial Mixer. */
  public static void setMixerStamped(ItemStack stack, boolean b) {
    setMixed(stack, b); // alias to the same key
  }
  public static boolean isMixerStamped(ItemStack stack) {
    return isMixed(stack);
  }

  public static final String MIXER_STAMP_KEY = "cwe_vial_mixed"; // same key as MIXED_KEY
  public static final int    MIXER_BONUS_T   = 200;             // +10s == +200 ticks
  
  /* ===== Durations (ticks) ===== */
  public static final int LOW_T  = 140;
  /**
   * At 20 ticks per second these are 7s, 20s and 60s. The tooltip's tier switch matches these
   * exact values, and also 600 and 1400, which are MID_T and HIGH_T plus 200 ticks.
   */
  public static final int MID_T  = 400;
  public static final int HIGH_T = 1200;

  /**
   * Used only by applyTo when the vial has no VIAL_KEY compound; the constructor clamps it to at
   * least 1.
   */
  private final int defaultSeconds;

  public static boolean isMixed(ItemStack s){
    // A null stack, or one for which m_41619_ is true, reads as not mixed before any tag is
    // touched. A stack without a tag also gives false.
    if (s == null || s.m_41619_()) return false;
    CompoundTag tag = s.m_41783_();
    return tag != null && tag.m_128471_(MIXED_KEY);
  }
  public static void setMixed(ItemStack s, boolean flag){
    if (s == null || s.m_41619_()) return;
    // Unlike setSplash, this returns without writing for null or m_41619_ stacks.
    s.m_41784_().m_128379_(MIXED_KEY, flag);
  }

  public PotionVialItem(int defaultSeconds, Item.Properties props) {
    super(props);
    this.defaultSeconds = Math.max(1, defaultSeconds);
  }

  /* ===== Amp rules ===== */
  private static boolean isSlowness(ResourceLocation id) {
    // Both the namespace and the path must match exactly; a null id gives false.
    return id != null && "minecraft".equals(id.m_135827_()) && "slowness".equals(id.m_135815_());
  }
  /** Slowness displays as II (amp=1), all others as I (amp=0). */
  public static int fixedAmp(@Nullable ResourceLocation id) {
    return isSlowness(id) ? 1 : 0;
  }

  private static @Nullable MobEffect getEffect(@Nullable ResourceLocation id) {
    // A null id returns null without a registry lookup; callers treat a null effect as a vial that
    // cannot be applied.
    return id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
  }

  private static void normalizeAmp(ItemStack stack) {
    CompoundTag root = stack.m_41783_();
    // Returns without changes when there is no tag or no vial compound, so unconfigured stacks are
    // left as they are.
    if (root == null || !root.m_128441_(VIAL_KEY)) return;
    CompoundTag vc = root.m_128469_(VIAL_KEY);
    ResourceLocation id = ResourceLocation.m_135820_(vc.m_128461_("id"));
    int want = fixedAmp(id);
    // Writes only when the stored value differs. For example, a slowness vial stored with amp 0
    // becomes 1 and displays as II, while a speed vial stored with amp 2 is reset to 0.
    if (vc.m_128451_("amp") != want) vc.m_128405_("amp", want);
  }

  public static boolean isConfigured(ItemStack stack) {
    CompoundTag root = stack.m_41783_();
    if (root == null || !root.m_128441_(VIAL_KEY)) return false;
    CompoundTag vc = root.m_128469_(VIAL_KEY);
    ResourceLocation id = ResourceLocation.m_135820_(vc.m_128461_("id"));
    // dur is clamped to at least 1 before the test, so dur > 0 holds every time. The result
    // therefore depends only on whether the id resolves to a registered effect, and a missing or
    // zero dur still counts as configured.
    int dur = Math.max(1, vc.m_128451_("dur"));
    return getEffect(id) != null && dur > 0;
  }

  /* ===== Splash flag ===== */
  public static boolean isSplash(ItemStack s) {
    // The splash flag sits at the tag root, beside VIAL_KEY, not inside the vial compound.
    CompoundTag t = s.m_41783_();
    return t != null && t.m_128471_(SPLASH_KEY);
  }
  public static void setSplash(ItemStack s, boolean splash) {
    s.m_41784_().m_128379_(SPLASH_KEY, splash);
  }

  /* ===== Display helpers ===== */
  private static int getAmpNbt(ItemStack s) {
    CompoundTag t = s.m_41783_();
    // Returns 0 when there is no vial compound, and clamps a negative stored amp to 0.
    if (t != null && t.m_128441_(VIAL_KEY)) return Math.max(0, t.m_128469_(VIAL_KEY).m_128451_("amp"));
    return 0;
  }
  private static String getEffectName(ItemStack s) {
    CompoundTag t = s.m_41783_();
    if (t != null && t.m_128441_(VIAL_KEY)) {
      ResourceLocation id = ResourceLocation.m_135820_(t.m_128469_(VIAL_KEY).m_128461_("id"));
      MobEffect eff = getEffect(id);
      // Uses the registered effect's name when there is one, falls back to the raw id text, and
      // returns an empty string when the id is null.
      return eff != null ? Component.m_237115_(eff.m_19481_()).getString()
                         : (id == null ? "" : id.toString());
    }
    return "";
  }

  /* ===== Player use animation / glint ===== */
  @Override public UseAnim m_6164_(ItemStack stack) { return isSplash(stack) ? UseAnim.NONE : UseAnim.DRINK; }
  @Override public int m_8105_(ItemStack stack) { return 32; }
  @Override public boolean m_5812_(ItemStack stack) { return isSplash(stack) || isMixed(stack); }
    

  /* ===== Bar / name / tooltip ===== */
  @Override public boolean m_142522_(ItemStack s) { return isSplash(s); }
  @Override public int m_142158_(ItemStack s) { return 13; }
  @Override public int m_142159_(ItemStack s) { return 0x20C3FF; }

  @Override
  public Component m_7626_(ItemStack stack) {
    // Unconfigured stacks keep the base item name.
    if (!isConfigured(stack)) return super.m_7626_(stack);
    // Normalizes the stack itself while the name is built, so the numeral shown matches the fixed
    // amp; for example, a slowness vial stored with amp 0 is shown as II.
    normalizeAmp(stack);
    int amp = getAmpNbt(stack);
    String eff = getEffectName(stack);
    String romanNum = roman(amp + 1);
    // Only the prefix depends on the mixed flag; for example, amp 0 gives "Mixed Vial I (name)" or
    // "Vial I (name)".
    if (isMixed(stack)) return Component.m_237113_("Mixed Vial " + romanNum + " (" + eff + ")");
    return Component.m_237113_("Vial " + romanNum + " (" + eff + ")");
}


  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // Normalizing first means the thrown effect uses the fixed amp, not whatever the tag held.
    normalizeAmp(stack);

    if (isSplash(stack)) {
      // Spawning, sound, consumption, stat and cooldown all sit inside this check, so they run on
      // one side only.
      if (!level.f_46443_) {
        CompoundTag vc = stack.m_41784_().m_128469_(VIAL_KEY);
        ResourceLocation id = ResourceLocation.m_135820_(vc.m_128461_("id"));
        int amp = Math.max(0, vc.m_128451_("amp"));
        // Amp is clamped to at least 0 and dur to at least 1 tick. If the id resolves to no
        // effect, nothing is thrown and the stack is kept.
        int dur = Math.max(1, vc.m_128451_("dur"));
        MobEffect eff = getEffect(id);
        if (eff != null) {
          // Build a real thrown potion entity
          ItemStack potion = new ItemStack(Items.f_42736_);
          // The vial's effect, duration and amp are copied onto a fresh potion stack as its effect
          // list, so the thrown entity carries them rather than a registered potion.
          PotionUtils.m_43552_(potion, List.of(new MobEffectInstance(eff, dur, amp)));

          ThrownPotion proj = new ThrownPotion(level, player);
          proj.m_37446_(potion);
          proj.m_37251_(player, player.m_146909_(), player.m_146908_(), -5.0F, 1.2F, 0.1F);
          level.m_7967_(proj);
          level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
              SoundEvents.f_12437_, SoundSource.PLAYERS, 1.0F, 1.0F);

          if (!player.m_150110_().f_35937_) stack.m_41774_(1);
          player.m_36246_(net.minecraft.stats.Stats.f_12982_.m_12902_(this));
          player.m_36335_().m_41524_(this, 10);
        }
      }
      return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // Drinkable vials only start the use action here; the effect is applied later in m_5922_ once
    // the use time ends.
    player.m_6672_(hand);
    return InteractionResultHolder.m_19096_(stack);
  }

  @Override
  public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
    // Only applying the effect sits behind the level check. The stat, stack shrink and sound run
    // only when the user is a player, so a non-player user gets the effect without the stack
    // shrinking.
    if (!level.f_46443_) applyTo(user, stack, defaultSeconds);
    if (user instanceof net.minecraft.world.entity.player.Player p) {
      p.m_36246_(net.minecraft.stats.Stats.f_12982_.m_12902_(this));
      if (!p.m_150110_().f_35937_) stack.m_41774_(1);
      level.m_5594_(null, p.m_20183_(), SoundEvents.f_11970_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }
    return stack;
  }

  private static void applyTo(LivingEntity target, ItemStack vial, int fallbackSeconds) {
    normalizeAmp(vial);
    // These speed, amp 0 and fallbackSeconds*20 defaults apply only when there is no vial
    // compound; for example, 5 fallback seconds gives 100 ticks.
    ResourceLocation id = ResourceLocation.m_135820_("minecraft:speed");
    int amp = 0;
    int dur = Math.max(1, fallbackSeconds * 20); // used when the vial has no data

    CompoundTag t = vial.m_41783_();
    // When the compound exists, all three values are replaced, even when its id resolves to no
    // effect. In that case there is no fallback to speed.
    if (t != null && t.m_128441_(VIAL_KEY)) {
      CompoundTag vc = t.m_128469_(VIAL_KEY);
      id  = ResourceLocation.m_135820_(vc.m_128461_("id"));
      amp = Math.max(0, vc.m_128451_("amp"));
      dur = Math.max(1, vc.m_128451_("dur"));
    }
    MobEffect eff = getEffect(id);
    // An unknown effect applies nothing, but the caller still shrinks the stack.
    if (eff != null) {
      target.m_7292_(new MobEffectInstance(eff, dur, amp));
    }
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    if (!isConfigured(stack)) {
      tooltip.add(Component.m_237113_("Unconfigured Vial").m_130940_(ChatFormatting.DARK_RED));
      return;
    }
    normalizeAmp(stack);
    // isConfigured has already confirmed that both the tag and the vial compound exist here.
    CompoundTag vc = stack.m_41783_().m_128469_(VIAL_KEY);
    ResourceLocation id = ResourceLocation.m_135820_(vc.m_128461_("id"));
    int amp = Math.max(0, vc.m_128451_("amp"));
    int dur = Math.max(1, vc.m_128451_("dur"));
    MobEffect eff = getEffect(id);
    String name = eff != null ? Component.m_237115_(eff.m_19481_()).getString()
                              : (id == null ? "" : id.toString());

    // For example, amp 1 and dur 400 give "Vial II (name) — 0:20".
    tooltip.add(Component.m_237113_("Vial " + roman(amp + 1) + " (" + name + ") — " + fmt(dur)).m_130940_(ChatFormatting.AQUA));

    // dur is matched exactly, so any other value, such as 300, falls through to Low.
    String tier = switch (dur) {
      case LOW_T, 200  -> "Low";
      case MID_T, 600  -> "Mid";
      case HIGH_T, 1400-> "High";
      default          -> "Low";
    };
    tooltip.add(Component.m_237113_("Tier: " + tier).m_130940_(ChatFormatting.DARK_GRAY));

  // This line is text only; the duration shown above is the stored dur, with nothing added.
  if (isMixed(stack)) {
      tooltip.add(Component.m_237113_("MIXED • +10s duration").m_130940_(ChatFormatting.GOLD));
  }
    
    if (isSplash(stack)) tooltip.add(Component.m_237113_("SPLASH • AOE").m_130940_(ChatFormatting.LIGHT_PURPLE));
    else tooltip.add(Component.m_237113_("Drinkable").m_130940_(ChatFormatting.GRAY));
  }

  private static String fmt(int ticks) {
    // Seconds are truncated: 1400 ticks gives 70 s, shown as "1:10", while 10 ticks gives 0 s,
    // shown as "0:00".
    int sec = Math.max(1, ticks) / 20;
    return (sec / 60) + ":" + String.format("%02d", sec % 60);
  }
  private static String roman(int n) {
    String[] r = {"I","II","III","IV","V","VI","VII","VIII","IX","X"};
    // Values 1 to 10 map to numerals; anything else, such as 11 or 0, is printed as a decimal
    // number.
    return n >= 1 && n <= r.length ? r[n - 1] : String.valueOf(n);
  }
}
