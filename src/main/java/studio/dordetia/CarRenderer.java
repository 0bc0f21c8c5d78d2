/*
 * Draws a RaceCar on the client from item models. extractRenderState copies the values for each
 * frame into State: the yaw blended between the last two ticks, a wheel spin pushed forward by
 * speed, the steering value, and the resolved models. The body model is picked by the car's team
 * name, and the four wheels use models wheel0 to wheel3. submit draws the body and the wheels
 * under one shared lift, turn and scale. Each wheel gets its own push/pop so that its steering and
 * spin stay with that wheel.
 */
package studio.dordetia;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renders a car from its team's body model plus four separately posed wheel models.
 */
public final class CarRenderer extends EntityRenderer<RaceCar, CarRenderer.State> {
	private final ItemModelResolver resolver;

	public CarRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.resolver = context.getItemModelResolver();
		this.shadowRadius = 1.4f;
	}

	public static final class State extends EntityRenderState {
		public final ItemStackRenderState car = new ItemStackRenderState();
		public final ItemStackRenderState[] wheels = {
			new ItemStackRenderState(), new ItemStackRenderState(),
			new ItemStackRenderState(), new ItemStackRenderState()
		};
		public float yaw;
		public float spin;
		/**
		 * submit multiplies this by 22 to get the front-wheel turn in degrees.
		 */
		public float steer;
	}

	@Override
	public State createRenderState() { return new State(); }

	@Override
	public void extractRenderState(RaceCar car, State state, float partialTick) {
		super.extractRenderState(car, state, partialTick);
		state.yaw = Mth.rotLerp(partialTick, car.yRotO, car.getYRot());
		// Example: with wheelAngle 10, horizontal speed 0.5 and partialTick 0.4, spin = 10 +
		// 0.5·150·0.4 = 40 degrees.
		state.spin = car.wheelAngle + car.getHSpeed() * 150f * partialTick;
		state.steer = car.steering();

		// One stack is pointed at each model in turn, and every resolver call reads whichever
		// model was set just before it.
		ItemStack item = new ItemStack(Items.PAPER);
		item.set(DataComponents.ITEM_MODEL,
			Identifier.fromNamespaceAndPath("dordetia", "racing/car/" + RaceCar.TEAMS[car.team()]));
		resolver.updateForNonLiving(state.car, item, ItemDisplayContext.NONE, car);

		for (int i = 0; i < 4; i++) {
			item.set(DataComponents.ITEM_MODEL,
				Identifier.fromNamespaceAndPath("dordetia", "racing/wheel" + i));
			resolver.updateForNonLiving(state.wheels[i], item, ItemDisplayContext.NONE, car);
		}
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		// Lift and enlarge the model above the entity position.
		pose.pushPose();
		pose.translate(0.0, 0.8, 0.0);
		// Turn the model to face the car's heading.
		pose.rotate(Axis.YP, (float) Math.toRadians(180.0f - state.yaw));
		// Scaling after the turn means the wheel offsets below are also scaled by 1.6 and follow
		// the car's heading.
		pose.scale(1.6f, 1.6f, 1.6f);
		state.car.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		// Wheel positions in model pixels; the first two are steered.
		double[][] offsets = {
			{-0.2, 4.35, -4.6}, {16.2, 4.35, -4.6},
			{-0.6, 4.35, 22.0}, {16.6, 4.35, 22.0}
		};
		for (int i = 0; i < 4; i++) {
			pose.pushPose();
			// Turns model pixels into blocks around the model centre. For example, x 16.2 gives
			// (16.2 − 8)/16 = 0.5125.
			pose.translate((offsets[i][0] - 8.0) / 16.0, (offsets[i][1] - 8.0) / 16.0, (offsets[i][2] - 8.0) / 16.0);
			// Only wheels 0 and 1 are steered, and the steering turn comes before the spin, so
			// they roll about their steered axle.
			if (i < 2) pose.rotate(Axis.YP, (float) Math.toRadians(-state.steer * 22.0f));
			pose.rotate(Axis.XP, (float) Math.toRadians(-state.spin));
			// Each wheel is drawn while its own offset, steering and spin are in place, and the
			// pop below undoes them before the next wheel.
			state.wheels[i].submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
			pose.popPose();
		}
		pose.popPose();
		// The base class runs after the final pop, so its drawing uses the pose without the car's
		// transforms.
		super.submit(state, pose, collector, camera);
	}
}
