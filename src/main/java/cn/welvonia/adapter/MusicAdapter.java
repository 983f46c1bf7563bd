/*
 * Feeds a list of Card entries to an AdapterView, one row per card showing title, info text and a
 * drawable. getView inflates a row only when no view is offered for reuse, and keeps its child
 * views in a ViewHolder stored as the view's tag. Reused rows skip findViewById and only get new
 * content. Item ids are simply positions.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.Card;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

    private Activity activity;
    private List<Card> cards;

    public MusicAdapter(Activity activity, List<Card> cards) {
        this.activity = activity;
        this.cards = cards;
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    public Card getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a card if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_music, null);
            viewHolder = new ViewHolder();
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.songView = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.singerView = (TextView) convertView.findViewById(R.id.tv_singer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.songView.setText(cards.get(position).title);
        viewHolder.singerView.setText(cards.get(position).info);
        // imageSrc is used as a drawable resource id, not a path or URL.
        viewHolder.coverView.setImageResource(cards.get(position).imageSrc);

        return convertView;
    }

    static class ViewHolder
    {
        ImageView coverView;
        TextView songView;
        TextView singerView;
    }
}
