package cn.welvonia.widget.videolistplayer.videolist.visibility.scroll;

import cn.welvonia.widget.videolistplayer.videolist.visibility.items.ListItem;

/** The rows of a list, by adapter position. */
public interface ItemsProvider {
    ListItem getListItem(int position);

    int listItemSize();
}
