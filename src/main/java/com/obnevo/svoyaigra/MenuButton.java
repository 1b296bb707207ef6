/*
 * Touchable button that draws an optional cropped frame from the shared texture and an optional
 * text image, both scaled by pressScale and faded by alpha. update() runs at most one of three
 * alpha animations per call, in priority order: fading by fadeStep, counting down holdTime, or
 * pulsing. It then separately eases pressScale between 1 and 1.1 while pressStep is nonzero.
 * dispatchTouch() starts a press on a down event inside the bounds and calls
 * listener.onAction(buttonId, this) on release inside, unless a fade or hold is running. A
 * finished fade-out or hold removes the button through n().c(this).
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class MenuButton extends TouchWidget {
	int[] frame;
	com.angle.A image;
	public boolean additiveBlend;
	int buttonId;
	boolean pressed = false;
	int[] signs = new int[] {1,1,1,-1};
	OnActionListener listener;
	/**
	 * Multiplies width and height in getWidth() and getHeight().
	 */
	float scale = 1f;
	/**
	 * Extra image scale, recomputed in a() whenever the image is too tall or, with fitWidth, too
	 * wide.
	 */
	float fitScale = 1f;
	/**
	 * Multiplies the drawn frame and image size; update() keeps it within 1 to 1.1 once animating.
	 */
	float pressScale = 0.8f;
	private boolean pulsing;
	/**
	 * Drawn alpha is alpha * maxAlpha; at 0 the button ignores touches.
	 */
	float alpha = 1;
	float pulseStep = 0.05f;
	float maxAlpha = 1;
	/**
	 * Per-update alpha change (negative fades out), per-update pressScale change, and remaining
	 * hold time in dt units.
	 */
	float fadeStep,pressStep,holdTime;
	public boolean fixedScale = false;
	public boolean fitWidth = false;
	public int alignment = ALIGN_MIDDLE;
	private long lastPressTime;
	public Question owner = null;
	final static int ALIGN_BOTTOM = 2;
	final static int ALIGN_MIDDLE = 1;
	final static int ALIGN_TOP = 0;
	{
		// With pressScale starting at 0.8, a pressStep of 0.2 makes update() grow a new button to
		// 1.0 and then clamp it at 1.1.
		fadeStep = 0;
		pressStep = 0.2f;
		holdTime = 0;
	}
	
	/**
	 * frameNumber picks one of crop rectangles 0 to 13; any other value, such as -1 from
	 * MenuPanel, leaves frame null so the size comes from the image alone.
	 */
	public MenuButton(int frameNumber, int buttonId, String baseImage, 
			OnActionListener listener, boolean blendMode, int fadeIn, float fitScale, Question owner, 
			com.angle.s font, boolean fixedScale) {
		super();
		this.listener = listener;
		this.additiveBlend = blendMode;
		this.buttonId = buttonId;
		this.owner = owner;
		this.fixedScale = fixedScale;
		switch (frameNumber) 
		{
		case 0:
			frame = new int[]{129,300,215,-170};
			break;
		case 1:
			frame = new int[]{133,508,370,-92};
			break;
		case 2:
			frame = new int[]{513,355,125,-125};
			break;
		case 3:
			frame = new int[]{640,355,125,-125};
			break;
		case 4:
			frame = new int[]{767,355,125,-125};
			break;
		case 5:
			frame = new int[]{894,355,125,-125};
			break;
		case 6:
			frame = new int[]{870,92,92,-92};
			break;
		case 7:
			frame = new int[]{646,467,300,-111};
			break;
		case 8:
			frame = new int[]{344,230,164,-98};
			break;
		case 9:
			frame = new int[]{322,637,125,-125};
			break;
		case 10:
			frame = new int[]{513,652,90,-90};
			break;
		case 11:
			frame = new int[]{603,652,90,-90};
			break;
		case 12:
			frame = new int[]{693,652,90,-90};
			break;
		case 13:
			frame = new int[]{783,652,90,-90};
			break;
		}
		
		this.fitScale = fitScale;
		if (baseImage != null)
		{
			image = new com.angle.A(font, baseImage, 0, 0, 1);
			
		}
		// fadeIn is an update count: 10 starts alpha at 0 and raises it by 0.1 per update.
		if (fadeIn != 0)
		{
			alpha = 0f;
		    fadeStep = 1f/fadeIn;
		}
		
		// Run after the image is built so a frameless button takes the image's size.
		computeSize();
		
	}

	public MenuButton(int frameNumber, int buttonId, String baseImage,
			OnActionListener listener, boolean blendMode, int fadeIn, float fitScale, Question owner) {

		this(frameNumber,buttonId,baseImage,listener,blendMode,fadeIn,fitScale,owner, Game.font,false);
	}	
	
	public MenuButton(int frameNumber, int buttonId, String baseImage,
			OnActionListener listener, boolean blendMode, int fadeIn) {

		this(frameNumber,buttonId,baseImage,listener,blendMode,fadeIn,1f,null,Game.font,false);
	}


	@Override
	public void a(GL10 gl) {
		if (!isEnabled())
			{
				super.a(gl);
				return;
			}
		
		GlUtil.bindTextureWithFilter(Game.texture, gl, GL10.GL_LINEAR);
		float buttonScale = pressScale;
		// Keeps the scaled frame centred: width 200 at pressScale 1.1 gives 100 - 110 = -10,
		// spreading it 10 on each side.
		float xOffset = getWidth()/2-buttonScale*getWidth()/2;
		float yOffset = getHeight()/2-buttonScale*getHeight()/2;
		gl.glColor4f(1,1,1,alpha*maxAlpha);
		// Only while fully opaque; normal alpha blending is restored after the image is drawn.
		if (additiveBlend && alpha == 1)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		if (frame != null)
		{
			
			GlUtil.drawTextureCropped(gl, frame, posX+xOffset, posY+yOffset, buttonScale*getWidth(), buttonScale*getHeight());
		}
		if (image != null)
		{
			image.p = alpha*maxAlpha;
			float scaleX = fixedScale?1f:AngleSurfaceView.j;
			image.u = scale*buttonScale*fitScale*scaleX;
			// a height of 540 is given in unscaled units and scaled to the screen
			float fitHeight = height == 540f ? height*AngleSurfaceView.j : height;
			// Shrinks a too-tall image only at rest (pressScale exactly 1), and the new fitScale
			// carries into later frames; e.g. f() of 120 against a limit of 60 gives 0.5.
			if (image.f() > scale*fitHeight*scaleX && pressScale == 1f)
			{
				fitScale = fitHeight*scale*scaleX/image.f();
				image.u *= fitScale;
			}
			// Rebuilds u from the stored fitScale, then shrinks again if c() exceeds getWidth(),
			// e.g. c() 600 against 500 gives fitScale = scale * 5/6.
			if (fitWidth)
			{
				
				image.u = (scale*buttonScale*fitScale*scaleX);
				if (image.c() > getWidth())
				{
					fitScale = scale * getWidth() / image.c();
					image.u *= fitScale;
				}
				
			}
			// Centred horizontally; the vertical position depends on alignment.
			image.j.a = getWidth()/2+posX;
			switch (alignment)
			{
			case ALIGN_TOP:
				
				image.j.b = posY;
				

				break;
			case ALIGN_MIDDLE:
				image.j.b = posY+(getHeight()/2-image.f()/2);

				break;
			case ALIGN_BOTTOM:
				
				image.j.b = posY+getHeight();
				

				break;
		}
			image.a(gl);
		}
		if (alpha == 1&additiveBlend)
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);	
		needsRedraw = false;
		super.a(gl);
	}


	@Override
	public void reset()
	{
		// Snaps to rest: full size, fully opaque, and no fade, press or hold in progress.
		pressScale = 1;
		pressStep = 0;
		alpha = 1;
		fadeStep = 0;
		holdTime = 0;
		super.reset();
	}
	@Override
	public boolean dispatchTouch(MotionEvent motionEvent) {
		// Disabled or invisible buttons let every touch pass through.
		if (!isEnabled()||alpha == 0)
			return false;
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A down event is claimed only inside the bounds and only when there is a listener;
			// returning false hands it on.
			if (listener != null && motionEvent.getX() >= posX && motionEvent.getX() <= posX+getWidth() && motionEvent.getY() >= posY && motionEvent.getY() <= posY+getHeight())
			{
				pressStep = 0.02f;
				pressed = true;
				
			}
			else
				return false;
		}
		else if (pressed && motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			pressStep = -0.02f;
			pressed = false;
			// A release outside the bounds cancels the action but still consumes the event.
			if (listener != null && containsPoint(motionEvent.getX(), motionEvent.getY()))
			{
				// Debounce: fires only if more than 100 ms have passed since the previous release
				// inside, no fade or hold is running, and n() is set; lastPressTime is updated
				// even when the action is suppressed.
				if (System.currentTimeMillis() - lastPressTime > 100 && fadeStep == 0
						&& holdTime == 0 && n() != null)
					{
					// Records the press in GameDataStore.userInfo before the listener runs.
					GameDataStore.userInfo = "SButton Press: " + (image!= null?image.d: buttonId);
					listener.onAction(buttonId, this);
					}
				lastPressTime = System.currentTimeMillis();
			}
			return true;
		}
		else if (pressed && motionEvent.getAction() == MotionEvent.ACTION_MOVE)
		{
			// While held, moving back inside restarts growth from rest size and moving outside
			// from full size shrinks it, but only when no press animation is running.
			if (containsPoint(motionEvent.getX(), motionEvent.getY()) && pressScale <= 1 && pressStep == 0)
			{
				pressStep = 0.02f;
			}
			else if (!containsPoint(motionEvent.getX(), motionEvent.getY()) && pressScale>=1.1f && pressStep == 0)
				pressStep = -0.02f;
		}
		// True while a press is held, so the ACTION_DOWN that started it is consumed too.
		return pressed;
	}
	

	@Override
	public float getWidth() {
		return width*scale*AngleSurfaceView.j;
	}

	@Override
	public float getHeight() {
		return height*scale*AngleSurfaceView.k;
	}

	@Override
	public void update(float dt) {
		if (!isEnabled())
			{
				super.update(dt);
				return;
			}
		
		
		// A zero width is recomputed on every update until computeSize yields a size.
		if (width == 0)
		{
			computeSize();
		}
		if (fadeStep!= 0)
		{
			alpha += fadeStep;
			// On fade-out, reaching alpha 0 removes the button via n().c(this).
			if (alpha <= 0 && fadeStep < 0 && n() != null)
			{
					n().c( this);
				
			}
			else if (alpha >= 1 && alpha > 0)
			{
				fadeStep = 0;
				alpha = 1;
			}
			needsRedraw = true;
		}
		else if (holdTime > 0)
		{
			// holdTime counts down by dt; at zero the button is removed.
			holdTime -= dt;
			if (holdTime <= 0)
			{
				holdTime = 0;
				n().c(this);
				
			}
		}
		else if (pulsing)
		{
			// Pulsing bounces alpha between 0 and 1, e.g. 0.98 + 0.05 = 1.03 clamps to 1 and
			// reverses the step.
			alpha += pulseStep;
			if (alpha > 1)
			{
				alpha = 1;
				pulseStep = -pulseStep;
			}
			else if (alpha < 0)
			{
				alpha = 0;
				pulseStep = -pulseStep;
			}
			needsRedraw = true;
		}
		
		
		
		if (pressStep == 0)
		{
			super.update(dt);
			return;
		}
		
		// pressScale is clamped to the range 1 to 1.1, and the animation stops at either bound.
		pressScale += pressStep;
		
		if (pressScale > 1.1)
		{
			pressStep = 0;
			pressScale = 1.1f;
		}
		if (pressScale < 1)
		{
			pressStep = 0;
			pressScale = 1;
		}
		needsRedraw = true;
		super.update(dt);
	}

	/**
	 * Frame size takes precedence. Otherwise c() and f() are divided by AngleSurfaceView.j when
	 * fixedScale is set, so at scale 1 getWidth(), which multiplies by AngleSurfaceView.j again,
	 * returns c().
	 */
	public void computeSize() {
		if (frame != null)
		{
			this.width = Math.abs(frame[2]);
			this.height = Math.abs(frame[3]);
		}
		else
		{
			if (image != null)
			{
				this.width = (image.c()/(fixedScale? AngleSurfaceView.j:1.f));
				this.height = (image.f()/(fixedScale? AngleSurfaceView.j:1.f));
				
			}
		}
	}

	/**
	 * Only changes an existing image; a button built without a label ignores the call.
	 */
	public void setImage(String image)
	{
		if (this.image!=null)
		{
			this.image.b(image);
			computeSize();
			needsRedraw = true;
		};
	}

	public void setPulsing(boolean pulsing) {
		this.pulsing = pulsing;
	}
	
	/**
	 * frames 20 sets alpha to 1 and lowers it by 0.05 per update; does nothing unless n() is set.
	 */
	public void fadeOut(int frames)
	{
		if (n() != null)
		{
			fadeStep = -1f/frames;
			alpha = 1;
		}
	}

	/**
	 * Shows the button fully opaque for time in dt units, after which update() removes it;
	 * requires n() to be set.
	 */
	public void setHoldTime(float time)
	{
		if (n() != null)
		{
			this.holdTime = time;
			alpha = 1;
		}
	}


}
