/*
 * Draws a three-row touch keyboard with an edit line above it and returns the typed string through
 * a StringCallback. setLayout builds one ProgressButton per entry of a layout table. Each draw
 * then places the keys row by row from their percent widths, and onAction turns key codes into
 * edits, cursor moves, layout flips or closing. The key list and current layout are shared between
 * setLayout and drawing under the static lock. Keys only get their real size after layoutKeys sets
 * rowHeight and the widget bounds; a() and b_() both call it.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class OnScreenKeyboard extends TouchWidget
    implements OnActionListener
{

    /**
     * Field initializers run before this body, so letterLayout is already filled when it becomes
     * currentLayout and setLayout builds its keys.
     */
    public OnScreenKeyboard(GameScene gamescene, StringCallback stringcallback)
    {
        rowHeight = 81F;
        keys = new ArrayList();
        currentLayout = letterLayout;
        blinkTimer = 0.0F;
        callback = null;
        parent = gamescene;
        callback = stringcallback;
        setLayout(currentLayout);
        inputField = new com.angle.A(Game.textFont, "", 10, 0, 0);
        hintField = new com.angle.A(Game.hintFont, "", 0, 0, 0);
        titleField = new com.angle.A(Game.textFont, "", 10, 0, 1);
        a(inputField);
        a(hintField);
        a(titleField);
    }

    /**
     * Rebuilds the keys from a layout table. Each old button is passed to c() and the list is
     * cleared before new buttons are made, so keys never mixes two layouts. Holding lock keeps the
     * draw loop from iterating keys mid-rebuild.
     */
    void setLayout(int layout[][])
    {
        synchronized (lock)
        {
            currentLayout = layout;
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); c((ProgressButton)iterator.next()));
            keys.clear();
            for (int i = 0; i < layout.length; i++)
            {
                int key[] = layout[i];
                int iconRect[];
                // Only control codes 0 to 6 get an icon rect: code 5's is 80 wide, the others 40.
                // Every other code, including 7 and all character codes, gets null.
                switch (key[2])
                {
                default:
                    iconRect = null;
                    break;

                case 3: // '\003'
                    iconRect = (new int[] {
            202, 592, 40, -40
        });
                    break;

                case 1: // '\001'
                    iconRect = (new int[] {
            202, 552, 40, -40
        });
                    break;

                case 2: // '\002'
                    iconRect = (new int[] {
            242, 592, 40, -40
        });
                    break;

                case 0: // '\0'
                    iconRect = (new int[] {
            162, 552, 40, -40
        });
                    break;

                case 6: // '\006'
                    iconRect = (new int[] {
            282, 592, 40, -40
        });
                    break;

                case 4: // '\004'
                    iconRect = (new int[] {
            162, 592, 40, -40
        });
                    break;

                case 5: // '\005'
                    iconRect = (new int[] {
            242, 552, 80, -40
        });
                    break;
                }
                // Codes above 20 become a one-character label. So {0, 0, 81, 100, 0} gets the
                // label for char 81 and no icon, while {11, 0, 1, 200, 1} gets no label and the
                // code 1 icon.
                ProgressButton progressbutton = new ProgressButton(key[2] <= 20 ? null : (new String(new char[] {
                    (char)key[2]
                })), key[4], key[2], this, key[0], key[1], key[3], iconRect);
                keys.add(progressbutton);
                a(progressbutton);
            }
        }
    }

    @Override
    public void a(GL10 gl10)
    {
        if (!isEnabled())
        {
            return;
        }
        // f multiplies every texture rect size drawn below.
        float f = AngleSurfaceView.j;
        GlUtil.bindTextureWithFilter(Game.uiTexture, gl10, 9728);
        gl10.glColor4f(0.2F, 0.2F, 0.2F, 1.0F);
        GlUtil.drawTextureCropped(gl10, backgroundRect, posX, posY, width, height);
        gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // The rects store negative heights, so the bar height i is ceil(67 * f), and the bar is
        // drawn i above posY. With f = 1, posX 0 and AngleSurfaceView.h = 800: backspace covers x
        // 0 to 25, space is stretched over 25 to 786, and enter covers 786 to 800.
        int i = (int)Math.ceil(-backspaceRect[3] * f);
        GlUtil.drawTextureCropped(gl10, backspaceRect, posX, posY - (float)i, backspaceRect[2] * f, i);
        GlUtil.drawTextureCropped(gl10, spaceRect, (float)Math.floor(posX + backspaceRect[2] * f), posY - (float)i, (float)Math.ceil(AngleSurfaceView.h - (backspaceRect[2] + enterRect[2]) * f), i);
        GlUtil.drawTextureCropped(gl10, enterRect, AngleSurfaceView.h - enterRect[2] * f, posY - (float)i, enterRect[2] * f, i);
        // The cursor uses the blink alpha that update() toggles between 0 and 1.
        gl10.glColor4f(1.0F, 1.0F, 1.0F, cursorAlpha);
        int j;
        int k;
        // The cursor's x offset j comes from inputField.d(...) on the text before cursorPos, or 0
        // at the start. Its width k comes from inputField.h.c(...) on the character under the
        // cursor, or on 'O' when the cursor is past the end.
        if (cursorPos > 0)
        {
            j = inputField.d(inputField.d.substring(0, cursorPos));
        } else
        {
            j = 0;
        }
        if (cursorPos < inputField.d.length())
        {
            k = inputField.h.c(inputField.d.charAt(cursorPos));
        } else
        {
            k = inputField.h.c('O');
        }
        GlUtil.drawTextureCropped(gl10, cursorRect, posX + inputField.j.a + (float)j, inputField.j.b + inputField.f() - 13F * f, k, 5F * f);
        // The hint panel and the title and hint positions are only set while the hint has text. j1
        // is the y of the bar's top edge, used here as the panel height from 20 * f down.
        if (hintField.d != null && hintField.d.length() > 0)
        {
            gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            int l = AngleSurfaceView.h;
            int j1 = (int)((float)AngleSurfaceView.i - height - (float)i);
            GlUtil.drawTextureCropped(gl10, hintRect, 0.0F, 20F * f, l, j1);
            titleField.j.a = width / 2.0F;
            titleField.j.b = 0.0F;
            // Leaves 0.1 of AngleSurfaceView.h on each side of the 0.8 share given to hintField.q
            // in openWith; with h = 800 the hint starts at x 80.
            hintField.j.a = (AngleSurfaceView.h - 0.8F * (float)AngleSurfaceView.h) / 2.0F;
            hintField.j.b = 80F * f;
        }
        // Keys are re-placed on every draw, inside lock, so a concurrent setLayout cannot swap the
        // list mid-loop.
        synchronized (lock)
        {
            if (keys != null && keys.size() > 0)
            {
                ((ProgressButton)keys.get(0)).scale = rowHeight / ((ProgressButton)keys.get(0)).width;
                // f1 is half of the first key's getWidth() after its scale is set. It is the shift
                // applied to the letter layout's middle row.
                float f1 = ((ProgressButton)keys.get(0)).getWidth() / 2.0F;
                int k1 = 0;
                float f6 = 0.0F;
                ProgressButton progressbutton;
                float f2;
                float f3;
                for (Iterator iterator = keys.iterator(); iterator.hasNext();)
                {
                    progressbutton = (ProgressButton)iterator.next();
                    // f6 is the running x offset within a row. It resets only when anchorY differs
                    // from the previous key's, so each row's entries must be consecutive in the
                    // table. A key's x is the sum of the widths of the keys before it in the row.
                    if (k1 != progressbutton.anchorY)
                    {
                        f6 = 0.0F;
                    }
                    f2 = posX + f6;
                    // Rows stack downward from posY, each key 2 below its row's top.
                    f3 = posY + rowHeight * (float)progressbutton.anchorY + 2.0F;
                    // A key advances the row by its progress as a percent of rowHeight: with
                    // rowHeight 60, a 200 entry moves the next key 120 right. In both tables each
                    // row's percents add to 1300, which is 13 row heights and matches the width
                    // set in layoutKeys. The letter middle row adds to 1250, and the half-key
                    // shift fills the rest.
                    f6 += (float)progressbutton.progress / 100F * rowHeight;
                    progressbutton.scale = rowHeight / progressbutton.width;
                    progressbutton.posX = f2;
                    progressbutton.posY = f3;
                    // the middle letter row is shifted by half a key
                    if (progressbutton.anchorY == 1 && currentLayout == letterLayout)
                    {
                        progressbutton.posX = progressbutton.posX + f1;
                    }
                    k1 = progressbutton.anchorY;
                }
            }
        }
        needsRedraw = false;
        super.a(gl10);
    }

    /**
     * Recomputes sizes before passing on, and requests a redraw.
     */
    @Override
    public void a()
    {
        layoutKeys();
        needsRedraw = true;
        super.a();
    }

    /**
     * Returns true whether or not a key was under the touch, so every touch reports as handled.
     */
    @Override
    public boolean dispatchTouch(MotionEvent motionevent)
    {
        super.dispatchTouch(motionevent);
        return true;
    }

    /**
     * Rebuilds the buttons from currentLayout first, since setLayout discards the old ones, and
     * then sizes them.
     */
    @Override
    public void b_()
    {
        setLayout(currentLayout);
        layoutKeys();
        super.b_();
    }

    /**
     * All sizes come from AngleSurfaceView.h: rowHeight is h / 13, and the widget is 13 row
     * heights wide and 3 tall, bottom-aligned at AngleSurfaceView.i. With h = 1300 and i = 800
     * this gives rowHeight 100, height 300 and posY 500. The input field sits just above, 10 * f
     * from the left.
     */
    final void layoutKeys()
    {
        rowHeight = (float)AngleSurfaceView.h / 13F;
        width = AngleSurfaceView.h;
        float f = rowHeight;
        height = f * 3F;
        posX = 0.0F;
        posY = (float)AngleSurfaceView.i - height;
        inputField.j.a = 10F * AngleSurfaceView.j;
        inputField.j.b = (float)AngleSurfaceView.i - height - inputField.f();
    }

    /**
     * Toggles cursorAlpha between 0 and 1 each time blinkTimer runs out, then restarts the timer
     * at 0.2. Leftover negative time is dropped, so a long frame gives only one toggle.
     * cursorAlpha starts at 0, so the cursor starts hidden.
     */
    @Override
    public void update(float f)
    {
        blinkTimer = blinkTimer - f;
        if (blinkTimer <= 0.0F)
        {
            blinkTimer = 0.2F;
            float f1;
            if (cursorAlpha == 1.0F)
            {
                f1 = 0.0F;
            } else
            {
                f1 = 1.0F;
            }
            cursorAlpha = f1;
            needsRedraw = true;
        }
        super.update(f);
    }

    /**
     * s starts as inputField.d. Each case edits the text or the cursor, and every path ends by
     * requesting a redraw.
     */
    public void onAction(int code, MenuButton menubutton)
    {
        String s = inputField.d;
        switch (code)
        {
        // Character codes, like the space key (7), always append at the end whatever cursorPos is.
        // The whole string is re-run through GlUtil.toTitleCase, and the cursor moves to the end
        // of the result.
        default:
            s = GlUtil.toTitleCase(inputField.d + (char)code);
            inputField.b(s);
            cursorPos = inputField.d.length();
            break;

        // Deletes the character at cursorPos and leaves the cursor in place: "abcd" with cursor 1
        // becomes "acd" with cursor 1. At the end of the text nothing is removed.
        case 0: // '\0'
            if (s.length() > 0 && cursorPos < s.length())
            {
                String head;
                if (cursorPos > 0)
                {
                    head = s.substring(0, cursorPos);
                } else
                {
                    head = "";
                }
                s = head + s.substring(1 + cursorPos, s.length());
            }
            inputField.b(s);
            break;

        // Deletes the character before the cursor and steps back: "abcd" with cursor 2 becomes
        // "acd" with cursor 1. At cursor 0 nothing is removed, and the clamp keeps the cursor at
        // 0.
        case 1: // '\001'
            if (s.length() > 0 && cursorPos > 0)
            {
                String head = s.substring(0, cursorPos - 1);
                String tail;
                if (cursorPos < s.length())
                {
                    tail = s.substring(cursorPos, s.length());
                } else
                {
                    tail = "";
                }
                s = head + tail;
            }
            cursorPos = cursorPos - 1;
            if (cursorPos < 0)
            {
                cursorPos = 0;
            }
            inputField.b(s);
            break;

        // Closes without a value. The game is re-enabled before the callback receives null.
        case 2: // '\002'
            n().c(this);
            if (parent.game != null)
            {
                parent.game.setEnabled(true);
            }
            Game.setKeyboardVisible(false);
            if (callback != null)
            {
                callback.onValue(null);
            }
            break;

        // Cursor moves here and in code 4 are clamped to 0..length of inputField.d.
        case 3: // '\003'
            cursorPos = cursorPos + 1;
            if (cursorPos > inputField.d.length())
            {
                cursorPos = inputField.d.length();
            }
            break;

        case 4: // '\004'
            cursorPos = cursorPos - 1;
            if (cursorPos < 0)
            {
                cursorPos = 0;
            }
            break;

        // The same closing steps as code 2, but the callback receives the current inputField.d.
        case 5: // '\005'
            n().c(this);
            if (parent.game != null)
            {
                parent.game.setEnabled(true);
            }
            Game.setKeyboardVisible(false);
            if (callback != null)
            {
                callback.onValue(inputField.d);
            }
            break;

        // The layout flip runs through ToggleFlipTask on the Android UI thread.
        case 6: // '\006'
            Game.instance.runOnUiThread(new ToggleFlipTask(this));
            break;

        case 7: // '\007'
            s = GlUtil.toTitleCase(inputField.d + ' ');
            inputField.b(s);
            cursorPos = inputField.d.length();
            break;
        }
        needsRedraw = true;
    }

    /**
     * Posts a FlipTask only when the requested layout differs from the current one. Passing true
     * while on symbolLayout, or false while on letterLayout, does nothing.
     */
    public void switchLayout(boolean toSymbols)
    {
        if (!toSymbols || currentLayout != symbolLayout)
        {
            if (toSymbols || currentLayout != letterLayout)
            {
                Game.instance.runOnUiThread(new FlipTask(this, toSymbols));
            }
        }
    }

    /**
     * text must be non-null, since its length puts the cursor at its end. hintField.q gets 0.8 of
     * AngleSurfaceView.h, the share the draw code centers. The new callback replaces any earlier
     * one.
     */
    public void openWith(String hint, String title, String text, StringCallback stringcallback)
    {
        inputField.b(text);
        cursorPos = text.length();
        titleField.b(title);
        hintField.q = (int)(0.8F * (float)AngleSurfaceView.h);
        hintField.b(hint);
        callback = stringcallback;
    }

    /**
     * Static, so one monitor guards keys and currentLayout for every keyboard instance.
     */
    static final Object lock = new Object();
    com.angle.A inputField;
    com.angle.A hintField;
    /**
     * Insertion index into inputField.d. The clamps in onAction keep it within 0..length, and
     * openWith and typing set it to the end.
     */
    private int cursorPos;
    private GameScene parent;
    // Each entry: column, row, key code, width in percent of a row height, control-key flag.
    public int letterLayout[][] = {
        {
            0, 0, 81, 100, 0
        }, {
            1, 0, 87, 100, 0
        }, {
            2, 0, 69, 100, 0
        }, {
            3, 0, 82, 100, 0
        }, {
            4, 0, 84, 100, 0
        }, {
            5, 0, 89, 100, 0
        }, {
            6, 0, 85, 100, 0
        }, {
            7, 0, 73, 100, 0
        }, {
            8, 0, 79, 100, 0
        }, {
            9, 0, 80, 100, 0
        }, {
            10, 0, 0, 100, 1
        }, {
            11, 0, 1, 200, 1
        }, {
            0, 1, 65, 100, 0
        }, {
            1, 1, 83, 100, 0
        }, {
            2, 1, 68, 100, 0
        }, {
            3, 1, 70, 100, 0
        }, {
            4, 1, 71, 100, 0
        }, {
            5, 1, 72, 100, 0
        }, {
            6, 1, 74, 100, 0
        }, {
            7, 1, 75, 100, 0
        }, {
            8, 1, 76, 100, 0
        }, {
            9, 1, 5, 350, 1
        }, {
            0, 2, 2, 100, 1
        }, {
            1, 2, 90, 100, 0
        }, {
            2, 2, 88, 100, 0
        }, {
            3, 2, 67, 100, 0
        }, {
            4, 2, 86, 100, 0
        }, {
            5, 2, 66, 100, 0
        }, {
            6, 2, 78, 100, 0
        }, {
            7, 2, 77, 100, 0
        }, {
            8, 2, 7, 200, 1
        }, {
            9, 2, 4, 100, 1
        }, {
            10, 2, 3, 100, 1
        }, {
            11, 2, 6, 100, 1
        }
    };
    /**
     * Control codes 0, 1, 2, 7, 4, 3 and 6 keep their letterLayout positions. Code 5 sits at
     * column 10 of row 1 with 300 percent, because this middle row has ten character keys and no
     * half-key shift.
     */
    public int symbolLayout[][] = {
        {
            0, 0, 33, 100, 0
        }, {
            1, 0, 64, 100, 0
        }, {
            2, 0, 35, 100, 0
        }, {
            3, 0, 36, 100, 0
        }, {
            4, 0, 37, 100, 0
        }, {
            5, 0, 94, 100, 0
        }, {
            6, 0, 38, 100, 0
        }, {
            7, 0, 42, 100, 0
        }, {
            8, 0, 45, 100, 0
        }, {
            9, 0, 61, 100, 0
        }, {
            10, 0, 0, 100, 1
        }, {
            11, 0, 1, 200, 1
        }, {
            0, 1, 49, 100, 0
        }, {
            1, 1, 50, 100, 0
        }, {
            2, 1, 51, 100, 0
        }, {
            3, 1, 52, 100, 0
        }, {
            4, 1, 53, 100, 0
        }, {
            5, 1, 54, 100, 0
        }, {
            6, 1, 55, 100, 0
        }, {
            7, 1, 56, 100, 0
        }, {
            8, 1, 57, 100, 0
        }, {
            9, 1, 48, 100, 0
        }, {
            10, 1, 5, 300, 1
        }, {
            0, 2, 2, 100, 1
        }, {
            1, 2, 46, 100, 0
        }, {
            2, 2, 44, 100, 0
        }, {
            3, 2, 63, 100, 0
        }, {
            4, 2, 58, 100, 0
        }, {
            5, 2, 60, 100, 0
        }, {
            6, 2, 62, 100, 0
        }, {
            7, 2, 47, 100, 0
        }, {
            8, 2, 7, 200, 1
        }, {
            9, 2, 4, 100, 1
        }, {
            10, 2, 3, 100, 1
        }, {
            11, 2, 6, 100, 1
        }
    };
    /**
     * Starts at 81 until layoutKeys replaces it with AngleSurfaceView.h / 13.
     */
    float rowHeight;
    /**
     * Rects into Game.uiTexture, drawn with GlUtil.drawTextureCropped. Drawing uses index 2 as a
     * width and negates index 3 to get a height.
     */
    int backgroundRect[] = {
        3, 3, 1, 1
    };
    int cursorRect[] = {
        1, 428, 1, 1
    };
    /**
     * Buttons built by setLayout in layout-table order, guarded by lock.
     */
    ArrayList keys;
    int currentLayout[][];
    private float cursorAlpha;
    private float blinkTimer;
    int hintRect[] = {
        133, 508, 370, -92
    };
    /**
     * Backspace, space and enter share one strip 67 high. Backspace and enter keep their 25 and 14
     * widths, and space's 18-wide strip is stretched over the rest of the bar.
     */
    int backspaceRect[] = {
        0, 659, 25, -67
    };
    int spaceRect[] = {
        25, 659, 18, -67
    };
    int enterRect[] = {
        43, 659, 14, -67
    };
    com.angle.A titleField;
    /**
     * Receives the result from onAction codes 2 and 5; while null, closing delivers nothing.
     */
    StringCallback callback;

}
