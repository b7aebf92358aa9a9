// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): records how it was set up.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
  public static final int DEVICE_TYPE_PHONE = 1;
  /** True once full init ran (the user agreed), false while only pre-initialised. */
  public static boolean initialized;
  public static boolean preInitialized;

  private UMConfigure() {}

  public static void preInit(Context context, String appKey, String channel) {
    preInitialized = true;
  }

  public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    initialized = true;
  }
}
