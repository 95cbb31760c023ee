// Stand-in for Forge's MobEffectEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly; Forge's extends LivingEvent, which supplies getEntity.
 */
public class MobEffectEvent extends Event {

    /** Asks whether an effect may be applied; DENY stops it. */
    public static class Applicable extends MobEffectEvent {

        private final LivingEntity entity;
        private final MobEffectInstance effect;

        public Applicable(LivingEntity entity, MobEffectInstance effect) {
            this.entity = entity;
            this.effect = effect;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public MobEffectInstance getEffectInstance() {
            return effect;
        }
    }
}
