/*
 * Shows a dialog where the user picks one of seven room modes with radio buttons, then either
 * creates a room in that mode or switches to a separate editing dialog. The constructor sets up
 * the window and binds the views at once, so the buttons and listeners exist as soon as the object
 * does. Pressing create runs two service calls in sequence: createRoom fetches the room record,
 * then submitRoom sends it back through updateChatRoom with the mode string read from the checked
 * button. On success the dialog closes and the supplied IRoomModeView is given the room id; the
 * more-settings link instead hands control to YYSSelectEditRoomModeDialog.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IRoomModeView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.MyFlowLayout;

/**
 * 选择房间模式
 */

public class YYSSelectRoomModeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Host activity, used as the context for the progress dialog and for the editing dialog opened
     * from more settings.
     */
    private Activity activity;
    /**
     * Gets the created room's id after a successful update, and the editing dialog when the user
     * opens more settings.
     */
    private IRoomModeView roomModeView;
    private MyFlowLayout flowLayout;
    private RadioButton rbMode01,rbMode02,rbMode03,rbMode04,rbMode05,rbMode06,rbMode07;
    private TextView moreSettingView;
    private Button createButton;
    /**
     * Holds the latest editing dialog; each tap on more settings replaces it with a new instance.
     */
    private YYSSelectEditRoomModeDialog editDialog;

    /**
     * initWindow runs last, so every view and listener is ready when the constructor returns.
     */
    public YYSSelectRoomModeDialog(Activity activity,IRoomModeView roomModeView) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.roomModeView = roomModeView;
        initWindow();
    }

        protected void initWindow() {
            // The content view has to be set before bindViews runs, because a dialog's
            // findViewById searches only the content already set.
            setContentView(R.layout.dialog_select_room_mode);
            Window window = getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            setCanceledOnTouchOutside(true);
            setGravityType(2);
            setWidthDp(275.0f);
            setHeightDp(-2.0f);
            applyLayoutParams();
            bindViews();
        }

    private void bindViews() {
        flowLayout = (MyFlowLayout) findViewById(R.id.flowLayout);
        rbMode01 = (RadioButton) findViewById(R.id.rb_mode01);
        rbMode02 = (RadioButton) findViewById(R.id.rb_mode02);
        rbMode03 = (RadioButton) findViewById(R.id.rb_mode03);
        rbMode04 = (RadioButton) findViewById(R.id.rb_mode04);
        rbMode05 = (RadioButton) findViewById(R.id.rb_mode05);
        rbMode06 = (RadioButton) findViewById(R.id.rb_mode06);
        rbMode07 = (RadioButton) findViewById(R.id.rb_mode07);
        moreSettingView = (TextView) findViewById(R.id.tv_moreSetting);
        createButton = (Button) findViewById(R.id.bt_create);

        moreSettingView.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // Each of the seven listeners does the same job: when its button becomes checked, it keeps
        // itself checked and unchecks the other six, so at most one mode stays selected.
        // CompoundButton.setChecked notifies listeners only when the state actually changes, so
        // these calls do not loop.
        rbMode01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked starts the reset; the false events that the reset
                // fires on the other buttons fall through here and do nothing.
                if(isChecked){
                    rbMode01.setChecked(true);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(false);
                }
            }
        });

        // Same exclusive selection as the first listener, keeping only the second mode checked.
        rbMode02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(true);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(false);
                }
            }
        });

        rbMode03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(true);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(false);
                }
            }
        });
        // Same exclusive selection, keeping only the fourth mode checked.
        rbMode04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(true);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(false);
                }
            }
        });
        rbMode05.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(true);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(false);
                }
            }
        });
        rbMode06.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(true);
                    rbMode07.setChecked(false);
                }
            }
        });
        // Same exclusive selection, keeping only the seventh mode checked.
        rbMode07.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbMode01.setChecked(false);
                    rbMode02.setChecked(false);
                    rbMode03.setChecked(false);
                    rbMode04.setChecked(false);
                    rbMode05.setChecked(false);
                    rbMode06.setChecked(false);
                    rbMode07.setChecked(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the more-settings link and the create button are routed here; any other id does
        // nothing.
        switch (v.getId()){
            case R.id.tv_moreSetting:
                // This dialog closes before the editing dialog is shown, so only one of them is on
                // screen. The new instance is then passed to roomModeView through setEditDialog.
                this.dismiss();
                editDialog = new YYSSelectEditRoomModeDialog(activity,roomModeView);
                editDialog.show();

                roomModeView.setEditDialog(editDialog);
                break;

            case R.id.bt_create:
                //创建房间
                createRoom();
                break;
        }
    }

    /**
     * Creating a room takes two calls: the service's createRoom creates or returns the user's
     * room, then submitRoom writes it back with the chosen mode. The progress dialog opened here is closed on
     * error here or by submitRoom's callbacks.
     */
    private void createRoom() {
        DialogUtils.showProgress(activity,"正在创建房间~");
        // The result of createRoom is cast to ChatRoomInfoDomain before it is checked.
        IChatRoomServiceImpl.getInstance().createRoom(new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleRoomInfo((ChatRoomInfoDomain) result);
            }

            private void handleRoomInfo(ChatRoomInfoDomain result) {
                // A null room leaves nothing to update, so this branch closes the progress dialog
                // and shows a toast. A non-null room leaves the progress dialog open for
                // submitRoom to close.
                if(result != null){
                    submitRoom(result);
                }else{
                    DialogUtils.dismissProgress();
                    showToast("创建房间失败，稍后重试~");
                }
            }

            @Override
            public void onError(Exception exception) {
                // An error in the first call only closes the progress dialog; no toast is shown
                // and this dialog stays open.
                DialogUtils.dismissProgress();
            }
        });
    }



    /**
     * The buttons are tested in order from 01 to 07, and the first checked one sets the mode; the
     * exclusive listeners leave at most one checked. For example, rbMode05 checked gives
     * "assign_order", and with none checked roomMode keeps its default "common".
     */
    private void submitRoom(final ChatRoomInfoDomain data){
        String roomMode = "common";
        if(rbMode01.isChecked())
            roomMode = "common";//普通聊天室
        else if(rbMode02.isChecked())
            roomMode = "radio_station";
        else if(rbMode03.isChecked())
            roomMode = "pia_pattern";
        else if(rbMode04.isChecked())
            roomMode = "hand_pattern";
        else if(rbMode05.isChecked())
            roomMode = "assign_order";
        else if(rbMode06.isChecked())
            roomMode = "pk_pattern";
        else if(rbMode07.isChecked())
            roomMode = "good_voice";

        // The title, background, state, tone quality and personal-room flag are passed through
        // from the fetched room, and the room id is sent as text. roomMode is the only argument
        // taken from this dialog's controls.
        IChatRoomServiceImpl.getInstance().updateChatRoom(String.valueOf(data.getCrId()),
                0,
                data.getRoomTitle(),
                data.getRoomBg(),
                MD5Utils.md5Sixteen(""),
                data.getState(),
                data.getToneQuality(),
                0,
                data.getPersonalRoomShow(),
                roomMode,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Long) result);
                    }

                    // The progress dialog is closed before the branch, so it ends whatever the
                    // outcome. A positive result.intValue() counts as success: this dialog closes
                    // and roomModeView gets the room id. A null, zero or negative result shows the
                    // failure toast and leaves the dialog open so the user can try again.
                    private void handleResult(Long result) {
                        DialogUtils.dismissProgress();
                        if(result != null && result.intValue() > 0){
                            dismiss();
                            roomModeView.onRoomModeChanged(data.getCrId());
                        }else{
                            showToast("创建房间失败，稍后重试~");
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A service error closes the progress dialog and shows the same toast,
                        // leaving this dialog open.
                        DialogUtils.dismissProgress();
                        showToast("创建房间失败，稍后重试~");
                    }
                });
    }
}
