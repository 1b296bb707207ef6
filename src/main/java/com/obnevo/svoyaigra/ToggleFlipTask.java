/*
 * Runnable that switches OnScreenKeyboard to symbols when letters are showing, and otherwise back
 * to letters, then lays the keys out again.
 */
package com.obnevo.svoyaigra;

class ToggleFlipTask
    implements Runnable
{

    @Override
    public void run()
    {
        owner.setLayout(owner.currentLayout == owner.letterLayout ? owner.symbolLayout : owner.letterLayout);
        owner.layoutKeys();
    }

    ToggleFlipTask(OnScreenKeyboard onscreenkeyboard)
    {
        owner = onscreenkeyboard;
    }

    final OnScreenKeyboard owner;
}
