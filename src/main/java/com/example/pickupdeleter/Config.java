/*
 * Holds two boolean options, both defaulting to true, collected into one COMMON spec that
 * PickupDeleter registers.
 */
package com.example.pickupdeleter;

import net.minecraftforge.common.ForgeConfigSpec;

/** The mod's Forge config (COMMON): what content-mod isolation also strips and blocks. */
public final class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue STRIP_CONTENT_MOD_ENCHANTMENTS = BUILDER
            .comment("Strip enchantments of content mods a player is not assigned to.")
            .define("stripContentModEnchantments", true);

    public static final ForgeConfigSpec.BooleanValue BLOCK_CONTENT_MOD_EFFECTS = BUILDER
            .comment("Block effects of content mods a player is not assigned to.")
            .define("blockContentModEffects", true);

    /**
     * Built last: static fields initialize top to bottom, so an option defined below this line
     * would be missing from SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
