/*
 * Shows a three-column grid of photo URLs for one user's album. initViews computes a square cell
 * size, reads the user id and header photo URL from the intent, and sets the title. It then builds
 * the adapter over photoUrls and fills the list through loadPhotos. Tapping a photo opens the
 * image detail screen with the tapped URL and the whole list. Pull-to-refresh is turned off, and
 * load-more only closes its indicator.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.KRoomPhotoGridAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixGridLayoutManager;

import java.util.ArrayList;

public class YYSKRoomPhotoActivity extends YYSBaseActivity implements View.OnClickListener {
	private Activity activity;
	private Long userId;
	private ImageView backButton;
	private TextView titleView;
	private TwinklingRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private KRoomPhotoGridAdapter photoAdapter;
	private String headUrl;
	
	private int pageSize = 24;
	private ArrayList<String> photoUrls = new ArrayList<>();
	private LinearLayout.LayoutParams itemLayoutParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kroom_photo);
		activity = this;
		initViews();
	}

	private void initViews() {
		int itemGridSpace =  getResources().getDimensionPixelSize(R.dimen.dip3);
		// Two gaps separate three columns. If dip3 resolves to 9 px on a 1080 px wide screen, each
		// cell is (1080 - 18) / 3 = 354 px.
		int w = (displayMetrics.widthPixels - itemGridSpace * 2) / 3;
		itemLayoutParams = new LinearLayout.LayoutParams(w, w);
		// Defaults to 0 when the extra is absent.
		userId = getIntent().getLongExtra("kroomphoto_yyid", 0L);
		headUrl = getIntent().getStringExtra("kroomphoto_headurl");
		
		backButton = (ImageView)findViewById(R.id.iv_back);
		titleView = (TextView)findViewById(R.id.tv_title);
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		
		refreshLayout.setEnableRefresh(false);
		FixGridLayoutManager manager = new FixGridLayoutManager(activity, 3);
		recyclerView.setLayoutManager(manager);
		
		// When the id equals 14 the title is set directly; for any other id the title waits for
		// the nickname request.
		if(userId != null && userId != 0 && userId.equals(14L)) {
			titleView.setText("我的相册");
		}else {
			loadNickname();
		}
		
		initPhotoAdapter();
		
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
				// Load-more requests nothing here. It only calls finishLoadmore() on the layout after 2000 ms.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.finishLoadmore();
					}
				},2000);
			}
		});
		
		loadPhotos(0);
	}
	
	private void initPhotoAdapter() {
		photoAdapter =  new KRoomPhotoGridAdapter(this, photoUrls);
		recyclerView.setAdapter(photoAdapter);
    	// Gives every cell the same square size computed in initViews.
    	photoAdapter.setColHeight(itemLayoutParams);
    	photoAdapter.setCurrentPhoto(headUrl);
    	photoAdapter.setOnItemClickListener(new KRoomPhotoGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(String url, int pos) {
				Intent switchIntent = new Intent(activity, YYSImageDetailActivity.class);
				switchIntent.putExtra("uri", url);
				// Passes the list as it stands at tap time, so the detail screen can page through
				// all loaded photos.
				switchIntent.putExtra("imgs", photoUrls);
				startActivity(switchIntent);
			}
		});
	}
	
	private void loadNickname() {
		IAccountServiceImpl.getInstance().getUserInfo(userId, new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				UserDomain accountDomain = (UserDomain)object;
				// The title changes only when a nickname is returned; on error it keeps its layout
				// text.
				if(accountDomain.getNickname() != null) {
					titleView.setText(accountDomain.getNickname() +"的相册");
				}
			}
			@Override
			public void onError(Exception exception) {
			}
		});
	}
	
	// 填充示例图片
	private void loadPhotos(final int offset) {
		// Each call appends twenty entries of the same URL without clearing, so the grid grows by
		// twenty per call.
		for (int i = 0; i < 20; i++) {
			photoUrls.add("https://photos.example/screenshot/cat.jpg");
		}
    	photoAdapter.notifyDataSetChanged();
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
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the back transition after leaving; the back button also goes through here.
		overridePendingTransition(R.anim.pre_enter_x, R.anim.pre_exit_x);
	}
}
