/*
 * Runnable that shows Game message 101 titled "Hello" with the localized ask_notes text, passing 0
 * last.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class NotesPromptTask implements Runnable{
	final GameScene owner;

	NotesPromptTask(GameScene gamescene)
	{
		owner = gamescene;
	};

	@Override
	public void run() {
		Game.instance.showMessage(101, "Hello", Game.res.getString(R.string.ask_notes), 0);
		
	}
}
