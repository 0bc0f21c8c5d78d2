/*
 * Cancels a server player's travel step, which takes the movement input vector, while MoveGuard
 * reports the area at its x/z as not ready. It keeps the same hold, release and one-minute-cap
 * cycle as the base-tick and block-effects guards, but with its own counter. A player capped here
 * may still be held by the other guards.
 */
package studio.dordetia.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.moveguard.MoveGuard;

@Mixin(Player.class)
public abstract class PlayerTravelGuardMixin {
  @Unique
  private static final boolean APEX$ENABLED = !"false".equalsIgnoreCase(System.getProperty("dordetia.travelGuard"));

  @Unique
  private static final int APEX$CAP_TICKS = 20 * 60;

  /**
   * Consecutive held travel calls for this player. 0 means not holding, and 1201 marks that the
   * cap warning has been logged.
   */
  @Unique
  private int apex$heldTicks;

  @Inject(method = "travel(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
  private void apex$holdTravelUntilChunkFull(Vec3 input, CallbackInfo ci) {
    if (!APEX$ENABLED || !((Object) this instanceof ServerPlayer player)) return;
    if (MoveGuard.areaReady(player.level(), player.getX(), player.getZ())) {
      if (apex$heldTicks > 0) {
        MoveGuard.LOG.info("DORDETIA_TRAVELGUARD release {} after {} ticks", player.getScoreboardName(), apex$heldTicks);
        // Resetting here is the only way the counter leaves 1201, so a later not-ready spell gets
        // the full minute again.
        apex$heldTicks = 0;
      }
      return;
    }

    if (apex$heldTicks >= APEX$CAP_TICKS) {
      if (apex$heldTicks == APEX$CAP_TICKS) {
        apex$heldTicks++;
        MoveGuard.LOG.warn("DORDETIA_TRAVELGUARD cap {}: area not FULL after {} ticks, vanilla travel resumes", player.getScoreboardName(), APEX$CAP_TICKS);
      }
      return;
    }

    if (apex$heldTicks++ == 0) MoveGuard.LOG.info("DORDETIA_TRAVELGUARD hold {}: area not FULL", player.getScoreboardName());
    ci.cancel();
  }
}
