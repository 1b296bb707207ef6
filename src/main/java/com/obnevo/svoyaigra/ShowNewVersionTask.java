package com.obnevo.svoyaigra;

import android.app.AlertDialog;

import com.obnevo.svoyaigraeng.R;

/**
 * Runs on the UI thread to tell of a new version; Update opens the market page.
 */
class ShowNewVersionTask implements Runnable {
  final SaveStatsTask task;
  ShowNewVersionTask(SaveStatsTask task) {
    this.task = task;
  }
  public void run() {
    // Shown through Game.instance, so the activity must exist and this must run on the UI thread.
    new AlertDialog.Builder(Game.instance)
        .setTitle(R.string.new_version_cap)
        .setMessage(R.string.new_version)
        .setPositiveButton(R.string.update, new MarketClickListener(Game.instance))
        .setNegativeButton(R.string.later, new NoOpListener(Game.instance))
        .show();
  }
}
