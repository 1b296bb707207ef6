/*
 * Dialog click handler with an empty body; the stored game is not used.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class NoOpListener implements DialogInterface.OnClickListener {
  final Game game;

  NoOpListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {}
}
