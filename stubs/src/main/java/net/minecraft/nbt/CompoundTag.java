// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named tags. Getters give 0, "", false or an empty tag when the key is missing or of another kind. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putBoolean(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }

    public void putInt(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }

    public void putLong(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }

    public void putFloat(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Tag get(String key) { return tags.get(key); }

    public void remove(String key) { tags.remove(key); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    /** A float read as an int is floored, as the host does. */
    public int getInt(String key) {
        Number n = number(key);
        return n instanceof Float f ? (int) Math.floor(f) : n.intValue();
    }

    public long getLong(String key) {
        Number n = number(key);
        return n instanceof Float f ? (long) Math.floor(f) : n.longValue();
    }

    public float getFloat(String key) { return number(key).floatValue(); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key if its elements have the given type (an empty list matches any type). */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
}
