// Stand-in of Minecraft 1.21.1 (ListTag): plain replacement written from the mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type (the type of the first one added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte getElementType() { return type; }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (type == TAG_END) type = tag.getId();
        else if (tag.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) {
        // With one element, resetting the type lets set replace it with a tag of a different type.
        // Minecraft's ListTag has no such reset and throws UnsupportedOperationException in that
        // case.
        if (list.size() == 1) type = TAG_END;
        check(tag);
        return list.set(i, tag);
    }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    @Override public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }
    @Override public String toString() { return list.toString().replace(", ", ","); }
}
