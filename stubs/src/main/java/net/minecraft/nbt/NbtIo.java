// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

/** Binary form of a compound tag, as sent over the network. */
public class NbtIo {
    private NbtIo() {}

    /** Reads a type number and a compound tag; null when the type is 0 (no tag was sent). */
    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == 0) return null;
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, found type " + id);
        return (CompoundTag) readPayload(id, in);
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, in.readByte());
            case Tag.TAG_INT: return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(type, in));
                }
                return tag;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
