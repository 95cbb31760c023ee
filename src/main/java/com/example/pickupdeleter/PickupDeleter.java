package com.example.pickupdeleter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

/** The class Forge constructs: registers the config and hands the game's events to PlayerRules. */
@Mod("pickupdeleter")
public class PickupDeleter {

    public PickupDeleter() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Read the rules file (writing the example on a first run) before any command edits it.
        PlayerRules.load();
        // The handlers below are instance methods, so the instance, not the class, is what gets
        // registered on the bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onPickup(EntityItemPickupEvent event) {
        ItemStack stack = event.getItem().m_32055_();
        // A stack of count 0 never reaches the inventory, and the game discards its item entity.
        if (PlayerRules.shouldDelete(event.getEntity(), stack)) stack.m_41764_(0);
        else PlayerRules.stripEnchantments(event.getEntity(), stack);
    }

    @SubscribeEvent
    public void onEffect(MobEffectEvent.Applicable event) {
        // Only players have rules, so effects on any other entity always apply.
        if (!(event.getEntity() instanceof Player player)) return;
        // An effect missing from the registry has no id and is never denied.
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(event.getEffectInstance().m_19544_());
        if (id != null && PlayerRules.blocksEffect(player, id)) event.setResult(Event.Result.DENY);
    }

    /** A banned item never lies in the world, whoever dropped it. */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        // Cancelling keeps the entity out of the level. Only item entities are checked; every
        // other entity joins as usual.
        if (event.getEntity() instanceof ItemEntity item && PlayerRules.isBanned(item.m_32055_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PickupDeleterCommands.register(event.getDispatcher());
    }
}
