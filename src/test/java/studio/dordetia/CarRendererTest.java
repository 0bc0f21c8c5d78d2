package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.storage.ValueOutput;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class CarRendererTest {
	/** A car of the team at the point, ridden by the player when one is given. */
	static RaceCar car(IntegratedHost host, double x, double z, int team, ServerPlayer driver) {
		RaceCar car = ApexRacing.CAR.create(host.overworld());
		ValueOutput data = new ValueOutput();
		data.putInt("Livery", team);
		car.load(data.asInput());
		car.setPos(x, -59, z);
		host.overworld().addFreshEntity(car);
		if (driver != null) driver.startRiding(car);
		return car;
	}

	@Test
	void aClientCarIsDrawnAsItsTeamBodyAndFourPosedWheels() {
		IntegratedHost host = new IntegratedHost();
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		RaceCar car = car(host, 552.5, 528.5, 3, player);
		player.setLastClientInput(new Input(true, false, true, false, false, false, false));
		host.tick(20);
		RaceCar client = (RaceCar) host.clientCopy(car);
		assertNotEquals(client.yRotO, client.getYRot());
		CarRenderer renderer = (CarRenderer) EntityRendererRegistry.get(ApexRacing.CAR)
			.create(new EntityRendererProvider.Context(host.client.getItemModelResolver()));
		CarRenderer.State state = renderer.createRenderState(client, 0.25f);
		assertEquals(client.yRotO + 0.25f * (client.getYRot() - client.yRotO), state.yaw, 1e-4);
		assertTrue(client.getHSpeed() > 0);
		assertEquals(client.wheelAngle + client.getHSpeed() * 150f * 0.25f, state.spin, 1e-3);
		assertEquals(-1f, state.steer);

		SubmitNodeCollector collector = new SubmitNodeCollector();
		PoseStack pose = new PoseStack();
		renderer.submit(state, pose, collector, new CameraRenderState());
		assertEquals(new Matrix4f(), pose.last().pose());
		List<SubmitNodeCollector.SubmittedItem> items = collector.items();
		assertEquals(5, items.size());
		assertEquals("dordetia:racing/car/kinetic", items.get(0).model().toString());
		Matrix4f body = new Matrix4f().translate(0, 0.8f, 0).rotateY((float) Math.toRadians(180 - state.yaw)).scale(1.6f);
		assertTrue(body.equals(items.get(0).pose(), 1e-5f));
		float[][] offsets = {{-0.2f, 4.35f, -4.6f}, {16.2f, 4.35f, -4.6f}, {-0.6f, 4.35f, 22f}, {16.6f, 4.35f, 22f}};
		for (int i = 0; i < 4; i++) {
			Matrix4f wheel = new Matrix4f(body).translate((offsets[i][0] - 8) / 16, (offsets[i][1] - 8) / 16, (offsets[i][2] - 8) / 16)
				.rotateY(i < 2 ? (float) Math.toRadians(22) : 0).rotateX((float) Math.toRadians(-state.spin));
			assertEquals("dordetia:racing/wheel" + i, items.get(i + 1).model().toString());
			assertTrue(wheel.equals(items.get(i + 1).pose(), 1e-5f), "wheel " + i);
		}
	}
}
