package com.obnevo.svoyaigra;

/**
 * Switches the keyboard to the symbol layout when flipToBack is set, otherwise to letters.
 */
class FlipTask
    implements Runnable
{

    @Override
    public void run()
    {
        owner.setLayout(flipToBack ? owner.symbolLayout : owner.letterLayout);
        owner.layoutKeys();
    }

    FlipTask(OnScreenKeyboard onscreenkeyboard, boolean flag)
    {
        owner = onscreenkeyboard;
        flipToBack = flag;
    }

    final OnScreenKeyboard owner;
    final boolean flipToBack;
}
