/*
 * Shows at most four tiles from a poster list using item_poster_voice_tab. The tile at position 3
 * is a "more" tile instead of a banner: it has a gray background, a visible label, and a tap calls
 * onMoreClick. The other positions load the poster's banner through a URL from
 * YYSCOSClient.pullSizeImagePath with 129 and 65 as size arguments, and a tap reports the poster
 * and its position.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class PoserVoiceTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ItemClickListener listener;
	private List<PosterActivityDomain> posters;

	public PoserVoiceTabAdapter(Context context, List<PosterActivityDomain> data) {
		this.context = context;
		posters = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_poster_voice_tab, parent, false);
		return new PosterViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		PosterViewHolder posterHolder = (PosterViewHolder) holder;
		// This also runs for position 3. That entry is fetched but not displayed, which is safe
		// because getItemCount never exceeds the list size.
		final PosterActivityDomain poster = posters.get(position);
		if(3 == position) {
			posterHolder.label.setVisibility(View.VISIBLE);
			// Resource 0 clears any banner left from the holder's earlier use, so the gray
			// background shows through.
			posterHolder.image.setImageResource(0);
			posterHolder.image.setBackgroundColor(Color.parseColor("#ededed"));

			posterHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onMoreClick();
					}
				}
			});
		} else {
			// INVISIBLE keeps the label's space, so banner tiles and the "more" tile keep the same
			// layout.
			posterHolder.label.setVisibility(View.INVISIBLE);
			// A transparent background undoes the gray left from a holder that earlier showed the
			// "more" tile.
			posterHolder.image.setBackgroundColor(Color.parseColor("#00ffffff"));
			String pullSizeImagePath = YYSCOSClient.pullSizeImagePath(context,poster.getPosterBannerUrl(),129,65);
			ImageLoader.getInstance().loadUrl(context, pullSizeImagePath,R.drawable.img_bg_default,posterHolder.image);
			// Replaces the listener from the tile's previous use, including a "more" listener. The
			// position is the one captured at bind time.
			posterHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onItemClick(poster,position);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		int maxCount = 4;
		// Works as min(4, size), with a null list treated as 0: 2 posters give 2 tiles, and 7
		// posters give 4.
		return maxCount >= (posters == null ? 0 : posters.size()) ? (posters == null ? 0 : posters.size()) : maxCount;
	}

	class PosterViewHolder extends RecyclerView.ViewHolder{
		FrameLayout layout;
		ImageView image;
		TextView label;
		public PosterViewHolder(View itemView) {
			super(itemView);
			layout = (FrameLayout) itemView.findViewById(R.id.ll_poster_voice_tab);
			image = (ImageView) itemView.findViewById(R.id.iv_poster_voice_tab);
			label = (TextView) itemView.findViewById(R.id.tv_poster_voice_tab);
		}
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(PosterActivityDomain domain,int position);
		void onMoreClick();
	}
}
