/* Stand-in for Minecraft's SoundEvents, written from the mod's calls. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod plays, registered under their ids. Which id each SRG constant stands
 * for was chosen from its call sites; where those give no clue the id is a plausible pick, said so.
 */
public class SoundEvents {
    // block.beacon.deactivate: the thunder road ending (a plausible pick)
    public static final SoundEvent f_11668_ = register("block.beacon.deactivate");
    // block.stone.step: leaving a wallwalk (a plausible pick)
    public static final SoundEvent f_11681_ = register("block.stone.step");
    // block.stone.hit: starting a wallwalk (a plausible pick)
    public static final SoundEvent f_11683_ = register("block.stone.hit");
    // entity.enderman.teleport: arriving after a warp or swap
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    // block.brewing_stand.brew: a vial stamped at the mixer (a plausible pick)
    public static final SoundEvent f_11887_ = register("block.brewing_stand.brew");
    // block.gravel.step: starting a groundslide (a plausible pick)
    public static final SoundEvent f_11968_ = register("block.gravel.step");
    // entity.generic.drink: finishing a drink from a vial
    public static final SoundEvent f_11970_ = register("entity.generic.drink");
    // item.shield.block: the combat lock starting (a plausible pick)
    public static final SoundEvent f_11983_ = register("item.shield.block");
    // entity.item.break: a held item breaking
    public static final SoundEvent f_12018_ = register("entity.item.break");
    public static final SoundEvent ITEM_BREAK = f_12018_;
    // block.note_block.hat: the thunder road's metronome tick, held as a registry holder
    public static final Holder.Reference<SoundEvent> f_12210_ = holder(register("block.note_block.hat"));
    // entity.splash_potion.throw: throwing a splash vial
    public static final SoundEvent f_12437_ = register("entity.splash_potion.throw");
    // block.snow.step: one of the two alternating snow-whoosh taps (a plausible pick)
    public static final SoundEvent f_12473_ = register("block.snow.step");
    // block.snow.break: the frost-walk dash leaving (a plausible pick)
    public static final SoundEvent f_12474_ = register("block.snow.break");
    // block.snow.place: the frost-walk dash arriving (a plausible pick)
    public static final SoundEvent f_12482_ = register("block.snow.place");
    // entity.phantom.flap: a moonwalk air step (a plausible pick)
    public static final SoundEvent f_12517_ = register("entity.phantom.flap");
    // item.trident.hit_ground: a thrown kunai sticking in a block (a plausible pick)
    public static final SoundEvent f_12520_ = register("item.trident.hit_ground");
    // block.powder_snow.break: frost-walk ice melting back (a plausible pick)
    public static final SoundEvent f_144200_ = register("block.powder_snow.break");
    // block.powder_snow.place: frost-walk ice being placed (a plausible pick)
    public static final SoundEvent f_144203_ = register("block.powder_snow.place");
    // block.powder_snow.step: the other snow-whoosh tap (a plausible pick)
    public static final SoundEvent f_144204_ = register("block.powder_snow.step");
    // block.amethyst_block.break: the lower shatter after an item breaks (a plausible pick)
    public static final SoundEvent f_144242_ = register("block.amethyst_block.break");
    // block.amethyst_block.chime: placing a mark (a plausible pick)
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    // block.amethyst_block.hit: a thunder-road tap on the beat (a plausible pick)
    public static final SoundEvent f_144244_ = register("block.amethyst_block.hit");
    // block.sculk_shrieker.shriek: a garganta opening (a plausible pick)
    public static final SoundEvent f_215750_ = register("block.sculk_shrieker.shriek");
    // block.sculk.spread: sinking into or rising from a shadow melt (a plausible pick)
    public static final SoundEvent f_215772_ = register("block.sculk.spread");
    // entity.illusioner.mirror_move: a pulse blink arriving (a plausible pick)
    public static final SoundEvent f_276532_ = register("entity.illusioner.mirror_move");

    private static SoundEvent register(String id) {
        ResourceLocation loc = new ResourceLocation(id);
        return BuiltInRegistries.SOUND_EVENT.register(loc, new SoundEvent(loc));
    }

    private static Holder.Reference<SoundEvent> holder(SoundEvent e) {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.SOUND_EVENT, e.m_11660_()), e);
    }
}
