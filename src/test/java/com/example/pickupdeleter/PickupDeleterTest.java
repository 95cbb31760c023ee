/*
 * Drives the real mod entry point through the event bus and the command dispatcher, the way the
 * game would, and checks the results on stacks, events and the rules file. The mod is constructed
 * once in start, which registers its listeners on the shared static bus and fills DISPATCHER.
 * After that, each test only rewrites the rules file with the rules helper before posting its
 * event or command. The Steve player, the helpers and the rules file all come from
 * PlayerRulesTest, so both test classes read and write the same file.
 */
package com.example.pickupdeleter;

import static com.example.pickupdeleter.PlayerRulesTest.STEVE;
import static com.example.pickupdeleter.PlayerRulesTest.rules;
import static com.example.pickupdeleter.PlayerRulesTest.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as the game runs it: constructed once, then driven by events and commands. */
class PickupDeleterTest {

    /**
     * Static so that the command tree filled in start is shared by every test.
     */
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    @BeforeAll
    static void start() throws Exception {
        // Writes an empty rules file first, so the constructor's load finds a file and does not
        // fall back to the example rules.
        rules("{}");
        // Constructed only once, because each construction registers another listener object on
        // the static bus and every event would then reach both.
        new PickupDeleter();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @Test
    void pickupDeletesTheStack() throws Exception {
        rules("{'players':{'Steve':['minecraft:dirt']}}");
        ItemStack dirt = stack("minecraft:dirt");
        // Deletion shows up as an empty stack, because onPickup sets the count to 0.
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(STEVE, new ItemEntity(dirt)));
        assertTrue(dirt.m_41619_());
    }

    @Test
    void pickupStripsEnchantments() throws Exception {
        rules("{'players':{'Steve':['enchant:minecraft:mending']}}");
        ItemStack book = stack("minecraft:enchanted_book");
        CompoundTag mending = new CompoundTag(), sharpness = new CompoundTag();
        mending.m_128359_("id", "minecraft:mending");
        sharpness.m_128359_("id", "minecraft:sharpness");
        ListTag enchantments = new ListTag(), stored = new ListTag();
        // Mending appears twice in Enchantments, and both copies must be stripped.
        enchantments.addAll(List.of(mending, sharpness, mending));
        stored.add(mending);
        book.m_41784_().m_128365_("Enchantments", enchantments);
        book.m_41784_().m_128365_("StoredEnchantments", stored);
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(STEVE, new ItemEntity(book)));
        // Only sharpness remains; 10 is the compound tag type that the entries are read as.
        assertEquals(List.of(sharpness), book.m_41783_().m_128437_("Enchantments", 10));
        // An emptied list is removed, not left behind.
        assertFalse(book.m_41783_().m_128425_("StoredEnchantments", 9));
    }

    @Test
    void effectIsDenied() throws Exception {
        rules("{'players':{'Steve':['effect:minecraft:poison']}}");
        MobEffect poison = new MobEffect();
        // The effect must be registered, because onEffect looks up its id and does nothing when
        // the key comes back null.
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft:poison"), poison);
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(STEVE, new MobEffectInstance(poison));
        MinecraftForge.EVENT_BUS.post(event);
        // Refusal is signalled only through the event result, never by cancelling the event.
        assertEquals(Event.Result.DENY, event.getResult());
    }

    @Test
    void bannedDropIsRemoved() throws Exception {
        rules("{'bannedItems':['minecraft:tnt']}");
        // post returns true when a listener cancelled the event, so the banned tnt entity is kept
        // out of the world and dirt is let in.
        assertTrue(MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(stack("minecraft:tnt")))));
        assertFalse(MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(stack("minecraft:dirt")))));
    }

    @Test
    void commandsEditTheRulesFile() throws Exception {
        rules("{}");
        // Level 2 is the lowest level that passes the requires check on the root literal.
        CommandSourceStack op = new CommandSourceStack(2);
        for (String command : new String[] {"rule add Steve #forge:ingots/iron", "ban add minecraft:tnt",
                "assign set Steve moda modb", "contentmod add modc"}) {
            assertEquals(1, DISPATCHER.execute("pickupdeleter " + command, op));
        }
        // Compared as parsed JSON, so key order and whitespace in the written file don't matter
        // while array order does. It also shows that assign set lists moda and modb as content
        // mods, next to modc from contentmod add, and that each command saves to the file right
        // away.
        assertEquals(JsonParser.parseString(("{'contentMods':['moda','modb','modc'],'assignments':{'Steve':['moda','modb']},"
                        + "'bannedItems':['minecraft:tnt'],'players':{'Steve':['#forge:ingots/iron']}}").replace('\'', '"')),
                JsonParser.parseString(Files.readString(PlayerRulesTest.FILE)));
        // Removing an item that isn't banned is a failure, returned as 0 rather than thrown.
        assertEquals(0, DISPATCHER.execute("pickupdeleter ban remove minecraft:stone", op));
        // A level-0 source fails the root requirement, so no command is found and execute throws.
        assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("pickupdeleter ban list", new CommandSourceStack(0)));
    }
}
