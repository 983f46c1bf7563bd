package cn.welvonia.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPiaRecordReleaseDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.ToastWiget;
import cn.welvonia.widget.crop.UCrop;
import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener,AGEventHandler,IPiaRecordView,LiveRoomBGMView,KRoomView{
    private ImageView avatarView;
    private ImageButton giftButton;
    private ImageButton muteButton;
    private ImageButton speakerButton;

    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossRippleLayout;

    public  GroupKRoomPresenter presenter;
    private boolean isMicOn = true;
    private AudioManager audioManager2;
    public boolean isMicLocked = false;
    public boolean isFlagSet = false;
    private AlertDialog passwordDialog2=null;
    private String roomId;
    public ImageButton micBtn;
    private View contentView;
    private FrameLayout piaBgLayout;
    private YYSShareSongDialog shareSongDialog;
    private YYSPiaRecordReleaseDialog piaRecordReleaseDialog;

    public static Map<Long ,GiftDomain> giftDomainMap = new HashMap<>();
    private boolean isReloadData = false;


    @Override
    public void handleMessageEvent(MessageEvent event) {
        if (event.getState() == 2002) {
            /*************赠送礼物************/
            int giftId = event.getEventInt();
            presenter.sendPresetGift(giftId);
        } else if (event.getState() == 1009){
            if(presenter.hasHostMic()){
                refreshMicDisplay();
            }
        } else if (event.getState() == 2008) {
            // 关闭声音
            if(isOnMic()){
                if(audioPreProcessing.micState()!=0){
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                    audioPreProcessing.closeMic(0);
                }
            }else{
                int vol = audioManager2.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(vol!=0){
                    Sheng.getInstance().setIsSetRoomMute(true);
                    AppConfig.setChatRoomVol(vol);
                    audioManager2.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,0,android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                }
            }
            if(!isMicLocked){
                if(!isMicOn){
                    restoreMicState();
                }
            }
        } else if (event.getState() == 2009) {
            // 恢复声音
            if(isOnMic()){
                if(audioPreProcessing.micState()==0){
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                    audioPreProcessing.closeMic(1);
                }
            }else{
                int vol = audioManager2.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(vol==0){
                    int defaultVol = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3;
                    if(Sheng.getInstance().isSetRoomMute()){
                        int recordVol = AppConfig.getChatRoomVol();
                        if(recordVol>0){
                            defaultVol = recordVol;
                        }
                    }
                    Sheng.getInstance().setIsSetRoomMute(false);
                    audioManager2.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,defaultVol,android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                }
            }
        }
    }



    public void exitRoom() {
        if(presenter.hasSelfOnMic()){
            exitWithMicIndex(presenter.getSelfMicrophoneId());
        }else{
            exitWithMicIndex(-1);
        }
        presenter.updateRoomAnnounce("0");
        finish();
    }
    @Override
    public void onBackPressed() {
        if (PermissionUtils.checkOverlayPermission((Context) this)) {
            super.onBackPressed();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(piaBgLayout.getVisibility()==View.VISIBLE){
                piaBgLayout.setVisibility(View.GONE);
                return  true;
            }
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.observeUserInfo(false);
        presenter.micPhoneList.clear();
        if(shareSongDialog!=null){
            shareSongDialog.refreshAddDialog();
        }
        getEngineEventHandler().removeEventHandler(this);
        MountsShowUtil.release();

    }

    @Override
    public void clearMessages() {
        refreshRoomState(0, false);
    }


    private void startRoomSession() {
        isMicOn = false;
        Sheng.getRoomTempCache().setMicClosed(false);
        presenter.requestMic(new IComListener() {
            @Override
            public void onComplete() {

                if(!isOnMic()){
                    audioPreProcessing.startPushStream(String.format("%s.stream.example/live/sheng%s","rtmp://push",roomId));
                }
                if(isOnMic()){
                    if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                        micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(false);
                    }else if(presenter.getSelfMicrophoneId() == 9){
                        bossRippleLayout.setMicMuit(false);
                    }
                    isMicOn = false;
                    setClientRole2(1);
                }else{
                    muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                        @Override
                        public void onMuteResult(int i) {
                            if(i==0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                                        if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                                            micLayouts[presenter.getSelfMicrophoneId() - 1].setMicMuit(false);
                                        }else if(presenter.getSelfMicrophoneId() == 9){
                                            bossRippleLayout.setMicMuit(false);
                                        }
                                        isMicOn = false;
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }


    public ImageButton getGiftIbt() {
        return giftButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3001://相册 裁剪
                case 3003://相册 裁剪
                    cropImage(data.getData());
                    break;
                case 3002://相机 裁剪
                case 3004://相机 裁剪
                    cropImage(Uri.fromFile(new File(FinalConfing.roomCoverPath)));
                    break;
                case 69://裁剪完成
                    handleCropResult(data);
                    break;
                case 96://裁剪错误
                    handleCropError(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cropImage(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped.png"));
        UCrop.a(sourceUri, destinationUri)
                .a(1.0F, 1.0F)// 设置裁剪比例
                .a(YYSCropActivity.class).a(this);
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.a(result);
        if (resultUri != null) {
            String imageRealPath = MyUtils.getFilePathFromUri(this.hostActivity, resultUri);
            uploadImage2(imageRealPath);
        } else {
            Toast.makeText(this.hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.b(result);
        if (cropError != null) {
            Toast.makeText(this.hostActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadImage2(String filePath) {
        DialogUtils.showProgress(this.hostActivity, "上传中...");
        YYSCOSClient.getInstance().uploadImage(filePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long l, long l1) {

            }
            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }
            @Override
            public void upLoadSuccess(String name) {
                if (!TextUtils.isEmpty(name)) {
                    pendingImageUrl = name;
                    uploadedImageUrl = pendingImageUrl;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 更新封面预览
                            if (editRoomDialog != null && editRoomDialog.isShowing()) {
                                editRoomDialog.updateRoomCover(pendingImageUrl);
                            } else if (YYSGroupKRoomActivity.this.piaRecordReleaseDialog != null && YYSGroupKRoomActivity.this.piaRecordReleaseDialog.isShowing()) {
                                YYSGroupKRoomActivity.this.piaRecordReleaseDialog.setCoverUrl(YYSGroupKRoomActivity.this.uploadedImageUrl);
                            }

                        }
                    });
                } else {
                    showToast("上传图片失败");
                }
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadFailed(String msg) {
                showToast("上传图片失败" + msg);
                DialogUtils.dismissProgress();
            }
        });
    }


    private String uploadedImageUrl;





    private YYSEditRoomDialog editRoomDialog;

    private String pendingImageUrl;


    public void setEditRoomDialog(YYSEditRoomDialog editRoomDialog) {
        this.editRoomDialog = editRoomDialog;
    }

    public void enterRoom(Long chatRoomId){
        if(!Sheng.getInstance().isLogin()||!AccountCache.isLogined()){
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }else{
            Intent intent = new Intent();
            String id = chatRoomId+"";
            String channelName2 = Sheng.getRoomTempCache().getChannelName();
            String channelName = Sheng.getRoomTempCache().getRoomId();
            if (StringUtils.isNotEmpty(channelName)) {
                if(!channelName2.contains("onesheng")&&id.equals(channelName)){
                    isReloadData = false;
                    openChatRoom(id);
                }else{
                    isReloadData = true;
                    enterChatRoom2(id);
                }
            }else{
                isReloadData= true;
                enterChatRoom2(id);
            }

        }
    }



    public void enterRoomById(long chatRoomId){
        if(!Sheng.getInstance().isLogin()||!AccountCache.isLogined()){
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }else{
            Intent intent = new Intent();
            String id = chatRoomId+"";
            String channelName2 = Sheng.getRoomTempCache().getChannelName();
            String channelName = Sheng.getRoomTempCache().getRoomId();
            isReloadData = true;
            enterRoomDirectly(id);
        }
    }
    @Override
    public void openChatRoom(final String chatRoomId2) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatRoomId2, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain domain) {
                // 先查询房间基本信息，判断房间类型
                final boolean isRadio = domain != null && "radio_station".equals(domain.getShowType());
                int category = (domain != null && "assign_order".equals(domain.getShowType())) ? 2 : 1;
                IChatRoomServiceImpl.getInstance().queryRoomsByCategory(chatRoomId2, category, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMicPhoneDomain> list) {

                        if(isReloadData){
                            DialogUtils.dismissProgress();
                        }
                        if (isRadio) {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", chatRoomId2);
                            intent.putExtra("onmicdata_list", (java.io.Serializable) list);
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", chatRoomId2);
                            intent.putExtra("onmicdata_list", (java.io.Serializable) list);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        if(isReloadData){
                            DialogUtils.dismissProgress();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", chatRoomId2);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                if(isReloadData){
                    DialogUtils.dismissProgress();
                }
                Intent intent = new Intent();
                intent.putExtra("is_reload_data", false);
                intent.putExtra("chatroomid", chatRoomId2);
                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                startActivity(intent);
            }
        });
    }
    private void enterChatRoom2(final String chatRoomId2) {
        DialogUtils.showProgress(this.hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatRoomId2, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain roomInfo) {

                if (roomInfo != null) {
                    if (roomInfo.getState() != 1 && roomInfo.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(roomInfo.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + roomInfo.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                        return;
                    }
                    if (StringUtils.hasText(AppConfig.getDirectEnterFlag())) {
                        enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                    } else {
                        if(roomInfo.getType() == 0 && roomInfo.getOnlineNum() >= roomInfo.getPersonalRoomMaxNum()&&roomInfo.getAdminType()==0) {
                            ToastWiget.show("该房间已满员，请稍后再试");
                        } else if (roomInfo != null && roomInfo.getIsKickUser() <= 0) {
                            if (roomInfo.getIsPrivateRoom() == 1&&isReloadData&&AccountCache.getUserType()!=roomInfo.getSsId()) {
                                DialogUtils.dismissProgress();
                                passwordDialog2 = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String str) {
                                        if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(str))) {
                                            passwordDialog2.dismiss();
                                            MessageEvent event = new MessageEvent(9006);
                                            EventBus.getDefault().c(event);
                                            avatarView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    roomInfo.setSingChatRoom(false);
                                                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                                                    Sheng.getRoomTempCache().setYunxinId(roomInfo.getNeteaseChatId() + "");
                                                    enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                                                }
                                            }, 100L);

                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog2.dismiss();
                                    }
                                });
                            } else {
                                MessageEvent event = new MessageEvent(9006);
                                EventBus.getDefault().c(event);
                                avatarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        roomInfo.setSingChatRoom(false);
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                                        Sheng.getRoomTempCache().setYunxinId(roomInfo.getNeteaseChatId() + "");
                                        enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                                    }
                                }, 100L);


                            }
                        } else if (roomInfo != null && roomInfo.getIsKickUser() > 0) {
                            DialogUtils.dismissProgress();
                            if (roomInfo.getIsPrivateRoom() == 1) {
                                passwordDialog2 = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String str) {
                                        passwordDialog2.dismiss();
                                        if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(str))) {
                                            showRestrictedDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Sheng.getRoomTempCache().clearRoomCache();
                                                }
                                            }, roomInfo.getIsKickUser());
                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog2.dismiss();
                                    }
                                });

                            } else {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clearRoomCache();
                                    }
                                }, roomInfo.getIsKickUser());
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(Exception e) {
            }
        });

    }


}
