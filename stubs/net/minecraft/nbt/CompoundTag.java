// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;

public class CompoundTag extends LinkedHashMap<String, Object> {

    /** contains(key, type): only lists (type 9) are asked for here. */
    public boolean m_128425_(String key, int type) {
        return type == 9 && get(key) instanceof ListTag;
    }

    /** getList: the stored list itself, or a new empty one; lists here hold compounds only. */
    public ListTag m_128437_(String key, int type) {
        // The type is ignored here, while the game checks the element type.
        return get(key) instanceof ListTag list ? list : new ListTag();
    }

    /** getString: "" when missing. */
    public String m_128461_(String key) {
        return get(key) instanceof String s ? s : "";
    }

    /** putString */
    public void m_128359_(String key, String value) {
        put(key, value);
    }

    /** put */
    public void m_128365_(String key, Object value) {
        put(key, value);
    }
}
