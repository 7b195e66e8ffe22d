/* Stand-in for Minecraft's Player, written from the mod's calls. */
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A player: profile, inventory (hands and armour live there), abilities, food, cooldowns, menus and stats. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private Component displayName;
    // inventoryMenu (also under its mapped name)
    public final InventoryMenu f_36095_;
    public final InventoryMenu inventoryMenu;
    // containerMenu: the open menu, the inventory menu when none is open (mapped name kept in step each tick)
    public AbstractContainerMenu f_36096_;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        f_36095_ = inventoryMenu = new InventoryMenu(inventory, !level.f_46443_, this);
        f_36096_ = containerMenu = inventoryMenu;
    }

    // getGameProfile
    public GameProfile m_36316_() { return profile; }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    // getScoreboardName
    @Override
    public String m_6302_() { return profile.getName(); }

    /** The name (kept until refreshed) as its current team formats it. */
    public Component getDisplayName() {
        if (displayName == null) refreshDisplayName();
        PlayerTeam t = getTeam();
        return t == null ? displayName : t.getFormattedName(displayName);
    }

    public void refreshDisplayName() { displayName = m_7755_(); }

    // displayClientMessage: chat, or the action bar when the flag is set
    public abstract void m_5661_(Component message, boolean actionBar);

    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    // getInventory
    public Inventory m_150109_() { return inventory; }

    public Inventory getInventory() { return inventory; }

    // getAbilities
    public Abilities m_150110_() { return abilities; }

    // getFoodData
    public FoodData m_36324_() { return foodData; }

    // getCooldowns
    public ItemCooldowns m_36335_() { return cooldowns; }

    // awardStat
    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    // isCreative
    public boolean m_7500_() { return false; }

    public boolean isCreative() { return m_7500_(); }

    public boolean isSpectator() { return false; }

    @Override
    public boolean m_6087_() { return super.m_6087_() && !isSpectator(); }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    // ---- hands and armour live in the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.selected);
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    /** Death drops the whole inventory, unless keepInventory is on. */
    @Override
    protected void dropEquipment() {
        if (m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) return;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack st = inventory.m_8020_(i);
            if (!st.m_41619_()) drop(st, true, false);
        }
        inventory.m_6211_();
    }

    // drop: the stack as an item entity in front of the player
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Around the player (death) or thrown forward; in the level or the captured drops. */
    public ItemEntity drop(ItemStack stack, boolean around, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.setPickUpDelay(40);
        if (includeThrowerName) e.thrower = m_20148_();
        Vec3 look = m_20154_();
        e.m_20256_(around ? new Vec3(0, 0.2, 0) : new Vec3(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3));
        if (capturedDrops != null) capturedDrops.add(e);
        else m_9236_().m_7967_(e);
        return e;
    }

    /** AttackEntityEvent (cancel stops it), then a hit with the held weapon (the server's; a client's attack only tells). */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!(target instanceof LivingEntity le) || m_9236_().f_46443_) return;
        float dmg = 1f + (m_21205_().m_41720_() instanceof SwordItem s ? s.getDamage() : 0f);
        le.m_6469_(m_269291_().playerAttack(this), dmg);
    }

    @Override
    public void tick() {
        if (f_36096_ != containerMenu) containerMenu = f_36096_;
        cooldowns.tick();
        super.tick();
    }

    /** Puts a menu up as the open one (or the inventory menu with null). */
    public void setContainerMenu(AbstractContainerMenu menu) { f_36096_ = containerMenu = menu == null ? inventoryMenu : menu; }

    // closeContainer
    public void m_6915_() {
        if (f_36096_ != inventoryMenu) f_36096_.m_6877_(this);
        setContainerMenu(null);
    }

    @Override
    public CompoundTag saveHostData() {
        CompoundTag t = super.saveHostData();
        t.m_128365_("Inventory", inventory.save(new ListTag()));
        t.m_128405_("SelectedItemSlot", inventory.selected);
        t.m_128405_("foodLevel", foodData.getFoodLevel());
        t.m_128350_("foodSaturationLevel", foodData.getSaturationLevel());
        return t;
    }

    @Override
    public void loadHostData(CompoundTag t) {
        super.loadHostData(t);
        inventory.load(t.m_128437_("Inventory", 10));
        inventory.selected = t.m_128451_("SelectedItemSlot");
        if (t.m_128441_("foodLevel")) {
            foodData.m_38705_(t.m_128451_("foodLevel"));
            foodData.m_38717_(t.m_128457_("foodSaturationLevel"));
        }
    }
}
