// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public final class ItemStack {

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Count alone decides here; Minecraft also counts air as empty.
        return count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        // Empty stacks still return their item; Minecraft returns air.
        return item;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tag) {
        return item.tags.contains(tag);
    }

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** removeTagKey: an emptied tag is dropped. */
    public void m_41749_(String key) {
        if (tag == null) return;
        tag.remove(key);
        if (tag.isEmpty()) tag = null;
    }
}
