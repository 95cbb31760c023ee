// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {

    private final GameProfile profile;

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    /** getUUID */
    public UUID m_20148_() {
        return profile.getId();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }
}
