/* Stand-in for Minecraft's LivingEntity, written from the mod's calls. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

/** An entity with health, effects that tick, equipment, damage and death. */
public abstract class LivingEntity extends Entity {
    private float health = 20f;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean dead;
    private int invulnerableTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** Drops being gathered during death, or null when items go straight into the level. */
    protected List<ItemEntity> capturedDrops;
    // yBodyRot
    public float f_20883_;
    // yHeadRot
    public float f_20885_;
    // yHeadRotO: head yaw at the start of this tick
    public float f_20886_;
    // xxa: sideways input
    public float f_20900_;
    // zza: forward input
    public float f_20902_;

    protected LivingEntity(Level level) { super(level); }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    // getHealth
    public float m_21223_() { return health; }

    // setHealth
    public void m_21153_(float h) { health = Math.max(0f, Math.min(m_21233_(), h)); }

    // getMaxHealth
    public float m_21233_() { return 20f; }

    /**
     * Heals without posting Forge's LivingHealEvent, which Forge fires before healing, so
     * listeners cannot change or cancel a heal here.
     */
    public void heal(float amount) { if (health > 0) m_21153_(health + amount); }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0f; }

    public boolean isDeadOrDying() { return health <= 0f; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /**
     * Always false in this stub, unlike Minecraft, which reports sleeping whenever the entity has
     * a sleeping position.
     */
    public boolean isSleeping() { return false; } // no beds are slept in by the host

    public void setYHeadRot(float r) { f_20885_ = r; }

    public void setYBodyRot(float r) { f_20883_ = r; }

    // getMainArm
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // getLastHurtByMob
    public LivingEntity m_21188_() { return lastHurtByMob; }

    // ---- equipment ----

    // getItemBySlot
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    // getItemInHand
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    // getMainHandItem
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack getMainHandItem() { return m_21205_(); }

    // getOffhandItem
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    // broadcastBreakEvent: the break of the item in this hand is shown to watchers (recorded by the level)
    public void m_21190_(InteractionHand hand) { m_9236_().broadcastEntityEvent(this, (byte) (hand == InteractionHand.MAIN_HAND ? 47 : 48)); }

    public void broadcastBreakEvent(InteractionHand hand) { m_21190_(hand); }

    // startUsingItem: the item finishes after its use duration
    public void m_6672_(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        if (s.m_41619_() || useItemRemaining > 0) return;
        useItem = s;
        usedHand = hand;
        useItemRemaining = s.getUseDuration();
    }

    public boolean isUsingItem() { return useItemRemaining > 0; }

    // ---- effects ----

    // addEffect: keeps the stronger or longer one; when it takes, posts MobEffectEvent.Added before storing it
    public boolean m_7292_(MobEffectInstance inst) {
        MobEffectInstance old = effects.get(inst.m_19544_());
        if (old != null && (old.m_19564_() > inst.m_19564_() || old.m_19564_() == inst.m_19564_() && old.m_19557_() >= inst.m_19557_())) return false;
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, inst));
        effects.put(inst.m_19544_(), inst);
        return true;
    }

    public boolean addEffect(MobEffectInstance inst) { return m_7292_(inst); }

    // removeEffect
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    // hasEffect
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    public boolean hasEffect(MobEffect effect) { return m_21023_(effect); }

    // getEffect
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public MobEffectInstance getEffect(MobEffect effect) { return m_21124_(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    // getActiveEffectsMap
    public Map<MobEffect, MobEffectInstance> m_21221_() { return effects; }

    /** One tick of every effect: its own tick when due, then the duration counts down; run out, it goes. */
    public void tickEffects() {
        for (MobEffectInstance i : new ArrayList<>(effects.values())) {
            MobEffect e = i.m_19544_();
            if (effects.get(e) != i) continue;
            if (e.m_6584_(i.m_19557_(), i.m_19564_())) e.m_6742_(this, i.m_19564_());
            if (effects.get(e) == i && i.tickDownDuration() <= 0) effects.remove(e);
        }
    }

    // ---- damage and death ----

    // hurt: attack, hurt and damage events, then health goes down; at 0 the entity dies
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || dead || health <= 0 || isInvulnerableTo(source)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        float cut = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            cut = amount - lastHurt;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, cut);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        // The hurt amount goes straight into LivingDamageEvent. Minecraft first reduces it by
        // armour, the Resistance effect, enchantments and absorption.
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(dmg) || dmg.getAmount() <= 0) return false;
        lastHurt = amount;
        invulnerableTime = 20;
        if (source.m_7639_() instanceof LivingEntity by) lastHurtByMob = by;
        m_21153_(health - dmg.getAmount());
        // Death follows as soon as health reaches 0. Minecraft first checks for a Totem of Undying
        // in either hand, which would keep the entity alive.
        if (health <= 0) die(source);
        return true;
    }

    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }

    /** Invulnerable entities take no damage, except from what bypasses it (/kill). */
    protected boolean isInvulnerableTo(DamageSource source) { return m_20147_() && !source.bypassesInvulnerability(); }

    /** LivingDeathEvent (cancel keeps it alive), then the drops. */
    public void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        capturedDrops = new ArrayList<>();
        dropEquipment();
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
            for (ItemEntity e : drops) m_9236_().m_7967_(e);
        }
        // Non-players are removed in the same call as their death. Minecraft keeps them for a
        // short death animation before removal.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
    }

    /** What a death drops: the equipment. */
    protected void dropEquipment() {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = m_6844_(s);
            if (!st.m_41619_()) spawnAtLocation(st);
            setItemSlot(s, ItemStack.f_41583_);
        }
    }

    /** An item entity here, into the captured drops during a death, else into the level. */
    protected ItemEntity spawnAtLocation(ItemStack stack) {
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
        if (capturedDrops != null) capturedDrops.add(e);
        else m_9236_().m_7967_(e);
        return e;
    }

    @Override
    public void kill() { m_6469_(m_269291_().genericKill(), Float.MAX_VALUE); }

    @Override
    protected void fallOn(float distance) {
        LivingFallEvent ev = new LivingFallEvent(this, distance, 1f);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        int dmg = (int) Math.ceil((ev.getDistance() - 3f) * ev.getDamageMultiplier());
        if (dmg > 0) m_6469_(m_269291_().fall(), dmg);
    }

    // tick: LivingTickEvent, then effects, item use and movement
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        f_20886_ = f_20885_;
        if (invulnerableTime > 0) invulnerableTime--;
        if (dead || health <= 0) return;
        tickEffects();
        // Use finishes when the countdown reaches 0, even if the hand no longer holds the used
        // stack. Minecraft stops the use when the held item changes.
        if (useItemRemaining > 0 && --useItemRemaining == 0) {
            ItemStack result = useItem.finishUsingItem(m_9236_(), this);
            setItemInHand(usedHand, result);
            useItem = ItemStack.f_41583_;
        }
        super.tick();
    }

    @Override
    public CompoundTag saveHostData() {
        CompoundTag t = super.saveHostData();
        t.m_128350_("Health", health);
        ListTag el = new ListTag();
        for (MobEffectInstance i : effects.values()) el.add(i.save(new CompoundTag()));
        t.m_128365_("ActiveEffects", el);
        return t;
    }

    @Override
    public void loadHostData(CompoundTag t) {
        super.loadHostData(t);
        if (t.m_128441_("Health")) health = t.m_128457_("Health");
        effects.clear();
        ListTag el = t.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < el.size(); i++) {
            MobEffectInstance inst = MobEffectInstance.load(el.m_128728_(i));
            if (inst != null) effects.put(inst.m_19544_(), inst);
        }
    }
}
