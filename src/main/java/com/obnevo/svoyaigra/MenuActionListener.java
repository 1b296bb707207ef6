/*
 * Handles menu codes. Code 0 hides the menu. Code 1 hides it, saves the game state and then ends
 * the game. Code 2 finishes Game.instance. Code 3 toggles mute and relabels menu button 1. Other
 * codes are ignored.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class MenuActionListener
    implements OnActionListener
{

    MenuActionListener(GameScreen gamescreen)
    {
        screen = gamescreen;
    }

    public void onAction(int i, MenuButton menubutton)
    {
        switch (i)
        {
        default:
            break;

        case 0:
            screen.menu.hide();
            break;

        case 1:
            screen.menu.hide();
            screen.parent.saveGameState();
            screen.parent.endGame();
            break;

        case 2:
            Game.instance.finish();
            break;

        case 3:
            // The label reads GlUtil.muted after setMuted returns, so it shows the state that call
            // leaves, with the on or off string appended to the sound string.
            screen.parent.setMuted(!GlUtil.muted);
            screen.menu.getButton(1).setImage(Game.context.getString(R.string.sound) + (GlUtil.muted ? Game.context.getString(R.string.off) : Game.context.getString(R.string.on)));
            break;
        }
    }

    final GameScreen screen;
}
