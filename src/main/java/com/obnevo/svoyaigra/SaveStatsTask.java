/*
 * Posts the stored "numbers" counter, resets it to 0, and posts ShowNewVersionTask through
 * runOnUiThread when the reply is non-empty and differs from Game.appVersion as text. Any
 * exception, including one from postParams, skips the rest, including the reset, and is swallowed.
 */
package com.obnevo.svoyaigra;

import android.content.Context;
import android.content.SharedPreferences;

final class SaveStatsTask implements Runnable {
  public void run() {
    try {
      SharedPreferences sprefs = Game.instance.getPreferences(Context.MODE_PRIVATE);
      int numbers = sprefs.getInt("numbers", 0);
      String minVersion = GameDataStore.postParams(new String[] {"g", "c"},
          new String[] {"v","" + numbers});

      final SharedPreferences.Editor e = sprefs.edit();
      
      e.putInt("numbers", 0);
      e.commit();

      if (minVersion != null && minVersion.length() > 0 && !(Game.appVersion + "").equals(minVersion)) {
        Game.instance.runOnUiThread(new ShowNewVersionTask(this));
      }
    } catch (Exception e) {

    }
  }
}
