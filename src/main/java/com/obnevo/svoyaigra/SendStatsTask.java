/*
 * Serializes the map as key#value^ pairs, Base64-encodes them without line breaks and posts them;
 * exceptions from the encoding and posting step are ignored.
 */
package com.obnevo.svoyaigra;

import android.util.Base64;

import java.util.HashMap;

final class SendStatsTask implements Runnable {
  final HashMap values;

  SendStatsTask(HashMap values) {
    this.values = values;
  }

  public void run() {
    Object[] keys = values.keySet().toArray();
    
    String serializedValues = "";
    
    for (int i = 0; i < keys.length; i++) {
      // Values must be Strings; ^ is stripped from values but not keys, so the entry a=x^y becomes
      // a#xy^.
      serializedValues += keys[i] + "#" + ((String)values.get(keys[i])).replace("^", "") + "^";
    }
    
    try {
      GameDataStore.postParams(new String[] {"a", "t"},
          new String[] {"w", Base64.encodeToString(serializedValues.getBytes(), Base64.NO_WRAP)});
    } catch (Exception e) {
      
    }
  }
}
