/*
 * Binds the views of the fragment_light_control layout to typed fields so callers can reach them
 * without repeated lookups. A caller either inflates the layout through an inflate overload or
 * hands an already inflated root to bind, and both routes end in bind. bind looks up each of the
 * 43 children by resource id in a fixed order and stops at the first one it cannot find. Only when
 * every lookup succeeds does it call the private constructor, which stores the root and the
 * children in final fields. The object holds no other state, and getRoot hands back the root that
 * was bound.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.mimerex.common.widget.NanRecyclerView;
import com.mimerex.common.widget.PlusSubEditView;
import com.mimerex.common.widget.SlideDrawerView;
import com.mimerex.index.R;
import com.mimerex.index.widget.ColorDesVerticalView;
import com.mimerex.index.widget.ModeTabView;
import com.mimerex.index.widget.view.PanTiltView;

public final class FragmentLightControlBinding implements ViewBinding {
  /**
   * Layout root, cast to ConstraintLayout in bind. It is kept private and exposed only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is a descendant found under the root by its id. bind refuses to build the
   * object when any lookup fails, so none of these fields is null once the object exists.
   */
  @NonNull
  public final View bgTitileYoke;

  @NonNull
  public final Button btnEnter;

  @NonNull
  public final Button btnRecenter;

  @NonNull
  public final ConstraintLayout clPreset;

  @NonNull
  public final ColorDesVerticalView colorDesVerticalView;

  @NonNull
  public final ConstraintLayout consYoke;

  @NonNull
  public final View controlLine;

  @NonNull
  public final DrawerLayout dl;

  @NonNull
  public final PlusSubEditView editPan;

  @NonNull
  public final PlusSubEditView editTilt;

  @NonNull
  public final ImageView ivCollect;

  @NonNull
  public final ImageView ivFan;

  @NonNull
  public final ImageView ivFlm;

  @NonNull
  public final ImageView ivNaviLeft;

  @NonNull
  public final ImageView ivNaviRight;

  @NonNull
  public final ImageView ivNaviType;

  @NonNull
  public final ImageView ivNaviTypeYoke;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivResendCommand;

  @NonNull
  public final ImageView ivSlm;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final View line;

  @NonNull
  public final ModeTabView mtv;

  @NonNull
  public final PanTiltView panTiltView;

  @NonNull
  public final NanRecyclerView rv;

  @NonNull
  public final RecyclerView rvTab;

  @NonNull
  public final SlideDrawerView sdl;

  @NonNull
  public final TextView tvFlm;

  @NonNull
  public final TextView tvNaviCh;

  @NonNull
  public final TextView tvNaviChYoke;

  @NonNull
  public final TextView tvNaviPower;

  @NonNull
  public final TextView tvNaviTitle;

  @NonNull
  public final TextView tvNaviTitleYoke;

  @NonNull
  public final TextView tvPan;

  @NonNull
  public final TextView tvSlm;

  @NonNull
  public final TextView tvTilt;

  @NonNull
  public final View vFlm;

  @NonNull
  public final View vNaviPower;

  @NonNull
  public final View vNaviType;

  @NonNull
  public final View vNaviTypeYoke;

  @NonNull
  public final View vSlm;

  @NonNull
  public final View viewMenu;

  @NonNull
  public final ViewPager vpPreset;

  /**
   * The constructor is private so that bind is the only way in, which means every argument has
   * already been found. Parameters follow the same order as the single call in bind, so adding or
   * removing a view means changing the field, this list, the assignments and that call together.
   */
  private FragmentLightControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bgTitileYoke, @NonNull Button btnEnter, @NonNull Button btnRecenter,
      @NonNull ConstraintLayout clPreset, @NonNull ColorDesVerticalView colorDesVerticalView,
      @NonNull ConstraintLayout consYoke, @NonNull View controlLine, @NonNull DrawerLayout dl,
      @NonNull PlusSubEditView editPan, @NonNull PlusSubEditView editTilt,
      @NonNull ImageView ivCollect, @NonNull ImageView ivFan, @NonNull ImageView ivFlm,
      @NonNull ImageView ivNaviLeft, @NonNull ImageView ivNaviRight, @NonNull ImageView ivNaviType,
      @NonNull ImageView ivNaviTypeYoke, @NonNull ImageView ivRedo,
      @NonNull ImageView ivResendCommand, @NonNull ImageView ivSlm, @NonNull ImageView ivUndo,
      @NonNull View line, @NonNull ModeTabView mtv, @NonNull PanTiltView panTiltView,
      @NonNull NanRecyclerView rv, @NonNull RecyclerView rvTab, @NonNull SlideDrawerView sdl,
      @NonNull TextView tvFlm, @NonNull TextView tvNaviCh, @NonNull TextView tvNaviChYoke,
      @NonNull TextView tvNaviPower, @NonNull TextView tvNaviTitle,
      @NonNull TextView tvNaviTitleYoke, @NonNull TextView tvPan, @NonNull TextView tvSlm,
      @NonNull TextView tvTilt, @NonNull View vFlm, @NonNull View vNaviPower,
      @NonNull View vNaviType, @NonNull View vNaviTypeYoke, @NonNull View vSlm,
      @NonNull View viewMenu, @NonNull ViewPager vpPreset) {
    // References are stored as given, and no view is read or changed here, so building the binding
    // has no effect on the layout itself.
    this.rootView = rootView;
    this.bgTitileYoke = bgTitileYoke;
    this.btnEnter = btnEnter;
    this.btnRecenter = btnRecenter;
    this.clPreset = clPreset;
    this.colorDesVerticalView = colorDesVerticalView;
    this.consYoke = consYoke;
    this.controlLine = controlLine;
    this.dl = dl;
    this.editPan = editPan;
    this.editTilt = editTilt;
    this.ivCollect = ivCollect;
    this.ivFan = ivFan;
    this.ivFlm = ivFlm;
    this.ivNaviLeft = ivNaviLeft;
    this.ivNaviRight = ivNaviRight;
    this.ivNaviType = ivNaviType;
    this.ivNaviTypeYoke = ivNaviTypeYoke;
    this.ivRedo = ivRedo;
    this.ivResendCommand = ivResendCommand;
    this.ivSlm = ivSlm;
    this.ivUndo = ivUndo;
    this.line = line;
    this.mtv = mtv;
    this.panTiltView = panTiltView;
    this.rv = rv;
    this.rvTab = rvTab;
    this.sdl = sdl;
    this.tvFlm = tvFlm;
    this.tvNaviCh = tvNaviCh;
    this.tvNaviChYoke = tvNaviChYoke;
    this.tvNaviPower = tvNaviPower;
    this.tvNaviTitle = tvNaviTitle;
    this.tvNaviTitleYoke = tvNaviTitleYoke;
    this.tvPan = tvPan;
    this.tvSlm = tvSlm;
    this.tvTilt = tvTilt;
    this.vFlm = vFlm;
    this.vNaviPower = vNaviPower;
    this.vNaviType = vNaviType;
    this.vNaviTypeYoke = vNaviTypeYoke;
    this.vSlm = vSlm;
    this.viewMenu = viewMenu;
    this.vpPreset = vpPreset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received. The narrower return type is allowed
    // because Java permits a covariant return on an override of ViewBinding.getRoot.
    return rootView;
  }

  @NonNull
  public static FragmentLightControlBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout's root gets no layout params from a parent and stays detached,
    // so the caller must attach it, for example by returning it as a fragment's view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLightControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true, so the parent only supplies layout params
    // here. Attaching is done separately below because LayoutInflater.inflate with true returns
    // the parent rather than the new view, and bind needs the inflated root.
    View root = inflater.inflate(R.layout.fragment_light_control, parent, false);
    if (attachToParent) {
      // addView appends the root after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but it must contain every listed id, and it must itself be a
   * ConstraintLayout or the cast at construction throws ClassCastException. That cast happens only
   * after all children are found.
   */
  @NonNull
  public static FragmentLightControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step assigns id before searching, so a null result followed by break leaves id holding
    // the id that failed. For example, if bg_titile_yoke is found but btn_enter is absent, the
    // block exits with id equal to R.id.btn_enter. The code after the block reports that id, and
    // no later view is searched.
    missingId: {
      id = R.id.bg_titile_yoke;
      // ViewBindings.findChildViewById searches inside the root's children and does not match the
      // root itself. Its generic result is cast to the declared local type, so a view with the
      // right id but the wrong class throws ClassCastException here rather than producing null.
      View bgTitileYoke = ViewBindings.findChildViewById(rootView, id);
      if (bgTitileYoke == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      Button btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.btn_recenter;
      Button btnRecenter = ViewBindings.findChildViewById(rootView, id);
      if (btnRecenter == null) {
        break missingId;
      }

      id = R.id.cl_preset;
      ConstraintLayout clPreset = ViewBindings.findChildViewById(rootView, id);
      if (clPreset == null) {
        break missingId;
      }

      id = R.id.colorDesVerticalView;
      ColorDesVerticalView colorDesVerticalView = ViewBindings.findChildViewById(rootView, id);
      if (colorDesVerticalView == null) {
        break missingId;
      }

      id = R.id.cons_yoke;
      ConstraintLayout consYoke = ViewBindings.findChildViewById(rootView, id);
      if (consYoke == null) {
        break missingId;
      }

      id = R.id.control_line;
      View controlLine = ViewBindings.findChildViewById(rootView, id);
      if (controlLine == null) {
        break missingId;
      }

      id = R.id.dl;
      DrawerLayout dl = ViewBindings.findChildViewById(rootView, id);
      if (dl == null) {
        break missingId;
      }

      id = R.id.edit_pan;
      PlusSubEditView editPan = ViewBindings.findChildViewById(rootView, id);
      if (editPan == null) {
        break missingId;
      }

      id = R.id.edit_tilt;
      PlusSubEditView editTilt = ViewBindings.findChildViewById(rootView, id);
      if (editTilt == null) {
        break missingId;
      }

      id = R.id.iv_collect;
      ImageView ivCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivCollect == null) {
        break missingId;
      }

      id = R.id.iv_fan;
      ImageView ivFan = ViewBindings.findChildViewById(rootView, id);
      if (ivFan == null) {
        break missingId;
      }

      id = R.id.iv_flm;
      ImageView ivFlm = ViewBindings.findChildViewById(rootView, id);
      if (ivFlm == null) {
        break missingId;
      }

      id = R.id.iv_navi_left;
      ImageView ivNaviLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviLeft == null) {
        break missingId;
      }

      id = R.id.iv_navi_right;
      ImageView ivNaviRight = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviRight == null) {
        break missingId;
      }

      id = R.id.iv_navi_type;
      ImageView ivNaviType = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviType == null) {
        break missingId;
      }

      id = R.id.iv_navi_type_yoke;
      ImageView ivNaviTypeYoke = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviTypeYoke == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.iv_resendCommand;
      ImageView ivResendCommand = ViewBindings.findChildViewById(rootView, id);
      if (ivResendCommand == null) {
        break missingId;
      }

      id = R.id.iv_slm;
      ImageView ivSlm = ViewBindings.findChildViewById(rootView, id);
      if (ivSlm == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.mtv;
      ModeTabView mtv = ViewBindings.findChildViewById(rootView, id);
      if (mtv == null) {
        break missingId;
      }

      id = R.id.pan_tilt_view;
      PanTiltView panTiltView = ViewBindings.findChildViewById(rootView, id);
      if (panTiltView == null) {
        break missingId;
      }

      id = R.id.rv;
      NanRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_tab;
      RecyclerView rvTab = ViewBindings.findChildViewById(rootView, id);
      if (rvTab == null) {
        break missingId;
      }

      id = R.id.sdl;
      SlideDrawerView sdl = ViewBindings.findChildViewById(rootView, id);
      if (sdl == null) {
        break missingId;
      }

      id = R.id.tv_flm;
      TextView tvFlm = ViewBindings.findChildViewById(rootView, id);
      if (tvFlm == null) {
        break missingId;
      }

      id = R.id.tv_navi_ch;
      TextView tvNaviCh = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviCh == null) {
        break missingId;
      }

      id = R.id.tv_navi_ch_yoke;
      TextView tvNaviChYoke = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviChYoke == null) {
        break missingId;
      }

      id = R.id.tv_navi_power;
      TextView tvNaviPower = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviPower == null) {
        break missingId;
      }

      id = R.id.tv_navi_title;
      TextView tvNaviTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitle == null) {
        break missingId;
      }

      id = R.id.tv_navi_title_yoke;
      TextView tvNaviTitleYoke = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitleYoke == null) {
        break missingId;
      }

      id = R.id.tv_pan;
      TextView tvPan = ViewBindings.findChildViewById(rootView, id);
      if (tvPan == null) {
        break missingId;
      }

      id = R.id.tv_slm;
      TextView tvSlm = ViewBindings.findChildViewById(rootView, id);
      if (tvSlm == null) {
        break missingId;
      }

      id = R.id.tv_tilt;
      TextView tvTilt = ViewBindings.findChildViewById(rootView, id);
      if (tvTilt == null) {
        break missingId;
      }

      id = R.id.v_flm;
      View vFlm = ViewBindings.findChildViewById(rootView, id);
      if (vFlm == null) {
        break missingId;
      }

      id = R.id.v_navi_power;
      View vNaviPower = ViewBindings.findChildViewById(rootView, id);
      if (vNaviPower == null) {
        break missingId;
      }

      id = R.id.v_navi_type;
      View vNaviType = ViewBindings.findChildViewById(rootView, id);
      if (vNaviType == null) {
        break missingId;
      }

      id = R.id.v_navi_type_yoke;
      View vNaviTypeYoke = ViewBindings.findChildViewById(rootView, id);
      if (vNaviTypeYoke == null) {
        break missingId;
      }

      id = R.id.v_slm;
      View vSlm = ViewBindings.findChildViewById(rootView, id);
      if (vSlm == null) {
        break missingId;
      }

      id = R.id.viewMenu;
      View viewMenu = ViewBindings.findChildViewById(rootView, id);
      if (viewMenu == null) {
        break missingId;
      }

      // Last lookup. The order of these steps only decides which id is reported when several views
      // are absent; it has no effect on a successful bind.
      id = R.id.vp_preset;
      ViewPager vpPreset = ViewBindings.findChildViewById(rootView, id);
      if (vpPreset == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, which is what backs the @NonNull
      // fields.
      return new FragmentLightControlBinding((ConstraintLayout) rootView, bgTitileYoke, btnEnter,
          btnRecenter, clPreset, colorDesVerticalView, consYoke, controlLine, dl, editPan, editTilt,
          ivCollect, ivFan, ivFlm, ivNaviLeft, ivNaviRight, ivNaviType, ivNaviTypeYoke, ivRedo,
          ivResendCommand, ivSlm, ivUndo, line, mtv, panTiltView, rv, rvTab, sdl, tvFlm, tvNaviCh,
          tvNaviChYoke, tvNaviPower, tvNaviTitle, tvNaviTitleYoke, tvPan, tvSlm, tvTilt, vFlm,
          vNaviPower, vNaviType, vNaviTypeYoke, vSlm, viewMenu, vpPreset);
    }
    // getResourceName turns the numeric id back into its readable name, in the form
    // package:id/entry, so the message names the missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object. For
    // instance, if tv_pan were absent, the message would end in id/tv_pan.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
