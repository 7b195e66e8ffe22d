/* Stand-in for Minecraft's Minecraft, written from the mod's calls. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joml.Vector3f;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import host.Transcript;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * The one client of the single-player game. It follows the console's current player: each client
 * tick its LocalPlayer takes that ServerPlayer's state, and a render frame posts the render events
 * and prints what was drawn.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** What was drawn (text, fills, quads, items, models) since the last render frame. */
    public static final List<String> RECORDED = new ArrayList<>();

    // player
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    // level
    public ClientLevel f_91073_;
    // options
    public final Options f_91066_ = new Options();
    // gameRenderer
    public final GameRenderer f_91063_ = new GameRenderer();
    // hitResult: what the crosshair rests on
    public HitResult f_91077_;
    private final Window window = new Window(427, 240);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final float frameTime = 1f;
    private Screen screen;
    private boolean shiftSent;
    private ServerPlayer following;

    // getInstance
    public static Minecraft m_91087_() { return INSTANCE; }

    public static Minecraft getInstance() { return INSTANCE; }

    // getWindow
    public Window m_91268_() { return window; }

    // getItemRenderer
    public ItemRenderer m_91291_() { return itemRenderer; }

    // getFrameTime: the partial tick frames are drawn at (the end of the tick here)
    public float m_91296_() { return frameTime; }

    // renderBuffers
    public RenderBuffers m_91269_() { return renderBuffers; }

    public Screen screen() { return screen; }

    /** Opens a screen (laid out for the window) or, with null, closes the current one. */
    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(this, window.m_85445_(), window.m_85446_());
    }

    public static void record(String drawn) { RECORDED.add(drawn); }

    private void setPlayer(LocalPlayer p) {
        f_91074_ = p;
        player = p;
    }

    /**
     * Host: one client tick after the server's. The client follows {@code current} (null: no
     * world), sends its shift key as the game's player command does, then posts ClientTickEvent
     * START, aims the crosshair, ticks the LocalPlayer (PlayerTickEvent START/END) and posts
     * ClientTickEvent END.
     */
    public static void tickClient(ServerPlayer current) { INSTANCE.tick(current); }

    private void tick(ServerPlayer sp) {
        sync(sp);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (player != null) {
            boolean shift = f_91066_.f_92090_.m_90857_();
            if (shift != shiftSent) sp.m_20260_(shift);
            shiftSent = shift;
            while (f_91066_.keyTogglePerspective.m_90859_()) { // F5: first person, behind, in front, again
                f_91066_.setCameraType(CameraType.values()[(f_91066_.m_92176_().ordinal() + 1) % CameraType.values().length]);
            }
            f_91063_.m_109153_().setup(player, f_91066_.m_92176_());
            pick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host (join, as, leave): the client now shows this server player, or no world for null. */
    public static void follow(ServerPlayer current) { INSTANCE.sync(current); }

    /** The client's level and player are those of the server player, refreshed from it. */
    private void sync(ServerPlayer sp) {
        following = sp;
        if (sp == null) {
            setPlayer(null);
            f_91073_ = null;
            f_91077_ = null;
            setScreen(null);
            return;
        }
        if (f_91073_ == null || f_91073_.serverLevel() != sp.m_9236_()) f_91073_ = new ClientLevel(sp.m_284548_());
        if (player == null || player.m_9236_() != f_91073_ || !player.m_20148_().equals(sp.m_20148_())) {
            if (player != null) player.m_9236_().removeEntity(player);
            LocalPlayer p = new LocalPlayer(f_91073_, sp.m_36316_());
            f_91073_.addEntity(p);
            setPlayer(p);
            shiftSent = sp.m_6144_(); // the sneak key's state is sent to the newly followed player on the next tick
        }
        f_91073_.setGameTime(sp.m_9236_().m_46467_());
        player.copyFrom(sp);
        // The server closed its menu: so does the client, with the screen showing it.
        if (sp.f_36096_ == sp.f_36095_ && player.f_36096_ != player.f_36095_) player.setContainerMenu(null);
        if (screen instanceof AbstractContainerScreen<?> s && s.getMenu() != player.f_36096_) setScreen(null);
    }

    /** Blocks within 4.5, living entities within 3 and nearer than the block. */
    private void pick() {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(4.5));
        BlockHitResult block = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = block.m_6662_() == HitResult.Type.MISS ? 3.0 : Math.min(3.0, block.m_82450_().m_82554_(eye));
        HitResult hit = block;
        for (Entity e : f_91073_.entities()) {
            if (e == player || !(e instanceof LivingEntity)) continue;
            Optional<Vec3> at = e.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && at.get().m_82554_(eye) <= best) {
                best = at.get().m_82554_(eye);
                hit = new EntityHitResult(e, at.get());
            }
        }
        f_91077_ = hit;
    }

    /**
     * Host: one frame. Posts ComputeCameraAngles, draws the living entities within 64 blocks (the
     * own model only in third person: RenderPlayerEvent.Pre, RenderNameTagEvent,
     * RenderLivingEvent.Post, RenderPlayerEvent.Post), RenderLevelStageEvent AFTER_PARTICLES, the
     * HUD (RenderGuiOverlayEvent.Post after each of its parts) and the open screen; then prints what was drawn as
     * "[render] ..." lines (particles as one line per type) and returns those lines.
     */
    public static List<String> renderFrame() { return INSTANCE.render(); }

    private List<String> render() {
        if (player != null) {
            Camera cam = f_91063_.m_109153_();
            cam.setup(player, f_91066_.m_92176_());
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0f);
            post(angles);
            cam.setRoll(angles.getRoll());
            Vec3 c = cam.m_90583_();
            record(String.format("camera at %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f", c.f_82479_, c.f_82480_, c.f_82481_,
                    cam.yaw(), cam.pitch(), cam.roll()));
            record("crosshair " + describe(f_91077_));
            renderLevel(cam);
        }
        GuiGraphics gg = new GuiGraphics();
        if (player != null && !f_91066_.f_92063_) for (var o : net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.values()) post(new RenderGuiOverlayEvent.Post(gg, o.type()));
        // the boss bars the server shows this player, drawn atop the HUD
        if (player != null && !f_91066_.f_92063_) for (var b : net.minecraft.server.level.ServerBossEvent.shownTo(following)) record("bossbar " + b);
        if (screen != null) {
            record("screen " + screen.getClass().getSimpleName());
            screen.m_88315_(gg, 0, 0, frameTime);
        }
        List<String> out = new ArrayList<>(RECORDED);
        RECORDED.clear();
        if (f_91073_ != null) {
            out.addAll(levelLines(f_91073_.recorded));
            f_91073_.recorded.clear();
        }
        for (String line : out) Transcript.print("render", line);
        return out;
    }

    private void renderLevel(Camera cam) {
        PoseStack ps = new PoseStack();
        MultiBufferSource.BufferSource buf = renderBuffers.m_110104_();
        Vec3 c = cam.m_90583_();
        for (Entity e : f_91073_.entities()) {
            if (!(e instanceof LivingEntity le) || e.m_20182_().m_82557_(c) > 64 * 64) continue;
            if (e == player && f_91066_.m_92176_().m_90612_()) continue;
            ps.m_85836_();
            ps.m_85837_(e.m_20185_() - c.f_82479_, e.m_20186_() - c.f_82480_, e.m_20189_() - c.f_82481_);
            renderLiving(le, ps, buf, c);
            ps.m_85849_();
        }
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, ps, frameTime));
    }

    private void renderLiving(LivingEntity le, PoseStack ps, MultiBufferSource buf, Vec3 cam) {
        Player p = le instanceof Player pl ? pl : null;
        if (p != null) post(new RenderPlayerEvent.Pre(p, ps, buf));
        Vector3f at = ps.m_85850_().m_252922_().transformPosition(0, 0, 0, new Vector3f());
        Vector3f up = ps.m_85850_().m_252922_().transformDirection(0, 1, 0, new Vector3f()).normalize();
        record(String.format("model %s at %.2f %.2f %.2f up %.2f %.2f %.2f", le.m_7755_().getString(),
                at.x + cam.f_82479_, at.y + cam.f_82480_, at.z + cam.f_82481_, up.x, up.y, up.z));
        RenderNameTagEvent tag = new RenderNameTagEvent(le, p != null ? p.getDisplayName() : le.m_7755_());
        post(tag);
        if (le != player) {
            record("nametag " + tag.getContent().getString());
        }
        post(new RenderLivingEvent.Post<>(le, ps, buf));
        if (p != null) post(new RenderPlayerEvent.Post(p, ps, buf));
    }

    private static String describe(HitResult hit) {
        if (hit instanceof EntityHitResult e) return "entity " + e.m_82443_().m_7755_().getString();
        if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) {
            return "block " + b.m_82425_().m_123341_() + " " + b.m_82425_().m_123342_() + " " + b.m_82425_().m_123343_();
        }
        return "miss";
    }

    /** The client level's sounds, and one line per particle type: how many, and the first. */
    private static List<String> levelLines(List<String> recorded) {
        Map<String, List<String>> byType = new LinkedHashMap<>();
        List<String> out = new ArrayList<>();
        for (String r : recorded) {
            if (r.startsWith("particle ")) byType.computeIfAbsent(r.split(" ")[1], k -> new ArrayList<>()).add(r);
            else out.add(r);
        }
        byType.forEach((type, list) -> out.add(list.get(0).replace(" " + type + " ", " " + type + " x" + list.size() + " first ")));
        return out;
    }

    private static void post(Event e) { MinecraftForge.EVENT_BUS.post(e); }
}
