/*
 * Draws a panel from three texture slices: a top cap, rowCount copies of the middle slice, and a
 * bottom cap. Its height in design units is rowCount * rowHeight plus both caps, and getRowY and
 * getRowTop give row positions that callers use for layout. When animating, update raises a
 * full-screen backdrop's alpha by 0.05 per call until it reaches at least 0.6.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class ScrollBar extends TouchWidget
{

    public ScrollBar(int rowCount, boolean animating) {
        this.animating = false;
        this.animating = animating;
        // Width defaults to the cap slice width, 383 design units.
        width = topCapRect[2];
        setRowCount(rowCount);
    }

    public ScrollBar(int rowCount, boolean animating, int rowHeight, int width) {
        this.animating = false;
        this.animating = animating;
        this.width = width;
        // Overrides the 68-unit default before setRowCount, so the height uses it. For example,
        // five rows of 50 give 5 * 50 + 10 + 9 = 269.
        this.rowHeight = rowHeight;
        setRowCount(rowCount);
    }

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
        height = rowHeight * this.rowCount + topOffset + bottomOffset;
        needsRedraw = true;
    }

    @Override
    public void a(GL10 gl)
    {
        if(!isEnabled())
        {
            super.a(gl);
            return;
        }
        GlUtil.bindTextureWithFilter(Game.uiTexture, gl, GL10.GL_LINEAR);
        if(animating)
        {
            gl.glColor4f(1.0F, 1.0F, 1.0F, fadeAlpha);
            GlUtil.drawTextureCropped(gl, highlightRect, 0.0F, 0.0F, AngleSurfaceView.h, AngleSurfaceView.i);
        }
        // The panel is drawn at full alpha when animating, and at 0.7 otherwise.
        gl.glColor4f(1.0F, 1.0F, 1.0F, animating ? 1.0F : 0.7F);
        float K = AngleSurfaceView.k;
        // Row height and cap sizes are rounded to whole units, so every slice has the same integer
        // size and each row starts at a whole-number offset.
        float rH = rowHeight * K + 0.5F;
        rH = (int)rH;
        float tO = topOffset * K + 0.5F;
        tO = (int)tO;
        float bO = bottomOffset * K + 0.5F;
        bO = (int)bO;
        GlUtil.drawTextureCropped(gl, topCapRect, posX, posY, getWidth(), tO);
        for(int i = 0; i < rowCount; i++)
            GlUtil.drawTextureCropped(gl, middleRect, posX, posY + (float)i * rH + tO, getWidth(), rH);

        GlUtil.drawTextureCropped(gl, bottomCapRect, posX, posY + (float)rowCount * rH + tO, getWidth(), bO);
        needsRedraw = false;
        super.a(gl);
    }

    @Override
    public float getWidth()
    {
        return (float)width * AngleSurfaceView.j;
    }

    @Override
    public float getHeight()
    {
        return (float)height * AngleSurfaceView.k;
    }

    @Override
    public boolean dispatchTouch(MotionEvent e)
    {
        // Returns true for every event while enabled, without any other work.
        return isEnabled();
    }

    public float getRowY(int row)
    {
        // E.g. row 0 with rowHeight 50 is at posY + (10 + 25) * k.
        return posY + ((float)topOffset + (float)rowHeight / 2.0F + (float)(rowHeight * row)) * AngleSurfaceView.k;
    }

    public float getRowTop(int row)
    {
        return posY + (float)(topOffset + rowHeight * row) * AngleSurfaceView.k;
    }

    @Override
    public void update(float deltaTime)
    {
        if(animating && fadeAlpha < 0.6F)
        {
            fadeAlpha = fadeAlpha + 0.05F;
            needsRedraw = true;
        }
        super.update(deltaTime);
    }

    int topCapRect[] = {
        129, 335, 383, -10
    };
    int middleRect[] = {
        129, 405, 383, -68
    };
    int bottomCapRect[] = {
        129, 414, 383, -9
    };
    int highlightRect[] = {
        540, 20, 5, -5
    };
    /**
     * Field initializers run in textual order, so the rects exist here: 10, 68 and 9 units.
     */
    int topOffset = -topCapRect[3];
    int rowHeight = -middleRect[3];
    int bottomOffset = -bottomCapRect[3];
    int rowCount;
    boolean animating;
    public float fadeAlpha;

}
