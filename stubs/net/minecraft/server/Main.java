// Stand-in for the Minecraft dedicated server: loads the mod as FML does and
// turns console lines into the game events the mod listens to.
package net.minecraft.server;

import com.example.pickupdeleter.PickupDeleter;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Main {

    private static final Map<String, Player> PLAYERS = new HashMap<>();

    /**
     * Unlike the game's server main, this loads only the mod, with no world or network, and turns
     * each console line into one command or posted event.
     */
    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of("run"));
        new PickupDeleter();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Commands are registered once at startup, whereas the game posts this event again on
        // /reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (line.startsWith("/") ? "/" : w[0]) {
                    case "/" -> dispatcher.execute(line.substring(1).trim(), new CommandSourceStack(4));
                    case "pickup" -> pickup(w);
                    case "effect" -> {
                        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(player(w[1]),
                                new MobEffectInstance(registered(ForgeRegistries.MOB_EFFECTS, w[2], MobEffect::new)));
                        MinecraftForge.EVENT_BUS.post(event);
                        System.out.println(event.getResult() == Event.Result.DENY ? "denied" : "applied");
                    }
                    // The ItemEntity has no level; the game would spawn it into a world, but here
                    // only the join event is posted.
                    case "drop" -> System.out.println(MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(
                            new ItemEntity(new ItemStack(registered(ForgeRegistries.ITEMS, w[1], Item::new), 1)))) ? "removed" : "kept");
                    case "tag" -> {
                        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(w[1]));
                        for (int i = 2; i < w.length; i++) registered(ForgeRegistries.ITEMS, w[i], Item::new).tags.add(tag);
                    }
                    default -> throw new IndexOutOfBoundsException();
                }
            } catch (Exception e) {
                System.out.println(e instanceof IndexOutOfBoundsException ? "usage: pickup <player> <item> [enchantment ...] | "
                        + "effect <player> <effect> | drop <item> | tag <tag> <item> ... | /<command>" : e.getMessage());
            }
        }
    }

    private static void pickup(String[] w) {
        ItemStack stack = new ItemStack(registered(ForgeRegistries.ITEMS, w[2], Item::new), 1);
        if (w.length > 3) {
            ListTag enchantments = new ListTag();
            for (int i = 3; i < w.length; i++) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("id", new ResourceLocation(w[i]).toString());
                enchantments.add(entry);
            }
            boolean book = new ResourceLocation(w[2]).equals(new ResourceLocation("minecraft:enchanted_book"));
            stack.m_41784_().m_128365_(book ? "StoredEnchantments" : "Enchantments", enchantments);
        }
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player(w[1]), new ItemEntity(stack)));
        System.out.println(stack.m_41619_() ? "deleted" : "kept, enchantments left: " + (stack.m_41782_() ? stack.m_41783_() : "{}"));
    }

    /** A player by name, with the offline UUID, printed the first time the name comes up. */
    private static Player player(String name) {
        return PLAYERS.computeIfAbsent(name, n -> {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8));
            System.out.println(n + " joined with uuid " + uuid);
            return new Player(new GameProfile(uuid, n));
        });
    }

    /** Ids are registered on first use, as if the game had them. */
    private static <T> T registered(ForgeRegistry<T> registry, String id, Supplier<T> create) {
        ResourceLocation key = new ResourceLocation(id);
        if (!registry.containsKey(key)) registry.register(key, create.get());
        return registry.getValue(key);
    }
}
