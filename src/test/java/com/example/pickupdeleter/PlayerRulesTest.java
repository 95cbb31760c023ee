/*
 * Tests PlayerRules and RuleSet directly and supplies the fixtures that PickupDeleterTest imports:
 * the rules file path, three players, and the rules, write, player and stack helpers. The static
 * block points FMLPaths at target/game before FILE is resolved, so every read and write stays
 * inside the build folder. PlayerRules is used only through static calls, and its loaded rules
 * carry over from one test to the next, so each test writes the file it needs and reloads it
 * before asserting.
 */
package com.example.pickupdeleter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class PlayerRulesTest {

    static final Path FILE;

    static {
        // This must run before FILE is resolved and before any PlayerRules call asks FMLPaths for
        // the config folder.
        FMLPaths.loadAbsolutePaths(Path.of("target", "game"));
        FILE = FMLPaths.CONFIGDIR.get().resolve("pickupdeleter-players.json");
    }

    /**
     * Uuids come from the name bytes alone, with no prefix, so they stay the same across runs and
     * differ from the offline uuids that Main creates.
     */
    static final Player STEVE = player("Steve"), ALEX = player("Alex"), BOB = player("Bob");

    /** Writes the rules file, with ' standing for ", and reads it. */
    static void rules(String json) throws IOException {
        write(json);
        // Loads right after writing, so tests don't depend on the automatic pickup of edits that
        // editIsPickedUpByTheNextDecision checks.
        PlayerRules.load();
    }

    static void write(String json) throws IOException {
        // Creates target/game/config on first use; writeString then replaces any existing file.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json.replace('\'', '"'));
    }

    static Player player(String name) {
        return new Player(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
    }

    /** A stack of one, its item registered on first use as the game would have it. */
    static ItemStack stack(String id) {
        ResourceLocation key = new ResourceLocation(id);
        // Each id is registered only once, so later calls return stacks of the same Item; tags
        // added to that item, as for the iron ingot, therefore persist.
        if (!ForgeRegistries.ITEMS.containsKey(key)) ForgeRegistries.ITEMS.register(key, new Item());
        return new ItemStack(ForgeRegistries.ITEMS.getValue(key), 1);
    }

    @Test
    void rulesFileIsWrittenWhenMissingAndReadInBothLayouts() throws IOException {
        // With no file present, load writes and uses the example rules, and the two asserts that
        // follow depend on them.
        Files.deleteIfExists(FILE);
        PlayerRules.load();
        assertTrue(PlayerRules.shouldDelete(player("ExampleUsername"), stack("examplemod_b:gem")));
        assertTrue(PlayerRules.isBanned(stack("examplemod_c:some_banned_item")));
        // The older layout: the root is the player map.
        rules("{'Steve':['minecraft:dirt']}");
        assertTrue(PlayerRules.shouldDelete(STEVE, stack("minecraft:dirt")));
        // A broken file keeps the previous rules.
        rules("{'players':{'*':");
        assertTrue(PlayerRules.shouldDelete(STEVE, stack("minecraft:dirt")));
    }

    @Test
    void editIsPickedUpByTheNextDecision() throws Exception {
        rules("{'players':{'*':[]}}");
        assertFalse(PlayerRules.shouldDelete(STEVE, stack("minecraft:dirt")));
        // The pause before rewriting lets the next shouldDelete notice the changed file without an
        // explicit load.
        Thread.sleep(2100);
        write("{'players':{'*':['minecraft:dirt']}}");
        // No load call comes before this assert: the edit reaches shouldDelete on its own.
        assertTrue(PlayerRules.shouldDelete(STEVE, stack("minecraft:dirt")));
    }

    @Test
    void ruleSetEntriesOfEachKindAndInvalidOnes() throws IOException {
        // The tag is added directly to the registered iron ingot, so the #forge:ingots/iron entry
        // has something to match.
        stack("minecraft:iron_ingot").m_41720_().tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge:ingots/iron")));
        RuleSet rules = new RuleSet();
        // An item id missing from the registry is refused, and add reports false.
        assertFalse(rules.add("minecraft:not_registered"));
        // This list holds one entry of each kind: item id, namespace wildcard, item tag, enchant:
        // with a wildcard, and effect:.
        List.of("minecraft:dirt", "examplemod_b:*", "#forge:ingots/iron", "enchant:examplemod_b:*", "effect:minecraft:poison").forEach(rules::add);
        assertTrue(rules.matches(stack("minecraft:dirt")) && rules.matches(stack("examplemod_b:gem")) && rules.matches(stack("minecraft:iron_ingot")));
        assertFalse(rules.matches(stack("minecraft:stone")));
        assertTrue(rules.matchesEnchantment(new ResourceLocation("examplemod_b:zap")) && rules.matchesEffect(new ResourceLocation("minecraft:poison")));
        // Kinds don't mix: an id listed under effect: doesn't match as an enchantment.
        assertFalse(rules.matchesEnchantment(new ResourceLocation("minecraft:poison")));
        // Uppercase letters, spaces and the empty string all make an entry invalid; each entry
        // doubles as the assertion message.
        for (String entry : List.of("", "Bad Item", "MyMod:*", "enchant:MyMod:*", "#Bad Tag")) assertFalse(RuleSet.isValidEntry(entry), entry);
        // Invalid entries, and enchant: among bans, are skipped; the rest still count.
        rules("{'bannedItems':['enchant:minecraft:mending','minecraft:tnt'],'players':{'*':['Bad Item','minecraft:dirt']}}");
        assertTrue(PlayerRules.isBanned(stack("minecraft:tnt")) && PlayerRules.shouldDelete(STEVE, stack("minecraft:dirt")));
        // Mending was listed only among the bans, so it gives Steve no strip rule.
        assertFalse(PlayerRules.stripsEnchantment(STEVE, new ResourceLocation("minecraft:mending")));
    }

    @Test
    void shouldDeleteTakesBansThenIsolationThenPlayerRules() throws IOException {
        String alex = ALEX.m_20148_().toString();
        // Keys are written in other cases ("STEVE", "steve", "ModB"). The asserts below show that
        // player names and content mod ids still match, and that Alex is keyed by his uuid string.
        rules("{'contentMods':['moda','ModB'],'assignments':{'STEVE':['moda'],'" + alex + "':['modb']},"
                + "'bannedItems':['minecraft:tnt'],"
                + "'players':{'*':['minecraft:dirt'],'steve':['minecraft:stone'],'" + alex + "':['minecraft:sand']}}");
        // Bans apply to everyone, including Bob, who has neither rules nor an assignment.
        assertTrue(PlayerRules.shouldDelete(BOB, stack("minecraft:tnt")));
        // Isolation by name, then by uuid; a player with no assignment keeps every content mod.
        assertTrue(PlayerRules.shouldDelete(STEVE, stack("modb:gem")));
        assertFalse(PlayerRules.shouldDelete(STEVE, stack("moda:gem")));
        // Alex is matched by uuid and assigned modb only, so moda items are removed for him.
        assertTrue(PlayerRules.shouldDelete(ALEX, stack("moda:gem")));
        assertFalse(PlayerRules.shouldDelete(BOB, stack("moda:gem")));
        // Then the rules of *, of the name and of the uuid.
        assertTrue(PlayerRules.shouldDelete(BOB, stack("minecraft:dirt")));
        assertTrue(PlayerRules.shouldDelete(STEVE, stack("minecraft:stone")));
        assertTrue(PlayerRules.shouldDelete(ALEX, stack("minecraft:sand")));
        // Alex's sand rule doesn't reach Bob, because * adds only dirt.
        assertFalse(PlayerRules.shouldDelete(BOB, stack("minecraft:sand")));
    }

    @Test
    void configFlagsGovernContentModEnchantmentsAndEffects() throws IOException {
        // modb is a content mod that Steve isn't assigned to, so its enchantments and effects are
        // foreign to him.
        rules("{'contentMods':['moda','modb'],'assignments':{'Steve':['moda']},'players':{'Steve':['enchant:minecraft:mending','effect:minecraft:poison']}}");
        ResourceLocation foreign = new ResourceLocation("modb:zap");
        // With both switches on, isolation strips and blocks ids of unassigned content mods even
        // without an explicit rule.
        assertTrue(PlayerRules.stripsEnchantment(STEVE, foreign));
        assertTrue(PlayerRules.blocksEffect(STEVE, foreign));
        Config.STRIP_CONTENT_MOD_ENCHANTMENTS.set(false);
        Config.BLOCK_CONTENT_MOD_EFFECTS.set(false);
        try {
            assertFalse(PlayerRules.stripsEnchantment(STEVE, foreign));
            assertFalse(PlayerRules.blocksEffect(STEVE, foreign));
            // Explicit enchant: and effect: rules still apply with the switches off.
            assertTrue(PlayerRules.stripsEnchantment(STEVE, new ResourceLocation("minecraft:mending")));
            assertTrue(PlayerRules.blocksEffect(STEVE, new ResourceLocation("minecraft:poison")));
        } finally {
            Config.STRIP_CONTENT_MOD_ENCHANTMENTS.set(true);
            Config.BLOCK_CONTENT_MOD_EFFECTS.set(true);
        }
    }
}
