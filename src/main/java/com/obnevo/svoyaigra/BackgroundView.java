/*
 * Draws the full-screen backdrop in layers: a tinted base fill, two optional glow sprites, a faded
 * background image, a side banner, an optional set of grid lines and a border of four corners and
 * four stretched edges. When GlUtil.animationEnabled is set, update() drifts the sprites and the
 * background alpha. It creates the sprites if animation was switched on after construction, and it
 * sets needsRedraw so a() runs again. Sizes start from an 800 by 600 base, multiplied by
 * AngleSurfaceView.j and k.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundView extends TouchWidget {
	/**
	 * Crop arrays passed to GlUtil.drawTextureCropped; the third entry of cornerTopLeft also sets
	 * the border thickness drawn in a().
	 */
	int[] cornerTopLeft = new int[]{0,64,64,-64};
	int[] edgeLeft = new int[]{0,64,64,-1};
	int[] cornerBottomLeft = new int[]{0,128,64,-64};
	int[] cornerTopRight = new int[]{64,64,64,-64};
	int[] edgeRight = new int[]{64,64,64,-1};
	int[] cornerBottomRight = new int[]{64,128,64,-64};
	int[] edgeTop = new int[]{64,64,1,-64};
	int[] edgeBottom = new int[]{64,128,1,-64};
	int[] banner = new int[]{0,425,128,-298};
	int[] background = new int[]{384,96,128,-96};
	public boolean showGrid = false;
	/**
	 * Also stretched over the whole view as the tinted base fill.
	 */
	int[] gridLine = new int[]{2,435,8,-8};
	/**
	 * Alpha of the background image, kept within 0.2 to 0.6 by update(); glowStep is its change
	 * per update.
	 */
	private float glowAlpha = 0.5f;
	private float glowStep = 0.01f;
	com.angle.x glowSpriteA;
	com.angle.x glowSpriteB;
	float phase = 0;
	/**
	 * Sign applied to glowSpriteA.k each update, either +1 or -1, flipped at random.
	 */
	int glowDirection = 1;
	public BackgroundView()
	{
		width = 800;
		height = 600;
		float scaleX = AngleSurfaceView.j;
		float scaleY = AngleSurfaceView.k;
		if (GlUtil.animationEnabled)
		{
			glowSpriteA = new com.angle.x((int)(400*scaleX), (int)(300*scaleY), 
					new com.angle.q(Game.instance.surfaceView, 
							(int)(1000*scaleY), (int)(1000*scaleY), com.obnevo.svoyaigraeng.R.drawable.data, 129, 0, 128, 128));
			glowSpriteA.l.a = 64;
			glowSpriteA.l.b = 64;
			glowSpriteB = new com.angle.x((int)(400*scaleX), (int)(300*scaleY), 
					new com.angle.q(Game.instance.surfaceView, 
							(int)(1000*scaleY), (int)(1000*scaleY), com.obnevo.svoyaigraeng.R.drawable.data, 256, 0, 128, 128));
			glowSpriteB.l.a = 64;
			glowSpriteB.l.b = 64;
			
		}
	}
	
	@Override
	public void a(GL10 gl) {
		float fs = AngleSurfaceView.j;
		float sy = AngleSurfaceView.k;
		GlUtil.bindTextureWithFilter(Game.texture, gl, GL10.GL_LINEAR);
		// Rounded up after scaling, e.g. 64 * 1.3 = 83.2 becomes 84, so all corners and edges
		// share one whole-number thickness.
		float templateSize = (float) Math.ceil(cornerTopLeft[2]*AngleSurfaceView.j);
		gl.glColor4f(0f, 0.05f, 0.6f, 1);
		
		GlUtil.drawTextureCropped(gl, gridLine, 0, 0, getWidth(), getHeight());
		
		// Blend mode used only for the glow sprites; normal alpha blending is restored right after
		// them.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (GlUtil.animationEnabled)
		{
			glowSpriteA.a(gl);
			glowSpriteB.a(gl);
		}
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Remaining pieces are drawn with nearest filtering.
		GlUtil.bindTextureWithFilter(Game.texture, gl, GL10.GL_NEAREST);
		gl.glColor4f(1,1,1,glowAlpha);
		GlUtil.drawTextureCropped(gl, background, 0, 0, 800*fs, 600*fs);
		gl.glColor4f(1,1,1,1);
		// Banner starts right of the 800-unit area, is twice its crop width wide and
		// AngleSurfaceView.i tall.
		GlUtil.drawTextureCropped(gl, banner, 800*fs, 0, 2*(banner[2]*fs), AngleSurfaceView.i);
		if (showGrid){
			gl.glColor4f(1f, 1f, 1f, 0.7f);
			// Six rows inside a 30-unit margin, e.g. height 600 at scale 1 gives (600 - 60) / 6 =
			// 90.
			float cellSize = (getHeight()-60*fs)/6;
			for (int x = 1; x < 6; x++)
				GlUtil.drawTextureCropped(gl, gridLine, posX+30*fs, posY+30*fs+x*cellSize, getWidth()-60*fs, 2);
			// Vertical lines are offset so the last five cells are square and flush with the right
			// margin: width 800 and cell 90 put lines at 320, 410, 500, 590 and 680, leaving a
			// wider first column.
			for (int x = 0; x < 5; x++)
				GlUtil.drawTextureCropped(gl, gridLine, posX+30*fs+(getWidth()-60*fs-5*cellSize)+x*cellSize, posY+30*fs, 2, getHeight()-60*fs);
			
		}
		gl.glColor4f(1,1,1,1);
		GlUtil.drawTextureCropped(gl, cornerTopLeft, 0, 0, templateSize, templateSize);
		GlUtil.drawTextureCropped(gl, cornerBottomLeft, 0, getHeight()-templateSize, templateSize, templateSize);
		GlUtil.drawTextureCropped(gl, cornerTopRight, getWidth()-templateSize, 0, templateSize, templateSize);
		GlUtil.drawTextureCropped(gl, cornerBottomRight, getWidth()-templateSize, getHeight()-templateSize, templateSize, templateSize);
		
		GlUtil.drawTextureCropped(gl, edgeLeft, 0, templateSize, templateSize, getHeight()-2*templateSize);
		GlUtil.drawTextureCropped(gl, edgeRight, getWidth()-templateSize, templateSize, templateSize, getHeight()-2*templateSize);
		GlUtil.drawTextureCropped(gl, edgeTop,templateSize ,0,getWidth()-2*templateSize+1 , templateSize);
		GlUtil.drawTextureCropped(gl, edgeBottom, templateSize,getHeight()-templateSize,getWidth()-2*templateSize+1 , templateSize);
		
		// Cleared after drawing; update() sets it again while animation runs.
		this.needsRedraw = false;
	}

	@Override
	public float getWidth() {
		return width*AngleSurfaceView.j;
	}

	@Override
	public float getHeight() {
		return height*AngleSurfaceView.k;
	}

	@Override
	public void update(float dt) {
		if (GlUtil.animationEnabled)
		{
			// About one call in a thousand reverses glowDirection and picks a new glowStep in the
			// range -0.005 to 0.005.
			if ((Math.random()*1000)>999){
				glowDirection = -glowDirection;
				glowStep = (float) ((Math.random()-0.5)/100);
			}
			// The sprites are created here when animation was enabled after construction.
			if (glowSpriteA == null)
			{
				float scaleX = AngleSurfaceView.j;
				float scaleY = AngleSurfaceView.k;
				glowSpriteA = new com.angle.x((int)(400*scaleX), (int)(300*scaleY), 
						new com.angle.q(Game.instance.surfaceView, 
								(int)(1000*scaleY), (int)(1000*scaleY), com.obnevo.svoyaigraeng.R.drawable.data, 129, 0, 128, 128));
				glowSpriteA.l.a = 64;
				glowSpriteA.l.b = 64;
				glowSpriteB = new com.angle.x((int)(400*scaleX), (int)(300*scaleY), 
						new com.angle.q(Game.instance.surfaceView, 
								(int)(1000*scaleY), (int)(1000*scaleY), com.obnevo.svoyaigraeng.R.drawable.data, 256, 0, 128, 128));
				glowSpriteB.l.a = 64;
				glowSpriteB.l.b = 64;
				
			}
			
			// glowSpriteA.k moves by 0.1 in glowDirection, while glowSpriteB.k grows by a random 0
			// to 1 each update.
			glowSpriteA.k += 0.1f*glowDirection;
			glowSpriteA.j = 1f;
			glowSpriteB.k += Math.random();
			glowAlpha += glowStep;
			// Clamped, e.g. 0.595 + 0.008 = 0.603 becomes 0.6.
			if (glowAlpha >= 0.6f)
				glowAlpha = 0.6f;
			if (glowAlpha <0.2f)
				glowAlpha = 0.2f;
			// Forces a redraw on every update while animating.
			needsRedraw = true;
		}
		
		
		super.update(dt);
	}
	
}
