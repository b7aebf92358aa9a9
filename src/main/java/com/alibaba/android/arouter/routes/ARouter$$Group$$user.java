/*
 * Registers the six screens of the "user" route group. When this group is requested, loadInto
 * fills the shared path-to-RouteMeta atlas with one activity entry per path, each tagged with
 * group "user". Routes whose screens read extras carry a name-to-type map built by params, and the
 * rest pass null.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mimerex.user.ui.AccountSettingAty;
import com.mimerex.user.ui.LoginAty;
import com.mimerex.user.ui.RegisterAty;
import com.mimerex.user.ui.ResetPwdAty;
import com.mimerex.user.ui.SettingAty;
import com.mimerex.user.ui.WebAty;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map of a route names the extras its screen's injector reads (8 = String, 3 = int).
    atlas.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, LoginAty.class, "/user/login", "user", null, -1, Integer.MIN_VALUE));
    // One int extra, "from", is declared for the register screen.
    atlas.put("/user/register", RouteMeta.build(RouteType.ACTIVITY, RegisterAty.class, "/user/register", "user", params("from", 3), -1, Integer.MIN_VALUE));
    atlas.put("/user/resetpwd", RouteMeta.build(RouteType.ACTIVITY, ResetPwdAty.class, "/user/resetpwd", "user", params("email", 8), -1, Integer.MIN_VALUE));
    atlas.put("/user/web", RouteMeta.build(RouteType.ACTIVITY, WebAty.class, "/user/web", "user", params("url", 8, "title", 8), -1, Integer.MIN_VALUE));
    atlas.put("/user/setting", RouteMeta.build(RouteType.ACTIVITY, SettingAty.class, "/user/setting", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/account", RouteMeta.build(RouteType.ACTIVITY, AccountSettingAty.class, "/user/account", "user", null, -1, Integer.MIN_VALUE));
  }

  /**
   * Arguments alternate name then type code, so params("url", 8, "title", 8) gives {url=8,
   * title=8}. An odd argument count reads past the end and throws, and a non-String name or
   * non-Integer code fails its cast.
   */
  private static Map<String, Integer> params(Object... nameAndType) {
    Map<String, Integer> map = new HashMap<>();
    for (int i = 0; i < nameAndType.length; i += 2) map.put((String) nameAndType[i], (Integer) nameAndType[i + 1]);
    return map;
  }
}
