/*
 * Plays a sprite animation through a Painter taken from Game.painters, drawn either at a world
 * position shifted by the camera or at an anchor relative to a base point the caller passes in.
 * The caller invokes draw once per frame. Each call paints the current frame, lets the painter
 * advance the two-slot frame cursor, and counts down a repeat each time that cursor wraps back to
 * zero. reset reuses an instance for a new world-positioned effect.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteEffect 
{
	/**
	 * Two-slot cursor passed to Painter.advanceFrame. Slot 0 is the frame that gets drawn, and
	 * both slots at zero marks a completed cycle.
	 */
	private short[] frameIndices = new short[2];
	private short imageIndex = 0;
	private short animation = 0;

	private int offsetX = -100;
	private int offsetY = -100;
	private boolean followsCamera;
	private int state = 0;
	private int anchorX = 0;
	private int anchorY = 0;
	/**
	 * Cycles left to play. 0 means done, and -1 loops forever because draw never decrements it.
	 */
	private int repeatCount;
	
	public SpriteEffect(short imageIndex, short animation, int offsetX, int offsetY, int anchorX, int anchorY, boolean followsCamera, int repeatCount, int state) {
		this.imageIndex = imageIndex;
		this.animation = animation;
		this.resetState();
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.followsCamera = followsCamera;
		this.repeatCount = repeatCount;
		this.state = state;
	}
	
	public final boolean draw(Graphics graphics, int baseX, int baseY, int screenH) {
		// A spent effect reports itself finished without drawing anything.
		if(this.repeatCount == 0) {
			return true;
		}
		boolean finished = false;
		// Frames are drawn and advanced only while state is 100. In any other state draw returns
		// false, so the effect neither progresses nor ends.
		if(this.state == 100) {
			Painter painter = Game.painters[this.imageIndex];
			if(this.followsCamera) {
				painter.drawFrame(graphics, this.animation, this.frameIndices[0], this.offsetX - Game.cameraX, this.offsetY - Game.cameraY, false);
			}
			else {
				painter.drawFrame(graphics, this.animation, this.frameIndices[0], baseX + this.anchorX, baseY + this.anchorY, false);
			}
			painter.advanceFrame(this.animation, this.frameIndices);
			// The check runs right after the advance, so both slots at zero means the animation
			// just wrapped. For example, with repeatCount 2 the first wrap leaves 1 and returns
			// false, and the second wrap returns true.
			if(this.isFinished()) {
				if(this.repeatCount != -1) {
					--this.repeatCount;
				}

				if(this.repeatCount == 0) {
					finished = true;
				}
			}
		}

		return finished;
	}
	
	private void resetState() {
		this.frameIndices[1] = 0;
		this.frameIndices[0] = 0;
	}
	
	public final boolean isFinished() {
		return this.frameIndices[0] == 0 && this.frameIndices[1] == 0;
	}
	
	/**
	 * Sets the effect up like the constructor but always world-positioned. The boolean is ignored,
	 * and the anchor and state keep their previous values.
	 */
	public final void reset(short imageIndex, short animation, int offsetX, int offsetY, boolean unused, int repeatCount) {
		this.imageIndex = imageIndex;
		this.animation = animation;
		this.resetState();
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.followsCamera = false;
		this.repeatCount = repeatCount;
	}
}
