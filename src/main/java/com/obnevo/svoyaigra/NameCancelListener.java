/*
 * Cancel handler for a text prompt: reports null to the callback, while the matching input handler
 * always sends a non-null string.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class NameCancelListener implements DialogInterface.OnClickListener {
  final Game game;
  final StringCallback callback;

  NameCancelListener(Game game, StringCallback callback) {
    this.game = game;
    this.callback = callback;
  }

  public void onClick(DialogInterface dialog, int id) {
    callback.onValue(null);
  }
}
