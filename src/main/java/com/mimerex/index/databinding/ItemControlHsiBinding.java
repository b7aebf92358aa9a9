/*
 * Gives typed, ready-to-use references to the child views of the item_control_hsi layout so
 * callers never look them up by ID themselves. An instance comes from inflate, which inflates the
 * layout and hands its root to bind, or from bind alone when the caller already has the inflated
 * root. bind resolves each required child in a fixed order and stops at the first one it cannot
 * find, throwing a NullPointerException that names that ID. Only when every lookup succeeds does
 * it call the private constructor, which just stores the references in final fields. getRoot then
 * gives back the root ConstraintLayout, the view a caller adds to a parent or shows.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.PickerTipView;
import com.mimerex.common.widget.control.SingleSeekView;
import com.mimerex.common.widget.controlv2.BaseMultiBlockView;
import com.mimerex.common.widget.controlv2.BreathView;
import com.mimerex.common.widget.controlv2.ColorPicker;
import com.mimerex.index.R;

/**
 * Implements the ViewBinding contract, whose only required method is getRoot. Every public field
 * is final and assigned once in the constructor, so a binding always refers to the views of the
 * one inflated tree it was built from.
 */
public final class ItemControlHsiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bv1 to bv6 and bvL1 to bvL6 form two parallel runs of six BreathView fields. Each is matched
   * by a View field of the same index in the vColor and vLColor runs further down.
   */
  @NonNull
  public final BreathView bv1;

  @NonNull
  public final BreathView bv2;

  @NonNull
  public final BreathView bv3;

  @NonNull
  public final BreathView bv4;

  @NonNull
  public final BreathView bv5;

  @NonNull
  public final BreathView bv6;

  @NonNull
  public final BreathView bvL1;

  @NonNull
  public final BreathView bvL2;

  @NonNull
  public final BreathView bvL3;

  @NonNull
  public final BreathView bvL4;

  @NonNull
  public final BreathView bvL5;

  @NonNull
  public final BreathView bvL6;

  /**
   * Container fields, each resolved by ID inside the root like every other field. They are not the
   * root itself.
   */
  @NonNull
  public final ConstraintLayout clColorPreview;

  @NonNull
  public final ConstraintLayout clParam;

  @NonNull
  public final ConstraintLayout clPicker;

  @NonNull
  public final ImageView ivBitmap;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivPickerTip;

  @NonNull
  public final ImageView ivPresetAdd;

  @NonNull
  public final ImageView ivPresetAddL;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final ImageView ivSelector;

  @NonNull
  public final ImageView ivTake;

  @NonNull
  public final ImageView ivZoom;

  /**
   * Typed as the BaseMultiBlockView base class. Whatever concrete subclass the layout declares is
   * reached through this type.
   */
  @NonNull
  public final BaseMultiBlockView mvMode;

  @NonNull
  public final ColorPicker pickerHsi;

  /**
   * A CameraX PreviewView, the standard view that displays a camera preview stream. The binding
   * only holds the reference; starting a camera and attaching it to this view happen elsewhere.
   */
  @NonNull
  public final PreviewView preview;

  /**
   * Three SingleSeekView fields from the control widget package. By contrast, BreathView,
   * ColorPicker and BaseMultiBlockView come from the controlv2 package.
   */
  @NonNull
  public final SingleSeekView seekCct;

  @NonNull
  public final SingleSeekView seekHue;

  @NonNull
  public final SingleSeekView seekSat;

  @NonNull
  public final TextView tvHue;

  @NonNull
  public final TextView tvHueP;

  @NonNull
  public final TextView tvPickerTip;

  @NonNull
  public final TextView tvPickerTipL;

  @NonNull
  public final TextView tvSat;

  @NonNull
  public final TextView tvSatP;

  /**
   * Declared as plain View, so only base View methods are available through it without a cast.
   */
  @NonNull
  public final View v1;

  @NonNull
  public final View vColor;

  @NonNull
  public final View vColor1;

  @NonNull
  public final View vColor2;

  @NonNull
  public final View vColor3;

  @NonNull
  public final View vColor4;

  @NonNull
  public final View vColor5;

  @NonNull
  public final View vColor6;

  @NonNull
  public final View vColorLine;

  @NonNull
  public final View vColorP;

  @NonNull
  public final View vColorTemperature;

  @NonNull
  public final View vHsiValue;

  @NonNull
  public final View vLColor;

  @NonNull
  public final View vLColor1;

  @NonNull
  public final View vLColor2;

  @NonNull
  public final View vLColor3;

  @NonNull
  public final View vLColor4;

  @NonNull
  public final View vLColor5;

  @NonNull
  public final View vLColor6;

  @NonNull
  public final View vLColorLine;

  @NonNull
  public final View vLColorTemperature;

  /**
   * Not to be confused with ivPickerTip and tvPickerTip: this one is the custom PickerTipView,
   * resolved from its own ID v_picker_tip.
   */
  @NonNull
  public final PickerTipView vPickerTip;

  private ItemControlHsiBinding(@NonNull ConstraintLayout rootView, @NonNull BreathView bv1,
      @NonNull BreathView bv2, @NonNull BreathView bv3, @NonNull BreathView bv4,
      @NonNull BreathView bv5, @NonNull BreathView bv6, @NonNull BreathView bvL1,
      @NonNull BreathView bvL2, @NonNull BreathView bvL3, @NonNull BreathView bvL4,
      @NonNull BreathView bvL5, @NonNull BreathView bvL6,
      @NonNull ConstraintLayout clColorPreview, @NonNull ConstraintLayout clParam,
      @NonNull ConstraintLayout clPicker, @NonNull ImageView ivBitmap, @NonNull ImageView ivDone,
      @NonNull ImageView ivPickerTip, @NonNull ImageView ivPresetAdd,
      @NonNull ImageView ivPresetAddL, @NonNull ImageView ivRetry, @NonNull ImageView ivSelector,
      @NonNull ImageView ivTake, @NonNull ImageView ivZoom, @NonNull BaseMultiBlockView mvMode,
      @NonNull ColorPicker pickerHsi, @NonNull PreviewView preview, @NonNull SingleSeekView seekCct,
      @NonNull SingleSeekView seekHue, @NonNull SingleSeekView seekSat, @NonNull TextView tvHue,
      @NonNull TextView tvHueP, @NonNull TextView tvPickerTip, @NonNull TextView tvPickerTipL,
      @NonNull TextView tvSat, @NonNull TextView tvSatP, @NonNull View v1, @NonNull View vColor,
      @NonNull View vColor1, @NonNull View vColor2, @NonNull View vColor3, @NonNull View vColor4,
      @NonNull View vColor5, @NonNull View vColor6, @NonNull View vColorLine, @NonNull View vColorP,
      @NonNull View vColorTemperature, @NonNull View vHsiValue, @NonNull View vLColor,
      @NonNull View vLColor1, @NonNull View vLColor2, @NonNull View vLColor3, @NonNull View vLColor4,
      @NonNull View vLColor5, @NonNull View vLColor6, @NonNull View vLColorLine,
      @NonNull View vLColorTemperature, @NonNull PickerTipView vPickerTip) {
    // Plain field assignments with no checks or side effects. Any validation has already happened
    // in bind before this runs.
    this.rootView = rootView;
    this.bv1 = bv1;
    this.bv2 = bv2;
    this.bv3 = bv3;
    this.bv4 = bv4;
    this.bv5 = bv5;
    this.bv6 = bv6;
    this.bvL1 = bvL1;
    this.bvL2 = bvL2;
    this.bvL3 = bvL3;
    this.bvL4 = bvL4;
    this.bvL5 = bvL5;
    this.bvL6 = bvL6;
    this.clColorPreview = clColorPreview;
    this.clParam = clParam;
    this.clPicker = clPicker;
    this.ivBitmap = ivBitmap;
    this.ivDone = ivDone;
    this.ivPickerTip = ivPickerTip;
    this.ivPresetAdd = ivPresetAdd;
    this.ivPresetAddL = ivPresetAddL;
    this.ivRetry = ivRetry;
    this.ivSelector = ivSelector;
    this.ivTake = ivTake;
    this.ivZoom = ivZoom;
    this.mvMode = mvMode;
    this.pickerHsi = pickerHsi;
    this.preview = preview;
    this.seekCct = seekCct;
    this.seekHue = seekHue;
    this.seekSat = seekSat;
    this.tvHue = tvHue;
    this.tvHueP = tvHueP;
    this.tvPickerTip = tvPickerTip;
    this.tvPickerTipL = tvPickerTipL;
    this.tvSat = tvSat;
    this.tvSatP = tvSatP;
    this.v1 = v1;
    this.vColor = vColor;
    this.vColor1 = vColor1;
    this.vColor2 = vColor2;
    this.vColor3 = vColor3;
    this.vColor4 = vColor4;
    this.vColor5 = vColor5;
    this.vColor6 = vColor6;
    this.vColorLine = vColorLine;
    this.vColorP = vColorP;
    this.vColorTemperature = vColorTemperature;
    this.vHsiValue = vHsiValue;
    this.vLColor = vLColor;
    this.vLColor1 = vLColor1;
    this.vLColor2 = vLColor2;
    this.vLColor3 = vLColor3;
    this.vLColor4 = vLColor4;
    this.vLColor5 = vLColor5;
    this.vLColor6 = vLColor6;
    this.vLColorLine = vLColorLine;
    this.vLColorTemperature = vLColorTemperature;
    this.vPickerTip = vPickerTip;
  }

  /**
   * Returns the view originally given to bind. For a binding made by inflate, that is the freshly
   * inflated layout root, not the parent it may have been added to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent, LayoutInflater does not apply
   * the root element's layout_ attributes, so the caller must supply layout params when later
   * adding the root somewhere.
   */
  @NonNull
  public static ItemControlHsiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout params for the root from the parent's type, even
   * though attaching is left to this method.
   */
  @NonNull
  public static ItemControlHsiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching. With true, LayoutInflater would return the parent rather
    // than the layout's own root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.item_control_hsi, parent, false);
    // Attaching is done by hand after inflation instead. If attachToParent is true while parent is
    // null, addView is invoked on null and throws a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // A failure to find any required child surfaces here as the NullPointerException thrown by
    // bind. Nothing has been added to the parent unless attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any already-inflated view whose subtree contains every required ID. The final cast
   * also requires rootView itself to be a ConstraintLayout; any other class fails with a
   * ClassCastException after all lookups succeed.
   */
  @NonNull
  public static ItemControlHsiBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. When a break leaves the block early, it still names
    // the view that was not found, and the error path below reads it.
    int id;
    // Labelled block used as a forward jump. Each break skips the remaining lookups and the
    // return, landing on the error path. When every lookup succeeds, the return exits the method,
    // so the throw after the block is reached only through a break.
    missingId: {
      id = R.id.bv_1;
      // findChildViewById searches rootView's descendants for the ID and returns null if none
      // matches. Its generic result is checked against the local variable's type, so a view with
      // the right ID but an unrelated class throws a ClassCastException here instead of returning
      // null.
      BreathView bv1 = ViewBindings.findChildViewById(rootView, id);
      if (bv1 == null) {
        break missingId;
      }

      id = R.id.bv_2;
      BreathView bv2 = ViewBindings.findChildViewById(rootView, id);
      if (bv2 == null) {
        break missingId;
      }

      id = R.id.bv_3;
      BreathView bv3 = ViewBindings.findChildViewById(rootView, id);
      if (bv3 == null) {
        break missingId;
      }

      id = R.id.bv_4;
      BreathView bv4 = ViewBindings.findChildViewById(rootView, id);
      if (bv4 == null) {
        break missingId;
      }

      id = R.id.bv_5;
      BreathView bv5 = ViewBindings.findChildViewById(rootView, id);
      if (bv5 == null) {
        break missingId;
      }

      id = R.id.bv_6;
      BreathView bv6 = ViewBindings.findChildViewById(rootView, id);
      if (bv6 == null) {
        break missingId;
      }

      // The bvL series repeats the bv series with its own IDs. A layout holding only one of the
      // two series fails at the first missing ID.
      id = R.id.bv_l_1;
      BreathView bvL1 = ViewBindings.findChildViewById(rootView, id);
      if (bvL1 == null) {
        break missingId;
      }

      id = R.id.bv_l_2;
      BreathView bvL2 = ViewBindings.findChildViewById(rootView, id);
      if (bvL2 == null) {
        break missingId;
      }

      id = R.id.bv_l_3;
      BreathView bvL3 = ViewBindings.findChildViewById(rootView, id);
      if (bvL3 == null) {
        break missingId;
      }

      id = R.id.bv_l_4;
      BreathView bvL4 = ViewBindings.findChildViewById(rootView, id);
      if (bvL4 == null) {
        break missingId;
      }

      id = R.id.bv_l_5;
      BreathView bvL5 = ViewBindings.findChildViewById(rootView, id);
      if (bvL5 == null) {
        break missingId;
      }

      id = R.id.bv_l_6;
      BreathView bvL6 = ViewBindings.findChildViewById(rootView, id);
      if (bvL6 == null) {
        break missingId;
      }

      // The order of the lookups decides which ID is reported when several are absent. For
      // example, if cl_param and iv_done are both missing, the break happens at cl_param, and
      // iv_done is never searched.
      id = R.id.cl_color_preview;
      ConstraintLayout clColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (clColorPreview == null) {
        break missingId;
      }

      id = R.id.cl_param;
      ConstraintLayout clParam = ViewBindings.findChildViewById(rootView, id);
      if (clParam == null) {
        break missingId;
      }

      id = R.id.cl_picker;
      ConstraintLayout clPicker = ViewBindings.findChildViewById(rootView, id);
      if (clPicker == null) {
        break missingId;
      }

      id = R.id.iv_bitmap;
      ImageView ivBitmap = ViewBindings.findChildViewById(rootView, id);
      if (ivBitmap == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView ivDone = ViewBindings.findChildViewById(rootView, id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.iv_picker_tip;
      ImageView ivPickerTip = ViewBindings.findChildViewById(rootView, id);
      if (ivPickerTip == null) {
        break missingId;
      }

      id = R.id.iv_preset_add;
      ImageView ivPresetAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivPresetAdd == null) {
        break missingId;
      }

      id = R.id.iv_preset_add_l;
      ImageView ivPresetAddL = ViewBindings.findChildViewById(rootView, id);
      if (ivPresetAddL == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.iv_selector;
      ImageView ivSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivSelector == null) {
        break missingId;
      }

      id = R.id.iv_take;
      ImageView ivTake = ViewBindings.findChildViewById(rootView, id);
      if (ivTake == null) {
        break missingId;
      }

      id = R.id.iv_zoom;
      ImageView ivZoom = ViewBindings.findChildViewById(rootView, id);
      if (ivZoom == null) {
        break missingId;
      }

      // Unlike the other IDs this one is mixed case, and the field keeps that exact name.
      id = R.id.mvMode;
      BaseMultiBlockView mvMode = ViewBindings.findChildViewById(rootView, id);
      if (mvMode == null) {
        break missingId;
      }

      id = R.id.picker_hsi;
      ColorPicker pickerHsi = ViewBindings.findChildViewById(rootView, id);
      if (pickerHsi == null) {
        break missingId;
      }

      // Checked like the other children. A layout lacking this camera preview view fails to bind
      // even if the camera is never used.
      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.seek_cct;
      SingleSeekView seekCct = ViewBindings.findChildViewById(rootView, id);
      if (seekCct == null) {
        break missingId;
      }

      id = R.id.seek_hue;
      SingleSeekView seekHue = ViewBindings.findChildViewById(rootView, id);
      if (seekHue == null) {
        break missingId;
      }

      id = R.id.seek_sat;
      SingleSeekView seekSat = ViewBindings.findChildViewById(rootView, id);
      if (seekSat == null) {
        break missingId;
      }

      id = R.id.tv_hue;
      TextView tvHue = ViewBindings.findChildViewById(rootView, id);
      if (tvHue == null) {
        break missingId;
      }

      id = R.id.tv_hue_p;
      TextView tvHueP = ViewBindings.findChildViewById(rootView, id);
      if (tvHueP == null) {
        break missingId;
      }

      id = R.id.tv_picker_tip;
      TextView tvPickerTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerTip == null) {
        break missingId;
      }

      id = R.id.tv_picker_tip_l;
      TextView tvPickerTipL = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerTipL == null) {
        break missingId;
      }

      id = R.id.tv_sat;
      TextView tvSat = ViewBindings.findChildViewById(rootView, id);
      if (tvSat == null) {
        break missingId;
      }

      id = R.id.tv_sat_p;
      TextView tvSatP = ViewBindings.findChildViewById(rootView, id);
      if (tvSatP == null) {
        break missingId;
      }

      // Found by its ID v1 anywhere in the subtree, the same as the typed lookups. Its declared
      // type is View, so any view class with this ID is accepted.
      id = R.id.v1;
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.v_color;
      View vColor = ViewBindings.findChildViewById(rootView, id);
      if (vColor == null) {
        break missingId;
      }

      id = R.id.v_color_1;
      View vColor1 = ViewBindings.findChildViewById(rootView, id);
      if (vColor1 == null) {
        break missingId;
      }

      id = R.id.v_color_2;
      View vColor2 = ViewBindings.findChildViewById(rootView, id);
      if (vColor2 == null) {
        break missingId;
      }

      id = R.id.v_color_3;
      View vColor3 = ViewBindings.findChildViewById(rootView, id);
      if (vColor3 == null) {
        break missingId;
      }

      id = R.id.v_color_4;
      View vColor4 = ViewBindings.findChildViewById(rootView, id);
      if (vColor4 == null) {
        break missingId;
      }

      id = R.id.v_color_5;
      View vColor5 = ViewBindings.findChildViewById(rootView, id);
      if (vColor5 == null) {
        break missingId;
      }

      id = R.id.v_color_6;
      View vColor6 = ViewBindings.findChildViewById(rootView, id);
      if (vColor6 == null) {
        break missingId;
      }

      id = R.id.v_color_line;
      View vColorLine = ViewBindings.findChildViewById(rootView, id);
      if (vColorLine == null) {
        break missingId;
      }

      id = R.id.v_color_p;
      View vColorP = ViewBindings.findChildViewById(rootView, id);
      if (vColorP == null) {
        break missingId;
      }

      id = R.id.v_color_temperature;
      View vColorTemperature = ViewBindings.findChildViewById(rootView, id);
      if (vColorTemperature == null) {
        break missingId;
      }

      id = R.id.v_hsi_value;
      View vHsiValue = ViewBindings.findChildViewById(rootView, id);
      if (vHsiValue == null) {
        break missingId;
      }

      // Second half of the parallel colour series. Each vLColor ID mirrors a v_color ID with an
      // extra l segment and is resolved separately.
      id = R.id.v_l_color;
      View vLColor = ViewBindings.findChildViewById(rootView, id);
      if (vLColor == null) {
        break missingId;
      }

      id = R.id.v_l_color_1;
      View vLColor1 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor1 == null) {
        break missingId;
      }

      id = R.id.v_l_color_2;
      View vLColor2 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor2 == null) {
        break missingId;
      }

      id = R.id.v_l_color_3;
      View vLColor3 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor3 == null) {
        break missingId;
      }

      id = R.id.v_l_color_4;
      View vLColor4 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor4 == null) {
        break missingId;
      }

      id = R.id.v_l_color_5;
      View vLColor5 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor5 == null) {
        break missingId;
      }

      id = R.id.v_l_color_6;
      View vLColor6 = ViewBindings.findChildViewById(rootView, id);
      if (vLColor6 == null) {
        break missingId;
      }

      id = R.id.v_l_color_line;
      View vLColorLine = ViewBindings.findChildViewById(rootView, id);
      if (vLColorLine == null) {
        break missingId;
      }

      id = R.id.v_l_color_temperature;
      View vLColorTemperature = ViewBindings.findChildViewById(rootView, id);
      if (vLColorTemperature == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every earlier check passed, so each argument
      // is non-null.
      id = R.id.v_picker_tip;
      PickerTipView vPickerTip = ViewBindings.findChildViewById(rootView, id);
      if (vPickerTip == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order exactly. Many parameters
      // share a type (twelve BreathView, many View), so swapping two of them would still compile
      // but wire fields to the wrong views.
      return new ItemControlHsiBinding((ConstraintLayout) rootView, bv1, bv2, bv3, bv4, bv5, bv6,
          bvL1, bvL2, bvL3, bvL4, bvL5, bvL6, clColorPreview, clParam, clPicker, ivBitmap, ivDone,
          ivPickerTip, ivPresetAdd, ivPresetAddL, ivRetry, ivSelector, ivTake, ivZoom, mvMode,
          pickerHsi, preview, seekCct, seekHue, seekSat, tvHue, tvHueP, tvPickerTip, tvPickerTipL,
          tvSat, tvSatP, v1, vColor, vColor1, vColor2, vColor3, vColor4, vColor5, vColor6,
          vColorLine, vColorP, vColorTemperature, vHsiValue, vLColor, vLColor1, vLColor2, vLColor3,
          vLColor4, vLColor5, vLColor6, vLColorLine, vLColorTemperature, vPickerTip);
    }
    // Reached only after a break. getResourceName turns the failing ID into its full name in the
    // form package:id/entry, for example an entry of bv_2 when bv_1 exists but bv_2 does not.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, matching the non-null contract the lookups enforce. The
    // message carries the resource name so the missing view can be found in the layout without
    // decoding a numeric ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
