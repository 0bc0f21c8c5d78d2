/*
 * Skips a server player's whole base tick while MoveGuard reports the area at its x/z as not
 * ready, counting consecutive held ticks per player. When the area becomes ready the count is
 * logged and reset to 0. If it stays not ready for the cap, one warning is logged and vanilla
 * ticking resumes until the next ready check restarts the cycle.
 */
package studio.dordetia.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.moveguard.MoveGuard;

@Mixin(LivingEntity.class)
public abstract class PlayerBaseTickGuardMixin {
  @Unique
  private static final boolean APEX$ENABLED = !"false".equalsIgnoreCase(System.getProperty("dordetia.travelGuard"));

  @Unique
  private static final int APEX$CAP_TICKS = 20 * 60;

  @Unique
  private int apex$baseHeld;

  @Inject(method = "baseTick()V", at = @At("HEAD"), cancellable = true)
  private void apex$holdBaseTickUntilChunkFull(CallbackInfo ci) {
    if (!APEX$ENABLED || !((Object) this instanceof ServerPlayer player)) return;
    if (MoveGuard.areaReady(player.level(), player.getX(), player.getZ())) {
      if (apex$baseHeld > 0) {
        MoveGuard.LOG.info("DORDETIA_BASEGUARD release {} after {} ticks", player.getScoreboardName(), apex$baseHeld);
        apex$baseHeld = 0;
      }
      return;
    }

    if (apex$baseHeld >= APEX$CAP_TICKS) {
      if (apex$baseHeld == APEX$CAP_TICKS) {
        apex$baseHeld++;
        MoveGuard.LOG.warn("DORDETIA_BASEGUARD cap {}: area not FULL after {} ticks, vanilla baseTick resumes", player.getScoreboardName(), APEX$CAP_TICKS);
      }
      return;
    }

    if (apex$baseHeld++ == 0) MoveGuard.LOG.info("DORDETIA_BASEGUARD hold {}: area not FULL", player.getScoreboardName());
    ci.cancel();
  }
}
