/*
 * Tests a Processing sketch by starting one shared instance, pausing its draw loop and then
 * advancing it one frame at a time with redraw(). Clicks are simulated by setting mouseX and
 * mouseY and calling mousePressed() directly, and tests then read the newest walker's fields.
 * Before each test, the walker array and the mouse-pressed flag are cleared. Each test sets the
 * fields it needs, steps a frame and checks the results against the formulas the sketch is
 * expected to follow.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;

public class WalkingCycleTest {
	/**
	 * Shared by every test, so state left behind by one test carries into the next unless
	 * noWalkers resets it.
	 */
	static WalkingCycle sketch;

	@Rule
	public Timeout timeout = Timeout.seconds(20);

	@BeforeClass
	public static void startSketch() throws InterruptedException {
		sketch = start();
	}

	@Before
	public void noWalkers() {
		sketch.guys = new WalkingCycle.DrawMan[0];
		sketch.mousePressed = false;
	}

	// started as main() starts it, then stepped one frame at a time
	static WalkingCycle start() throws InterruptedException {
		WalkingCycle s = new WalkingCycle();
		PApplet.runSketch(new String[] { "WalkingCycle" }, s);
		// Polls until at least three frames have been drawn, so setup has finished before the loop
		// is paused.
		while (s.frameCount < 3) {
			Thread.sleep(10);
		}
		// After noLoop(), new frames happen only through step().
		s.noLoop();
		Thread.sleep(300);
		return s;
	}

	static void step() throws InterruptedException {
		int frame = sketch.frameCount;
		sketch.redraw();
		// Waits until frameCount moves past the recorded value, which means exactly the requested
		// frame has been drawn.
		while (sketch.frameCount == frame) {
			Thread.sleep(5);
		}
	}

	static WalkingCycle.DrawMan click(WalkingCycle s, int x, int y) {
		s.mouseX = x;
		s.mouseY = y;
		s.mousePressed();
		// Returns the last entry in guys; once the array is full, this is an existing walker and
		// not a new one.
		return s.guys[s.guys.length - 1];
	}

	@Test
	public void opensTheWindowWithItsMinim() {
		Component canvas = (Component) sketch.getSurface().getNative();
		assertEquals(1800, canvas.getWidth());
		assertEquals(1000, canvas.getHeight());
		assertNotNull(sketch.minim);
	}

	@Test
	public void aClickAddsAScreamingWalkerAtTheMouseUpToTwenty() throws Exception {
		WalkingCycle.DrawMan guy = click(sketch, 300, 200);
		assertEquals(300, guy.x);
		assertEquals(200.0F, guy.y, 0.0F);
		// Uses reflection to check that every PImage field of the walker was loaded with a nonzero
		// width.
		for (Field field : WalkingCycle.DrawMan.class.getDeclaredFields()) {
			if (field.getType() == PImage.class) {
				assertTrue(field.getName(), ((PImage) field.get(guy)).width > 0);
			}
		}
		assertTrue(guy.player.isLooping());

		for (int i = 1; i < 20; i++) {
			click(sketch, 300 + i, 200);
		}
		WalkingCycle.DrawMan[] twenty = sketch.guys;
		click(sketch, 500, 500);
		// The twenty-first click must leave the array unchanged, which shows the cap of twenty.
		assertArrayEquals(twenty, sketch.guys);
	}

	@Test
	public void stoppingTheSketchClosesEveryWalkersPlayer() throws InterruptedException {
		// Uses a separate sketch, so stopping it leaves the shared one running.
		WalkingCycle other = start();
		int open = openLines();
		click(other, 300, 200);
		click(other, 600, 400);
		assertTrue(openLines() > open);
		other.stop();
		// Polls for up to 100 × 50 ms = 5 s for the players' lines to close.
		for (int wait = 0; wait < 100 && openLines() > open; wait++) {
			Thread.sleep(50);
		}
		assertEquals(open, openLines());
	}

	static int openLines() {
		int lines = 0;
		// Counts the open source lines on every mixer as a measure of live audio players.
		for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
			lines += AudioSystem.getMixer(mixer).getSourceLines().length;
		}
		return lines;
	}

	@Test
	public void walkersWalkDownAndComeBackAtTheTop() throws InterruptedException {
		WalkingCycle.DrawMan guy = click(sketch, 900, 500);
		guy.rate = 2.0F;
		step();
		// One frame adds the rate set beforehand: 500 + 2 = 502.
		assertEquals(502.0F, guy.y, 0.0F);
		assertEquals(0.1F, guy.inc, 1.0E-6F);

		// 1029 + 1 = 1030 moves past the bottom edge, and the walker wraps to -30.
		guy.y = 1029.0F;
		guy.rate = 1.0F;
		step();
		assertEquals(-30.0F, guy.y, 0.0F);
	}

	@Test
	public void sizePaceGainAndFacingFollowTheDistanceToTheMouse() throws InterruptedException {
		WalkingCycle.DrawMan guy = click(sketch, 900, 500);
		int[][] quadrants = { { 1200, 200 }, { 600, 200 }, { 600, 800 }, { 1200, 800 } };
		for (int[] mouse : quadrants) {
			sketch.mouseX = mouse[0];
			sketch.mouseY = mouse[1];
			step();
			float dx = mouse[0] - guy.x;
			float dy = mouse[1] - guy.y;
			float dis = PApplet.sqrt(dx * dx + dy * dy);
			// For example, dis = 500 gives rate 1.5^4 = 5.0625, gain -40.625 and big 0.5^3 =
			// 0.125.
			float rate = PApplet.pow((1000.0F + dis) / 1000.0F, 4.0F);
			assertEquals(rate, guy.rate, 1.0E-4F);
			assertEquals(-10.0F * (rate - 1.0F), guy.player.getGain(), 1.0E-2F);
			assertEquals(PApplet.pow((1000.0F - dis) / 1000.0F, 3.0F), guy.big, 1.0E-4F);
			// The cosine and sine of rotation must equal the unit vector toward the mouse.
			assertEquals(dx / dis, PApplet.cos(guy.rotation), 1.0E-4F);
			assertEquals(dy / dis, PApplet.sin(guy.rotation), 1.0E-4F);
		}

		// within 5 px it stops and screams at +10 dB, as loud as the line allows;
		// on the mouse (dis nudged from 0) it still faces somewhere
		guy.rate = 0.0F;
		guy.y = 500.0F;
		// The mouse is 3 px away, inside the 5 px stopping radius.
		sketch.mouseX = guy.x + 3;
		sketch.mouseY = 500;
		step();
		assertEquals(0.0F, guy.rate, 0.0F);
		assertTrue(guy.player.getGain() > 0.0F);

		sketch.mouseX = guy.x;
		step();
		assertEquals(1.0F, guy.big, 0.0F);
		assertEquals(0.0F, guy.rotation, 0.0F);
	}

	@Test
	public void walkersTooCloseStepApart() throws InterruptedException {
		WalkingCycle.DrawMan a = click(sketch, 900, 500);
		WalkingCycle.DrawMan b = click(sketch, 905, 505);
		a.rate = 0.0F;
		b.rate = 0.0F;
		sketch.mouseX = 100;
		sketch.mouseY = 100;
		float before = PApplet.dist(a.x, a.y, b.x, b.y);
		step();
		assertTrue(PApplet.dist(a.x, a.y, b.x, b.y) > before);
	}

	@Test
	public void leftButtonDrawsWalkersInAndRightDrivesThemOff() throws InterruptedException {
		WalkingCycle.DrawMan guy = click(sketch, 1000, 600);
		sketch.mouseX = 900;
		sketch.mouseY = 500;
		sketch.mousePressed = true;

		sketch.mouseButton = PConstants.LEFT;
		guy.rate = 0.0F;
		float before = PApplet.dist(guy.x, guy.y, 900, 500);
		step();
		assertTrue(PApplet.dist(guy.x, guy.y, 900, 500) < before);
		// The sign of sphereScale follows the button: negative for left, positive for right.
		assertTrue(sketch.sphereScale < 0.0F);

		sketch.mouseButton = PConstants.RIGHT;
		guy.rate = 0.0F;
		before = PApplet.dist(guy.x, guy.y, 900, 500);
		step();
		assertTrue(PApplet.dist(guy.x, guy.y, 900, 500) > before);
		assertTrue(sketch.sphereScale > 0.0F);
	}
}
