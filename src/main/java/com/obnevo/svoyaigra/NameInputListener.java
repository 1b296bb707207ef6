/*
 * Confirm handler for a text prompt: reads the EditText when the button is clicked, not when the
 * listener is built, and sends that text, possibly empty, to the callback.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;
import android.widget.EditText;

class NameInputListener implements DialogInterface.OnClickListener {
  final Game game;
  final StringCallback callback;
  final EditText input;

  NameInputListener(Game game, StringCallback callback,
      EditText input) {
    this.game = game;
    this.callback = callback;
    this.input = input;
  }

  public void onClick(DialogInterface dialog, int id) {
    callback.onValue(input.getText().toString());
  }
}
