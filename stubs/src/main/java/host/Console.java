/* Part of the host stand-in: the start. Reads lines and acts as the players' clients and the console would. */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.mojang.brigadier.ParseResults;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Verbs: join NAME [op], leave, as NAME, /command (as the current player), console /command,
 * tick [N], render, block X Y Z [DX DZ], net (messages delivered since), key NAME [up], tab /PARTIAL (completions), tab [TAB [N]] (creative tabs), status,
 * wait SECONDS, restart, stop; and the player verbs of Verbs.
 */
public class Console {
    private final Path worldDir;
    private MinecraftServer server;
    private ServerPlayer current;

    public Console(Path worldDir) {
        this.worldDir = worldDir;
        Loader.load();
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.start();
        current = null;
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer current() { return current; }

    /** Runs one line; false once the console should end. */
    public boolean run(String line) {
        String raw = line.stripLeading(); // a completion keeps its trailing space ("tab /cwe skill set ")
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> current = server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> {
                if (need()) {
                    server.leave(current);
                    current = server.m_6846_().m_11314_().isEmpty() ? null : server.m_6846_().m_11314_().get(0);
                    Minecraft.follow(current);
                }
            }
            case "as" -> {
                ServerPlayer p = server.m_6846_().m_11255_(w[1]);
                if (p == null) Transcript.print("host", "no player " + w[1]);
                else Minecraft.follow(current = p);
            }
            case "console" -> server.m_129892_().m_230957_(server.m_129893_(), line.substring(7).strip());
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tick();
                    if (current != null) current = server.m_6846_().m_11259_(current.m_20148_()); // a respawn makes a new player object
                    Minecraft.tickClient(current);
                }
            }
            case "render" -> Minecraft.renderFrame();
            case "block" -> { if (need()) BlockCommands.show(current, w); }
            case "wait" -> java.util.concurrent.locks.LockSupport.parkNanos((long) (Double.parseDouble(w[1]) * 1e9)); // real time passes (the client's clocks)
            case "net" -> { net.minecraftforge.network.NetworkRegistry.TRAFFIC.forEach(t -> Transcript.print("net", t)); net.minecraftforge.network.NetworkRegistry.TRAFFIC.clear(); }
            case "key" -> {
                boolean up = w.length > 2 && w[w.length - 1].equals("up");
                String name = String.join(" ", java.util.Arrays.copyOfRange(w, 1, up ? w.length - 1 : w.length));
                if (!(up ? KeyMapping.release(name) : KeyMapping.press(name))) Transcript.print("host", "no key " + name);
            }
            case "tab" -> {
                if (w.length > 1 && w[1].startsWith("/")) tab(raw.substring(3).stripLeading());
                else if (need()) CreativeTabs.show(current, w);
            }
            case "status" -> {
                if (need()) Transcript.print("host", current.m_36316_().getName() + " in " + current.m_9236_().m_46472_().m_135782_()
                        + " at " + current.m_20185_() + ", " + current.m_20186_() + ", " + current.m_20189_()
                        + " health " + current.m_21223_() + " tags " + current.m_19880_() + " mode " + current.f_8941_.m_9290_()
                        + " invulnerable " + current.m_150110_().f_35934_ + " name " + current.getDisplayName().getString() + " effects " + current.getActiveEffects()
                        + " invisible " + current.m_20145_());
            }
            case "restart" -> {
                server.stop();
                startServer();
            }
            case "stop" -> {
                server.stop();
                return false;
            }
            default -> {
                if (!need()) return true;
                if (line.startsWith("/")) server.m_129892_().m_230957_(current.m_20203_(), line);
                else if (!Verbs.run(current, w)) Transcript.print("host", "unknown verb: " + w[0]);
            }
        }
        return true;
    }

    private boolean need() {
        if (current == null) Transcript.print("host", "no player: join NAME first");
        return current != null;
    }

    private void tab(String partial) {
        CommandSourceStack src = current != null ? current.m_20203_() : server.m_129893_();
        String in = partial.startsWith("/") ? partial.substring(1) : partial;
        ParseResults<CommandSourceStack> parse = server.m_129892_().m_82094_().parse(in, src);
        List<String> out = server.m_129892_().m_82094_().getCompletionSuggestions(parse).join().getList().stream()
                .map(s -> s.getText()).toList();
        Transcript.print("host", "suggestions: " + String.join(" ", out));
    }

    public static void main(String[] args) throws Exception {
        Console c = new Console(Paths.get(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            if (!c.run(line)) return;
        }
        c.server.stop();
    }
}
