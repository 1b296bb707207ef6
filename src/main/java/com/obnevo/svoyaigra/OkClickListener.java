/*
 * Dialog OK listener that hands the text field's contents to its callback.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obnevo.svoyaigraeng.R;

class OkClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialogInterface, int i)
    {
        String result = input.getText().toString();
        // When allowRefine is false, a game exists and its checkAnswer returns 2 for this text,
        // showTextDialog is called again with the refine string, the same prompt and callback, and
        // false, and the text is not delivered.
        if(!allowRefine && Game.scene.game != null && Game.scene.game.checkAnswer(result) == 2)
        {
            game.showTextDialog(Game.context.getString(R.string.refine), prompt, callback, false);
            return;
        } else
        {
            callback.onValue(result);
            return;
        }
    }

    final EditText input;
    final String prompt;
    final StringCallback callback;
    final boolean allowRefine;
    final Game game;

    OkClickListener(Game a, EditText e, boolean b, String s, StringCallback sc){
        super();
        game = a;
        input = e;
        allowRefine = b;
        prompt = s;
        callback = sc;
    }
}
