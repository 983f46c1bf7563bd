/*
 * Lists a room's audio items in a paged, pull-to-refresh list and lets admins change an item's
 * visibility or delete it. onCreate reads roomId and adminRole from the intent, and initViews
 * wires adapter callbacks. Plain taps open the playback screen, admin taps open the visibility
 * dialog, share taps open the share dialog, and long presses (only when adminRole >= 1) ask to
 * confirm deletion. loadAudios is the only writer of audioList, which the adapter displays. It
 * runs from onResume, from pull-to-refresh, from load-more and after any successful visibility
 * change or delete.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.adapter.RoomAudioListAdapter;
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSKRoomAudioListActivity extends YYSBaseActivity implements View.OnClickListener{
	private TwinklingRefreshLayout refreshLayout;
	private LinearLayout noDataLayout;
	private RecyclerView recyclerView;
	private ImageView backButton;
	
	private RoomAudioListAdapter adapter;
	
	/**
	 * Passed to the adapter's setMode and on to the playback screen; long-press deletion is
	 * offered only when this is at least 1.
	 */
	private int adminRole;
	/**
	 * Items requested per page; onLoadMore also uses it to decide whether a further page can
	 * exist.
	 */
	private int pageSize = 20;
	
	private String roomId;
	/**
	 * The list instance the adapter was built with; loadAudios clears and appends to it in place
	 * and then notifies the adapter.
	 */
	private List<AudioDomain> audioList = new ArrayList<>();
	/**
	 * Created on the first share and reused for later shares.
	 */
	private YYSPersonShareDialog shareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kroom_audio_list);
		
		// roomId must be a numeric string, because loadAudios parses it with Long.parseLong,
		// which throws NumberFormatException otherwise. adminRole defaults to 0 when the extra is
		// absent.
		roomId = getIntent().getStringExtra("roomId");
		adminRole = getIntent().getIntExtra("adminRole", 0);
		initViews();
	}
	
	private void initViews() {
		backButton = (ImageView) findView(R.id.iv_back);
		refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
		recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
		noDataLayout = (LinearLayout) findView(R.id.no_data_layout);
		
		//适配LinearLayoutManager
		FixLinearLayoutManager manager = new FixLinearLayoutManager(YYSKRoomAudioListActivity.this);
		recyclerView.setLayoutManager(manager);
		adapter = new RoomAudioListAdapter(YYSKRoomAudioListActivity.this, audioList);
		// adminRole must already be set here, which holds because onCreate reads the extra before
		// calling initViews.
		adapter.setMode(adminRole);
		recyclerView.setAdapter(adapter);
	
		backButton.setOnClickListener(this);

		adapter.setOnItemClickListener(new RoomAudioListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(AudioDomain domain, int pos) {
				if(domain != null) {
					Intent gotoScene = new Intent(hostActivity, YYSAudioPlayActivity.class);
					gotoScene.putExtra("domainaudio", domain);
					gotoScene.putExtra("adminRole", adminRole);
					startActivity(gotoScene);
				}
			}
		});
		adapter.setAdminClickListener(new RoomAudioListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(AudioDomain domain, int pos) {
				if(domain != null) {
					showRoleDialog(domain.getAudioId());
				}
			}
		});
		adapter.setShareClickListener(new RoomAudioListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(AudioDomain domain, int pos) {
				if(domain != null) {
					shareAudio(domain);
				}
			}
		});
		adapter.setOnItemLongClickListener(new RoomAudioListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final AudioDomain domain, int pos) {
				// Users with adminRole below 1 get no reaction to a long press.
				if(domain != null && adminRole >= 1) {
			        DialogUtils.showMsgDialog(hostActivity, "确定要删除该作品吗？", new DialogUtils.ClickListener() {
						@Override
						public void onConfirm() {
							deleteAudio(domain.getAudioId());
						}
						@Override
						public void onCancel() {}
			        });
				}
			}
		});
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
				// Waits 500 ms, then reloads from offset 0; in loadAudios an offset of 0 clears
				// the list before adding the new page.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAudios(0);
					}
				},500);
			}
			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 已加载整页时才继续加载下一页
						if(audioList.size() % pageSize == 0){
							loadAudios(audioList.size());
						}else {
							YYSKRoomAudioListActivity.this.refreshLayout.finishLoadmore();
						}
					}
				},500);
			}
		});
	}
	
	/** 分享音频 */
	private void shareAudio(AudioDomain domain) {
		if(shareDialog == null) {
			shareDialog = new YYSPersonShareDialog(hostActivity, 0L);
		}
		// Share content is filled in only when the dialog was not already showing; a tap while it
		// is open changes nothing.
		if(shareDialog != null && ! shareDialog.isShowing()) {
			shareDialog.show();
			
			SharedInfoDomain shareDomain = new SharedInfoDomain();
			// Falls back to a fixed title when the audio has no theme text.
			if(TextUtils.isEmpty(domain.getTheme()))
				shareDomain.setTitle("趣听语音");
			else 
				shareDomain.setTitle( domain.getTheme() );
			shareDomain.setText(getString(R.string.share_text));
			shareDomain.setImageUrl(domain.getAudioCoverUrl());
			shareDomain.setMusicUrl(domain.getAudioUrl());
			// The web link is a constant prefix followed by the audio id.
			shareDomain.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_AUDIO + domain.getAudioId());
			shareDomain.setSharedType(3);
			
			shareDialog.setShareDomain(shareDomain);
		}
	}
	
	/**
	 * Bottom-anchored dialog with three choices. "To admin" sends visibility 2, "public" sends 1,
	 * and cancel only closes. Each choice dismisses the dialog before the request starts.
	 */
	private void showRoleDialog(final long audioId) {
		final BaseDialog dialog = new BaseDialog(this, R.style.send_gift_dialog);
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		dialog.setContentView(R.layout.handle_audio_visib_dialog);
		dialog.setGravityType(0);
		dialog.setWidthPercent(0.0);
		dialog.setHeightDp(140.0F);// 设置高度
		dialog.applyLayoutParams();
		dialog.show();
		TextView tv_toAdmin = (TextView) dialog.findViewById(R.id.tv_toAdmin);
		TextView tv_toPublic = (TextView) dialog.findViewById(R.id.tv_public);
		TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		tv_toAdmin.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				dialog.dismiss();
				setAudioRole(audioId, 2);
			}
		});
		tv_toPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setAudioRole(audioId, 1);
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/** 设置音频公开和非公开 */
	private void setAudioRole(long audioId, int role) {
		// Success is counted only when the service returns a Long equal to 1; the list is then
		// reloaded from offset 0 so the changed item shows its new state. Null or any other value
		// shows the failure toast.
		IAudioServiceImpl.getInstance().updateAudioVisibility(audioId, roomId, role, new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				Long result = (Long)object;
				if(result != null && result == 1) {
					showToast("设置成功");
					loadAudios(0);
				}else {
					showToast("设置失败");
				}
			}
			@Override
			public void onError(Exception exception) {
				showToast("设置失败");
			}
		});
	}
	
	/** 删除音频 */
	private void deleteAudio(long audioId) {
		// Same result rule as setAudioRole: only a Long equal to 1 counts as deleted and triggers
		// a reload from the first page.
		IAudioServiceImpl.getInstance().deleteAudio(audioId, new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				Long result = (Long)object;
				if(result != null && result == 1) {
					showToast("删除成功");
					loadAudios(0);
				}else {
					showToast("删除失败");
				}
			}
			@Override
			public void onError(Exception exception) {
				showToast("删除失败");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page each time the screen returns to the foreground, for example after
		// coming back from the playback screen.
		loadAudios(0);
	}
	
	private void loadAudios(final int offset) {
		// Offset 0 replaces the list contents; any other offset appends one page to what is
		// already shown.
		IAudioServiceImpl.getInstance().queryAudioPage(Long.parseLong(roomId), offset, pageSize, new ICommonListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				List<AudioDomain> list = (List<AudioDomain>)object;
				if(list != null && list.size() >= 0) {
					if(offset == 0) {
						audioList.clear();
					}
					audioList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// Closes whichever indicator started this request: load-more when it is active,
				// otherwise refresh.
				if (refreshLayout.isLoadingMore()) {
		            refreshLayout.finishLoadmore();
		        } else {
		            refreshLayout.finishRefreshing();
		        }
				// The empty view is shown only when no items remain. On error, items loaded
				// earlier stay visible.
				if(audioList.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
				}else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onError(Exception exception) {
				if (refreshLayout.isLoadingMore()) {
		            refreshLayout.finishLoadmore();
		        } else {
		            refreshLayout.finishRefreshing();
		        }
				if(audioList.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
				}else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
