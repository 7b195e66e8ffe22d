/* Stand-in for Minecraft's ListTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Ordered list of tags that all share one type (type id 9). The mod builds these with
 * {@code new ListTag()} and {@code list.add(compound)}, walks them with {@code size()},
 * {@code m_128728_(i)}, {@code for (Tag t : list)}, and edits them with {@code remove(i)}, so this
 * is a real {@link java.util.List}. The element type is that of the elements held; an empty list
 * has element type 0 (TAG_END) and accepts any type. Adding a tag of a different type than the
 * elements already held is refused with IllegalArgumentException.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {
    }

    /** Type id shared by the elements, or 0 (TAG_END) when the list is empty. */
    public int getElementType() {
        return items.isEmpty() ? TAG_END : items.get(0).getId();
    }

    // getCompound(index): the compound at that index; an empty, detached compound when the index
    // is out of range or the element is not a compound.
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** Mapped name of m_128728_. */
    public CompoundTag getCompound(int index) {
        return m_128728_(index);
    }

    private void checkType(Tag tag, boolean replacingOnlyElement) {
        Objects.requireNonNull(tag, "ListTag element");
        if (tag.getId() == TAG_END) throw new IllegalArgumentException("Cannot add an END tag to a list");
        if (items.isEmpty() || replacingOnlyElement) return;
        int type = getElementType();
        if (tag.getId() != type) {
            throw new IllegalArgumentException("ListTag holds " + Tag.typeName(type)
                    + " elements; cannot add " + Tag.typeName(tag.getId()));
        }
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, items.size());
        checkType(tag, items.size() == 1);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, false);
        items.add(index, tag);
        modCount++;
    }

    @Override
    public Tag remove(int index) {
        Tag removed = items.remove(index);
        modCount++;
        return removed;
    }

    @Override
    public void clear() {
        items.clear();
        modCount++;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Payload: element type byte, element count, then each element's payload. */
    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    static ListTag readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative list length " + n);
        if (type == TAG_END && n > 0) throw new IOException("List of END tags with " + n + " elements");
        ListTag list = new ListTag();
        for (int i = 0; i < n; i++) list.items.add(Tag.readPayload(type, in, depth + 1));
        return list;
    }

    /** Deep copy: every element is copied too. */
    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) out.items.add(t.copy());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /** SNBT form, e.g. [1,2,3] or [{a:1},{a:2}]. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(items.get(i));
        }
        return sb.append(']').toString();
    }
}
