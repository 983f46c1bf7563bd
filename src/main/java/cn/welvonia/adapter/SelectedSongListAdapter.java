/*
 * Renders a list of karaoke songs in which each row's select button reflects the song's download
 * task in a shared DownloadManager. bindItem reads the task state by karaoke URL and shows one of
 * four looks: an order button, a progress bar, a retry button, or a "demand" button once the
 * download is finished. Click listeners start, cancel or retry downloads. MyDownloadListener sends
 * progress, finish and error events to updateDownloadState, which redraws a row only if that row
 * still shows the same song. A finished song's demand click builds a DemandedSongDomain from the
 * stored KaraokeBean and passes it to SelectedKtvSongCallBack.
 */
package cn.welvonia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.dao.KaraokeBeanDaoHelper;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.httputils.download.DownloadInfo;
import cn.welvonia.httputils.download.DownloadManager;
import cn.welvonia.httputils.download.DownloadService;
import cn.welvonia.httputils.download.DownloadTask;
import cn.welvonia.httputils.listener.DownloadListener;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.utils.AppCacheUtils;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.utils.YYMusicUtils;
import cn.welvonia.widget.RoundImageView;
import cn.welvonia.widget.ToastWiget;

import java.util.List;

public class SelectedSongListAdapter extends EasyRecyclerAdapter<KaraokeDomain> {

	/**
	 * Read only in bindItem, so changing it affects rows the next time they are bound.
	 */
	private boolean showHeadPhoto;
	/**
	 * Receives the song chosen with the demand button. While it is null, a demand click still
	 * looks up the bean but delivers nothing.
	 */
	private SelectedKtvSongCallBack ktvSongCallBack;
	/**
	 * Obtained once in the constructor and shared by every row and listener. Download state is
	 * always looked up here by URL, never kept in the adapter.
	 */
	private DownloadManager downloadManager;

	/**
	 * Shared by all finished rows. The song comes from the view's tag, which bindItem and
	 * updateDownloadState set. The file paths come from the stored KaraokeBean matched by omId,
	 * not from the list item.
	 */
	View.OnClickListener demandClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			KaraokeDomain domain = (KaraokeDomain) view.getTag();
			KaraokeBean bean = KaraokeBeanDaoHelper.getInstance()
					.findByOmId(domain.getOmId());
			// There is no stored record for this omId, for example when the download was never
			// saved. A toast is shown and the callback is not reached.
			if (bean == null) {
				ToastWiget.showToast("文件不存在");
				return;
			}
			DemandedSongDomain data = new DemandedSongDomain();

			data.setAddDate(bean.getAddDate());
			data.setType(bean.getType());
			data.setIntonationUrlLocalPath(bean.getIntonationUrlLocalPath());
			data.setLrcLocalPath(bean.getLrcLocalPath());
			data.setSingerName(bean.getSingerName());
			data.setOmName(bean.getOmName());
			data.setOmId(bean.getOmId());

			data.setKaraokeLocalPath(bean.getKaraokeLocalPath());
			if (ktvSongCallBack != null) {
				ktvSongCallBack.onSongSelected(data);
			}
		}
	};

	/**
	 * Passes download events to updateDownloadState with fixed states: 2 for progress, 4 for
	 * finish and 5 for error. The user tag must be the row's select-button view, whose tag holds
	 * the position.
	 */
	private class MyDownloadListener extends DownloadListener {
		private int position;

		MyDownloadListener(int position) {
			this.position = position;

		}

		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			// If no view is attached, the event is dropped and the task carries on without
			// updating the UI.
			if (getUserTag() != null) {
				updateDownloadState((View) getUserTag(),
						2, downloadInfo);
			}

		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			if (getUserTag() != null) {
				updateDownloadState((View) getUserTag(), 4,
						downloadInfo);
			}
		}

		@Override
		public void onError(DownloadInfo downloadInfo, String errorMsg,
				Exception error) {
			if (getUserTag() != null) {
				updateDownloadState((View) getUserTag(), 5,
						downloadInfo);
			}
		}
	}

	public SelectedSongListAdapter(Context context, List<KaraokeDomain> items) {
		super(context, items);
		downloadManager = DownloadService.getDownloadManager(context);
	}

	public void setShowHeadPhoto(boolean showHeadPhoto) {
		this.showHeadPhoto = showHeadPhoto;
	}

	public void setKtvSongCallBack(SelectedKtvSongCallBack ktvSongCallBack) {
		this.ktvSongCallBack = ktvSongCallBack;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getLayoutResId(int viewType) {
		return R.layout.selected_song_item;
	}

	@Override
	public void bindItem(final RecyclerViewHolder holder, final int position,
			final KaraokeDomain item) {
		TextView song_name_textview = holder.getTextView(R.id.song_name);
		TextView artist_name_textview = holder.getTextView(R.id.artist_name);
		TextView hi_recommInfo = holder.getTextView(R.id.recommInfo);
		RoundImageView song_headphoto = (RoundImageView) holder
				.getView(R.id.headphoto);
		TextView hideTextView = holder.getTextView(R.id.hide_text);
		FrameLayout selectButton = (FrameLayout) holder
				.getView(R.id.select_button);
		// updateDownloadState reads this tag back as the row position. Rebinding a recycled view
		// overwrites it, which is how stale callbacks get detected.
		selectButton.setTag(position);
		final Button uncachedButton = (Button) selectButton
				.findViewById(R.id.uncached_select_button);
		final Button hideProgressButton = (Button) selectButton
				.findViewById(R.id.hide_progress_button);
		final FrameLayout progressFrame = (FrameLayout) selectButton
				.findViewById(R.id.hide_progress_frame);
		ProgressBar myProgressBar = (ProgressBar) selectButton
				.findViewById(R.id.my_progress);
		LinearLayout cachedButton = (LinearLayout) selectButton
				.findViewById(R.id.cached_select_button);

		// A null result means no task exists for this song's karaoke URL yet, so the row offers a
		// fresh download.
		DownloadInfo info = downloadManager.getTaskByUrl(item.getKaraokeUrl());

		if (info == null) {
			cachedButton.setVisibility(View.GONE);
			uncachedButton.setVisibility(View.VISIBLE);
			hideProgressButton.setVisibility(View.VISIBLE);
			progressFrame.setVisibility(View.VISIBLE);
			myProgressBar.setProgress(0);
			uncachedButton.setText(context.getString(R.string.diange));
			hideProgressButton.setText(context.getString(R.string.diange));
			ViewGroup.LayoutParams params = progressFrame.getLayoutParams();
			// A zero width clears any progress fill left over from a recycled row that showed
			// another song.
			params.width = 0;
			progressFrame.setLayoutParams(params);
			uncachedButton.setTag(item);
			uncachedButton.setOnClickListener(new DownLoadClickListener(
					position));
		} else {
			// The case numbers use the same codes that MyDownloadListener passes to
			// updateDownloadState. Any state other than 4 or 5 is drawn as in progress.
			switch (info.getState()) {
			case 4: // finished
				cachedButton.setVisibility(View.VISIBLE);
				uncachedButton.setVisibility(View.GONE);
				hideProgressButton.setVisibility(View.GONE);
				progressFrame.setVisibility(View.GONE);
				myProgressBar.setVisibility(View.GONE);
				TextView demandButton = (TextView) cachedButton
						.findViewById(R.id.select_button_du);
				demandButton.setTag(item);
				demandButton.setOnClickListener(demandClickListener);
				break;
			case 5: // failed
				cachedButton.setVisibility(View.GONE);
				myProgressBar.setVisibility(View.VISIBLE);
				uncachedButton.setVisibility(View.VISIBLE);
				hideProgressButton.setVisibility(View.VISIBLE);
				progressFrame.setVisibility(View.VISIBLE);
				uncachedButton.setText(context.getString(R.string.download_fail));
				hideProgressButton.setText(context
						.getString(R.string.download_fail));
				uncachedButton.setTag(item);
				uncachedButton.setOnClickListener(new ReTryDownLoadListener(
						position));
				break;
			default:
				cachedButton.setVisibility(View.GONE);
				uncachedButton.setVisibility(View.VISIBLE);
				hideProgressButton.setVisibility(View.VISIBLE);
				progressFrame.setVisibility(View.VISIBLE);
				// Draws the current percentage right away, so a rebound row does not show stale
				// progress until the next callback.
				updateDownloadState(selectButton, 2,
						info);
				MyDownloadListener mListener = new MyDownloadListener(position);
				// Later events for this task are redrawn on this row's select button, so a task
				// that is still running updates whichever view last bound it.
				mListener.setUserTag(selectButton);
				info.setListener(mListener);
				uncachedButton.setTag(item);
				uncachedButton
						.setOnClickListener(new onSelectSongClickListener(
								hideProgressButton, progressFrame,
								myProgressBar, position));
				break;
			}
		}

		// The recommendation text is always hidden in this list.
		hi_recommInfo.setVisibility(View.GONE);
		if (showHeadPhoto) {
			song_headphoto.setVisibility(View.VISIBLE);
		} else {
			song_headphoto.setVisibility(View.GONE);
		}
		hideTextView.setVisibility(View.VISIBLE);
		String songName = item.getOmName();
		if (!StringUtils.isEmpty(songName)) {
			song_name_textview.setText(songName);
		} else {
			song_name_textview.setText("");
		}

		if (StringUtils.isEmpty(item.getSingerName())) {
			artist_name_textview.setText("");
		} else {
			artist_name_textview.setText(item.getSingerName());
		}
		String coverPath = item.getCoverPath();
		// Asks for a cover image sized for 40 units at the screen's density level. The
		// list_song_icon drawable is the placeholder.
		String singSizeImagePath = YYMusicUtils.getImageUrl(coverPath,
				DensityUtil.getDensityLevel(context, 40.0F));
		ImageLoader.getInstance().loadImage(context, singSizeImagePath,
				R.drawable.list_song_icon, song_headphoto);

	}

	/**
	 * Restarts a failed download. It reads the song from the clicked view's tag and the task from
	 * the manager, then attaches a new listener to the clicked view's parent.
	 */
	class ReTryDownLoadListener implements View.OnClickListener {
		private int position;

		public ReTryDownLoadListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			KaraokeDomain data = (KaraokeDomain) view.getTag();
			String url = "";
			DownloadInfo info = downloadManager.getTaskByUrl(data
					.getKaraokeUrl());
			// Type 0 songs have an intonation file as a companion download, and other types have a
			// lyric file. If the chosen URL is null, url stays empty.
			if (data.getType() == 0) {
				if (data.getIntonationUrl() != null)
					url = data.getIntonationUrl();
			} else {
				if (data.getLrc() != null)
					url = data.getLrc();
			}
			// The parent becomes the listener's user tag, so updateDownloadState will read its tag
			// as the row position.
			View progressView = (View) view.getParent();
			downloadManager.restartTask(url);
			downloadManager.restartTask(info.getUrl());
			info.removeListener();
			MyDownloadListener mListener = new MyDownloadListener(position);
			mListener.setUserTag(progressView);
			info.setListener(mListener);
		}
	}

	/**
	 * Redraws one row for a state code: 4 finished, 5 failed, 2 downloading, 6 reset to not
	 * downloaded. Other codes change nothing.
	 */
	public void updateDownloadState(View progressView, int state,
			DownloadInfo info) {
		// The view's tag must be an Integer position, as bindItem sets on the select button. Any
		// other tag fails the cast.
		int position = (int) progressView.getTag();
		if (items.size() > position) {
			// Prevents one song's callback from drawing into a row that was recycled for another
			// song. For example, if the view now holds position 3 and item 3's karaoke URL differs
			// from info's URL, nothing is redrawn. A null info skips this check.
			if (info == null
					|| (items.get(position).getKaraokeUrl()
							.equals(info.getUrl()))) {
				Button uncachedButton = (Button) progressView
						.findViewById(R.id.uncached_select_button);
				final Button hideProgressButton = (Button) progressView
						.findViewById(R.id.hide_progress_button);
				final FrameLayout progressFrame = (FrameLayout) progressView
						.findViewById(R.id.hide_progress_frame);
				ProgressBar myProgressBar = (ProgressBar) progressView
						.findViewById(R.id.my_progress);
				LinearLayout cachedButton = (LinearLayout) progressView
						.findViewById(R.id.cached_select_button);
				int progress = 0;
				if (info != null && info.getTotalLength() > 0) {
					// The multiply is done in long before the float divide, so large byte counts
					// do not overflow. For example, 512000 of 1024000 bytes gives 51200000 /
					// 1024000 = 50. An unknown or zero total leaves the progress at 0.
					progress = (int) ((float) (info.getDownloadLength() * 100L) / info
							.getTotalLength());
				}
				switch (state) {
				case 4: // finished
					Log.i("SelectedSongList", "download finish");
					cachedButton.setVisibility(View.VISIBLE);
					uncachedButton.setVisibility(View.GONE);
					hideProgressButton.setVisibility(View.GONE);
					progressFrame.setVisibility(View.GONE);
					TextView demandButton = (TextView) cachedButton
							.findViewById(R.id.select_button_du);
					demandButton.setTag(items.get(position));
					demandButton.setOnClickListener(demandClickListener);

					break;
				case 5: // failed
					cachedButton.setVisibility(View.GONE);
					uncachedButton.setVisibility(View.VISIBLE);
					hideProgressButton.setVisibility(View.VISIBLE);
					progressFrame.setVisibility(View.VISIBLE);
					myProgressBar.setVisibility(View.VISIBLE);
					uncachedButton.setText(context
							.getString(R.string.download_fail));
					hideProgressButton.setText(context
							.getString(R.string.download_fail));
					// Makes sure the failed row accepts the retry click that is bound next.
					uncachedButton.setClickable(true);
					uncachedButton
							.setOnClickListener(new ReTryDownLoadListener(
									position));
					break;
				case 2: // downloading
					cachedButton.setVisibility(View.GONE);
					uncachedButton.setVisibility(View.VISIBLE);
					hideProgressButton.setVisibility(View.VISIBLE);
					progressFrame.setVisibility(View.VISIBLE);
					uncachedButton.setText(progress + "%");
					hideProgressButton.setText(progress + "%");
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(progress);
					ViewGroup.LayoutParams params2 = progressFrame
							.getLayoutParams();
					// The fill width grows with progress at 0.67 dip per percent. For example, 50%
					// becomes (int) 33.5 = 33 dip and 100% becomes 67 dip, converted to pixels for
					// this screen.
					params2.width = DensityUtil.dipToPx(context,
							(int) (progress * 0.67));
					progressFrame.setLayoutParams(params2);
					uncachedButton
							.setOnClickListener(new onSelectSongClickListener(
									hideProgressButton, progressFrame,
									myProgressBar, position));
					break;
				// Puts the row back as bindItem draws it when no task exists: order text, zero
				// progress, zero-width frame and a new download click.
				case 6: // back to the not-downloaded state
					cachedButton.setVisibility(View.GONE);
					myProgressBar.setVisibility(View.VISIBLE);
					uncachedButton.setVisibility(View.VISIBLE);
					hideProgressButton.setVisibility(View.VISIBLE);
					progressFrame.setVisibility(View.VISIBLE);
					uncachedButton.setText(context.getString(R.string.diange));
					hideProgressButton.setText(context
							.getString(R.string.diange));
					myProgressBar.setProgress(0);
					ViewGroup.LayoutParams params3 = progressFrame
							.getLayoutParams();
					params3.width = 0;
					progressFrame.setLayoutParams(params3);
					uncachedButton.setOnClickListener(new DownLoadClickListener(
							position));
					break;
				}
			}
		}

	}

	/**
	 * Cancels an in-progress download after the user confirms. It keeps this row's progress views
	 * so it can reset them without another lookup.
	 */
	private class onSelectSongClickListener implements View.OnClickListener {
		Button progressButton;
		FrameLayout progressFrame;
		ProgressBar progressBar;
		int position;

		public onSelectSongClickListener(Button progressButton,
				FrameLayout progressFrame, ProgressBar progressBar, int position) {
			super();
			this.progressButton = progressButton;
			this.progressFrame = progressFrame;
			this.progressBar = progressBar;
			this.position = position;
		}

		@Override
		public void onClick(final View view) {
			// With no manager, the click does nothing and no dialog opens.
			if (downloadManager != null) {
				new AlertDialog.Builder(context)
						.setMessage(context.getString(R.string.cancle_diage))
						.setNeutralButton(context.getString(R.string.Ensure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The song is read from the clicked button's tag, which
										// bindItem set to the row's KaraokeDomain.
										KaraokeDomain data = (KaraokeDomain) view
												.getTag();
										dialog.dismiss();
										if (data.getType() == 0) {
											if (data.getIntonationUrl() != null)
												downloadManager
														.removeTask(data
																.getIntonationUrl());
										} else {
											if (data.getLrc() != null)
												downloadManager.removeTask(data
														.getLrc());
										}
										// The companion task is removed first and the karaoke task
										// second. The row is then reset to offer a new download.
										downloadManager.removeTask(data
												.getKaraokeUrl());
										resetToDemandButtons((Button) view,
												progressButton, progressFrame,
												progressBar, position);
									}
								})
						.setNegativeButton(context.getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}

	};

	/**
	 * Starts the companion download and the karaoke download for the song in the clicked view's
	 * tag. It then attaches a listener to the view's parent.
	 */
	class DownLoadClickListener implements View.OnClickListener {
		private int position;

		DownLoadClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(final View view) {
			// With too little storage, only a toast is shown and no task is added.
			if (!MyUtils.hasEnoughStorage(view.getContext())) {
				// Any exception from showing the toast is swallowed, so the click never fails
				// here.
				try {
					ToastWiget.showToastWithDuration("内部存储空间不足，请先清理再进行下载哦~",
							Toast.LENGTH_SHORT);
				} catch (Exception e) {

				}

			} else {
				KaraokeDomain data = (KaraokeDomain) view.getTag();
				String url = "";
				// Type 0 downloads the intonation file and other types download the lyric file,
				// each only when its URL is not null. url receives the file path derived from that
				// URL.
				if (data.getType() == 0) {
					if (data.getIntonationUrl() != null) {
						downloadManager.addTask(data.getIntonationUrl(), null,
								data);
						url = DownloadTask.generateFilePathFromUrl(data
								.getIntonationUrl());
					}
				} else {
					if (data.getLrc() != null) {
						downloadManager.addTask(data.getLrc(), null, data);
						url = DownloadTask.generateFilePathFromUrl(data.getLrc());
					}
				}
				// When no companion URL exists, url stays empty, so the stored path is just the
				// karaoke directory.
				data.setLrclocalFilePath(IFSServiceImpl.getInstance()
						.getKaraokDirPath() + url);
				downloadManager.addTask(data.getKaraokeUrl(), null, data);
				// The song object is cached under its karaoke URL.
				AppCacheUtils.getInstance(context).saveObject(
						data.getKaraokeUrl(), data);
				// addTask must run before this line, because the listener is attached to the task
				// it just created.
				DownloadInfo info = downloadManager.getTaskByUrl(data
						.getKaraokeUrl());
				View progressView = (View) view.getParent();
				MyDownloadListener mListener = new MyDownloadListener(position);
				mListener.setUserTag(progressView);
				info.setListener(mListener);

			}
		}
	}

	/**
	 * Resets only the texts, the progress and the click handler to a new download. Visibility is
	 * left as it is, since the row is already showing the uncached buttons.
	 */
	public void resetToDemandButtons(Button uncachedButton,
			Button progressButton, FrameLayout progressFrame,
			ProgressBar progressBar, int position) {

		progressButton.setText(context.getString(R.string.diange));
		ViewGroup.LayoutParams params = progressFrame.getLayoutParams();
		params.width = 0;
		progressFrame.setLayoutParams(params);
		progressBar.setProgress(0);
		uncachedButton.setText(context.getString(R.string.diange));
		uncachedButton.setOnClickListener(new DownLoadClickListener(position));
	}
}
