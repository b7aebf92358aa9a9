// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not on Maven Central.
// A list item that names its view type for BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
