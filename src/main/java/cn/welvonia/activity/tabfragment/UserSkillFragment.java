/*
 * Lists one user's skills and opens a skill's detail screen when it is tapped. newInstance stores
 * the user id in the arguments, and onCreateView reads it back, builds the list and calls
 * loadSkills once. loadSkills fills skillList, the same list the adapter draws from, and bindItem
 * renders each skill's cover, name, price and media indicators.
 */
package cn.welvonia.activity.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.activity.YYSSkillActivity;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UserSkillFragment extends BaseFragment {
	private Button skillButton;
	private LinearLayout noDataLayout;
	private RecyclerView recyclerView;
	private EasyRecyclerAdapter<ChatUserSkillModelDomain> adapter;
	private Long userId;
	private List<ChatUserSkillModelDomain> skillList = new ArrayList<>();

	public static UserSkillFragment newInstance(Long userId) {
		UserSkillFragment fragment = new UserSkillFragment();
		Bundle bundle = new Bundle();
		// userId must be non-null, since putLong unboxes it.
		bundle.putLong("key", userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_skill, container, false);
		if (getArguments() != null) {
			userId = getArguments().getLong("key");
		}
		initViews(view);
		loadSkills();
		return view;
	}

	private void initViews(View view){
		skillButton = (Button)findView(view, R.id.skill_btn);
		skillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		noDataLayout = (LinearLayout) findView(view, R.id.no_data_layout);

		recyclerView = (RecyclerView) findView(view, R.id.rv_skill);

		FixLinearLayoutManager manager = new FixLinearLayoutManager(getContext(), FixLinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		adapter = new EasyRecyclerAdapter<ChatUserSkillModelDomain>(getContext(), skillList) {
			@Override
			public int getLayoutResId(int viewType) {
				return R.layout.item_skill_list;
			}

			@Override
			public void bindItem(RecyclerViewHolder holder, int index, ChatUserSkillModelDomain bean) {
				if (bean != null) {
					String icoUrl = bean.getSkillCover();
					String skillName = bean.getSkillTypeName();

					// The cover loads with rounded corners of radius 5 and falls back to
					// fail_default_img.
					ImageLoader.getInstance().loadRoundUrl(context, icoUrl, R.drawable.fail_default_img, 5, holder.getImageView(R.id.iv_skill_cover));
					if(skillName != null) {
						holder.setText(R.id.tv_skill_name, skillName);
					} else {
						// A null name is written as empty text, so a recycled row keeps no stale
						// name.
						holder.getTextView(R.id.tv_skill_name).setText("");
					}

					// UserDomainUtil.formatSkillPrice builds the label from the price, its type
					// and the type count.
					holder.getTextView(R.id.tv_skill_price).setText(UserDomainUtil.formatSkillPrice(bean.getPrice(), bean.getPriceType(), bean.getPriceTypeNum()));

					String videoUrl = bean.getVideoUrl();
					// The literal string "null" counts as no video, the same as an empty value.
					if (!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)) {
						holder.getImageView(R.id.iv_skill_video).setVisibility(View.VISIBLE);
					} else {
						holder.getImageView(R.id.iv_skill_video).setVisibility(View.GONE);
					}

					String audioUrl = bean.getAudioUrl();
					if (TextUtils.isEmpty(audioUrl) || "null".equals(audioUrl)) {
						// INVISIBLE keeps the voice block's space in the row, unlike the GONE used
						// for the video icon.
						holder.getView(R.id.rl_skill_voice).setVisibility(View.INVISIBLE);
						holder.getTextView(R.id.tv_skill_voice_length).setText("0''");
					} else {
						holder.getView(R.id.rl_skill_voice).setVisibility(View.VISIBLE);
						// The duration is followed by two apostrophes; for example, 15 shows as
						// "15''".
						holder.getTextView(R.id.tv_skill_voice_length).setText(bean.getAudioDuration() + "''");
					}
				}
			}
		};
		adapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (skillList != null && skillList.size() > 0) {
					ChatUserSkillModelDomain domain = skillList.get(position);
					Intent intent = new Intent(getActivity(), YYSSkillActivity.class);
					// The ids are passed as strings, and isFromZone marks that the screen was
					// opened from this list.
					intent.putExtra("ssId", "" + domain.getSsId());
					intent.putExtra("skillId", "" + domain.getSkillId());
					intent.putExtra("isFromZone", true);
					startActivity(intent);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void loadSkills(){
		// The id is sent as a string. If the arguments were absent, userId stays null and the
		// string is "null".
		UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(""+userId, new ICommonListener() {
			@Override
			public void onSuccess(Object data) {
				handleSkills((List<ChatUserSkillModelDomain>) data);
			}

			@Override
			public void onError(Exception e) {
				// On error the empty layout is shown and skillList keeps its rows.
				noDataLayout.setVisibility(View.VISIBLE);
			}

			public void handleSkills(List<ChatUserSkillModelDomain> data) {
				// Non-empty data replaces the rows and hides the empty layout. Null or empty data
				// only shows the empty layout and leaves skillList as it was.
				if (data != null && data.size() > 0) {
					if(skillList == null) skillList = new ArrayList<>();
					skillList.clear();
					skillList.addAll(data);
					adapter.notifyDataSetChanged();
					noDataLayout.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
