// Stand-in for MMKV (served, but native code that cannot load on a JVM): the same key-value calls,
// kept in the application's SharedPreferences so values survive a restart.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
  private static SharedPreferences store;
  private static MMKV instance;

  private MMKV() {}

  public static String initialize(Context context) {
    store = context.getApplicationContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    instance = new MMKV();
    return context.getFilesDir().getAbsolutePath() + "/mmkv";
  }

  /** Null until initialize() ran, as the real store before its native library is loaded. */
  public static MMKV defaultMMKV() {
    return instance;
  }

  public int getInt(String key, int defaultValue) { return store.getInt(key, defaultValue); }

  public boolean putInt(String key, int value) { return store.edit().putInt(key, value).commit(); }

  public String getString(String key, String defaultValue) { return store.getString(key, defaultValue); }

  public boolean putString(String key, String value) { return store.edit().putString(key, value).commit(); }

  public boolean getBoolean(String key, boolean defaultValue) { return store.getBoolean(key, defaultValue); }

  public boolean putBoolean(String key, boolean value) { return store.edit().putBoolean(key, value).commit(); }

  public void removeValueForKey(String key) { store.edit().remove(key).commit(); }
}
