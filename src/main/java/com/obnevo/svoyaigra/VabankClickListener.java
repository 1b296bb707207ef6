/*
 * Dialog button listener that passes the text "vabank" to its callback; VabankAnswerCallback
 * accepts any non-null value, so the text itself is never checked there.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class VabankClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        callback.onValue("vabank");
    }

    final Game game;
    final StringCallback callback;

    VabankClickListener(Game a, StringCallback s){
        super();
        game = a;
        callback = s;
    }
}
