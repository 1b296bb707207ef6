/*
 * Dialog button listener that passes null to its callback, which the auction answer callbacks
 * record as a pass with bid -1.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class CancelClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        callback.onValue(null);
    }

    final Game game;
    final StringCallback callback;

    CancelClickListener(Game a, StringCallback s){
        super();
        game = a;
        callback = s;
    }
}
