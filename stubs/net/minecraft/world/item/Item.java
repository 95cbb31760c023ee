// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {

    /** The item tags the host bound this item to, as a data pack does. */
    public final Set<TagKey<Item>> tags = new HashSet<>();
}
