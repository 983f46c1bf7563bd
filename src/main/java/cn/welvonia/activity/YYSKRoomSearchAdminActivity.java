/*
 * Searches the users of a chat room by typed keyword and promotes a tapped result to room admin. A
 * text watcher reacts to each edit: non-empty text runs searchUsers, and empty text hides the
 * keyboard and the clean button. Search results replace adminList, which the adapter displays.
 * Tapping a result calls setAdmin with role 1; on success the same keyword is searched again to
 * refresh the list. The clean button empties the field, which sends control back through the
 * watcher's empty branch.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.adapter.SearchRoomAdminAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSKRoomSearchAdminActivity extends YYSBaseActivity implements View.OnClickListener{
	private EditText searchEdit;
	private ImageButton cleanButton;
	private ImageView backButton;
	
	private RecyclerView recyclerView;
	private SearchRoomAdminAdapter adapter;

	/**
	 * The latest text typed in the search field; setAdmin reuses it to rerun the search after a
	 * promotion.
	 */
	private String keyword;
	private String roomId;
	private List<UserDomain> adminList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kroom_search_admin);
		initViews();
	}
	
	private void initViews() {
		// Passed unchanged to both the search and the set-admin requests.
		roomId = getIntent().getStringExtra("chatroomid");
		
		backButton = (ImageView) findView(R.id.iv_back);
		searchEdit = (EditText) findView(R.id.et_search);
		cleanButton = (ImageButton) findView(R.id.ibt_clean);
		recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
		
		//适配LinearLayoutManager
		FixLinearLayoutManager manager = new FixLinearLayoutManager(YYSKRoomSearchAdminActivity.this);
		recyclerView.setLayoutManager(manager);
		
		adapter = new SearchRoomAdminAdapter(YYSKRoomSearchAdminActivity.this, adminList);
		recyclerView.setAdapter(adapter);

		backButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new InputEditTextWatch());
		
		adapter.setOnItemClickListener(new SearchRoomAdminAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(UserDomain userDomain, int pos) {
				if(userDomain != null) {
					setAdmin(1, userDomain.getSsId());
				}
			}
		});
	}
	
	private class InputEditTextWatch implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole current field text rather than the changed range.
			String charSeq = searchEdit.getText().toString();
			keyword = charSeq;
			// Empty text starts no search, so the list keeps showing the previous results.
			if(TextUtils.isEmpty(charSeq)) {
				InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				cleanButton.setVisibility(View.INVISIBLE);
			}else {
				cleanButton.setVisibility(View.VISIBLE);
				searchUsers(charSeq);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	/** 设置管理人 */
	public void setAdmin(final int role, long userId) {
		IChatRoomServiceImpl.getInstance().setRoomAdmin(roomId, role, userId, new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				Long result = (Long)object;
				if(role == 1) {
					// Result 1 means promoted and triggers a fresh search, 2 means the current
					// user lacks permission, and anything else means failure. For roles other than
					// 1, a successful response shows nothing.
					if(result == 1l) {
						showToast("设置管理员成功");
						searchUsers(keyword);
					}else if(result == 2l) {
						showToast("您目前没有该权限");
					}else {
						showToast("设置失败");
					}
				}
			}
			@Override
			public void onError(Exception exception) {
				showToast("设置失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
			
		case R.id.ibt_clean:
			// Setting empty text fires the watcher, which hides the clean button and the keyboard.
			searchEdit.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void searchUsers(String keyword) {
		IChatRoomServiceImpl.getInstance().searchRoomUsers(roomId, keyword, new ICommonListener(){
			@Override
			public void onSuccess(Object object) {
				@SuppressWarnings("unchecked")
				List<UserDomain> list = (List<UserDomain>)object;
				// Results are replaced only when the list is non-empty; an empty response leaves
				// the earlier results on screen.
				if(list != null && list.size() > 0) {
					adminList.clear();
					adminList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// Returns focus to the search field after every successful response, even one with
				// no results.
				searchEdit.requestFocus();
			}
			@Override
			public void onError(Exception exception) {
			}
			
		});
	}
}
