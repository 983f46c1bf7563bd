/*
 * Implements a chat-room gift dialog that pops up from the bottom. It lists microphone users in a
 * horizontal row and shows gifts in a ViewPager, with 8 gifts per page laid out in 4-column grids.
 * It also shows a coin balance and a quantity menu. The constructor builds the views and starts
 * the async gift and balance loads; showGifts refills the recipient list before each show. The
 * send button validates the selection and balance, then calls sendGiftTo once per recipient. On
 * success, sendGiftTo posts chat messages through the presenter and reloads the balance. The
 * listeners, adapters and send path all share the selection fields: selectedIndex, selectedSsId,
 * selectedGift, giftNumber and allMicSelected.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.ipresenter.ChatRoomMessaePresenter;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.GiftPagerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftDialog extends BaseDialog {

	private FrameLayout allMicLayout;
	private TextView allMicText;
	private TextView rewardText;
	private RecyclerView micRecyclerView;

    private  ViewPager giftPager;
    /**
     * One inflated grid page per gift page, rebuilt by refreshGiftPages. A page's index equals its
     * ViewPager position, and each page's tag holds its GiftPagerAdapter, which PageChange reads
     * back.
     */
    private List<View> pageViews = new ArrayList<>();
    private CircleDotView pageDots;
    private final int columns = 4;

	private TextView balanceText;
	private TextView rechargeText;
	private ImageView subNumButton;
	private TextView giftNumText;
	private ImageView addNumButton;
	private TextView sendGiftButton;
    private RadioGroup numGroup;
    private RadioButton num1314Button;
    private RadioButton num520Button;
    private RadioButton num188Button;
    private RadioButton num99Button;
    private RadioButton num66Button;
    private RadioButton num10Button;
    private RadioButton num5Button;
    private RadioButton num1Button;
    private RadioButton num3344Button;

    private EasyRecyclerAdapter<ChatRoomMicPhoneDomain> micAdapter;

	private IChatRoomService chatRoomService;

    private List<GiftDomain> gifts;
    private List<ChatRoomMicPhoneDomain> micUsers;

    /**
     * Quantity sent to each recipient. CheckedChange sets it to one of the preset values, and
     * showGifts resets it to 1.
     */
    private int giftNumber = 1;
    /**
     * Every sendGiftTo call in this class passes this value as sendType.
     */
    private final int defaultSendType = 2;
	/**
	 * Last coin count received by loadBalance, compared against price times quantity before
	 * sending. It stays 0 until the first response arrives.
	 */
	private long balance;
    private String roomId;

	/**
	 * Size of the last non-empty gift list, which drives getPageCount.
	 */
	private int giftTotal = 1;

    /**
     * Position in micUsers of the chosen recipient, or -1 for none. showGifts sets it to 0 in live
     * mode and to -1 otherwise, and bindItem compares it with each row position.
     */
    private int selectedIndex = -1;
    private ChatRoomMicPhoneDomain selectedMic;
    private GiftDomain selectedGift;
    /**
     * ssId of the chosen recipient. In single-target mode sendGiftTo refuses a recipient whose
     * ssId differs from this value.
     */
    private long selectedSsId = 0;
    /**
     * When true, every row is drawn selected, row taps are ignored, and sending loops over all of
     * micUsers.
     */
    private boolean allMicSelected = false;


	/**
	 * One shared click handler for the all-mic tab, recharge, the quantity controls and the send
	 * button, dispatched on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.fl_allMic:// 点击全麦
                // notifyDataSetChanged makes bindItem redraw every row, either all selected or
                // with only selectedIndex highlighted.
                allMicSelected = !allMicSelected;
                if (allMicSelected) {
					allMicText.setTextColor(Color.WHITE);
					allMicText.setBackgroundResource(R.drawable.btn_fillet_user_select);
				} else {
					allMicText.setTextColor(Color.parseColor("#ff875d"));
					allMicText.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
				}
                micAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_recharge:// 点击充值
				dismiss();
				context.startActivity(new Intent(context, YYSMyWalletActivity.class));
				break;
			case R.id.tv_giftNum:// 选择礼物数量
				toggleNumMenu();
				break;

			case R.id.btn_addNum:// 点击加号
				toggleNumMenu();
				break;
			case R.id.btn_sendGift:
				if (selectedGift == null) {
					return;
				}
                if (allMicSelected) {//点击全麦打赏
                    // The current user is left out of the count because the loop below skips them.
                    // Example: 4 mic users including self, price 100, quantity 10 needs a balance
                    // of 3 × 100 × 10 = 3000.
                    int allUserSize = isSelfOnMic() ? micUsers.size() - 1 : micUsers.size();
					if (selectedGift != null && balance < allUserSize * selectedGift.getPrice() * giftNumber) {
						DialogUtils.showMsgDialog(context, "全麦打赏余额不足，去充值？", new DialogUtils.ClickListener() {

							@Override
							public void onConfirm() {
								dismiss();
								context.startActivity(new Intent(context, YYSMyWalletActivity.class));
							}

							@Override
							public void onCancel() {

							}
						});
						return;
					}
					long allSum = 0;
                    int count = 0;
                    ChatRoomMicPhoneDomain tempUser = null;
                    // One request is sent per other user on mic. count tracks how many were sent
                    // and tempUser keeps the first one. Each send is followed by a 100 ms sleep on
                    // the calling thread.
                    for (ChatRoomMicPhoneDomain tempMic : micUsers) {
                        if (tempMic.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
							sendGiftTo(tempMic, defaultSendType);
                            if (count++ == 0) {
                                tempUser = tempMic;
                            }
						SystemClock.sleep(100);
					}
				}
                    if (selectedGift == null) {
						return;
					}
                    // The total is computed locally from price, recipient count and quantity. It
                    // is not taken from the server responses. Example: price 100, 2 recipients,
                    // quantity 66 gives 13200.
                    allSum = selectedGift.getPrice() * count * giftNumber;
				// With exactly one recipient, the broadcast uses type 0 and that user's nickname;
				// with more, it uses type 1 and the all-mic label. Both need the 9900 total and a
				// url2 that is not a .zip. These broadcasts are issued right after the requests
				// are queued, without waiting for their callbacks.
				if (count == 1) {
						if (tempUser != null && allSum >= 9900) {
						String url2 = selectedGift.getUrl2();
						if (TextUtils.isEmpty(url2) || !url2.endsWith(".zip")) {
							// 发送普通全服广播
                                messagePresenter.sendAllUserGift(0, selectedGift.getUrl(), giftNumber, tempUser.getNickname());
						}
					}
                } else if (allSum >= 9900) {
					String carUrl = selectedGift.getUrl();
					String url2 = selectedGift.getUrl2();
					if (TextUtils.isEmpty(url2) || !url2.endsWith(".zip")) {
						// 发送普通全服广播
                            messagePresenter.sendAllUserGift(1, carUrl, giftNumber, "全麦");
					}
				}
                } else {//选择具体某一个人打赏
                    // Single-target mode needs a tapped row first. Live mode preselects row 0 in
                    // showGifts.
                    if (selectedIndex == -1) {
						showToast("请选择打赏对象~");
						return;
					}
                    // A single recipient costs price × quantity. Example: price 50 with quantity
                    // 10 needs a balance of 500.
                    if (balance < selectedGift.getPrice() * giftNumber) {
						DialogUtils.showMsgDialog(context, "余额不足，去充值？", new DialogUtils.ClickListener() {

							@Override
							public void onConfirm() {
								dismiss();
								context.startActivity(new Intent(context, YYSMyWalletActivity.class));
							}

							@Override
							public void onCancel() {

							}
						});
						return;
					}
                    // Bounds check, because selectedIndex may point past a list that showGifts has
                    // since refilled.
                    if (micUsers != null && micUsers.size() > 0 && selectedIndex < micUsers.size()) {
                        ChatRoomMicPhoneDomain micPhoneDomain = micUsers.get(selectedIndex);
						sendGiftTo(micPhoneDomain, defaultSendType);
					}
				}

				break;
			default:
				break;
			}
		}
	};

    /**
     * Sorts ascending by microphone id using subtraction. Example: ids 3 and 0 give 3, so id 0
     * comes first.
     */
    private static Comparator<ChatRoomMicPhoneDomain> micIdComparator = new Comparator<ChatRoomMicPhoneDomain>() {
        public int compare(ChatRoomMicPhoneDomain o1, ChatRoomMicPhoneDomain o2) {
            return compareByMicId(o1, o2);
        }

        public int compareByMicId(ChatRoomMicPhoneDomain o1, ChatRoomMicPhoneDomain o2) {
            return o1.getMicrophoneId() - o2.getMicrophoneId();
        }
    };
    /**
     * Sorted copy of the full mic list passed to showGifts. micUsers is refilled from this list.
     */
    public List<ChatRoomMicPhoneDomain> allMics = new ArrayList<>();

    /**
     * All view setup and both network loads start here, at construction, not when the dialog is
     * shown.
     */
    public GiftDialog(Context context, String roomId, ChatRoomMessaePresenter messaePresenter) {
		super(context, R.style.dialog_tran);
        this.roomId = roomId;
        this.messagePresenter = messaePresenter;
		initWindow();
	}

	/**
	 * bindViews must run before initData, because initData attaches the adapter to
	 * micRecyclerView. The dialog's height is then fixed at 281 dp through the BaseDialog layout
	 * helpers.
	 */
	private void initWindow() {
		getWindow().setWindowAnimations(R.style.AnimBottom);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null, false);
		bindViews(view);
		initData();
		setContentView(view);
		setCanceledOnTouchOutside(true);// Dismiss when touch outside
		setGravityType(0);
        setWidthPercent(0.0);
		setHeightDp(281.0F);
		applyLayoutParams();
	}

	private void initData() {
		chatRoomService = IChatRoomServiceImpl.getInstance();
		gifts = new ArrayList<>();
		micUsers = new ArrayList<>();

        // The adapter is backed by the micUsers list itself. showGifts mutates that same list, so
        // notifyDataSetChanged is enough to refresh the rows.
        micAdapter = new EasyRecyclerAdapter<ChatRoomMicPhoneDomain>(context, micUsers) {

			@Override
			public int getLayoutResId(int viewType) {
				return R.layout.item_gift_user;
			}

            @Override
            public void bindItem(RecyclerViewHolder holder, int position, ChatRoomMicPhoneDomain item) {
                // Microphone id 0 gets the host tag and ids 1 to 8 get their number. Any other id
                // falls through to the 9 label.
                if (item.getMicrophoneId() == 0) {
					holder.setText(R.id.tv_userTag, "主持");
                } else if (item.getMicrophoneId() == 1) {
					holder.setText(R.id.tv_userTag, "1麦");
                } else if (item.getMicrophoneId() == 2) {
					holder.setText(R.id.tv_userTag, "2麦");
                } else if (item.getMicrophoneId() == 3) {
					holder.setText(R.id.tv_userTag, "3麦");
                } else if (item.getMicrophoneId() == 4) {
					holder.setText(R.id.tv_userTag, "4麦");
                } else if (item.getMicrophoneId() == 5) {
					holder.setText(R.id.tv_userTag, "5麦");
                } else if (item.getMicrophoneId() == 6) {
					holder.setText(R.id.tv_userTag, "6麦");
                } else if (item.getMicrophoneId() == 7) {
					holder.setText(R.id.tv_userTag, "7麦");
                } else if (item.getMicrophoneId() == 8) {
					holder.setText(R.id.tv_userTag, "8麦");
				} else {
					holder.setText(R.id.tv_userTag, "9麦");
				}
				CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.civ_avater);
                // The avatar is requested at 30×30 through the COS path helper, with a default
                // head image as placeholder.
                String smallImageUrl = YYSCOSClient.pullSizeImagePath(getContext(), item.getProfilePath(), 30, 30);
				ImageLoader.getInstance().loadUrl(getContext(), smallImageUrl, R.drawable.default_head_img, circleImageView);
				TextView tvUserTag = holder.getTextView(R.id.tv_userTag);
				ImageView imgState = holder.getImageView(R.id.img_state);
                // All-mic mode wins over the individual selection. Otherwise only the row at
                // selectedIndex gets the highlighted border, tag and state icon.
                if (GiftDialog.this.allMicSelected) {
					circleImageView.setBorderColor(Color.parseColor("#ff3153"));
					tvUserTag.setTextColor(Color.WHITE);
					tvUserTag.setBackgroundResource(R.drawable.btn_fillet_user_select);
					imgState.setVisibility(View.VISIBLE);
				} else {
                    if (position == GiftDialog.this.selectedIndex) {
						circleImageView.setBorderColor(Color.parseColor("#ff3153"));
						tvUserTag.setTextColor(Color.WHITE);
						tvUserTag.setBackgroundResource(R.drawable.btn_fillet_user_select);
						imgState.setVisibility(View.VISIBLE);
					} else {
						circleImageView.setBorderColor(Color.parseColor("#00ffffff"));
						tvUserTag.setTextColor(Color.parseColor("#ff875d"));
						tvUserTag.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
						imgState.setVisibility(View.GONE);
					}
				}
			}
		};

		micAdapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int position) {
                // The position, the user object and its ssId are stored together, so sendGiftTo
                // can later check that the row still holds the same user.
                if (!GiftDialog.this.allMicSelected) {
                    GiftDialog.this.selectedIndex = position;
                    GiftDialog.this.selectedMic = micUsers.get(GiftDialog.this.selectedIndex);
                    GiftDialog.this.selectedSsId = GiftDialog.this.selectedMic.getSsId();
                    GiftDialog.this.micAdapter.notifyDataSetChanged();
                }
			}
		});
		micRecyclerView.setAdapter(micAdapter);

		// Both loads are asynchronous; pages and balance appear only when their callbacks fire.
		loadGifts();
		loadBalance();
	}

	private void bindViews(View view) {
		// init micRecyclerView
		allMicLayout = (FrameLayout) view.findViewById(R.id.fl_allMic);
		allMicText = (TextView) view.findViewById(R.id.tv_allMicTag);
		rewardText = (TextView) view.findViewById(R.id.tv_dashang);
		micRecyclerView = (RecyclerView) view.findViewById(R.id.rv_user);
		// gift ViewPager
		giftPager = (ViewPager) view.findViewById(R.id.vp_gift);
		// gift DotView
		pageDots = (CircleDotView) view.findViewById(R.id.dotView_gfit);

		balanceText = (TextView) view.findViewById(R.id.tv_yuanbaoNum);
		rechargeText = (TextView) view.findViewById(R.id.btn_recharge);
		subNumButton = (ImageView) view.findViewById(R.id.btn_subNum);
		giftNumText = (TextView) view.findViewById(R.id.tv_giftNum);
		addNumButton = (ImageView) view.findViewById(R.id.btn_addNum);
        // init numGroup
		sendGiftButton = (TextView) view.findViewById(R.id.btn_sendGift);
        numGroup = (RadioGroup) view.findViewById(R.id.rg_giftPrice);
        // rb_1 to rb_9 map to the preset quantities 1314, 520, 188, 99, 66, 10, 5, 1 and 3344.
        // CheckedChange and toggleNumMenu use this same mapping.
        num1314Button = (RadioButton) view.findViewById(R.id.rb_1);
        num520Button = (RadioButton) view.findViewById(R.id.rb_2);
        num188Button = (RadioButton) view.findViewById(R.id.rb_3);
        num99Button = (RadioButton) view.findViewById(R.id.rb_4);
        num66Button = (RadioButton) view.findViewById(R.id.rb_5);
        num10Button = (RadioButton) view.findViewById(R.id.rb_6);
        num5Button = (RadioButton) view.findViewById(R.id.rb_7);
        num1Button = (RadioButton) view.findViewById(R.id.rb_8);
        num3344Button = (RadioButton) view.findViewById(R.id.rb_9);

		// The recipient row scrolls horizontally.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		micRecyclerView.setLayoutManager(layoutManager);
        pageDots.setCircleViewType(1);

		bindListeners();
	}

	private void bindListeners() {// 绑定监听器
		allMicLayout.setOnClickListener(clickListener);
		rechargeText.setOnClickListener(clickListener);
		subNumButton.setOnClickListener(clickListener);
		giftNumText.setOnClickListener(clickListener);
		addNumButton.setOnClickListener(clickListener);
		sendGiftButton.setOnClickListener(clickListener);
        giftPager.setOnPageChangeListener(new PageChange());
        numGroup.setOnCheckedChangeListener(new CheckedChange());

		// RadioGroup.clearCheck reports -1 to CheckedChange, which leaves giftNumber unchanged.
		// The quantity text is then rewritten from the current giftNumber and the menu is
		// collapsed.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {// dialog消失时
                numGroup.clearCheck();
				giftNumText.setText(giftNumber + "");
                if (numGroup.getVisibility() == View.VISIBLE) {
                    numGroup.setVisibility(View.GONE);
					addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
				}
			}
		});
	}

	/**
	 * Shows or hides the preset quantity menu and swaps the add button's icon to match.
	 */
	private void toggleNumMenu() {
        if (numGroup.isShown()) {
            numGroup.clearCheck();
            numGroup.setVisibility(View.GONE);
			addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
			} else {
            numGroup.clearCheck();
            // Pre-checks the button that matches the current quantity; any other quantity leaves
            // nothing checked. Visibility is set only afterwards, because each check fires
            // CheckedChange, which hides the group.
            switch (giftNumber) {
                case 1:
                    num1Button.setChecked(true);
                    break;
                case 5:
                    num5Button.setChecked(true);
                    break;
                case 10:
                    num10Button.setChecked(true);
                    break;
                case 66:
                    num66Button.setChecked(true);
                    break;
                case 99:
                    num99Button.setChecked(true);
                    break;
                case 188:
                    num188Button.setChecked(true);
                    break;
                case 520:
                    num520Button.setChecked(true);
                    break;
                case 1314:
                    num1314Button.setChecked(true);
                    break;
                case 3344:
                    num3344Button.setChecked(true);
                    break;
                default:
                    break;
            }
            numGroup.setVisibility(View.VISIBLE);
			addNumButton.setBackgroundResource(R.drawable.gift_dialog_dissmis_num);
		}
	}

	/**
	 * 判断用户是否在麦位上
	 */
	private boolean isSelfOnMic() {

        // Compares each entry's ssId with the current user's. An empty list gives false.
        for (ChatRoomMicPhoneDomain microPhoneDomain : micUsers) {
            if (microPhoneDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
				return true;
			}
		}

		return false;
	}

    /**
     * Does nothing while the dialog is already showing, and does not call show itself. It resets
     * the quantity and the all-mic tab. Live mode hides that tab and preselects row 0.
     */
    public void showGifts(boolean isRefreshBalance, boolean isLive, long defultSsid, List<ChatRoomMicPhoneDomain> data) {
		if (isShowing()) {
			return;
		}
        giftNumber = 1;
        micUsers.clear();
        allMics.clear();
        allMics.addAll(data);
        // Sorting puts the host (id 0) first, then the mics in ascending order.
        Collections.sort(allMics, micIdComparator);
        allMicSelected = false;
		allMicText.setTextColor(Color.parseColor("#ff875d"));
		allMicText.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
		if (isLive) {
			allMicLayout.setVisibility(View.GONE);
			rewardText.setVisibility(View.VISIBLE);
			selectedIndex = 0;
		} else {
			allMicLayout.setVisibility(View.VISIBLE);
			rewardText.setVisibility(View.GONE);
			selectedIndex = -1;
		}
        // A positive defultSsid keeps only matching entries and makes that user the recipient.
        // Example: defultSsid 42 with three users leaves just user 42 at index 0. Zero or less
        // keeps everyone and leaves selectedSsId unchanged.
        if (defultSsid > 0) {
            for (ChatRoomMicPhoneDomain micDomain : allMics) {
                if (micDomain.getSsId() == defultSsid) {
                    micUsers.add(micDomain);
                    selectedSsId = defultSsid;
				}
			}
		} else {
            micUsers.addAll(allMics);
		}
        micAdapter.notifyDataSetChanged();

		// The balance is refetched only when the caller asks, and the visible quantity is reset to
		// 1 at the same time.
		if (isRefreshBalance) {
			loadBalance();
            giftNumber = 1;
            giftNumText.setText(giftNumber + "");
		}

	}

	private void loadGifts() {
		chatRoomService.queryGiftList(new ICommonListener() {

			@Override
			public void onSuccess(Object obj) {
				@SuppressWarnings("unchecked")
				List<GiftDomain> giftDomains = (List<GiftDomain>) obj;
				handleGiftList(giftDomains);
			}

			public void handleGiftList(List<GiftDomain> result) {
				// A null or empty result keeps the previous gifts and pages. onError is silent, so
				// a failed load also leaves the dialog as it was.
				if (null != result && result.size() > 0) {
					giftTotal = result.size();
                    gifts = result;
					// The activity's gift map is cleared and refilled, so it mirrors exactly the
					// latest list, keyed by gift id.
					YYSGroupKRoomActivity.giftDomainMap.clear();
                    for (GiftDomain giftDomain : gifts) {
                        YYSGroupKRoomActivity.giftDomainMap.put(giftDomain.getGiftId(), giftDomain);
					}
					refreshGiftPages();
				}
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	private void loadBalance() {
		IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {

			@Override
			public void onSuccess(Object result) {
				MoneyDomain moneyDomain = (MoneyDomain) result;
				handleBalance(moneyDomain);
			}

			// 处理返回的余额
			public void handleBalance(MoneyDomain data) {
				// A null response leaves both the balance and its label unchanged.
				if (null != data) {
					// 这里从账户服务获取的余额
					balance = data.getCoin();
					balanceText.setText(balance + "");
				}
			}

			@Override
			public void onError(Exception e) {
				showToast("余额获取失败");
			}
		});
	}

	private void sendGiftTo(ChatRoomMicPhoneDomain toMicUser, int sendType) {
		// Returns silently when there are no mic users or no gift is chosen.
		if (micUsers == null || micUsers.size() == 0 || selectedGift == null) {
			return;
		}
        if (toMicUser.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {//不能给自己送礼
			showToast("不能给自己送礼哦~");
            return;
		}

        // The recipient check applies only to single-target sends; all-mic sends skip it.
        if (!allMicSelected) {// 如果不是全麦打赏
            if (toMicUser.getSsId() != selectedSsId) {
			showToast("请重新确认您要送给礼物的人~");
			return;
        }
		}

		// 发送礼物
		if (numGroup.getVisibility() == View.VISIBLE) {
			// 1.回收礼物数量列表
            numGroup.setVisibility(View.GONE);
			addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
		}
		// 请求返回前禁用送礼按钮
		sendGiftButton.setEnabled(false);
        // The recipient and gift fields are copied into finals. The callback then reports the gift
        // that was actually requested, even if the user changes the selection before it returns.
        final long userId = toMicUser.getSsId();
        final String nickname = toMicUser.getNickname();
		final String url2 = selectedGift.getUrl2();
		final String url = selectedGift.getUrl();
        final int count = giftNumber;
		final long giftId = selectedGift.getGiftId();
		final int price = selectedGift.getPrice();
        chatRoomService.sendGift(userId, giftId, roomId, giftNumber, sendType, new ICommonListener() {

			@Override
			public void onSuccess(Object result) {
				// 请求返回后启用送礼按钮
				sendGiftButton.setEnabled(true);
				Long resultCode = (Long) result;
				handleSendResult(resultCode);
			}

			public void handleSendResult(Long resultCode) {

				if (resultCode == null) {
					showToast("赠送失败");
				} else if (resultCode.equals(1L)) {
                    // resultCode等于1,代表送礼成功
                    dismiss();
                    String giftCountStr = "X" + count;
					// A .zip url2 sends the chat message with the gift id and url. Otherwise the
					// message carries -1 and url2. A single-target send also broadcasts when price
					// × count reaches 9900, for example price 99 with count 100.
					if (!TextUtils.isEmpty(url2) && url2.endsWith(".zip")) {
						messagePresenter.sendGift(giftCountStr, nickname, userId, giftId, url);
					} else {
						messagePresenter.sendGift(giftCountStr, nickname, userId, -1L, url2);
						//发送普通全服广播
						if (!allMicSelected && price * count >= 9900) {
							messagePresenter.sendAllUserGift(0, url, count, nickname);
						}
					}
					//刷新余额
					loadBalance();
				} else if (resultCode.equals(2L)) {
					// resultCode等于2代表用户余额不足
					DialogUtils.showMsgDialog(context, "余额不足,去充值？", new DialogUtils.ClickListener() {

						@Override
						public void onConfirm() {
							dismiss();
							context.startActivity(new Intent(context, YYSMyWalletActivity.class));
						}

						@Override
						public void onCancel() {

						}
					});

				} else if (resultCode.equals(3L)) {
					// resultCode等于3代表用户不能给自己送礼物
					showToast("不能赠送给自己");
				} else {
					// 赠送失败
					showToast("赠送失败");
				}

			}

			@Override
			public void onError(Exception e) {
				// 请求返回后启用送礼按钮
				sendGiftButton.setEnabled(true);
				showToast("赠送失败");
			}

		});

	}

    /**
     * Rebuilds one page per getPageCount, creates the dots and sets a new adapter. The first gift
     * then becomes the default selection through page 0's adapter.
     */
    private void refreshGiftPages() {

		pageViews.clear();

        for (int i = 0; i < getPageCount(); i++) {
            pageViews.add(createGiftPage(i));
		}
		pageDots.createDots(pageViews.size());

		ViewPageAdapter pageAdapter = new ViewPageAdapter(pageViews);
		giftPager.setAdapter(pageAdapter);
        if (gifts.size() > 0) {
            selectedGift = giftAdapter.getItem(0);
            giftAdapter.setChoseGift(selectedGift.getGiftId());
        }
    }

	// 每页8个礼物
	private int getPageCount() {
		// Ceiling division by 8. Example: 17 gifts gives 2 + 1 = 3 pages, and 16 gifts gives
		// exactly 2.
		return (giftTotal % 8 == 0) ? (giftTotal / 8) : (giftTotal / 8 + 1);
	}

    /**
     * Adapter of page 0 only, assigned when createGiftPage(0) runs. refreshGiftPages reads it to
     * preselect the first gift.
     */
    GiftPagerAdapter giftAdapter = null;

    private View createGiftPage(final int index) {

		// Each page is a single-choice GridView with its own adapter, which is also stored as the
		// page's tag.
		View page = View.inflate(context, R.layout.default_expression_gridview, null);
		GridView gview = (GridView) page.findViewById(R.id.gridview);
        gview.setSelector(R.drawable.kg_gift_selecter);
        gview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		gview.setNumColumns(columns);

        // Both branches behave the same on tap: the tapped gift becomes selectedGift and is
        // highlighted in that page's adapter. Only page 0 also stores its adapter in the
        // giftAdapter field.
        if (index == 0) {
            giftAdapter = new GiftPagerAdapter(context, 1, getPageGifts(index));
            gview.setAdapter(giftAdapter);

            gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedGift = giftAdapter.getItem(position);
                    giftAdapter.setChoseGift(selectedGift.getGiftId());
                }
            });
            gview.clearChoices();
            page.setTag(giftAdapter);
        } else {
            GiftPagerAdapter gpAdapter = new GiftPagerAdapter(context, 1, getPageGifts(index));
            gview.setAdapter(gpAdapter);

            final GiftPagerAdapter finalAdapter = gpAdapter;
            gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedGift = finalAdapter.getItem(position);
                    finalAdapter.setChoseGift(selectedGift.getGiftId());
                }
            });
            gview.clearChoices();
            page.setTag(finalAdapter);
        }
		return page;
	}

	private List<GiftDomain> getPageGifts(int index) {

		List<GiftDomain> pageGifts = new ArrayList<>();

        // The last page takes the remainder and the other pages take exactly 8. Example: 17 gifts
        // at index 2 gives subList(16, 17).
        if (index == getPageCount() - 1) {// 最后一页
            pageGifts.addAll(gifts.subList(index * 8, gifts.size()));
        } else {// 非最后一页
            pageGifts.addAll(gifts.subList(index * 8, (index + 1) * 8));
		}
		return pageGifts;
	}

	/**
	 * Keeps the dots and the gift highlight in step with the visible page.
	 */
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int index, float offsetPct, int offsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			pageDots.selectDot(index);
            // The tag set in createGiftPage gives back this page's adapter, which is told the
            // currently selected gift id.
            GiftPagerAdapter giftAdapter = (GiftPagerAdapter) pageViews.get(index).getTag();
            if (giftAdapter != null && selectedGift != null) {
                giftAdapter.setChoseGift(selectedGift.getGiftId());
            }
		}

	}

    /**
     * Resets every preset to the normal color, then colors the checked one and stores its
     * quantity. The quantity text is updated and the menu collapsed. A checkedId of -1, from
     * clearCheck, hits default and keeps the current giftNumber.
     */
    class CheckedChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int normalColor = Color.parseColor("#b5b5b5");
            int selectedColor = Color.parseColor("#ff3153");

            num1314Button.setTextColor(normalColor);
            num520Button.setTextColor(normalColor);
            num188Button.setTextColor(normalColor);
            num99Button.setTextColor(normalColor);
            num66Button.setTextColor(normalColor);
            num10Button.setTextColor(normalColor);
            num5Button.setTextColor(normalColor);
            num1Button.setTextColor(normalColor);
            num3344Button.setTextColor(normalColor);

            switch (checkedId) {
                case R.id.rb_1:
                    giftNumber = 1314;
                    num1314Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_2:
                    giftNumber = 520;
                    num520Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_3:
                    giftNumber = 188;
                    num188Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_4:
                    giftNumber = 99;
                    num99Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_5:
                    giftNumber = 66;
                    num66Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_6:
                    giftNumber = 10;
                    num10Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_7:
                    giftNumber = 5;
                    num5Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_8:
                    giftNumber = 1;
                    num1Button.setTextColor(selectedColor);
                    break;
                case R.id.rb_9:
                    giftNumber = 3344;
                    num3344Button.setTextColor(selectedColor);
                    break;
                default:
                    break;
            }
            giftNumText.setText(giftNumber + "");
            numGroup.setVisibility(View.GONE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
        }
    }

    /**
     * Set by the constructor. It sends the chat-room gift messages and the broadcasts after sends.
     */
    private ChatRoomMessaePresenter messagePresenter;

}
