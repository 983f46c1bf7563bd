/*
 * Centered recording-control dialog driven by recordState, which resetRecord sets to 0,
 * showRecording to 1 and showStopped to 2. The host moves the state through those methods and
 * pushes the countdown text, title and elapsed seconds through setCountdown and setRecordInfo.
 * Button clicks read the state and either show a toast or dismiss the dialog and call an
 * IPiaRecordView callback to prepare, finish, reject as too short or discard. onCreate rebuilds
 * the views from the stored state, so changes made before the first show appear once it opens.
 */
package cn.welvonia.activity.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.widget.BaseDialog;

public class YYSPiaRecordDialog extends BaseDialog implements View.OnClickListener {

    private YYSBaseActivity activity;
    private IPiaRecordView recordView;
    private FrameLayout hideLayout;
    private TextView timeText;
    private ImageView playButton;
    private TextView countdownText;
    private ImageView cancelButton;
    private ImageView releaseButton;
    /**
     * Supplied by setRecordInfo and compared against 10 by play and release in state 2.
     * showStopped and resetRecord zero it, so setRecordInfo must come after showStopped for that
     * check to see the real length.
     */
    private int recordSeconds;
    /**
     * refreshState shows it only when non-empty, and state 0 then overwrites it with the zero
     * timer text.
     */
    private String recordTitle;
    private int recordState = 0;

    /**
     * Views exist only after onCreate. resetRecord, showStopped and setRecordInfo swallow the
     * resulting exception when called before the first show; showRecording and setCountdown need
     * the dialog to have been shown.
     */
    public YYSPiaRecordDialog(YYSBaseActivity context, IPiaRecordView view) {
        super(context, R.style.send_gift_dialog);
        activity = context;
        recordView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pia_record);


        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthDp(213.0F);
        setHeightDp(197.0F);

        applyLayoutParams();//应用布局参数


        initExtra();

        initViews();

        // Applies recordState and recordTitle to the freshly inflated views.
        refreshState();

    }

    private void initExtra() {

    }

    private void initViews() {
        hideLayout = (FrameLayout) findView(R.id.fl_hide_pia_record_dialog);
        timeText = (TextView) findView(R.id.tv_time_pia_record_dialog);
        playButton = (ImageView) findView(R.id.iv_play_pia_record_dialog);
        countdownText = (TextView) findView(R.id.tv_start_number_pia_record_dialog);
        cancelButton = (ImageView) findView(R.id.iv_cancel_pia_record_dialog);
        releaseButton = (ImageView) findView(R.id.iv_release_pia_record_dialog);

        hideLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);

    }

    private void refreshState() {

        //根据当前的状态进行刷新

        if (!TextUtils.isEmpty(recordTitle)) {
            timeText.setText(recordTitle);
        }

        // State 0 makes every button clickable, hides the countdown and resets the timer text,
        // matching resetRecord.
        if (recordState == 0) {

            playButton.setClickable(true);
            playButton.setBackgroundResource(R.drawable.iv_start_pia_record_dialog);

            countdownText.setText("3");
            countdownText.setVisibility(View.GONE);

            cancelButton.setClickable(true);

            releaseButton.setClickable(true);

            timeText.setText("00:00/30:00");


        } else if (2 == recordState) {

            playButton.setClickable(true);
            playButton.setBackgroundResource(R.drawable.iv_stop_pia_record_dialog);

            countdownText.setText("3");
            countdownText.setVisibility(View.GONE);

            cancelButton.setClickable(true);

            releaseButton.setClickable(true);


        } else if (1 == recordState) {

            // In state 1 play, cancel and release are unclickable and the countdown shows "3"
            // until setCountdown changes it.
            playButton.setClickable(false);
            playButton.setBackgroundResource(R.drawable.iv_none_pia_record_dialog);

            countdownText.setText("3");
            countdownText.setVisibility(View.VISIBLE);

            cancelButton.setClickable(false);

            releaseButton.setClickable(false);

        }
    }

    /**
     * Repeats refreshState's state 0 branch. The seconds, state and title fields are cleared even
     * when the view updates are skipped.
     */
    public void resetRecord() {
        try {

            playButton.setClickable(true);
            playButton.setBackgroundResource(R.drawable.iv_start_pia_record_dialog);

            countdownText.setText("3");
            countdownText.setVisibility(View.GONE);

            cancelButton.setClickable(true);

            releaseButton.setClickable(true);

            timeText.setText("00:00/30:00");

        } catch (Exception e) {

        }

        recordSeconds = 0;

        recordState = 0;
        recordTitle = "";
    }


    /**
     * Repeats refreshState's state 1 branch.
     */
    public void showRecording() {

        recordState = 1;

        playButton.setClickable(false);
        playButton.setBackgroundResource(R.drawable.iv_none_pia_record_dialog);

        countdownText.setText("3");
        countdownText.setVisibility(View.VISIBLE);

        cancelButton.setClickable(false);

        releaseButton.setClickable(false);

    }

    /**
     * Changes only the text; the countdown is visible only in state 1, so values set in other
     * states stay hidden.
     */
    public void setCountdown(String countdown) {
        countdownText.setText(countdown);
    }

    public void showStopped() {
        recordSeconds = 0;
        recordState = 2;
        try {

            playButton.setClickable(true);
            playButton.setBackgroundResource(R.drawable.iv_stop_pia_record_dialog);

            countdownText.setText("3");
            countdownText.setVisibility(View.GONE);

            cancelButton.setClickable(true);

            releaseButton.setClickable(true);

        } catch (Exception e) {

        }
    }

    /**
     * The title and seconds are stored even when the view is missing, so the next onCreate shows
     * the title unless the state is 0.
     */
    public void setRecordInfo(String recordTitle, int recordSeconds) {
        try {

            timeText.setText(recordTitle);

        } catch (Exception e) {

        }
        this.recordTitle = recordTitle;
        this.recordSeconds = recordSeconds;
    }

    private void onPlayClick() {
        switch (recordState) {
            // The dialog stays open and only asks the view to prepare; the state changes only when
            // the host calls showRecording.
            case 0:
                //准备录音
                recordView.showRecordPrepare();
                break;
            case 2:
                dismiss();
                // Under 10 recorded seconds the view warns that the recording is too short, and at
                // 10 or more asks whether it is finished. For example, 9 leads to
                // showRecordTooShortDialog and 10 to showFinishRecordDialog.
                // onReleaseClick applies the same rule.
                if (10 > recordSeconds) {
                    recordView.showRecordTooShortDialog();
                } else {
                    recordView.showFinishRecordDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In state 2 release behaves exactly like play; states 0 and 1 only show the not-started
     * toast.
     */
    private void onReleaseClick() {
        switch (recordState) {
            case 0:

                showToast("还没有开始录制哦");
                break;
            case 1:
                showToast("还没有开始录制哦");
                break;
            case 2:

                dismiss();

                if (10 > recordSeconds) {
                    recordView.showRecordTooShortDialog();
                } else {
                    recordView.showFinishRecordDialog();
                }

                break;
            default:
                break;
        }
    }

    private void onCancelClick() {
        switch (recordState) {
            case 0:

                showToast("还没有开始录制哦");
                break;
            case 1:

                showToast("还没有开始录制哦");
                break;
            case 2:

                dismiss();

                // Cancel acts only after stopping; it closes the dialog and hands over to
                // showDiscardRecordDialog.
                recordView.showDiscardRecordDialog();

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The hide layout dismisses without touching recordState, so a later show keeps the same
        // state.
        switch (v.getId()) {
            case R.id.fl_hide_pia_record_dialog:
                dismiss();
                break;
            case R.id.iv_play_pia_record_dialog:
                onPlayClick();
                break;
            case R.id.iv_cancel_pia_record_dialog:
                onCancelClick();

                break;
            case R.id.iv_release_pia_record_dialog:
                //提交按钮
                onReleaseClick();
                break;
            default:
                break;
        }
    }


}
