// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): page collection is a no-op.
package com.umeng.analytics;

public final class MobclickAgent {
  public enum PageMode { AUTO, MANUAL }

  private MobclickAgent() {}

  public static void setPageCollectionMode(PageMode mode) {}
}
