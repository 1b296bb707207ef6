/*
 * Dialog click handler that ignores which button was pressed and always passes the fixed string
 * "nominal" to the stored callback.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class NominalClickListener
    implements DialogInterface.OnClickListener {
    NominalClickListener(Game g, StringCallback s) {
        game = g;
        value = s;
    }

    @Override
    public void onClick(DialogInterface arg0, int indx) {
        value.onValue("nominal");
    }

    final Game game;
    final StringCallback value;
}
