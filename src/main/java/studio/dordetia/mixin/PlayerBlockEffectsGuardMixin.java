/*
 * Skips the block-effects step for a server player while MoveGuard says the area at its x/z is not
 * ready, with a per-entity counter of consecutive skipped calls. The counter resets and a release
 * is logged once the area is ready. After the cap a single warning is logged and the step runs
 * normally until readiness resets the counter.
 */
package studio.dordetia.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.moveguard.MoveGuard;

@Mixin(Entity.class)
public abstract class PlayerBlockEffectsGuardMixin {
  @Unique
  private static final boolean APEX$ENABLED = !"false".equalsIgnoreCase(System.getProperty("dordetia.travelGuard"));

  @Unique
  private static final int APEX$CAP_TICKS = 20 * 60;

  @Unique
  private int apex$effectsHeld;

  @Inject(method = "applyEffectsFromBlocks()V", at = @At("HEAD"), cancellable = true)
  private void apex$holdBlockEffectsUntilChunkFull(CallbackInfo ci) {
    // The pattern both filters and binds: any entity that is not a ServerPlayer, and every entity
    // when disabled, is never held.
    if (!APEX$ENABLED || !((Object) this instanceof ServerPlayer player)) return;
    if (MoveGuard.areaReady(player.level(), player.getX(), player.getZ())) {
      if (apex$effectsHeld > 0) {
        MoveGuard.LOG.info("DORDETIA_EFFECTSGUARD release {} after {} ticks", player.getScoreboardName(), apex$effectsHeld);
        apex$effectsHeld = 0;
      }
      return;
    }

    // Values 0 to 1199 fall through to the cancel, so 1200 calls are skipped. The call that sees
    // 1200 bumps it to 1201 and warns. From then on it stays at 1201 and nothing is cancelled, so
    // the warning fires once per stuck spell.
    if (apex$effectsHeld >= APEX$CAP_TICKS) {
      if (apex$effectsHeld == APEX$CAP_TICKS) {
        apex$effectsHeld++;
        MoveGuard.LOG.warn("DORDETIA_EFFECTSGUARD cap {}: area not FULL after {} ticks, vanilla block effects resume", player.getScoreboardName(), APEX$CAP_TICKS);
      }
      return;
    }

    // Post-increment means the hold message is logged only on the first skipped call of a spell.
    if (apex$effectsHeld++ == 0) MoveGuard.LOG.info("DORDETIA_EFFECTSGUARD hold {}: area not FULL", player.getScoreboardName());
    ci.cancel();
  }
}
