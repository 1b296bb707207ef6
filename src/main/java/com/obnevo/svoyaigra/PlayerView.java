/*
 * Draws and animates one player tile with OpenGL: a portrait from the shared portrait texture, a
 * banner, score, name, an optional answer bubble, and a blinking bonus mark or one of two choice
 * marks. Each construction takes one portrait from a static pool, so tiles differ while the pool
 * lasts, and a random name and weight follow from the portrait. update drives the blink and the
 * timed fades that a(GL10) reads through alpha. Touches report the tile's index to the listener.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.svoyaigraeng.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PlayerView extends TouchWidget{
    /**
     * Free portrait numbers shared by all tiles: the first constructor fills it with 0 to 17, one
     * per cellRects row, and each construction removes one entry.
     */
    public static ArrayList<Integer> pool;
    /**
     * Crop boxes in the GUI texture hold x, y, width and a negative height; draw calls negate the
     * height to get a positive size.
     */
    int[] bannerBox = {513, 236, 190, -236};
    int[] bonusBox = {705, 32, 110, -32};
    int[] checkOkBox = {706, 180, 93, -20};
    int[] checkNoBox = {706, 203, 93, -20};
    float timer;

    /**
     * Left cap, one-pixel middle strip and right end of the answer bubble; a() stretches the
     * middle to answerView.c().
     */
    int[] betBox = {705, 159, 137,-124};
    int[] betMiddleBox  = {840, 159, 1,-124};
    int[] betEndBox  = {840, 159, 30,-124};

    String label;

    /**
     * Portrait crops in a grid of 160 by 154 cells; portrait indexes this table.
     */
    int[][] cellRects = {
            {0, 155, 160, -154},
            {160, 155, 160, -154},
            {320, 155, 160, -154},
            {0, 310, 160, -154},
            {160, 310, 160, -154},
            {320, 310, 160, -154},
            {0, 467, 160, -154},
            {160, 467, 160, -154},
            {320, 467, 160, -154},
            {480, 155, 160, -154},
            {640, 155, 160, -154},
            {800, 155, 160, -154},
            {480, 310, 160, -154},
            {640, 310, 160, -154},
            {800, 310, 160, -154},
            {480, 467, 160, -154},
            {640, 467, 160, -154},
            {800, 467, 160, -154}
    };

    public int slot;
    public ClientState state = ClientState.Login;
    /**
     * When false, the portrait and answer bubble are skipped, but the banner, marks, score and
     * name are still drawn.
     */
    public boolean visible = true;

    /**
     * slot becomes index, the number reported on touch; a non-null text is used as the name,
     * otherwise a name is picked from the portrait.
     */
    public PlayerView(int slot, int fadeInSteps, String text) {
        if(pool == null){
            pool = new ArrayList<Integer>();
            for(int i = 0; i < cellRects.length; i ++){
                pool.add(i);
           }
        }
        this.text = text;
        this.index = slot;
        int poolIndex = (int) (Math.random()*pool.size( ));
        if(text != null){
            // A given name ending in "а", after lower-casing, takes the first free pool entry, and
            // any other name takes the second; that entry's value becomes the portrait.
            if(this.text.toLowerCase().endsWith("а")){
                portrait = pool.get(0);
                poolIndex = 0;
            }
            else{
                portrait = pool.get(1);
                poolIndex = 1;
            }
        }
        else {
            portrait = pool.get(poolIndex);
            // The portrait number picks the name list and the weight. Portraits 0 and 1 keep the
            // default 0.8, and 10 gets a fixed name.
            switch (portrait){
                case 0:
                    this.text = GameScreen.pickRandom(GameScreen.sheNames);
                    break;
                case 1:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    break;
                case 2:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.99f;
                    break;
                case 3:
                    this.text = GameScreen.pickRandom(GameScreen.birdNames);
                    weight = 0.7f;
                    break;
                case 4:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.99f;
                    break;
                case 5:
                    this.text = GameScreen.pickRandom(GameScreen.sheNames);
                    weight = 0.9f;
                    break;
                case 6:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.8f;
                    break;
                case 7:
                    this.text = GameScreen.pickRandom(GameScreen.bandNames);
                    weight = 0.6f;
                    break;
                case 8:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.7f;
                    break;
                case 9:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.7f;
                    break;
                case 10:
                    this.text = "Watson";
                    weight = 0.99f;
                    break;
                case 11:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.6f;
                    break;
                case 12:
                    this.text = GameScreen.pickRandom(GameScreen.sheNames);
                    weight = 0.6f;
                    break;
                case 13:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.85f;
                    break;
                case 14:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.6f;
                    break;
                case 15:
                    this.text = GameScreen.pickRandom(GameScreen.sheNames);
                    weight = 0.8f;
                    break;
                case 16:
                    this.text = GameScreen.pickRandom(GameScreen.sheNames);
                    weight = 0.3f;
                    break;
                case 17:
                    this.text = GameScreen.pickRandom(GameScreen.heNames);
                    weight = 0.3f;
                    break;
            }
        }
        // poolIndex is an int, so this removes by position, keeping the taken portrait from later
        // tiles.
        pool.remove(poolIndex);

        scoreView = new com.angle.A(Game.scoreFont, "" + score, 0, 0, 2);
        titleView = new com.angle.A(Game.textFont, this.text, 0, 0, 1);
        answerView = new com.angle.A(Game.textFont, "", 0, 0, 0);
        answerView.a(0.1f, 0.15f, 0.3f, 1f);
        scoreView.u = AngleSurfaceView.j;
        titleView.u = AngleSurfaceView.j/2.0f;
        answerView.u = AngleSurfaceView.j;
        // A non-zero fadeInSteps starts the tile transparent and fades it in over that many
        // update steps, e.g. 20 gives a step of 0.05.
        if (fadeInSteps != 0) {
            alpha = 0;
            fadeStep = 1.0f / fadeInSteps;
        }
        updateSize();
    }
    @Override
    public void a(GL10 g){
        // Disabled tiles draw nothing of their own and run only the base draw.
        if(!isEnabled())
        {
            super.a(g);
            return;
        }
        // sx and sy, the tile scale times AngleSurfaceView.j and .k, scale every texture offset
        // below.
        float sx = scale*AngleSurfaceView.j;
        float sy = scale*AngleSurfaceView.k;

        GlUtil.bindTextureWithFilter(Game.portraitTexture, g, GL10.GL_LINEAR);
        g.glColor4f(1, 1, 1, alpha);
        try{
            g.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            if (visible) {
                // The portrait is 14*sx right of posX, and its y is posY minus 154*sy, the same
                // band dispatchTouch adds to the touch area.
                GlUtil.drawTextureCropped(g, cellRects[portrait], posX + 14 * sx, posY + cellRects[portrait][3] * sy, cellRects[portrait][2] * sx, -cellRects[portrait][3] * sy);
            }
            g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        GlUtil.bindTextureWithFilter(Game.guiTexture, g, GL10.GL_LINEAR);

        GlUtil.drawTextureCropped(g, bannerBox, posX, posY, getWidth(), getHeight());
        if(hasAnswer && visible) {
            // At sx = sy = 1 the bubble's y is posY - 154 - 124 + 30 = posY - 248.
            float y = posY + cellRects[portrait][3] * sy + betBox[3] * sx;
            y += 30 * sx;
            float x = posX;
            GlUtil.drawTextureCropped(g, betBox, x, y, betBox[2]*sx, -betBox[3]*sy);

            // The cap's width is floored, so the middle starts a whole number of pixels after the
            // cap.
            x += (float) Math.floor(betBox[2]*sx);
            GlUtil.drawTextureCropped(g, betMiddleBox, x, y, answerView.c(), -betMiddleBox[3]*sy);
            x += answerView.c();
            GlUtil.drawTextureCropped(g, betEndBox, x, y, betEndBox[2]*sx, -betEndBox[3]*sy);
        }
        // The bonus mark blinks only on a fully opaque highlighted tile. A non-highlighted tile
        // shows checkOkBox for choice 0, checkNoBox for 1 and nothing for -1.
        if(highlighted && alpha == 1.0f) {
            g.glColor4f(1, 1, 1, blinkAlpha);
            GlUtil.drawTextureCropped(g, bonusBox, posX + 40 * sx, posY + 65 * sy, bonusBox[2] * sx, -bonusBox[3] * sy);
        }
        else if(!highlighted && choice > -1) {
            g.glColor4f(1, 1, 1, 1f);
            if (choice == 0) {
                GlUtil.drawTextureCropped(g, checkOkBox, posX + 48 * sx, posY + 71 * sy, checkOkBox[2] * sx, -checkOkBox[3] * sy);
            } else if (choice == 1) {
                GlUtil.drawTextureCropped(g, checkNoBox, posX + 48 * sx, posY + 71  * sy, checkNoBox[2] * sx, -checkNoBox[3] * sy);
            }
        }
        // At full opacity the texts are blended with source factor ONE; the SRC_ALPHA blend is
        // restored after they are drawn.
        if(alpha == 1.0f) {
            g.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        scoreView.p = alpha;
        scoreView.u = sx;
        scoreView.j.a = posX + 162 * sx;
        scoreView.j.b = posY + 12 * sy;
        scoreView.a(g);

        titleView.p = alpha;
        titleView.u = sx/2;
        titleView.j.a = posX + 96 * sx;

        // The name's y is posY + 145*sy minus half of titleView.f() times sy.
        titleView.j.b = posY + 145 * sy - (titleView.f()/2.0f)*sy;

        titleView.a(g);

        if(hasAnswer && visible) {
            float y = posY + cellRects[portrait][3] * sy + betBox[3] * sx;
            answerView.p = alpha;
            answerView.u = sx;
            answerView.j.a = posX + betBox[2] * sx;
            // The bubble was drawn at this y plus 30*sx, so the text sits 27*sx further and starts
            // right after the left cap.
            answerView.j.b = y + 57 * sx;

            answerView.a(g);
        }
        if(alpha == 1.0f){
            g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        needsRedraw = false;
        super.a(g);
    }

    @Override
    public void reset() {
        // Makes the tile fully opaque and cancels any fade before the base reset.
        this.alpha = 1;
        fadeStep = 0;
        super.reset();
    }

    /** A tile added at alpha 0 or below fades in over 10 steps, as a new tile does. */
    @Override
    public void a() {
        if (alpha <= 0) {
            // With timer 0, the fade starts on the first update whose dt is above 0 and at most 1.
            timer = 0;
            fadeStep = 0.1f;
        }
        super.a();
    }

    /**
     * Blink level swept between 0 and 1 by blinkStep while highlighted; at 0.1 per update a full
     * cycle takes about 20 updates.
     */
    float blinkAlpha = 1.0f;
    private float blinkStep = 0.1f;
    float scale = 1.0f;
    float alpha = 1.0f;
    public int ownerId = -1;
    /**
     * Sort key for ScoreComparator2, which puts higher values first.
     */
    public int order = -1;
    /** Online answer state: -1 none, 0 waiting for the answer, 1 answered. */
    public int status = -1;
    /** Online result from the server: 1 for a right answer. */
    public int result;
    com.angle.A titleView;
    com.angle.A answerView;

    int portrait = 2;
    boolean highlighted = false;
    /**
     * -1 shows no choice mark, 0 shows checkOkBox and 1 shows checkNoBox, only while not
     * highlighted.
     */
    int choice = -1;
    /**
     * Set by setAnswerText and cleared when a fade-out ends; a() draws the answer bubble only
     * while this is set.
     */
    boolean hasAnswer = false;
    com.angle.A scoreView;
    /**
     * Always overwritten by the constructor with its text argument or, when that is null, a picked
     * name.
     */
    String text = Game.context.getString(R.string.you);
    float weight = 0.8f;

    /**
     * Also forces full opacity but leaves fadeStep alone, so a running fade carries on from 1.
     */
    public void setHighlighted(boolean highlighted) {
        alpha = 1.0f;
        this.highlighted = highlighted;
        needsRedraw = true;
    }

    public void setAnswerText(String s) {
        if(s != null) {
            hasAnswer = true;
            answerView.b(s);
        } else {
            hasAnswer = false;
        }
    }

    @Override
    public boolean dispatchTouch(MotionEvent event){
        if(!isEnabled())
            return false;
        // The touch area is the banner plus the portrait band before posY, 154 times scale times
        // AngleSurfaceView.k.
        float portraitHeight = scale;
        portraitHeight = -cellRects[0][3] * portraitHeight * AngleSurfaceView.k;

        // A press inside calls the listener with index and null and captures the touch; move and
        // up events are then consumed, and up ends the capture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(event.getX() >= posX && event.getX() <= posX + getWidth()
                    && event.getY() >= posY - portraitHeight && event.getY() <= posY + getHeight()) {
                touched = true;
                if(listener != null)
                    listener.onAction(index, null);
                return true;
            }
            return false;
        }// if we're already pressed and the finger is lifted
        else if (touched && event.getAction() == MotionEvent.ACTION_UP) {
            touched = false;
            if (containsPoint(event.getX(), event.getY())) {
            }

            return true;
        } else if (touched && event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // event was not handled, pass it along
        return touched;
    }

    boolean touched = false;
    private OnActionListener listener;
    public void setListener(OnActionListener listener){
        this.listener = listener;
    }

    public void clearListener(){
        this.listener = null;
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
        if(!isEnabled())
        {
            super.update(dt);
            return;
        }


        if(width == 0){
            updateSize();
            needsRedraw = true;
        }

        if(this.highlighted) {
            this.blinkAlpha += blinkStep;
            if(this.blinkAlpha > 1.0f) {
                this.blinkAlpha = 1.0f;
                this.blinkStep = -this.blinkStep;
            } else if(blinkAlpha < 0.0f) {
                this.blinkAlpha = 0.0f;
                this.blinkStep = -this.blinkStep;
            }
            needsRedraw = true;
        }

        // overly long steps do not advance the fade timer
        float elapsed = dt;
        if(elapsed > 1.0f)
            elapsed = 0;

        if(fadeStep != 0)
        {
            timer -= elapsed;
            // Once the timer is below zero, alpha moves by fadeStep on every update whatever dt
            // is, so a 10-step fade takes 10 updates.
            if (this.timer < 0) {
                alpha += fadeStep;
                // Only a fade-out on a tile with a parent ends here, and it also drops the
                // highlight and the answer bubble.
                if(alpha <= 0 && fadeStep < 0 && n() != null) {
                    // Если после окончания таймера решено,
                    // что ячейке пора исчезнуть,
                    // удаляем ее из дерева.
                    n().c(this);
                    highlighted = false;
                    hasAnswer = false;
                } else if(alpha >= 1.0f && alpha > 0.0f) {
                    fadeStep = 0;
                    alpha = 1.0f;
                }
            }
            needsRedraw = true;
        }
        super.update(dt);
    }

    public void updateSize() {
        // Absolute values are used because the banner's height is stored negative, giving 190 by
        // 236 texture units.
        width = Math.abs(bannerBox[2]);
        height = Math.abs(bannerBox[3]);
    }

    /**
     * Alpha change per update after the timer runs out: positive fades in, negative fades out, 0
     * is idle.
     */
    float fadeStep;
    int index;

    /**
     * Fades the tile out after t seconds over the given number of steps; steps must not be zero.
     * It does nothing when the tile has no parent, unless force is true.
     */
    public void startFade(float t, int steps, boolean force) {
        // For example, t 0.5 with 20 steps restarts at full opacity, waits half a second, then
        // lowers alpha by 0.05 per update.
        if (n() != null || force){
            this.timer = t;
            this.fadeStep = -1.0f / steps;
            alpha = 1.0f;
        }
    }

    private int score;

    /**
     * Adds a delta, reports it under this tile's name to the local players panel when one exists,
     * and refreshes the score text.
     */
    public void addScore(int score) {
        this.score+=score;
        if(Game.scene.localPlayersPanel != null)
            Game.scene.localPlayersPanel.addScore(this.text, score);
        this.scoreView.b("" + this.score);
    }

    /**
     * Unlike addScore, this does not tell the panel.
     */
    public void setScore(int score) {
        this.score = score;
        this.scoreView.b("" + score);
    }

    public int getScore() {
        return score;
    }
}
