/*
 * Menu contract: whether a position may be dragged, replacing the default data, and an integer
 * status.
 */
package com.brinevik.mobile.ytui.widget.draggridview;

import java.util.List;

/**
 * 可编辑菜单的拖动状态与默认数据
 */
public interface DragMenuChangeInterface<T> {
    boolean canDragItems(int position);

    void changeDefaultDatas(List<T> list);

    void setStatus(int status);

    int getStatus();
}
