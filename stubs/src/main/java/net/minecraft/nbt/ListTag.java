// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * set(int, Tag) is inherited from AbstractList and throws here; Minecraft's ListTag replaces
     * the element.
     */
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void add(int index, Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    public byte getElementType() { return list.isEmpty() ? 0 : type; }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * Any non-string element gives "" here; Minecraft gives that element's text form.
     */
    public String getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }
}
