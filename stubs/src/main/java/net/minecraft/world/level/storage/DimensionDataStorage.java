/* Stand-in for Minecraft's DimensionDataStorage, written from the mod's calls. */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData by name, read from DIR/name.dat on first use and written back by save(). */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    // computeIfAbsent
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path f = dir.resolve(name + ".dat");
            if (Files.isRegularFile(f)) {
                try {
                    // A file that fails to read throws here; the game's storage logs the error and
                    // creates a fresh entry instead.
                    d = load.apply(NbtIo.read(f.toFile()).m_128469_("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                d = create.get();
            }
            cache.put(name, d);
        }
        return (T) d;
    }

    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return m_164861_(load, create, name);
    }

    /** Writes every dirty entry. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dir);
                // Adds no data version to the root tag, and a failed write throws instead of being
                // logged as in the game.
                NbtIo.write(root, dir.resolve(e.getKey() + ".dat").toFile());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().m_77760_(false);
        }
    }
}
