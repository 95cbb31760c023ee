// Stand-in for Minecraft's MobEffectInstance.
package net.minecraft.world.effect;

public class MobEffectInstance {

    private final MobEffect effect;

    /**
     * Only the effect is kept; Minecraft also tracks duration and amplifier.
     */
    public MobEffectInstance(MobEffect effect) {
        this.effect = effect;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }
}
