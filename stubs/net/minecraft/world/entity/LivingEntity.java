// Stand-in for Minecraft's living entity: health, worn items, and a tick that runs the base tick and
// then travel by the entity's movement input.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20;
    /** Sideways and forward movement input, -1 to 1. */
    public float xxa;
    public float zza;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!isPassenger()) travel(new Vec3(xxa, 0, zza));
    }

    @Override
    public void baseTick() {
        super.baseTick();
    }

    /** Walks by the input, turned by the yaw, with gravity. */
    public void travel(Vec3 input) {
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        Vec3 motion = new Vec3((input.x * cos - input.z * sin) * 0.1, getDeltaMovement().y - 0.08, (input.z * cos + input.x * sin) * 0.1);
        move(MoverType.SELF, motion);
        setDeltaMovement(onGround() ? motion.multiply(1, 0, 1) : motion);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        health -= amount;
        return true;
    }

    public float getHealth() {
        return health;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
