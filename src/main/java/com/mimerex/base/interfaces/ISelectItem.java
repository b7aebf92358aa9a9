package com.mimerex.base.interfaces;

/** A row of a drop-down selection: its id and the text shown. */
public interface ISelectItem {
  int getSelectItemId();

  String getSelectItemText();
}
