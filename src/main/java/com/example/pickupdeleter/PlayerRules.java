/*
 * Decides whether a player loses an item stack, an enchantment or a mob effect, using rules read
 * from a JSON file in the config directory. Two layers of static state are kept. The raw
 * collections (players, assignments, contentMods, bannedItems) are what gets edited and saved. The
 * compiled lookups (compiledPlayers, compiledAssign, contentSet, bannedRules) are rebuilt from
 * them by compile() after every load or edit. Every query first calls checkReload, which re-reads
 * the file when its modification time changed; every public method is synchronized on the class,
 * so a reload that swaps the maps never runs alongside a query.
 */
package com.example.pickupdeleter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Loads and hot-reloads per-player deletion rules from a JSON file.
 *
 * File: config/pickupdeleter-players.json
 *
 * The file holds "contentMods", "assignments", "bannedItems" and "players". An older layout,
 * where the root object itself is the player map, is still read.
 *
 * Rule entries support item ids, "namespace:*", #tag, and enchant:/effect: prefixes.
 * Edits are picked up automatically every ~2 seconds, including inside a live world.
 */
public final class PlayerRules {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("pickupdeleter-players.json");
    /**
     * Throttle for checkReload: within 2000 ms of the previous check, queries use the already
     * compiled rules without touching the file system.
     */
    private static final long RECHECK_MS = 2000;

    // key = username/uuid (lowercased when compiled), or "*" for everyone
    private static Map<String, LinkedHashSet<String>> players = new LinkedHashMap<>();

    // identity -> content mod ids this player may use. key lowercased when compiled.
    private static Map<String, LinkedHashSet<String>> assignments = new LinkedHashMap<>();

    // declared set of "content mod" namespaces the server has
    private static LinkedHashSet<String> contentMods = new LinkedHashSet<>();

    // banned items/mods/tags
    private static LinkedHashSet<String> bannedItems = new LinkedHashSet<>();

    // compiled per-player rules
    private static Map<String, RuleSet> compiledPlayers = new HashMap<>();

    /**
     * Lowercased assignment key mapped to trimmed, lowercased mod ids. Having an entry at all is
     * what puts a player under content-mod isolation.
     */
    private static Map<String, Set<String>> compiledAssign = new HashMap<>();

    /**
     * Only namespaces in this set can ever be foreign to an assigned player; it is the normalized
     * copy of contentMods.
     */
    private static Set<String> contentSet = Set.of();

    // compiled banned rules
    private static RuleSet bannedRules = new RuleSet();

    /**
     * Modification time seen at the last load or save. It starts at -1, so any real file time
     * differs from it.
     */
    private static long lastModified = -1;
    private static long lastCheck = 0;
    /**
     * Until load() has run once, checkReload ignores the interval and loads right away.
     */
    private static boolean loaded = false;

    private PlayerRules() {}

    /**
     * Lowercased so the result can be looked up directly in the maps that compile() builds with
     * lowercased keys.
     */
    private static String nameOf(Player p) {
        return p.m_36316_().getName().toLowerCase(Locale.ROOT);
    }

    private static String uuidOf(Player p) {
        return p.m_20148_().toString().toLowerCase(Locale.ROOT);
    }

    /** Whether this stack is banned server-wide regardless of who holds it. */
    public static synchronized boolean isBanned(ItemStack stack) {
        // Only the server-wide banned list is consulted here; per-player rules and assignments
        // play no part.
        if (stack.m_41619_()) return false;
        checkReload();
        return bannedRules.matches(stack);
    }

    /** Combined decision: banned item OR content-mod isolation OR per-player rules. */
    public static synchronized boolean shouldDelete(Player player, ItemStack stack) {
        if (stack.m_41619_()) return false;
        checkReload();

        // Banned rules are checked before anything tied to the player, so they apply even to
        // players with no rules or assignment.
        if (bannedRules.matches(stack)) return true;

        String name = nameOf(player);
        String uuid = uuidOf(player);

        Set<String> assignedByName = compiledAssign.get(name);
        Set<String> assignedByUuid = compiledAssign.get(uuid);
        // Isolation applies only to players with an assignment under their name or uuid. Example:
        // contentMods {a, b} and Alice assigned [a]. Then b:sword is deleted, a:sword is kept, and
        // minecraft:stone is not a content mod, so it falls through to the rules below.
        if (assignedByName != null || assignedByUuid != null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // An item with no registry key skips isolation and is still tested against the
            // per-player rules.
            if (id != null && isForeign(id.m_135827_(), assignedByName, assignedByUuid)) return true;
        }

        // Plain per-player rules.
        RuleSet global = compiledPlayers.get("*");
        // The "*", name and uuid rule sets are checked in that order. Any single match deletes; no
        // rule set can exempt an item that another one matches.
        if (global != null && global.matches(stack)) return true;

        RuleSet byName = compiledPlayers.get(name);
        if (byName != null && byName.matches(stack)) return true;

        RuleSet byUuid = compiledPlayers.get(uuid);
        return byUuid != null && byUuid.matches(stack);
    }

    /** Whether this player must lose this enchantment. */
    public static synchronized boolean stripsEnchantment(Player player, ResourceLocation ench) {
        checkReload();
        String name = nameOf(player);
        String uuid = uuidOf(player);

        RuleSet global = compiledPlayers.get("*");
        RuleSet byName = compiledPlayers.get(name);
        RuleSet byUuid = compiledPlayers.get(uuid);

        // Explicit enchant: rules are checked first. Isolation-based stripping at the end also
        // requires the config switch and an assignment for this player.
        if (global != null && global.matchesEnchantment(ench)) return true;
        if (byName != null && byName.matchesEnchantment(ench)) return true;
        if (byUuid != null && byUuid.matchesEnchantment(ench)) return true;

        return Config.STRIP_CONTENT_MOD_ENCHANTMENTS.get() && isForeignFor(name, uuid, ench.m_135827_());
    }

    /**
     * Same order as stripsEnchantment, but for effect: rules and the content-mod effect switch.
     */
    public static synchronized boolean blocksEffect(Player player, ResourceLocation effect) {
        checkReload();
        String name = nameOf(player);
        String uuid = uuidOf(player);

        RuleSet global = compiledPlayers.get("*");
        RuleSet byName = compiledPlayers.get(name);
        RuleSet byUuid = compiledPlayers.get(uuid);

        if (global != null && global.matchesEffect(effect)) return true;
        if (byName != null && byName.matchesEffect(effect)) return true;
        if (byUuid != null && byUuid.matchesEffect(effect)) return true;

        return Config.BLOCK_CONTENT_MOD_EFFECTS.get() && isForeignFor(name, uuid, effect.m_135827_());
    }

    // In-place enchantment strip
    private static final String[] ENCHANT_TAG_KEYS = {"Enchantments", "StoredEnchantments"};

    /**
     * Removes from {@code stack}'s NBT every entry {@link #stripsEnchantment} flags for
     * {@code player}. Returns whether anything was removed.
     */
    public static synchronized boolean stripEnchantments(Player player, ItemStack stack) {
        // Stacks without a tag hold no enchantment lists, so nothing can change.
        if (stack.m_41619_() || !stack.m_41782_()) return false;
        boolean changed = false;
        for (String key : ENCHANT_TAG_KEYS) {
            // The tag is fetched anew for each key after the previous key was handled. A null tag
            // ends the scan, reporting whatever was already removed.
            CompoundTag tag = stack.m_41783_();
            if (tag == null) return changed;
            // 9 = list tag, 10 = compound tag
            if (!tag.m_128425_(key, 9)) continue;
            // Entries are read as compounds, and removals below edit this list, which the stack's
            // tag holds.
            ListTag list = tag.m_128437_(key, 10);
            boolean listChanged = false;
            // Walking backwards keeps the indexes not yet visited valid after a removal. Example:
            // with [a, b, c], removing index 2 and then index 0 leaves [b].
            for (int i = list.size() - 1; i >= 0; i--) {
                ResourceLocation id = ResourceLocation.m_135820_(list.m_128728_(i).m_128461_("id"));
                // Each call re-enters this class's lock and may itself trigger checkReload, which
                // is allowed because the lock is re-entrant.
                if (id != null && stripsEnchantment(player, id)) {
                    list.remove(i);
                    listChanged = true;
                }
            }
            if (listChanged) {
                changed = true;
                // Only a list left with no entries is passed by key to m_41749_; a partly stripped
                // list stays in the tag.
                if (list.isEmpty()) stack.m_41749_(key);
            }
        }
        return changed;
    }

    /**
     * A null set grants nothing. Example: contentSet {a, b}, byName {a}, byUuid null. Then "b" is
     * foreign, "a" is not, and "c" is not because it was never declared.
     */
    private static boolean isForeign(String namespace, Set<String> assignedByName, Set<String> assignedByUuid) {
        return contentSet.contains(namespace)
                && (assignedByName == null || !assignedByName.contains(namespace))
                && (assignedByUuid == null || !assignedByUuid.contains(namespace));
    }

    /**
     * Without an assignment under either the name or the uuid, nothing counts as foreign.
     */
    private static boolean isForeignFor(String name, String uuid, String namespace) {
        Set<String> byName = compiledAssign.get(name);
        Set<String> byUuid = compiledAssign.get(uuid);
        return (byName != null || byUuid != null) && isForeign(namespace, byName, byUuid);
    }

    // Mutation - each edit persists to disk.

    /** Add a rule. key is a username, uuid, or "*". Returns false if it already existed. */
    public static synchronized boolean add(String key, String entry) {
        // Reuse the stored spelling if the key already exists.
        String existing = findKey(players, key);
        // Entries are trimmed and compared case-sensitively here, so "Minecraft:Stone" and
        // "minecraft:stone" can both be stored, while remove() matches ignoring case.
        boolean added = players.computeIfAbsent(existing != null ? existing : key, k -> new LinkedHashSet<>())
                .add(entry.trim());
        // Compile runs before save, so the new rule takes effect in memory even if writing the
        // file fails; save only logs the failure.
        if (added) {
            compile();
            save();
        }
        return added;
    }

    /** Remove a specific entry. Returns false if it wasn't there. */
    public static synchronized boolean remove(String key, String entry) {
        String existing = findKey(players, key);
        if (existing == null) return false;
        // Every entry equal to the trimmed text ignoring case is removed. The key stays in the map
        // even if its set becomes empty.
        boolean removed = players.get(existing).removeIf(e -> e.equalsIgnoreCase(entry.trim()));
        if (removed) {
            compile();
            save();
        }
        return removed;
    }

    /** Ordered rules for a key (empty list if none). */
    public static synchronized List<String> list(String key) {
        String existing = findKey(players, key);
        // A copy is returned, so callers cannot change the stored rules.
        return existing == null ? List.of() : new ArrayList<>(players.get(existing));
    }

    /** Add an item/mod/tag to the global banned list. Returns false if already present. */
    public static synchronized boolean addBanned(String entry) {
        // Any trimmed text is stored and saved. compile() warns about and skips invalid entries
        // and enchant:/effect: entries, but they stay in the list.
        boolean added = bannedItems.add(entry.trim());
        if (added) {
            compile();
            save();
        }
        return added;
    }

    /** Remove an item/mod/tag from the global banned list. */
    public static synchronized boolean removeBanned(String entry) {
        boolean removed = bannedItems.removeIf(e -> e.equalsIgnoreCase(entry.trim()));
        if (removed) {
            compile();
            save();
        }
        return removed;
    }

    public static synchronized List<String> bannedList() {
        return new ArrayList<>(bannedItems);
    }

    // Assignments (who can use which content mods)

    /** Assign content mods to a player (username/uuid). Replaces any prior assignment. */
    public static synchronized void assign(String key, Collection<String> mods) {
        String existing = findKey(assignments, key);
        if (existing != null) assignments.remove(existing);
        // The whole set is replaced, and an existing key keeps its stored spelling. Mod ids are
        // stored as given and normalized only in compile().
        assignments.put(existing != null ? existing : key, new LinkedHashSet<>(mods));
        contentMods.addAll(mods); // assigned mods are also declared as content mods
        compile();
        save();
    }

    /** Remove an assignment. Returns false if there wasn't one. */
    public static synchronized boolean unassign(String key) {
        String existing = findKey(assignments, key);
        if (existing == null) return false;
        // Removing the entry takes the player out of isolation entirely. The declared content mods
        // are left unchanged.
        assignments.remove(existing);
        compile();
        save();
        return true;
    }

    public static synchronized List<String> getAssignment(String key) {
        String existing = findKey(assignments, key);
        return existing == null ? List.of() : new ArrayList<>(assignments.get(existing));
    }

    public static synchronized Map<String, List<String>> allAssignments() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        assignments.forEach((k, v) -> out.put(k, new ArrayList<>(v)));
        return out;
    }

    // Content mod declaration

    public static synchronized boolean addContentMod(String modId) {
        // Compared case-sensitively, as is removeContentMod; compile() lowercases them for
        // lookups.
        boolean added = contentMods.add(modId);
        if (added) {
            compile();
            save();
        }
        return added;
    }

    public static synchronized boolean removeContentMod(String modId) {
        boolean removed = contentMods.remove(modId);
        if (removed) {
            compile();
            save();
        }
        return removed;
    }

    public static synchronized List<String> contentModList() {
        return new ArrayList<>(contentMods);
    }

    /** Content mods this player can't use (declared minus their assignment). */
    public static synchronized List<String> bannedFor(String key) {
        // Compared against the raw assigned strings. Example: contentMods [a, b] with assignment
        // [a] gives [b]. A key with no assignment gets every declared mod, even though
        // shouldDelete applies no isolation to such a player.
        Set<String> own = new HashSet<>(getAssignment(key));
        List<String> out = new ArrayList<>();
        for (String m : contentMods) if (!own.contains(m)) out.add(m);
        return out;
    }

    /** Case-insensitive key lookup; returns the stored key that matches, or null. */
    private static String findKey(Map<String, ?> map, String key) {
        // Linear scan in insertion order, so when stored keys differ only by case, the first one
        // wins.
        for (String k : map.keySet()) if (k.equalsIgnoreCase(key)) return k;
        return null;
    }

    // Reload

    public static synchronized void checkReload() {
        long now = System.currentTimeMillis();
        // A check within the interval returns at once; lastCheck advances even when the file turns
        // out unchanged.
        if (loaded && now - lastCheck < RECHECK_MS) return;
        lastCheck = now;
        try {
            // Reloads when nothing was loaded yet, when the file is missing (load then writes the
            // example), or when its modification time moved.
            if (!loaded || !Files.exists(FILE) || Files.getLastModifiedTime(FILE).toMillis() != lastModified) {
                load();
            }
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Could not check {}", FILE, e);
        }
    }

    public static synchronized void load() {
        // Set before reading, so a failed load is not retried until the next interval.
        loaded = true;
        lastCheck = System.currentTimeMillis();
        try {
            if (!Files.exists(FILE)) writeExample();
            // The time is recorded before parsing. A file that fails to parse is therefore not
            // re-read until it is modified again, and the previous rules stay in force meanwhile.
            lastModified = Files.getLastModifiedTime(FILE).toMillis();
            // A root that is not a JSON object throws, which lands in the catch below.
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();

            // New format: nested under "players". Old format: the root object is the player map.
            boolean newFormat = root.has("players") || root.has("assignments")
                    || root.has("contentMods") || root.has("bannedItems");
            Map<String, LinkedHashSet<String>> newPlayers = readMap(
                    newFormat ? (root.has("players") ? root.getAsJsonObject("players") : new JsonObject()) : root);
            Map<String, LinkedHashSet<String>> newAssign = (newFormat && root.has("assignments"))
                    ? readMap(root.getAsJsonObject("assignments")) : new LinkedHashMap<>();
            LinkedHashSet<String> newContent = new LinkedHashSet<>();
            if (newFormat && root.has("contentMods")) {
                for (JsonElement el : root.getAsJsonArray("contentMods")) {
                    // Content mod ids are normalized on load, but banned entries and player rules
                    // are only trimmed.
                    newContent.add(norm(el.getAsString()));
                }
            }

            LinkedHashSet<String> newBanned = new LinkedHashSet<>();
            if (newFormat && root.has("bannedItems")) {
                for (JsonElement el : root.getAsJsonArray("bannedItems")) {
                    newBanned.add(el.getAsString().trim());
                }
            }

            // The fields are replaced only after every section parsed, so an exception earlier
            // leaves all four collections and the compiled rules as they were.
            players = newPlayers;
            assignments = newAssign;
            contentMods = newContent;
            bannedItems = newBanned;
            compile();
            LOGGER.info("[PickupDeleter] Loaded {} content mod(s), {} assignment(s), {} banned item rule(s), {} player rule key(s)",
                    contentMods.size(), assignments.size(), bannedItems.size(), players.size());
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Failed to read {} - keeping previous rules. Is the JSON valid?", FILE, e);
        }
    }

    private static String norm(String modId) {
        return modId.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Each value must be an array of strings, or the whole load fails. Keys are kept exactly as
     * written in the file.
     */
    private static Map<String, LinkedHashSet<String>> readMap(JsonObject obj) {
        Map<String, LinkedHashSet<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                set.add(el.getAsString().trim());
            }
            out.put(e.getKey(), set);
        }
        return out;
    }

    private static void compile() {
        Map<String, RuleSet> cp = new HashMap<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : players.entrySet()) {
            // Keys differing only by case merge into one RuleSet under the lowercased key.
            RuleSet rs = cp.computeIfAbsent(e.getKey().toLowerCase(Locale.ROOT), k -> new RuleSet());
            for (String entry : e.getValue()) {
                // The result of add() is ignored, so an unregistered exact id is still matched
                // after its warning.
                if (RuleSet.isValidEntry(entry)) rs.add(entry);
                else LOGGER.warn("[PickupDeleter] Invalid entry '{}' for '{}' ignored", entry, e.getKey());
            }
        }
        compiledPlayers = cp;

        Map<String, Set<String>> ca = new HashMap<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : assignments.entrySet()) {
            Set<String> s = ca.computeIfAbsent(e.getKey().toLowerCase(Locale.ROOT), k -> new HashSet<>());
            for (String m : e.getValue()) s.add(norm(m));
        }
        compiledAssign = ca;

        Set<String> cs = new HashSet<>();
        for (String m : contentMods) cs.add(norm(m));
        contentSet = cs;

        RuleSet br = new RuleSet();
        for (String entry : bannedItems) {
            // Banned rules are limited to item-targeting entries; enchant: and effect: entries are
            // reported and skipped.
            if (RuleSet.isValidEntry(entry) && RuleSet.isItemEntry(entry)) br.add(entry);
            else LOGGER.warn("[PickupDeleter] Invalid bannedItems entry '{}' ignored (items/mods/tags only)", entry);
        }
        bannedRules = br;
    }

    private static JsonObject toJson(Map<String, LinkedHashSet<String>> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, LinkedHashSet<String>> e : map.entrySet()) {
            JsonArray arr = new JsonArray();
            e.getValue().forEach(arr::add);
            o.add(e.getKey(), arr);
        }
        return o;
    }

    /** Build the full nested JSON root from current in-memory state. */
    private static JsonObject buildRoot() {
        // Always produces the nested layout, so saving after an edit rewrites an old-layout file
        // in the new layout.
        JsonObject root = new JsonObject();
        JsonArray cm = new JsonArray();
        contentMods.forEach(cm::add);
        root.add("contentMods", cm);
        root.add("assignments", toJson(assignments));
        JsonArray bi = new JsonArray();
        bannedItems.forEach(bi::add);
        root.add("bannedItems", bi);
        root.add("players", toJson(players));
        return root;
    }

    // Persistence

    /** Write the full nested JSON back to disk. */
    private static void save() {
        try {
            // The recorded time is refreshed after writing, so the next checkReload does not
            // reload the file this method just wrote.
            Files.writeString(FILE, GSON.toJson(buildRoot()));
            lastModified = Files.getLastModifiedTime(FILE).toMillis();
        } catch (Exception e) {
            LOGGER.error("[PickupDeleter] Failed to save {}", FILE, e);
        }
    }

    /**
     * Runs only when the file is missing. load() then parses the result like any other file, and
     * the example names are simply reported as unregistered.
     */
    private static void writeExample() throws Exception {
        JsonObject root = new JsonObject();
        JsonArray cm = new JsonArray();
        cm.add("examplemod_a"); cm.add("examplemod_b");
        root.add("contentMods", cm);

        JsonObject assign = new JsonObject();
        JsonArray a = new JsonArray(); a.add("examplemod_a");
        assign.add("ExampleUsername", a);
        root.add("assignments", assign);

        JsonArray banned = new JsonArray(); banned.add("examplemod_c:some_banned_item");
        root.add("bannedItems", banned);

        JsonObject pl = new JsonObject();
        pl.add("*", new JsonArray());
        JsonArray extra = new JsonArray();
        extra.add("#forge:ingots/iron");
        extra.add("enchant:examplemod_b:*");
        extra.add("effect:examplemod_b:some_effect");
        pl.add("ExampleUsername", extra);
        root.add("players", pl);

        // Creates the config directory if needed before the first write.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, GSON.toJson(root));
    }
}
