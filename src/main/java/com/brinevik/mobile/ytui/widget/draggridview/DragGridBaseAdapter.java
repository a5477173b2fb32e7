/*
 * Contract for a draggable grid adapter: move an item, hide the dragged position, remove one, plus
 * the menu state methods.
 */
package com.brinevik.mobile.ytui.widget.draggridview;

/**
 * 可拖拽网格的数据源：换位、隐藏拖动中的项、删除
 */
public interface DragGridBaseAdapter<T> extends DragMenuChangeInterface<T> {
    void reorderItems(int oldPosition, int newPosition);

    void setHideItem(int hidePosition);

    void removeItem(int position);
}
