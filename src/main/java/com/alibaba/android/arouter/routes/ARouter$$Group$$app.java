/*
 * Registers one route for the "app" group: the path "/app/splash" maps to the SplashAty activity,
 * with no declared parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mimerex.pad.ui.SplashAty;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A null parameter map means the route declares no extras.
    atlas.put("/app/splash", RouteMeta.build(RouteType.ACTIVITY, SplashAty.class, "/app/splash", "app", null, -1, Integer.MIN_VALUE));
  }
}
