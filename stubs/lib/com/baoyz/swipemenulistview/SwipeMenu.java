// Stand-in for the swipe-menu list library's menu (com.baoyz.swipemenulistview.SwipeMenu): the items
// a row reveals when swiped, in the order added.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final Context context;
    final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
