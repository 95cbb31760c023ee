package com.example.pickupdeleter;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A compiled set of matching rules (supports item ids, "namespace:*", #tag, enchant:, and effect: prefixes).
 *
 * enchant: and effect: rules take either an exact id or a whole namespace ("namespace:*").
 */
public class RuleSet {

    private static final String ENCHANT = "enchant:";
    private static final String EFFECT = "effect:";

    private final Set<ResourceLocation> items = new HashSet<>();
    private final Set<String> namespaces = new HashSet<>();

    private final Set<TagKey<Item>> tags = new HashSet<>();

    private final Set<ResourceLocation> enchantments = new HashSet<>();   // exact namespace+path
    private final Set<String> enchantNamespaces = new HashSet<>();        // whole namespace wildcard path

    private final Set<ResourceLocation> effects = new HashSet<>();        // exact namespace+path
    private final Set<String> effectNamespaces = new HashSet<>();         // whole namespace wildcard path

    /** True for entries that target item stacks (item id, namespace:*, #tag). */
    public static boolean isItemEntry(String raw) {
        String s = raw.trim();
        return !s.startsWith(ENCHANT) && !s.startsWith(EFFECT);
    }

    /**
     * This is a syntax check only. Registration is checked later in add.
     */
    public static boolean isValidEntry(String raw) {
        String s = raw.trim();
        if (s.isEmpty()) return false;
        if (s.startsWith(ENCHANT)) return validIdOrWildcard(s.substring(ENCHANT.length()));
        if (s.startsWith(EFFECT)) return validIdOrWildcard(s.substring(EFFECT.length()));
        // The tag namespace is only checked to parse. Whether the tag exists is never checked.
        if (s.startsWith("#")) return ResourceLocation.m_135820_(s.substring(1)) != null;
        return validIdOrWildcard(s);
    }

    private static boolean validIdOrWildcard(String s) {
        // A wildcard needs a namespace made of lowercase letters, digits, "_", "." or "-". For
        // example, "mymod:*" passes and "MyMod:*" fails.
        if (s.endsWith(":*")) return s.substring(0, s.length() - 2).matches("[a-z0-9_.-]+");
        return ResourceLocation.m_135820_(s) != null;
    }

    /** Add a raw entry. Returns false if it names an exact id that isn't registered. */
    public boolean add(String raw) {
        String s = raw.trim();
        if (s.startsWith(ENCHANT)) {
            return addTyped(s.substring(ENCHANT.length()), enchantments, enchantNamespaces, "enchantment",
                    id -> ForgeRegistries.ENCHANTMENTS.containsKey(id));
        }
        if (s.startsWith(EFFECT)) {
            return addTyped(s.substring(EFFECT.length()), effects, effectNamespaces, "effect",
                    id -> ForgeRegistries.MOB_EFFECTS.containsKey(id));
        }
        if (s.startsWith("#")) {
            // Tags are always accepted. An unknown tag simply never matches.
            tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(s.substring(1))));
            return true;
        }
        return addTyped(s, items, namespaces, "item", id -> ForgeRegistries.ITEMS.containsKey(id));
    }

    /** Shared <namespace:path | namespace:* > logic for enchant:/effect:/item ids. */
    private static boolean addTyped(String rest, Set<ResourceLocation> ids, Set<String> namespaceSet,
                                    String what, Predicate<ResourceLocation> registered) {
        // For "examplemod_b:*", the stored namespace is "examplemod_b".
        if (rest.endsWith(":*")) {
            namespaceSet.add(rest.substring(0, rest.length() - 2));
            return true;
        }
        ResourceLocation id = new ResourceLocation(rest);
        ids.add(id);
        boolean known = registered.test(id);
        if (!known) {
            LogUtils.getLogger().warn("[PickupDeleter] '{}' is not a registered {} (typo, or mod not installed?)", rest, what);
        }
        return known;
    }

    /** Whether this rule set deletes the given item stack. */
    public boolean matches(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // A null registry key falls through to the tag checks.
        if (id != null && (items.contains(id) || namespaces.contains(id.m_135827_()))) return true;
        for (TagKey<Item> tag : tags) {
            if (stack.m_204117_(tag)) return true;
        }
        return false;
    }

    /** Whether the given enchantment id matches any enchant: rule. */
    public boolean matchesEnchantment(ResourceLocation id) {
        return enchantments.contains(id) || enchantNamespaces.contains(id.m_135827_());
    }

    /** Whether the given mob-effect id matches any effect: rule. */
    public boolean matchesEffect(ResourceLocation id) {
        return effects.contains(id) || effectNamespaces.contains(id.m_135827_());
    }
}
