/*
 * A Processing sketch that adds a walking figure at each mouse click, up to 20. Each figure loops
 * a random sound clip and is built from randomly chosen limb images. Every frame, draw paints
 * coloured rings around the cursor, then draws and moves each figure. It also sets each figure's
 * scale, speed, volume and heading from its distance to the mouse. Figures fall at their own rate
 * and return to the top once they pass y 1030. Holding the left button pulls figures toward the
 * cursor, and the right button pushes them away.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;

public class WalkingCycle extends PApplet {
	/**
	 * The array grows through append in mousePressed, which stops adding at 20 figures.
	 */
	DrawMan[] guys = new DrawMan[0];

	/**
	 * Either mouse button sets this to -0.5 or 0.5, and it shrinks by 0.995 on each of the 31
	 * outer rings per frame. Ring diameters are multiplied by 1 plus this value.
	 */
	float sphereScale = 1;

	public void settings() {
		size(1800, 1000);
	}

	public void setup() {
		// The DrawMan constructor calls minim.loadFile, so minim must be created here before any
		// click adds a figure.
		minim = new Minim(this);

	}

	public void mousePressed() {
		if (guys.length < 20) {
			// append returns Object, so the result is cast back, and the new figure starts at the
			// cursor with phase 0.
			guys = (DrawMan[]) append(guys,
					new DrawMan(mouseX, mouseY, 0.0F));
		}
	}

	class DrawMan {
		int x;
		int r;
		int g;
		int b;
		int tL;
		int cL;
		int tR;
		int cR;
		int body;
		int head;
		int aL;
		int aR;
		float inc;
		float big;
		float rotation;
		float rate;
		float y;
		AudioPlayer player;
		PImage head1;
		PImage body1;
		PImage armLeft;
		PImage armRight;
		PImage thighLeft;
		PImage thighRight;
		PImage calfLeft;
		PImage calfRight;
		PImage femaleHead;
		PImage femaleBody;
		PImage femaleArmLeft;
		PImage femaleArmRight;
		PImage femaleThighLeft;
		PImage femaleThighRight;
		PImage femaleCalfLeft;
		PImage femaleCalfRight;
		PImage dogHead;
		PImage bigDogHead;

		DrawMan(int xpos, int ypos, float time) {
			this.x = xpos;
			this.y = ypos;
			this.inc = time;
			this.big = 1.0F;
			// This starting rate in [0,5) lasts only until draw next calls setRate.
			this.rate = random(5.0F);

			// The cast truncates random(1,25) to a whole number from 1 to 24, which picks one of
			// 24 clip names.
			int file = (int) random(1.0F, 25.0F);
			this.player = minim.loadFile("scream" + file + ".wav", 2048);
			this.player.loop();

			this.thighLeft = loadImage("maleLeftThigh.png");
			this.calfLeft = loadImage("maleLeftCalf.png");

			this.thighRight = loadImage("maleRightThigh.png");
			this.calfRight = loadImage("maleRightCalf.png");

			this.body1 = loadImage("maleBody.png");
			this.head1 = loadImage("maleHead.png");

			this.armRight = loadImage("maleRightArm.png");
			this.armLeft = loadImage("maleLeftArm.png");

			this.femaleThighLeft = loadImage("femaleLeftThigh.png");
			this.femaleCalfLeft = loadImage("femaleLeftCalf.png");

			this.femaleThighRight = loadImage("femaleRightThigh.png");
			this.femaleCalfRight = loadImage("femaleRightCalf.png");

			this.femaleBody = loadImage("femaleBody.png");
			this.femaleHead = loadImage("femaleHead.png");

			this.femaleArmRight = loadImage("femaleRightArm.png");
			this.femaleArmLeft = loadImage("femaleLeftArm.png");

			this.dogHead = loadImage("dogHead.png");
			this.bigDogHead = loadImage("bigDogHead.png");

			// Each part selector is 1 or 2, where 1 picks the male image and 2 the female one. The
			// head selector is 1 to 4, picking male, female, dog or big dog.
			this.tL = ((int) random(2.0F) + 1);
			this.cL = ((int) random(2.0F) + 1);
			this.tR = ((int) random(2.0F) + 1);
			this.cR = ((int) random(2.0F) + 1);
			this.body = ((int) random(2.0F) + 1);
			this.head = ((int) random(4.0F) + 1);

			this.aR = ((int) random(2.0F) + 1);
			this.aL = ((int) random(2.0F) + 1);
		}

		public void drawMan() {
			stroke(this.r, this.g, this.b);
			smooth();
			strokeWeight(2.0F);

			// The figure moves down by its rate before it is transformed, so faster figures fall
			// faster.
			this.y += 1.0F * this.rate;

			pushMatrix();
			translate(this.x, this.y);
			rotate(this.rotation);
			rotate(this.inc * 0.34F);
			// draw sets big to ((1000-dis)/1000)^3, so the scale runs from about 1 far away to 2
			// at the cursor. For example, dis 500 gives 1.125.
			scale(this.big + 1.0F);

			this.inc += 0.05F * this.rate;

			pushMatrix();
			// The left leg swings by cos(inc) and the right by -cos(inc), so the two legs
			// alternate.
			rotate(cos(this.inc));

			pushMatrix();
			translate(5.0F, -4.0F);
			rotate(-atan(2.0833333F) + 1.2F);

			if (this.tL == 1) {
				image(this.thighLeft, -4.0F, -5.0F, 9.0F, 28.0F);
			} else {
				image(this.femaleThighLeft, -4.0F, -5.0F, 9.0F, 28.0F);
			}

			// The calf is drawn inside the thigh's matrix, so it hangs from the knee. The three
			// pops that follow undo the three pushes in order.
			pushMatrix();

			translate(-2.0F, 24.0F);
			rotate(cos(this.inc) - 5.0F);
			if (this.cL == 1) {
				image(this.calfLeft, -4.0F, -5.0F, 8.0F, 28.0F);
			} else {
				image(this.femaleCalfLeft, -4.0F, -5.0F, 8.0F, 28.0F);
			}

			popMatrix();
			popMatrix();
			popMatrix();

			pushMatrix();

			rotate(-cos(this.inc) * 1.0F);

			pushMatrix();
			translate(-5.0F, -4.0F);

			if (this.tR == 1) {
				image(this.thighRight, -4.0F, -5.0F, 8.0F, 28.0F);
			} else {
				image(this.femaleThighRight, -4.0F, -5.0F, 8.0F, 28.0F);
			}

			pushMatrix();
			translate(0.0F, 25.0F);
			rotate(-cos(this.inc) - 5.0F);

			if (this.cR == 1) {
				image(this.calfRight, -7.0F, -5.0F, 9.0F, 28.0F);
			} else {
				image(this.femaleCalfRight, -7.0F, -5.0F, 9.0F, 28.0F);
			}

			popMatrix();
			popMatrix();
			popMatrix();

			pushMatrix();

			// Dividing inc by 5 makes the torso sway about five times slower than the legs step.
			rotate((cos(this.inc / 5.0F) + 2.0F) / 10.0F);

			pushMatrix();
			rotate(atan(-38.0F) + 1.57075F);

			if (this.body == 1) {
				image(this.body1, -9.0F, -38.0F, 18.0F, 38.0F);
			} else {
				image(this.femaleBody, -9.0F, -38.0F, 18.0F, 38.0F);
			}

			popMatrix();

			// The body's own tilt has already been popped, so the head and arms follow only the
			// torso sway.
			translate(1.0F, -38.0F);
			rotate(cos(this.inc / 5.0F) / 10.0F);

			if (this.head == 1) {
				image(this.head1, -7.0F, -16.0F, 13.0F, 17.0F);
			} else if (this.head == 2) {
				image(this.femaleHead, -7.0F, -16.0F, 13.0F, 17.0F);
			} else if (this.head == 3) {
				image(this.dogHead, -11.0F, -22.0F, 22.0F, 29.0F);
			} else {
				image(this.bigDogHead, -11.0F, -22.0F, 22.0F, 29.0F);
			}
			pushMatrix();

			translate(-8.0F, 3.0F);
			rotate((sin(-this.inc) - 3.0F) * 1.5F);
			scale(1.5F);

			if (this.aR == 1) {
				image(this.armRight, -3.0F, 0.0F, 6.0F, 27.0F);
			} else {
				image(this.femaleArmRight, -3.0F, 0.0F, 6.0F, 27.0F);
			}

			popMatrix();

			pushMatrix();
			translate(8.0F, 4.0F);
			rotate(tan(1.0F) - 0.09F);
			rotate(sin(-this.inc) - 3.0F);
			scale(1.5F);
			if (this.aL == 1) {
				image(this.armLeft, -3.0F, 0.0F, 6.0F, 27.0F);
			} else {
				image(this.femaleArmLeft, -3.0F, 0.0F, 6.0F, 27.0F);
			}

			popMatrix();
			popMatrix();
			popMatrix();
		}

		public int getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

		public void resetY() {
			// -30 puts the figure just above the top edge before it falls back into view.
			this.y = -30.0F;
		}

		public void setBig(float big) {
			this.big = big;
		}

		public void setR(int r) {
			this.r = r;
		}

		public void setG(int g) {
			this.g = g;
		}

		public void setB(int b) {
			this.b = b;
		}

		public void setRotation(float rotation) {
			this.rotation = rotation;
		}

		/**
		 * Only one branch of the else chain runs per frame. For a figure below and left of the
		 * mouse, only y moves (up) and x waits.
		 */
		public void movePosTowards() {
			if (this.x > mouseX) {
				this.x -= 3;
			}
			if (this.y > mouseY) {
				this.y -= 1.0F * this.rate;
			} else if (this.x <= mouseX) {
				this.x += 3;
			} else if (this.y <= mouseY) {
				this.y += 1.0F * this.rate;
			}
		}

		public void movePosAway() {
			if (this.x > mouseX) {
				this.x += 3;
			}
			if (this.y > mouseY) {
				this.y += 4.0F;
			} else if (this.x <= mouseX) {
				this.x -= 3;
			} else if (this.y <= mouseY) {
				this.y -= 4.0F;
			}
		}

		/**
		 * Within 15 pixels, the figure steps 1 pixel away on each axis. A figure compared with
		 * itself has distance 0, and the strict tests leave it unchanged.
		 */
		public void moveAwayFromGuys(DrawMan g) {
			int guysX = abs(this.x - g.x);
			float guysY = abs(this.y - g.y);
			float guysDis = sqrt(guysX * guysX + guysY * guysY);
			if (guysDis <= 15.0F) {
				if (g.x < this.x)
					this.x += 1;
				if (g.x > this.x)
					this.x -= 1;
				if (g.y < this.y)
					this.y += 1.0F;
				if (g.y > this.y) {
					this.y -= 1.0F;
				}
			}
		}

		public void setRate(float rate) {
			this.rate = rate;
			// Gain in decibels is -10*(rate-1). A rate of 1 gives 0 dB, 2 gives -10 dB and 0 gives
			// +10 dB.
			this.player.setGain(-10.0F * (rate - 1.0F));
		}
	}

	Minim minim;
	AudioPlayer player;
	PImage img;

	public void draw() {
		background(100.0F, 200.0F, 200.0F);
		for (int i = 600; i >= 0; i -= 20) {
			// Each channel starts from the background colour and loses a random amount scaled by
			// (i-20)/580 and the current sphereScale. The ring at i=20 matches the background
			// exactly.
			int r = (int) (100.0F - (i - 20) / 580.0F
					* random(256.0F * abs(this.sphereScale)));
			int g = (int) (200.0F - (i - 20) / 580.0F
					* random(256.0F * abs(this.sphereScale)));
			int b = (int) (200.0F - (i - 20) / 580.0F
					* random(256.0F * abs(this.sphereScale)));

			noFill();
			strokeWeight(20.0F);
			stroke(r, g, b);
			// This test runs inside the loop, so while a button is held sphereScale is reset and
			// then decayed once on every ring.
			if (mousePressed) {
				if (mouseButton == LEFT) {
					this.sphereScale = -0.5F;
				}
				if (mouseButton == RIGHT) {
					this.sphereScale = 0.5F;
				}
			}
			this.sphereScale *= 0.995F;
			ellipse(mouseX, mouseY, i * (this.sphereScale + 1.0F),
					i * (this.sphereScale + 1.0F));
		}

		for (int i = 300; i >= 0; i -= 20) {
			// At i=300 the colour is (0,100,100), and it blends back to the background colour at
			// i=0.
			int r = (int) (100.0F - i / 300.0F * 100.0F);
			int g = (int) (200.0F - i / 300.0F * 100.0F);
			int b = (int) (200.0F - i / 300.0F * 100.0F);
			noFill();
			strokeWeight(20.0F);
			stroke(r, g, b, 50.0F);
			ellipse(mouseX, mouseY, i, i);
		}

		for (int i = 0; i < this.guys.length; i++) {
			this.guys[i].drawMan();
			// 1030 is just past the bottom of the 1000-pixel window, so a figure leaves the screen
			// before it wraps.
			if (this.guys[i].getY() >= 1030.0F) {
				this.guys[i].resetY();
			}
		}
		for (int i = 0; i < this.guys.length; i++) {
			for (int j = 1; j < this.guys.length; j++) {
				this.guys[i].moveAwayFromGuys(this.guys[j]);
			}

			int closeX = this.guys[i].getX();
			float closeY = this.guys[i].getY();
			int xdis = abs(mouseX - closeX);
			float ydis = abs(mouseY - closeY);

			float dis = sqrt(xdis * xdis + ydis * ydis);

			this.guys[i].setBig(pow((1000.0F - dis) / 1000.0F, 3.0F));

			// Within 5 pixels the figure stops, and setRate raises its clip to +10 dB. Beyond
			// that, the rate is ((1000+dis)/1000)^4, for example 16 at dis 1000.
			if (dis < 5.0F) {
				this.guys[i].setRate(0.0F);
			} else {
				this.guys[i].setRate(pow((1000.0F + dis) / 1000.0F, 4.0F));
			}
			this.guys[i].setR(15);
			this.guys[i].setG(20);
			this.guys[i].setB(55);

			if (mousePressed) {
				if (mouseButton == LEFT) {
					this.guys[i].movePosTowards();
				}
				if (mouseButton == RIGHT) {
					this.guys[i].movePosAway();
				}
			}

			// This keeps ydis/dis from dividing by zero when the cursor sits exactly on the
			// figure.
			if (dis == 0.0F)
				dis += 0.01F;

			// ydis/dis is the sine of the angle from the horizontal to the cursor, and the
			// branches choose the quadrant. For the cursor 30 above and 40 right, it is
			// asin(30/50) = 0.6435, giving a rotation of -0.6435.
			if ((mouseY < closeY) && (mouseX >= closeX))
				this.guys[i].setRotation(-asin(ydis / dis));
			else if ((mouseX < closeX) && (mouseY < closeY))
				this.guys[i].setRotation(PI + asin(abs(ydis / dis)));
			else if (mouseX < closeX) {
				this.guys[i].setRotation(PI - asin(ydis / dis));
			}
			else {
				this.guys[i].setRotation(asin(ydis / dis));
			}
		}
	}

	public void stop() {
		// the sketch-level player is never assigned; each guy owns its own
		if (this.player != null) {
			this.player.close();
		}
		// Minim is stopped after the player is closed and before the applet's own stop runs.
		this.minim.stop();

		super.stop();
	}

	public static void main(String[] passedArgs) {
		// The sketch class name goes first, followed by any command-line arguments.
		String[] appletArgs = { "WalkingCycle" };
		if (passedArgs != null)
			PApplet.main(PApplet.concat(appletArgs, passedArgs));
		else
			PApplet.main(appletArgs);
	}
}
