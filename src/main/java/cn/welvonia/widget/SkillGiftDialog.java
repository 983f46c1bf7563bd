/*
 * Bottom-sheet dialog for picking a gift and a quantity and sending it to one target user.
 * Construction inflates the layout, binds views and listeners, then starts loading the gift list
 * and coin balance through the chat-room and account services. The gift list is split into pager
 * pages of eight, each backed by its own adapter kept as the page view's tag. Taps on any page set
 * the shared selectedGift, and a radio menu writes selectedCount. setTargetUserId must be called
 * before sending, since sendGift does nothing while targetUserId is 0; dismissing resets the
 * quantity to 1 and closes the menu.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.adapter.GiftPagerSkillAdapter;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class SkillGiftDialog extends BaseDialog{

	/**
	 * One inflated grid view per pager page, in page order; each view's tag holds that page's
	 * adapter, which onPageSelected reads back.
	 */
	private List<View> currentPageViews = new ArrayList<View>();

	private RecyclerView userRecyclerView;

	private ViewPager giftViewPager;

	private CircleDotView pageDotView;

	private TextView coinText;

	private TextView rechargeButton;

	private ImageView numShowIcon;

	private TextView giftNumText;

	private TextView sendGiftButton;

	private RadioGroup priceRadioGroup;

	private RadioButton rbPrice1;
	private RadioButton rbPrice2;
	private RadioButton rbPrice3;
	private RadioButton rbPrice4;
	private RadioButton rbPrice5;
	private RadioButton rbPrice6;
	private RadioButton rbPrice7;
	private RadioButton rbPrice8;
	private RadioButton rbPrice9;

	/**
	 * User the gift goes to; 0 means none has been set, and sendGift refuses to send in that case.
	 */
	private long targetUserId;

	private long coinBalance;

	private final int gridColumns = 4;

	/**
	 * Quantity sent with each gift; the default 1 matches rb_8, and the other allowed values are
	 * the ones assigned in CheckedChange.
	 */
	private int selectedCount = 1;

	private final int pageRows = 2;


	/**
	 * Size of the last non-empty gift list loaded; getPageCount derives the number of pager pages
	 * from it.
	 */
	private int giftCount = 1;

	/**
	 * Gift that will be sent; shared across all pages and first set to the first gift of page 0
	 * once the list loads.
	 */
	private GiftDomain selectedGift;

	private IChatRoomService chatRoomService;

	private List<GiftDomain> giftList;

	public SkillGiftDialog(Context context) {
		super(context, R.style.dialog_tran);
		initWindow();
	}

	private void initWindow() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.AnimBottom);

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.dialog_gift_skill, null, false);

		bindViews(contentView);
		// Views are bound before this call because the load callbacks write to coinText, the pager
		// and the dot view.
		initData();
		setContentView(contentView);
		setCanceledOnTouchOutside(true);

		setGravityType(0);
		setWidthPercent(0d);
		setHeightDp(260f);
		applyLayoutParams();
	}

	/**
	 * giftList starts empty and is replaced only when loadGifts receives a non-empty result.
	 */
	private void initData() {
		chatRoomService = IChatRoomServiceImpl.getInstance();
		giftList = new ArrayList<GiftDomain>();
		loadGifts();
		loadBalance();
	}

	private void bindViews(View rootView) {
		userRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_user);
		giftViewPager = (ViewPager) rootView.findViewById(R.id.vp_gift);
		pageDotView = (CircleDotView) rootView.findViewById(R.id.dotView_gfit);
		coinText = (TextView) rootView.findViewById(R.id.tv_yuanbaoNum);
		rechargeButton = (TextView) rootView.findViewById(R.id.btn_recharge);
		numShowIcon = (ImageView) rootView.findViewById(R.id.iv_num_show);
		giftNumText = (TextView) rootView.findViewById(R.id.tv_giftNum);
		sendGiftButton = (TextView) rootView.findViewById(R.id.btn_sendGift);
		priceRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_giftPrice);

		rbPrice1 = (RadioButton) rootView.findViewById(R.id.rb_1);
		rbPrice2 = (RadioButton) rootView.findViewById(R.id.rb_2);
		rbPrice3 = (RadioButton) rootView.findViewById(R.id.rb_3);
		rbPrice4 = (RadioButton) rootView.findViewById(R.id.rb_4);
		rbPrice5 = (RadioButton) rootView.findViewById(R.id.rb_5);
		rbPrice6 = (RadioButton) rootView.findViewById(R.id.rb_6);
		rbPrice7 = (RadioButton) rootView.findViewById(R.id.rb_7);
		rbPrice8 = (RadioButton) rootView.findViewById(R.id.rb_8);
		rbPrice9 = (RadioButton) rootView.findViewById(R.id.rb_9);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
		userRecyclerView.setLayoutManager(layoutManager);
		pageDotView.setCircleViewType(4);
		bindListeners();
		applyPriceSpans();
	}

	private void bindListeners() {
		rechargeButton.setOnClickListener(clickListener);
		giftNumText.setOnClickListener(clickListener);
		sendGiftButton.setOnClickListener(clickListener);
		numShowIcon.setOnClickListener(clickListener);
		giftViewPager.setOnPageChangeListener(new PageChange());
		priceRadioGroup.setOnCheckedChangeListener(new CheckedChange());
		// Reset on dismiss so the next showing starts at quantity 1 with the menu closed and no
		// radio button checked.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				priceRadioGroup.clearCheck();
				selectedCount = 1;
				giftNumText.setText(selectedCount + "");
				if (priceRadioGroup.getVisibility() == View.VISIBLE) {
					priceRadioGroup.setVisibility(View.GONE);
					numShowIcon.setBackgroundResource(R.drawable.gift_dialog_skill_show_num);
				}
			}
		});
	}

	/**
	 * Restyles each quantity label in two colours, the first over a leading prefix and the second
	 * over the rest. Prefix lengths are 4 for rb_9 and rb_1, 3 for rb_2 and rb_3, 2 for rb_4 to
	 * rb_6 and 1 for rb_7 and rb_8, matching the digit count of the quantity each button sets
	 * (1314 has 4 digits, 5 has 1). Labels are rebuilt from getText().toString(), which drops
	 * earlier spans, so calling this again clears the white highlight CheckedChange left; a label
	 * shorter than its prefix makes setSpan throw.
	 */
	private void applyPriceSpans() {
		int color1 = Color.parseColor("#1c1446");
		int color2 = Color.parseColor("#443595");
		ForegroundColorSpan span1 = new ForegroundColorSpan(color1);
		ForegroundColorSpan span2 = new ForegroundColorSpan(color2);
		SpannableStringBuilder spb9 = new SpannableStringBuilder(rbPrice9.getText().toString());
		spb9.setSpan(span1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb9.setSpan(span2, 4, rbPrice9.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice9.setText(spb9);

		SpannableStringBuilder spb1 = new SpannableStringBuilder(rbPrice1.getText().toString());
		spb1.setSpan(span1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb1.setSpan(span2, 4, rbPrice1.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice1.setText(spb1);

		SpannableStringBuilder spb2 = new SpannableStringBuilder(rbPrice2.getText().toString());
		spb2.setSpan(span1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb2.setSpan(span2, 3, rbPrice2.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice2.setText(spb2);

		SpannableStringBuilder spb3 = new SpannableStringBuilder(rbPrice3.getText().toString());
		spb3.setSpan(span1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb3.setSpan(span2, 3, rbPrice3.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice3.setText(spb3);

		SpannableStringBuilder spb4 = new SpannableStringBuilder(rbPrice4.getText().toString());
		spb4.setSpan(span1, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb4.setSpan(span2, 2, rbPrice4.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice4.setText(spb4);

		SpannableStringBuilder spb5 = new SpannableStringBuilder(rbPrice5.getText().toString());
		spb5.setSpan(span1, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb5.setSpan(span2, 2, rbPrice5.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice5.setText(spb5);

		SpannableStringBuilder spb6 = new SpannableStringBuilder(rbPrice6.getText().toString());
		spb6.setSpan(span1, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb6.setSpan(span2, 2, rbPrice6.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice6.setText(spb6);

		SpannableStringBuilder spb7 = new SpannableStringBuilder(rbPrice7.getText().toString());
		spb7.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb7.setSpan(span2, 1, rbPrice7.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice7.setText(spb7);

		SpannableStringBuilder spb8 = new SpannableStringBuilder(rbPrice8.getText().toString());
		spb8.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb8.setSpan(span2, 1, rbPrice8.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbPrice8.setText(spb8);
	}

	/**
	 * Shared by the number text and its icon (both toggle the quantity menu), the recharge button
	 * (closes the dialog, then opens the wallet screen) and the send button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_num_show:
			case R.id.tv_giftNum:
				togglePriceMenu();
				break;
			case R.id.btn_recharge:
				SkillGiftDialog.this.dismiss();
				context.startActivity(new Intent(context, YYSMyWalletActivity.class));
				break;
			case R.id.btn_sendGift:
				// sendType 3 is passed through unchanged to the chat-room service.
				sendGift(3);
				break;
			}
		}
	};

	/**
	 * When opening, the button matching the current quantity is checked first and the group is
	 * made visible last, because checking fires CheckedChange, which hides the group. clearCheck
	 * runs first so that setChecked still fires the listener when the same button was left
	 * checked. A quantity outside the nine cases leaves no button checked.
	 */
	private void togglePriceMenu() {
		if (priceRadioGroup.isShown()) {
			// clearCheck fires CheckedChange with id -1, which matches no case, so closing the
			// menu keeps the current quantity.
			priceRadioGroup.clearCheck();
			priceRadioGroup.setVisibility(View.GONE);
			numShowIcon.setBackgroundResource(R.drawable.gift_dialog_skill_show_num);
		} else {
			priceRadioGroup.clearCheck();
			switch (selectedCount) {
			case 1:
				rbPrice8.setChecked(true);
				break;
			case 5:
				rbPrice7.setChecked(true);
				break;
			case 10:
				rbPrice6.setChecked(true);
				break;
			case 66:
				rbPrice5.setChecked(true);
				break;
			case 99:
				rbPrice4.setChecked(true);
				break;
			case 188:
				rbPrice3.setChecked(true);
				break;
			case 520:
				rbPrice2.setChecked(true);
				break;
			case 1314:
				rbPrice1.setChecked(true);
				break;
			case 3344:
				rbPrice9.setChecked(true);
				break;
			}
			priceRadioGroup.setVisibility(View.VISIBLE);
			numShowIcon.setBackgroundResource(R.drawable.gift_dialog_skill_dissmis_num);
		}
	}

	/**
	 * Sets the recipient, refreshes the balance and resets the displayed quantity to 1.
	 */
	public void setTargetUserId(long userId) {
		this.targetUserId = userId;
		loadBalance();
		selectedCount = 1;
		giftNumText.setText(selectedCount + "");
	}

	/**
	 * Only a non-empty result replaces giftList and rebuilds the pages; a null or empty result or
	 * an error leaves the previous pages in place.
	 */
	private void loadGifts() {
		chatRoomService.queryGiftList(new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				onGiftsLoaded((List<GiftDomain>) object);
			}

			@Override
			public void onError(Exception exception) {
			}

			public void onGiftsLoaded(List<GiftDomain> gifts) {
				if (gifts != null && gifts.size() > 0) {
					giftCount = gifts.size();
					giftList = gifts;
					setupPages();
				}
			}
		});
	}

	/**
	 * Refreshes the coin display; a null result or an error keeps the last balance shown.
	 */
	private void loadBalance() {
		IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				onMoneyLoaded((MoneyDomain) object);
			}

			@Override
			public void onError(Exception exception) {
			}

			public void onMoneyLoaded(MoneyDomain money) {
				if (money != null) {
					coinBalance = money.getCoin();
					coinText.setText(coinBalance + "");
				}
			}
		});
	}

	/**
	 * Does nothing until both a recipient and a gift are chosen. The send button stays disabled
	 * from the request until either callback re-enables it, so another tap cannot start a second
	 * request meanwhile. The room id is sent as "-1".
	 */
	private void sendGift(int sendType) {
		if (0 == targetUserId || selectedGift == null) {
			return;
		}

		if (priceRadioGroup.getVisibility() == View.VISIBLE) {
			priceRadioGroup.setVisibility(View.GONE);
			numShowIcon.setBackgroundResource(R.drawable.gift_dialog_skill_show_num);
		}
		sendGiftButton.setEnabled(false);
		String roomId = "-1";
		chatRoomService.sendGift(targetUserId, selectedGift.getGiftId(), roomId, selectedCount, sendType, new ICommonListener() {
			@Override
			public void onSuccess(Object object) {
				onSendResult((Long) object);
			}

			@Override
			public void onError(Exception exception) {
				sendGiftButton.setEnabled(true);
				showToast("赠送失败");
			}

			// Result 1 closes the dialog, shows a success toast and reloads the balance; 2 reports
			// insufficient balance; 3 reports that a gift cannot be sent to oneself; null or any
			// other value reports failure.
			public void onSendResult(Long result) {
				sendGiftButton.setEnabled(true);
				if (null != result && result.equals(1L)) {
					// The quantity is read before dismiss(), whose listener resets selectedCount
					// to 1.
					int countNum = selectedCount;
					dismiss();
					String countText = "X" + countNum;
					String resUrl = selectedGift.getUrl2();
					showToast("礼物已成功送出");
					if (!TextUtils.isEmpty(resUrl) && !resUrl.endsWith(".zip")) {
					}
					loadBalance();
				} else if (null != result && result.equals(2L)) {
					showToast("余额不足");
				} else if (null != result && result.equals(3L)) {
					showToast("不能赠送给自己");
				} else {
					showToast("赠送失败");
				}
			}
		});
	}

	/**
	 * Rebuilds every page from giftList, sizes the dot indicator to the page count and, for a
	 * non-empty list, selects the first gift through page 0's adapter, which createPageView has
	 * just stored in giftAdapter.
	 */
	private void setupPages() {
		currentPageViews.clear();
		for(int i=0;i<getPageCount();i++) {
			currentPageViews.add(createPageView(i));
		}
		pageDotView.createDots(currentPageViews.size());
		ViewPageAdapter viewPageAdapter = new ViewPageAdapter(currentPageViews);
		giftViewPager.setAdapter(viewPageAdapter);
		if (giftList.size() > 0) {
			selectedGift = giftAdapter.getItem(0);
			giftAdapter.setChoseGift(selectedGift.getGiftId());
		}
	}

	/**
	 * Ceiling of giftCount / 8 with eight gifts per page: 16 gifts give 2 pages, 17 give 3.
	 */
	private int getPageCount() {
		return giftCount % 8 == 0 ? giftCount / 8 : (giftCount / 8) + 1;
	}

	/**
	 * Adapter of page 0, reassigned each time createPageView builds page 0; setupPages uses it to
	 * pick the initial gift.
	 */
	GiftPagerSkillAdapter giftAdapter = null;
	/**
	 * Both branches build the same single-choice grid with gridColumns columns; page 0 differs
	 * only in keeping its adapter in giftAdapter. Each tap sets the shared selectedGift and marks
	 * it in that page's adapter, and the adapter becomes the view tag so onPageSelected can find
	 * it.
	 */
	private View createPageView(int pageIndex) {
		View view = View.inflate(context, R.layout.default_expression_gridview, null);
		GridView grid = (GridView) view.findViewById(R.id.gridview);

		grid.setSelector(R.drawable.kg_gift_selecter);
		grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		grid.setNumColumns(gridColumns);

		if (pageIndex == 0) {
			giftAdapter = new GiftPagerSkillAdapter(context, 1, getPageGifts(pageIndex));
			grid.setAdapter(giftAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedGift = giftAdapter.getItem(position);
					giftAdapter.setChoseGift(selectedGift.getGiftId());
				}
			});
			grid.clearChoices();
			view.setTag(giftAdapter);
		} else {
			final GiftPagerSkillAdapter pageAdapter = new GiftPagerSkillAdapter(context, 1, getPageGifts(pageIndex));
			grid.setAdapter(pageAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedGift = pageAdapter.getItem(position);
					pageAdapter.setChoseGift(selectedGift.getGiftId());
				}
			});
			grid.clearChoices();
			view.setTag(pageAdapter);
		}
		return view;
	}

	/**
	 * Returns indices 8·pageIndex up to 8·(pageIndex+1), with the last page taking whatever
	 * remains: for 17 gifts page 2 holds only index 16. The elements are copied into a new list
	 * rather than returning the subList view.
	 */
	private List<GiftDomain> getPageGifts(int pageIndex) {
		List<GiftDomain> pageGifts = new ArrayList<GiftDomain>();
		if (pageIndex == (getPageCount() - 1)) {
			pageGifts.addAll(giftList.subList(8 * pageIndex, giftList.size()));
		}else{
			pageGifts.addAll(giftList.subList(8 * pageIndex, 8 * (pageIndex + 1)));
		}
		return pageGifts;
	}

	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the dot indicator and re-marks the shared selection on the newly shown page,
			// since a gift chosen on another page is tracked only through selectedGift.
			pageDotView.selectDot(position);
			View view = currentPageViews.get(position);
			final GiftPagerSkillAdapter pageAdapter = (GiftPagerSkillAdapter) view.getTag();
			if (pageAdapter != null && selectedGift != null) {
				pageAdapter.setChoseGift(selectedGift.getGiftId());
			}
		}

	}

	/**
	 * Maps each radio id to its quantity and repaints: applyPriceSpans restores every label's
	 * two-colour styling, then the checked label is turned fully white. It always writes the
	 * quantity to giftNumText and hides the menu, including for the id -1 that clearCheck
	 * produces, where no case matches and selectedCount keeps its value.
	 */
	class CheckedChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int color2 = Color.parseColor("#443595");
			int color3 = Color.parseColor("#ffffff");
			ForegroundColorSpan span3;
			SpannableStringBuilder spb;
			applyPriceSpans();
			span3 = new ForegroundColorSpan(color3);
			switch (checkedId) {
			case R.id.rb_1:
				selectedCount = 1314;
				spb = new SpannableStringBuilder(rbPrice1.getText().toString());
				spb.setSpan(span3, 0, rbPrice1.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice1.setText(spb);
				break;
			case R.id.rb_2:
				selectedCount = 520;
				spb = new SpannableStringBuilder(rbPrice2.getText().toString());
				spb.setSpan(span3, 0, rbPrice2.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice2.setText(spb);
				break;
			case R.id.rb_3:
				selectedCount = 188;
				spb = new SpannableStringBuilder(rbPrice3.getText().toString());
				spb.setSpan(span3, 0, rbPrice3.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice3.setText(spb);
				break;
			case R.id.rb_4:
				selectedCount = 99;
				spb = new SpannableStringBuilder(rbPrice4.getText().toString());
				spb.setSpan(span3, 0, rbPrice4.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice4.setText(spb);
				break;
			case R.id.rb_5:
				selectedCount = 66;
				spb = new SpannableStringBuilder(rbPrice5.getText().toString());
				spb.setSpan(span3, 0, rbPrice5.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice5.setText(spb);
				break;
			case R.id.rb_6:
				selectedCount = 10;
				spb = new SpannableStringBuilder(rbPrice6.getText().toString());
				spb.setSpan(span3, 0, rbPrice6.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice6.setText(spb);
				break;
			case R.id.rb_7:
				selectedCount = 5;
				spb = new SpannableStringBuilder(rbPrice7.getText().toString());
				spb.setSpan(span3, 0, rbPrice7.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice7.setText(spb);
				break;
			case R.id.rb_8:
				selectedCount = 1;
				spb = new SpannableStringBuilder(rbPrice8.getText().toString());
				spb.setSpan(span3, 0, rbPrice8.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice8.setText(spb);
				break;
			case R.id.rb_9:
				selectedCount = 3344;
				spb = new SpannableStringBuilder(rbPrice9.getText().toString());
				spb.setSpan(span3, 0, rbPrice9.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rbPrice9.setText(spb);
				break;
			}
			giftNumText.setText(selectedCount + "");
			priceRadioGroup.setVisibility(View.GONE);
			numShowIcon.setBackgroundResource(R.drawable.gift_dialog_skill_show_num);
		}
	}

}
