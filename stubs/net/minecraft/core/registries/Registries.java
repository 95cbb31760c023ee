// Stand-in for Minecraft's Registries.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;

public final class Registries {

    /** ITEM */
    public static final ResourceLocation f_256913_ = new ResourceLocation("item");
}
