/*
 * A square button drawn from Game.uiTexture with glDrawTexfOES whose drawn and touchable width
 * follows progress, a percentage. dispatchTouch sets pressStep on down, move and up;
 * stepAnimation, run from update and from touches, moves pressScale between 0.9 and 1 and flags a
 * redraw. a(gl) then draws the frame shrunk about its centre, an optional icon and an optional
 * label, and calls super.a(gl) last. A release inside the button calls the listener with
 * actionCode and a null button.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class ProgressButton extends TouchWidget {
    float scale = 1.0f;

    int rect[];
    int leftRect[];
    int rightRect[];
    int middleRect[];

    public boolean additive;

    /**
     * Starting at 0.8 with a 0.2 step, the first updates grow the button to full size until the
     * clamp at 1 stops it; reset() skips this by setting 1 and 0.
     */
    float pressScale = .8f;
    float pressStep = .2f;

    /**
     * When false, dispatchTouch ignores every event and the label also gets the 0.4 alpha.
     */
    boolean available = true;

    public int anchorX = 0;
    public int anchorY = 0;
    public int progress = 1;

    OnActionListener listener;
    int actionCode;
    int iconRect[];
    com.angle.A label;
    boolean pressed = false;

    public ProgressButton(String label, int type, int action, OnActionListener listener, int ax, int ay, int prog, int icon[]) {
        this.listener = listener;
        actionCode = action;
        this.iconRect = icon;

        // Only types 0 and 1 set rect, which the width and height lines read, so type must be one
        // of them; the negative crop height reads the texture rows in reverse.
        switch(type) {
            case 0:
                rect = new int[] { 0, 593, 81, -81 };

                break;
            case 1:
                rect = new int[] { 81, 593, 81, -81 };

                break;
        }

        anchorX = ax;
        anchorY = ay;

        progress = prog;

        width = Math.abs(rect[2]);
        height = Math.abs(rect[3]);

        if (label != null) {
            this.label = new com.angle.A( Game.font, label, 0, 0, 0);
            this.label.a(1.f, 1.f, 1.f, 1.f);
        }
    }

    public void a(GL10 gl) {
        if (!isEnabled()) {
            super.a(gl);
            return;
        }
        
        GlUtil.bindTextureWithFilter(Game.uiTexture, gl, GL10.GL_LINEAR);

        float actualW = width * scale * pressScale;
        float actualH = height * scale * pressScale;

        // Offsets that keep the shrunk quad centred: width 81, scale 1 and pressScale 0.9 give
        // actualW 72.9 and dx = 40.5 - 36.45 = 4.05.
        float dx = ((width * scale / 2.f) - actualW / 2.f);
        float dy = (width * scale / 2.f - actualH / 2.f);

        // When not available, the button is dimmed to 40% alpha but still drawn.
        gl.glColor4f(1.f, 1.f, 1.f, available?1.f:.4f);

        // Additive mode changes the blend function for this draw only; the end of a(gl) sets
        // SRC_ALPHA, ONE_MINUS_SRC_ALPHA back.
        if (additive) {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        if (progress == 100) {
            GlUtil.drawTextureCropped(gl, 
                rect,
                    dx + posX,
                    dy + posY,
                    actualW,
                    actualH);

            if (iconRect != null) {
                // The icon is square, sized from iconRect[2] alone, and centred within a frame 11
                // units narrower: with width 81 and iw 40 it starts 35 - 20 = 15 units in.
                float iw = iconRect[2] * scale * pressScale;

                GlUtil.drawTextureCropped(gl,
                        iconRect,
                        posX + dx + ((width - 11.f) * scale * pressScale / 2.f) - iw / 2.f,
                        posY + dy + ((height - 11.f) * scale * pressScale / 2.f) - iw / 2.f,
                        iw,
                        iw);

            }
        } else 
        {
            // partial progress: left half, right half shifted by the progress width, and a stretched middle column
            float cropWidth = actualW * (progress / 100.f);

            // The half and middle rects are built once from rect and reused on later draws.
            if (leftRect == null) {
                // Integer halving gives 81 / 2 = 40, so each half is 40 texels wide and rightRect
                // begins 40 texels in, at 121 for type 1; middleRect is a single texel column.
                leftRect = new int[] {
                    rect[0],
                        rect[1],
                        rect[2] / 2,
                        rect[3]
                };

                rightRect = new int[] {
                    rect[0] + rect[2] / 2,
                        rect[1],
                        rect[2] / 2,
                        rect[3]
                };

                middleRect = new int[] {
                    rect[0] + rect[2] / 2,
                        rect[1],
                        1,
                        rect[3]
                };
            }

            GlUtil.drawTextureCropped(gl, leftRect, 
                    dx + posX, 
                    dy + posY, 
                    actualW/2.f, 
                    actualH);

            // The right half ends at cropWidth, so the frame appears progress percent wide:
            // actualW 81 and progress 80 give cropWidth 64.8, so this half spans 24.3 to 64.8 and
            // overlaps the left half.
            GlUtil.drawTextureCropped(gl, rightRect, 
                    dx + posX + cropWidth - actualW / 2.f, 
                    dy + posY, 
                    actualW / 2.f, 
                    actualH);

            GlUtil.drawTextureCropped(gl, middleRect, 
                    (float)Math.floor(dx + posX + actualW / 2.f), 
                    dy + posY, 
                    (float)Math.ceil(cropWidth - actualW + .5f), 
                    actualH);

            if (iconRect != null) {
                float iw = iconRect[2] * pressScale;
                // Icon rects also store a negative height, so negating it gives a positive draw
                // height.
                float ih = -iconRect[3] * pressScale;

                GlUtil.drawTextureCropped(gl, 
                        iconRect,
                        posX + dx + (width * scale * pressScale * (progress / 100.f) / 2.f) - iw / 2.f,
                        posY + dy + ((height - 11.f) * scale * pressScale / 2.f) - ih / 2.f,
                        iw,
                        ih);
            }
        }

        // The label is drawn twice: first after a(0, 0, 0, 0.5f), then after a call with the
        // button's alpha, with j.a and j.b each moved by 1.
        if (label != null) {
            label.a(0.f, 0.f, 0.f, 0.5f);
            label.u = pressScale;

            label.j.a = posX + dx + (width - 20.f) * scale * pressScale / 2.f - label.c() / 2;
            label.j.b = posY - (AngleSurfaceView.i <= 320 ? 6.f:1.f) * AngleSurfaceView.j;
            label.a(gl);

            label.a(1.f, 1.f, 1.f, available?1.f:.4f);

            label.j.a += 1;
            label.j.b += 1;

            label.a(gl);
        }

        if (additive) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        // stepAnimation sets this again while pressScale is still moving.
        needsRedraw = false;

        super.a(gl);
    }

    public void reset() {
        pressScale = 1;
        pressStep = 0.f;

        super.reset();
    }

    public boolean dispatchTouch(MotionEvent event){
        if (!(isEnabled() && available)) {
            return false;
        }

        // The hit test uses getWidth, so only the filled part takes a press: at progress 50, a
        // width-81 button answers on its first 40.5 units.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!(event.getX() >= posX &&
                event.getX() <= posX + getWidth() &&
                event.getY() >= posY &&
                event.getY() <= posY + getHeight())) {
                return false;
            }

            pressStep = -.1f;

            pressed = true;
            stepAnimation();
        } else if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
            pressStep = .1f;
            pressed = false;

            // Fires only if the finger is lifted inside; released outside, no action runs.
            if (containsPoint(event.getX(), event.getY())) {
                listener.onAction(actionCode, null);
            }

            stepAnimation();

            return true;
        } else if (pressed && event.getAction() == MotionEvent.ACTION_MOVE) {
            // While held, coming back inside at full size starts the shrink and leaving when
            // shrunk starts the grow, each only once the previous step has finished.
            if (containsPoint(event.getX(), event.getY()) && pressScale >= 1 && pressStep == 0) {
                pressStep = -.1f;
            } else if (!containsPoint(event.getX(), event.getY()) && pressScale <= .9f && pressStep == 0) {
                pressStep = .1f;
            }
        }

        // True while a press is tracked, so the follow-up events are claimed.
        return pressed;
    }

    public float getWidth() {
        return width * scale * (progress / 100.f);
    }

    public float getHeight() {
        return height * scale;
    }

    /**
     * a(gl) sets label.u to pressScale; this puts it back to 1.
     */
    public void restoreScale() {
        if (label != null) {
            label.u = 1.f;
        }
    }

    /**
     * Moves pressScale by pressStep and, on reaching 0.9 or 1, clamps it there and zeroes
     * pressStep, so each press or release animation ends by itself.
     */
    public void stepAnimation() {
        if (pressStep != 0) {
            pressScale += pressStep;

            if (pressScale < .9) {
                pressStep = 0.f;
                pressScale = .9f;
            }

            if (pressScale > 1.f) {
                pressStep = 0.f;
                pressScale = 1.f;
            }

            needsRedraw = true;
        }
    }

    /**
     * A disabled button skips the animation but still runs the superclass update.
     */
    public void update(float dt) {
        if (!isEnabled()) {
            super.update(dt);
            return;
        }
        
        stepAnimation();
        super.update(dt);
    }
}
