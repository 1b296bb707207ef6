package com.obnevo.svoyaigra;

/**
 * Switches the keyboard to the symbol layout when toSymbols is set, otherwise to letters.
 */
class FlipTask
    implements Runnable
{

    @Override
    public void run()
    {
        owner.setLayout(toSymbols ? owner.symbolLayout : owner.letterLayout);
        owner.layoutKeys();
    }

    FlipTask(OnScreenKeyboard onscreenkeyboard, boolean toSymbols)
    {
        owner = onscreenkeyboard;
        this.toSymbols = toSymbols;
    }

    final OnScreenKeyboard owner;
    final boolean toSymbols;
}
