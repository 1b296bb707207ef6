/*
 * Dialog button listener that passes null to its callback, which the auction callbacks record as a
 * skip.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class SkipClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        callback.onValue(null);
    }

    final Game game;
    final StringCallback callback;

    SkipClickListener(Game a, StringCallback s){
        super();
        game = a;
        callback = s;
    }
}
