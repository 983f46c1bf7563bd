/*
 * A generic holder that looks up child views of its item by id and remembers each one in a
 * SparseArray, so repeated access across binds skips findViewById. The typed getters and the
 * chaining setters all go through findCachedView, and each setter returns the holder so calls can
 * be chained.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

  private Context context;
  private SparseArray<View> views;

  public RecyclerViewHolder(Context context, View itemView) {
    super(itemView);
    this.context = context;
    this.views = new SparseArray<>();
  }

  /**
   * Casts to whatever type the caller expects, so a wrong type fails with ClassCastException at
   * the caller. An id that is not found is stored as null; get then reports it as missing, so it
   * is searched for again on the next call.
   */
  private <T extends View> T findCachedView(int id) {
    View view = views.get(id);
    if (view == null) {
      view = itemView.findViewById(id);
      views.put(id, view);
    }
    return (T) view;
  }

  public View getView(int id) {
    return findCachedView(id);
  }

  public TextView getTextView(int id) {
    return (TextView) getView(id);
  }

  public ImageView getImageView(int id) {
    return (ImageView) getView(id);
  }

  public RecyclerViewHolder setText(int id, String text) {
    TextView textView = findCachedView(id);
    textView.setText(text);
    return this;
  }

  public RecyclerViewHolder setBackgroundRes(int id, int resId) {
    View view = findCachedView(id);
    view.setBackgroundResource(resId);
    return this;
  }

  public RecyclerViewHolder setOnClick(int id, View.OnClickListener listener) {
    View view = findCachedView(id);
    view.setOnClickListener(listener);
    return this;
  }
}
