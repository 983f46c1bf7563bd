/*
 * Chat-square screen: it binds the input bar, voice button, emoji panel, photo panel and message
 * list, and hands sending, recording and list refresh to a ChatSquarePresenter created in onCreate
 * after the views exist. The presenter calls back through IChatSquareView (scrollToMessage,
 * showChatItem, showGiftBanner, insertMention, the recording states). Gift banners pass through a
 * FIFO queue guarded by isBannerPlaying, so only one slide-in, stay, slide-out animation runs at a
 * time, and the end of each banner starts the next. The camera and album pick results come back
 * through onActivityResult under request codes 1 and 2; the camera permission uses code 4.
 */
package cn.welvonia.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSSendHBDialog;
import cn.welvonia.activity.ipresenter.ChatSquarePresenter;
import cn.welvonia.activity.ipresenter.IChatSquareView;
import cn.welvonia.adapter.ChatSquareListAdapter;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.UserExpressDetailBean;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.DialogManager;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.FilterImageView;
import cn.welvonia.widget.FixLinearLayoutManager;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

//聊天室广场
public class YYSChatRoomSquareActivity extends YYSBaseActivity
		implements View.OnClickListener, IChatSquareView {

	/*
	 * 聊天界面头
	 */
	private ImageButton 				backButton;
	private TextView 					titleText;
	/*
	 * 飘屏相关
	 */
	private LinearLayout 				giftBannerLayout;
	private TextView 					bannerText;
	private ImageView 					bannerGiftImage;
	private TextView 					bannerGiftNum;
	private TextView 					bannerRoomName;
	/**
	 * Pending banners, in arrival order; showNextGiftBanner polls them one at a time while
	 * isBannerPlaying is false.
	 */
	public Queue<GiftBannerBean> 	giftBannerQueue 	= new LinkedList<>();
	private TwinklingRefreshLayout 	refreshLayout;
	private RecyclerView 			msgRecyclerView;
	/*
	 * 聊天界面尾
	 */
	private ImageButton 			audioButton;
	private EditText 				inputEdit;
	private TextView 				voiceSendButton;
	private ImageButton 			emojiButton;
	private ImageButton 			moreButton;
	private ImageButton 			sendButton;
	private ImageView 				hongbaoImage;

	private LinearLayout 			morePanel;
	private FilterImageView 		cameraButton;
	private FilterImageView 		albumButton;
	private ExpressionViewLayout 	expressionLayout;
	private ChatSquarePresenter 	chatPresenter;
	/**
	 * Request codes must stay distinct so onActivityResult can tell an album result (1) from a
	 * camera result (2).
	 */
	private final int 				albumRequestCode 	= 1;
	private final int 				cameraRequestCode 	= 2;
	private ImageButton 			sendHbButton;
	private String 					inputText;
	private BaseDialog 				sendHbDialog;
	private Dialog 					photoDialog;
	/*
	 * 长按说话相关
	 */
	private DialogManager 			dialogManager;//长按说话的displayDialog
	/**
	 * Starts empty and is replaced in onCreate with the application's list; SendPrivateMsgListener
	 * blocks any text containing one of these entries.
	 */
	private List<String> 			badWords 			= new ArrayList<>();
	/**
	 * True from the moment a banner is dequeued until its slide-out ends, its bitmap load fails,
	 * or it is skipped; this keeps banner animations from overlapping.
	 */
	private boolean 				isBannerPlaying 	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 输入框状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_chatroom_square);

		initViews();
		bindListeners();
		initExpressionLayout();
		chatPresenter = new ChatSquarePresenter(this, this, msgRecyclerView);
		// This order is kept on start: active, then state 2, then state 1. onDestroy reverses it
		// with registerObservers(false) and state 0.
		chatPresenter.registerObservers(true);
		chatPresenter.loadSquareRoom(2L);
		chatPresenter.loadSquareRoom(1L);
		badWords = Sheng.getInstance().getBadWordLists();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private void initViews() {
		expressionLayout = findView(R.id.expressionViewLayout);

		backButton = findView(R.id.ibt_chat_back); // 标题栏
		titleText = findView(R.id.tv_chat_title);

		giftBannerLayout = findView(R.id.ll_giftBannerAll);
		bannerText = findView(R.id.tv_bannerTxtAll);
		bannerGiftImage = findView(R.id.iv_bannerGiftAll);
		bannerGiftNum = findView(R.id.tv_bannerGiftNumAll);
		bannerRoomName = findView(R.id.tv_bannerRoomNameAll);
		refreshLayout = findView(R.id.refresh_chat);
		msgRecyclerView = findView(R.id.rv_chat_msg);

		audioButton = findView(R.id.ibt_chat_audio);
		inputEdit = findView(R.id.edt_chat_input);
		emojiButton = findView(R.id.ibt_chat_emoji);
		moreButton = findView(R.id.ibt_chat_more);
		sendButton = findView(R.id.send_button);
		hongbaoImage = findView(R.id.iv_hongbao);
		sendHbButton = findView(R.id.ibt_sendHB);// 红包
		voiceSendButton = findView(R.id.voiceSendBtn); //长按说话
		morePanel = findView(R.id.llay_chat_more);
		cameraButton = findView(R.id.llay_chat_camera);
		albumButton = findView(R.id.llay_chat_album);
		dialogManager = new DialogManager(this);

		// Vertical, not reversed: position 0 is at the top, so scrollToMessage positions count
		// from the oldest shown item.
		FixLinearLayoutManager llm = new FixLinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		msgRecyclerView.setLayoutManager(llm);
		// Pull-to-refresh is switched off; the layout only hosts the list.
		refreshLayout.setEnableRefresh(false);
	}

	//控件监听事件
	private void bindListeners(){
		backButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		hongbaoImage.setOnClickListener(this);
		sendHbButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);

		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than s, so deletions that empty it also switch back
				// to the red-packet button; the more button is hidden in both states.
				if (StringUtils.isEmpty(inputEdit.getText().toString())) {
					sendButton.setVisibility(View.INVISIBLE);
					moreButton.setVisibility(View.GONE);
					sendHbButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					sendHbButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement, after the panels are closed.
				MyUtils.showSoftInput(YYSChatRoomSquareActivity.this, inputEdit);
				morePanel.setVisibility(View.GONE);
				// 关闭表情
				expressionLayout.setVisibility(View.GONE);
				return false;
			}
		});
		sendButton.setOnClickListener(new SendPrivateMsgListener());
		//长按说话
		voiceSendButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						chatPresenter.startRecord();
						voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
						break;
					case MotionEvent.ACTION_MOVE:
						// Negative y means the finger has moved above the top edge of the voice
						// button, which switches the dialog to its cancel look.
						if (event.getY() < 0) {
							dialogManager.updateCancel();
							voiceSendButton.setText(getString(R.string.voice_over_off));
							voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
						} else {
							dialogManager.updateRecording();
							voiceSendButton.setText(getString(R.string.voice_over_talk));
							voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
						}
						break;
					case MotionEvent.ACTION_UP:
						// Releasing above the button passes true, the same value sent on a system
						// ACTION_CANCEL; releasing on or below it passes false.
						if (event.getY() < 0) {
							chatPresenter.stopRecord(true);
						} else {
							chatPresenter.stopRecord(false);
						}
						voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color);
						break;
					case MotionEvent.ACTION_CANCEL:
						chatPresenter.stopRecord(true);
						voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color);
						break;
				}
				// Consuming every event, including ACTION_DOWN, is what keeps the MOVE and UP
				// events of the same gesture coming to this listener.
				return true;
			}
		});
		//聊天消息列表
		msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				morePanel.setVisibility(View.GONE);
				// 关闭表情
				expressionLayout.setVisibility(View.GONE);
				// Returning false leaves the touch to the RecyclerView, so scrolling still works
				// while the keyboard and panels close.
				return false;
			}
		});
	}

	// 触发聊天界面的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibt_chat_back: // 返回
				onBackPressed();
				break;
			case R.id.iv_hongbao: // 查看红包领取记录
				Intent intent = new Intent(YYSChatRoomSquareActivity.this, YYSHBListActivity.class);
				startActivity(intent);
				break;
			case R.id.ibt_chat_audio: // 长按说话
				// The visibility of the input box is the only record of which mode is active, so
				// this toggles between typing and hold-to-talk.
				if (inputEdit.getVisibility() == View.GONE) { // 显示输入框，隐藏长按说话
					showKeyboard();
					audioButton.setBackgroundResource(R.drawable.chat_setmode_voice_btn);
				} else { // 隐藏输入框，显示长按说话
					showVoiceButton();
					audioButton.setBackgroundResource(R.drawable.chat_setmode_keyboard_btn);
				}
				morePanel.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.GONE);
				break;
			case R.id.ibt_chat_emoji: // 表情框
				// Opening the emoji panel also forces text mode, because emojis go into the input
				// box.
				if (expressionLayout.getVisibility() == View.GONE) {
					hideSoftInput();
					voiceSendButton.setVisibility(View.GONE);
					inputEdit.setVisibility(View.VISIBLE);
					inputEdit.requestFocus();
					audioButton.setBackgroundResource(R.drawable.chat_setmode_voice_btn);

					morePanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.VISIBLE);
				} else {
					expressionLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.ibt_sendHB: // 发红包
				// Created once on first use and reused by later clicks.
				if (sendHbDialog == null) {
					sendHbDialog = new YYSSendHBDialog(this, chatPresenter);
				}
				sendHbDialog.show();
				break;
			case R.id.ibt_chat_more: // 弹出“照相”和“相册”选择框
				hideSoftInput();
				if (morePanel.isShown()) {
					morePanel.setVisibility(View.GONE);
				} else {
					morePanel.setVisibility(View.VISIBLE);
					expressionLayout.setVisibility(View.GONE);
				}
				break;
			// openCamera runs directly when requestPermission returns true, otherwise from the
			// grant callback when it reports request code 4; both paths use the same code.
			case R.id.llay_chat_camera:
				// 验证权限
				if (PermissionUtils.requestPermission(this,
						4, new PermissionUtils.PermissionGrant() {
							@Override
							public void onGranted(int requestCode) {
								if (4 == requestCode) {
									openCamera();
								}
							}
						})) {
					openCamera();
				}
				break;
			case R.id.llay_chat_album:
				openAlbum();
				break;
			default:
				break;
		}
	}

	//滑动到指定位置
	@Override
	public void scrollToMessage(int position) {
		// Guards against a presenter callback arriving after the view reference is gone.
		if (msgRecyclerView != null) {
			msgRecyclerView.scrollToPosition(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sheng application = Sheng.getInstance();
		// A logged-out user is sent to login and this screen finishes, but refreshList below still
		// runs in the same call.
		if (!application.isLogin()) {
			Intent intent = new Intent(YYSChatRoomSquareActivity.this, YYSLoginActivity.class);
			startActivity(intent);
			finish();
		}
		chatPresenter.refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with refreshList in onResume: the presenter is released on every pause and
		// refreshed on every resume.
		chatPresenter.release();
	}

	//表情选择监听器
	private void initExpressionLayout() {
		// The panel is tied to the input box and hidden until the emoji button opens it.
		expressionLayout.setInputMes(inputEdit);
		expressionLayout.setVisibility(View.GONE);
		expressionLayout.setService(1L);
		expressionLayout.refresh();

		expressionLayout.setExpressionChangeListener(new ExpressionViewLayout.ExpressChangeListener() {
			@Override
			public void onExpressSelected(UserExpressDetailBean iconsData) {
				// Choosing an expression sends its big picture at once as a typed message instead
				// of inserting it into the input box.
				chatPresenter.sendTypedText(iconsData.getExBigpic());
			}

			@Override
			public void onSettingsClick() {}

			@Override
			public void onAddExpress() {}
		});

	}

	//打开个人空间
	public void openUserZone(long userssid) {
		Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
		intent.putExtra("userzonessid", userssid);
		startActivity(intent);
	}

	//打开相机照相
	private void openCamera() {
		// The capture target is a single fixed file, cache path plus "temp"; onActivityResult
		// rebuilds the same path, so both must keep the same name.
		File pictureFileDir = new File(IFSServiceImpl.getInstance().getChatPicCachePath() + "temp");
		try {
			pictureFileDir.createNewFile();
			// Any failure in creating the file or starting the camera is only printed, and no
			// activity result follows.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFileDir));
			startActivityForResult(getImageByCamera, cameraRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//打开手机相册浏览
	private void openAlbum() {
		//从相册里选择图片
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		//没有应用能处理时改用GET_CONTENT
		if (intent.resolveActivity(this.getPackageManager()) == null) {
			// When nothing can handle ACTION_PICK on the media store, a generic GET_CONTENT
			// request for any image type is sent under the same request code.
			Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT);
			getImageByalbum.setType("image/*");
			startActivityForResult(getImageByalbum, albumRequestCode);
		} else {
			startActivityForResult(intent, albumRequestCode);
		}
	}

	//点击图片弹出图片详情
	@Override
	public void showChatItem(ChatSquareListAdapter.ChatItemViewHolder holder) {
		IMMessage msg = holder.domain;
		if (msg.getMsgType() == MsgTypeEnum.image) {
			ImageAttachment attachment = (ImageAttachment) msg.getAttachment();

			// A local path, set for images this device sent, is shown directly; otherwise the
			// remote URL is loaded.
			if (attachment.getPath() != null) {
				showImageDialog(attachment.getPath(), msg.getMsgType(), false);
			} else {
				showImageDialog(attachment.getUrl(), msg.getMsgType(), true);
			}
		} else if (msg.getMsgType() == MsgTypeEnum.custom) {
			// Custom messages carry their image address in the content text.
			String imageHttp = msg.getContent();
			showImageDialog(imageHttp, msg.getMsgType(), true);
		}
	}

	@Override
	public void showGiftBanner(GiftBannerBean banner) {
		// Queued first, so a banner that arrives while another is playing waits its turn instead
		// of being dropped.
		giftBannerQueue.add(banner);
		showNextGiftBanner();
	}

	//在输入框光标处插入@xx
	@Override
	public void insertMention(String nickname) {
		if (nickname == null) {
			return;
		}
		int index = inputEdit.getSelectionStart();
		Editable editable = inputEdit.getText();
		// Inserts at the cursor with a trailing space, for example "Tom" becomes "@Tom " before
		// the cursor.
		editable.insert(index, "@" + nickname + " ");
	}

	@Override
	public void hideSoftInput() {
		MyUtils.hideSoftInput(this, inputEdit);
	}

	private void showKeyboard() {
		inputEdit.setVisibility(View.VISIBLE);
		voiceSendButton.setVisibility(View.GONE);
		// Focus is requested before toggling the keyboard so the input comes up on this field.
		inputEdit.requestFocus();
		// 弹出键盘
		((InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 切换长按按钮
	private void showVoiceButton() {
		inputEdit.setVisibility(View.GONE);
		voiceSendButton.setVisibility(View.VISIBLE);
		voiceSendButton.clearFocus();
		hideSoftInput();
	}

	// 弹出大图
	private void showImageDialog(String imagedescri, MsgTypeEnum msgType, boolean isLoad) {
		// A new dialog is built on every call and replaces the field; dismissImageDialog and the
		// touch listener close whichever one the field holds.
		photoDialog = new Dialog(this, R.style.send_gift_dialog);
		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		photoDialog.setCancelable(true);
		LayoutInflater inflater = getLayoutInflater();
		View imgView = inflater.inflate(R.layout.chat_image_dialog, null);
		imgView.setOnTouchListener(new PhotoDetailDialogTouchListener());

		ImageView imageView = (ImageView) imgView.findViewById(R.id.largeimage);
		ImageLoader.getInstance().loadImage(this, imagedescri,R.drawable.fail_default_img, imageView);

		photoDialog.setContentView(imgView);
		Window window = photoDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sized to the full screen so a tap anywhere reaches the view whose touch listener closes
		// the dialog.
		lp.width = MyUtils.getScreenWidth(this);
		lp.height = MyUtils.getScreenHeight(this);
		lp.dimAmount = 0.9f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		photoDialog.show();
	}

	// 关闭大图
	private void dismissImageDialog() {
		// Null check and reset make a second call, or a call after a touch dismissal, do nothing.
		if (photoDialog != null) {
			photoDialog.dismiss();
			photoDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == albumRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The result of handlePickedImage is not used, so a failed lookup just sends
				// nothing.
				if (handlePickedImage(data.getData())) {}

			}
		}
		if (requestCode == cameraRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Same path that openCamera gave the camera as EXTRA_OUTPUT; the photo is read
				// back from there rather than from data.
				File pictureFileDir = new File(IFSServiceImpl.getInstance()
						.getChatPicCachePath() + "temp"); // 相机拍照图片的路径
				chatPresenter.sendImage(pictureFileDir.getAbsolutePath());
			}
		}
	}

	/**
	 * Resolves a picked content Uri to a file path through the media store DATA column of the
	 * first row and sends it; any exception, such as a null Uri or an empty cursor, makes it
	 * return false.
	 */
	private boolean handlePickedImage(Uri data) {
		boolean success = true;
		Cursor cursor = null;
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = MediaStore.Images.Media.query(this.getContentResolver(), data,
					projection);
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(projection[0]);
			String pickedImagePath = cursor.getString(column_index);
			chatPresenter.sendImage(pickedImagePath);
		} catch (Exception e) {
			success = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return success;
	}

	//长按说话事件
	@Override
	public void showRecordingState() {
		// The dialog is shown before being set to recording so it opens in the recording state,
		// not a leftover cancel state.
		dialogManager.show();
		dialogManager.updateRecording();
		voiceSendButton.setPressed(true);
		voiceSendButton.setText(getString(R.string.voice_over_talk));
	}

	//结束长按说话状态
	@Override
	public void hideRecordingState() {
		// Resets the button text and pressed look set by showRecordingState and the move handling.
		voiceSendButton.setText(getString(R.string.voice_press_talk));
		voiceSendButton.setPressed(false);
		dialogManager.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps an open image dialog from outliving the activity window.
		dismissImageDialog();
		chatPresenter.registerObservers(false);
		chatPresenter.loadSquareRoom(0L);
		// Clears the presenter reference held in the shared room cache so this destroyed screen is
		// no longer reachable through it.
		Sheng.getRoomTempCache().setChatSquarePresenter(null);
	}

	//发送消息监听器
	private class SendPrivateMsgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Kept in a field so the text survives clearing the input box below.
			inputText = inputEdit.getText().toString();
			if (!StringUtils.isEmpty(inputText)) {
				// 文本内容校验
				for(String word : badWords){
					// Substring match: with "abc" in the list, "xabcx" is rejected and the input
					// is left unchanged.
					if(inputText.contains(word)){
						showToast("发送失败：文本含有违禁字!");
						return;
					}
				}
				// Clearing first fires onTextChanged, which restores the empty-input buttons,
				// before the text is handed to the presenter.
				inputEdit.setText("");
				chatPresenter.sendText(inputText);
			} else {
				showToast("请输入私信内容");
			}
		}
	}
	//隐藏展示消息的图片dialog
	private class PhotoDetailDialogTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN closes the dialog; returning false leaves the rest of the gesture
			// unhandled.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (photoDialog != null) {
						photoDialog.dismiss();
						photoDialog = null;
					}
					break;
			}
			return false;
		}
	}
		/**
		 * Plays one banner when its animType is 1; any other type is skipped and the queue moves
		 * on.
		 */
		private void playGiftBanner(final GiftBannerBean banner,Bitmap giftBitmap){
		if(banner.getAnimType() == 1){
				// Example: if dipToPx gives 440 and " 打赏 " measures 40 pixels, each name gets (440
				// - 40) / 2 = 200 pixels before it is cut with an ellipsis.
				int maxTxtLength = DensityUtil.dipToPx(this,220);
				TextPaint tp = bannerText.getPaint();
				int maxNameLength = (int)(maxTxtLength-tp.measureText(" 打赏 "))/2;
				// 设置之前把名字超过长度的部分用...代替
				String name = TextUtils.ellipsize(banner.getName(),tp,maxNameLength, TextUtils.TruncateAt.END).toString();
				String toName = TextUtils.ellipsize(banner.getToName(),tp,maxNameLength,TextUtils.TruncateAt.END).toString();

				// The two names are wrapped in blue font tags and placed into the string
				// resource's format slots before the HTML is parsed.
				bannerText.setText(Html.fromHtml(String.format(getResources().getString(R.string.roomBanner_txt2),
						"<font color='#3897e7'>"+name+"</font>",
						"<font color='#3897e7'>"+toName+"</font>")));

				bannerGiftImage.setImageBitmap(giftBitmap);
				bannerGiftNum.setText("X"+banner.getGiftNum());
				bannerRoomName.setText(banner.getRoomTitle());

				final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// Three stages on translationX: from the screen width to 0 over 2000 ms, held at 0
				// for 4500 ms, then to minus the width over 2000 ms, 8500 ms in total.
				final ObjectAnimator moveToCenter = ObjectAnimator.ofFloat(giftBannerLayout, "translationX", width, 0);
				final ObjectAnimator stay = ObjectAnimator.ofFloat(giftBannerLayout, "translationX", 0, 0);
				final ObjectAnimator moveToLeft = ObjectAnimator.ofFloat(giftBannerLayout, "translationX", 0, -width);
				moveToCenter.setDuration(2000);
				stay.setDuration(4500);
				moveToLeft.setDuration(2000);
				moveToCenter.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						giftBannerLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						// Each stage starts the next from its end callback, so the banner stays
						// hidden until the first stage begins.
						stay.start();
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				stay.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						moveToLeft.start();
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				moveToLeft.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						// Hiding and resetting the offset to 0 leaves the layout ready for the
						// next banner's slide-in.
						giftBannerLayout.setVisibility(View.GONE);
						giftBannerLayout.setTranslationX(0);
						// Cleared only after the last stage ends, so the next queued banner cannot
						// start mid-animation.
						isBannerPlaying = false;
						showNextGiftBanner();
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				moveToCenter.start();

				// Set on every play, so a tap enters the room of the banner most recently shown.
				giftBannerLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterRoom(banner.getCrId(),null);
					}
				});
			} else {
				// Skipped banners release the flag at once and pull the next one from the queue.
				isBannerPlaying = false;
				showNextGiftBanner();
			}
	}
	private void showNextGiftBanner(){
		// The unlocked check skips the lock when idle or empty; the second check inside
		// synchronized stops two callers from both claiming the flag.
		if(!isBannerPlaying&&giftBannerQueue.size()>0){
			synchronized (this){
				if(isBannerPlaying) return;
				isBannerPlaying = true;
			}
			// Polled only after claiming the flag, so an empty queue here is not possible on this
			// path.
			final GiftBannerBean banner = giftBannerQueue.poll();
			ImageLoader.getInstance().loadBitmap(hostActivity, banner.getGiftUrl(), 0, new ImageLoader.LoadBitmapListener() {
				@Override
				public void onResourceReady(Bitmap bitmap) {
					playGiftBanner(banner, bitmap);
				}

				@Override
				public void onLoadFailed() {
					// A failed image load drops this banner and moves on, so one bad URL does not
					// stall the queue.
					isBannerPlaying = false;
					showNextGiftBanner();
				}

				@Override
				public void onLoadStarted() {

				}
			});
		}
	}

}
