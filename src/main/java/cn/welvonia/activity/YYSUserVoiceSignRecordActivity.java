/*
 * Records a voice signature of 10 to 30 seconds by press-and-hold on the record button, and lets
 * the user replay, reset or upload it. A 30-second CountDownTimer drives the progress ring and
 * seconds label and derives elapsedSeconds. Releasing the button, or the timer running out, stops
 * the recorder and checks both the length and the recorder's reported length. The fields
 * isRecording, elapsedSeconds, recordLength and localAudioPath are shared by the touch listener,
 * the timer and the click handler. Completing uploads the file through YYSCOSClient, then sends
 * its URL and duration to IAccountServiceImpl.updateVoiceSign. On success it updates and saves the
 * current user, posts an EventBus event, and finishes with RESULT_OK.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.record.AudioRecordEngine;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.widget.CircleProgressLayout;

import com.tencent.cos.model.COSRequest;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class YYSUserVoiceSignRecordActivity extends YYSBaseActivity implements View.OnClickListener {

    private CircleProgressLayout progressLayout;
    private AudioRecordEngine recorder;
    /**
     * True from startRecording until stopRecording or clearRecording. It gates the touch listener
     * and the timer's onFinish.
     */
    private boolean isRecording = false;
    /**
     * Whole seconds recorded, derived from the timer as 30 minus the remaining whole seconds. Zero
     * means no recording exists. It is the length checked against the 10-second minimum and the
     * duration uploaded.
     */
    private long elapsedSeconds;
    /**
     * Length reported by the recorder's delegate, reset to 0 on each start. A value of 0 or less
     * marks the audio as unusable.
     */
    private long recordLength;
    private CountDownTimer countDownTimer;
    private MediaPlayer player;
    private String localAudioPath;
    /**
     * Set on a successful upload and read by saveVoiceSign, together with audioDuration.
     */
    private String uploadedAudioUrl;

    private ImageView backButton;
    private TextView secondsText;
    private Button resetButton;
    private Button recordButton;
    private Button completeButton;
    private long audioDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_voice_sign_record);
        // initRecording resets views and attaches the touch listener, so the recorder and the
        // views must exist before it runs.
        initRecorder();
        initViews();
        initRecording();
    }

    private void initRecorder(){
        recorder = AudioRecordEngine.createInstance();
        recorder.setRecordLengthDelegate(new AudioRecordEngine.RecordLengthDelegate() {
            @Override
            public void onRecordLength(long length) {
                recordLength = length;
            }
        });
    }

    private void initViews(){
        progressLayout = (CircleProgressLayout) findView(R.id.circle_layout_skill_cer_voice);
        backButton = (ImageView) findView(R.id.iv_back);
        secondsText = (TextView) findView(R.id.tv_skill_cer_voice_second);
        resetButton = (Button) findView(R.id.btn_skill_cer_voice_reset);
        recordButton = (Button) findView(R.id.btn_skill_cer_voice_record);
        completeButton = (Button) findView(R.id.btn_skill_cer_complete);

        backButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    private void initRecording(){
        resetRecordViews();
        createTimer();

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean doOrNot = true;

                // Once a recording exists and none is in progress, the touch is not consumed. The
                // view's normal click handling then reaches onClick, where the same button plays
                // the recording back instead of recording again.
                if (0 != elapsedSeconds && !isRecording){
                    return false;
                }
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecording();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                // Returning true while recording consumes the gesture, so no click fires on
                // release.
                return doOrNot;
            }
        });

         playRecording();
    }

    private void resetRecordViews(){

        resetButton.setEnabled(false);
        completeButton.setEnabled(false);

        // 重置进度条
        secondsText.setText("30''");
        progressLayout.setPercent(1);
        localAudioPath = "";
    }

    private void createTimer(){

        // Runs for 30000 ms with a tick every 100 ms; each onTick receives the remaining
        // milliseconds.
        countDownTimer = new CountDownTimer(30000, 100) {

            @Override
            public void onTick(long l) {
                // l是剩余时间，所以需要反向出去
                long seconds = l / 1000;
                // Remaining fraction of the 30 seconds, so the ring shrinks from 1 toward 0. For
                // example, l = 21500 gives seconds = 21, a label of "21''", a percent of about
                // 0.717, and elapsedSeconds = 9. Because of integer division, elapsedSeconds
                // becomes 10 once l drops below 21000, which is just over 9 s of real time.
                float precent = l / 30000f;

                secondsText.setText(seconds+"''");
                progressLayout.setPercent(precent);

                elapsedSeconds = 30-seconds;
                Log.debug("precent = "+precent);
            }

            @Override
            public void onFinish() {
                // The full 30 seconds ended while still holding the button: the ring is set empty
                // and the recording is stopped here, as if the button had been released.
                if (isRecording) {
                    progressLayout.setPercent(0);
                    stopRecording();
                }
            }
        };
    }

    /**
     * Reuses a single MediaPlayer, and stops and resets it so a new data source can be set on
     * every play. If the source cannot be loaded, the recording state is cleared.
     */
    private void playRecording(){
        if (null == player){
            player = new MediaPlayer();
        }

        try {
            player.stop();
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(localAudioPath);
            player.prepare();
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            clearRecording();
        }
    }

    private void startRecording(){
        isRecording = true;

        resetButton.setEnabled(false);
        completeButton.setEnabled(false);

        // 重置进度条，开始计时
        progressLayout.setPercent(1);
        secondsText.setText("30''");

        countDownTimer.start();

        // The timer is started just before the recorder, and recordLength is zeroed so only a
        // length reported for this take counts.
        recorder.startRecording();

        recordLength = 0;
    }

    private void stopRecording(){
        isRecording = false;
        countDownTimer.cancel();
        localAudioPath = recorder.stopRecording();

        // A take is kept only with at least 10 elapsed seconds; with elapsedSeconds 9 it is
        // rejected and cleared. A kept take also needs a positive recordLength, otherwise it is
        // cleared even though it was long enough.
        if (10<=elapsedSeconds){
            resetButton.setEnabled(true);
            completeButton.setEnabled(true);
            // The button now shows a play image, matching its playback role while a recording
            // exists.
            recordButton.setBackgroundResource(R.drawable.voice_play);

            if (0>= recordLength) {
                showToast("音频错误，请尝试重新录制");
                clearRecording();
            }
        }else {
            showToast("请保持录音长度在10秒以上");
            clearRecording();
        }
    }

    private void clearRecording(){
        isRecording = false;

        resetButton.setEnabled(false);
        completeButton.setEnabled(false);

        // 重置进度条
        progressLayout.setPercent(1);
        secondsText.setText("30''");
        recordButton.setBackgroundResource(R.drawable.btn_skill_voice_record);

        // Zeroing elapsedSeconds makes the touch listener record again on the next press.
        elapsedSeconds = 0;
        localAudioPath = "";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder, stops the timer and frees the player so none of them keeps
        // running after the screen is gone.
        recorder.release();
        countDownTimer.cancel();
        if (null != player) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_skill_cer_voice_reset:

                clearRecording();
                break;

            case R.id.btn_skill_cer_voice_record:
                // This branch runs only for a tap the touch listener let through, so it is
                // playback of an existing take, which is blocked while a chat room is open.
                if (RoomUtil.isInRoom()) {
                    DialogUtils.showKnownDialog(this, "当前正在聊天室中，需要先关闭聊天室再进行哦~",
                            new DialogUtils.OnClickListener() {

                                @Override
                                public void onConfirm() {
                                }
                            });

                    return;
                }

                if (0 < elapsedSeconds) {
                    playRecording();
                }

                break;
            case R.id.btn_skill_cer_complete:

                // The length checks are repeated here because the button can be tapped again after
                // an earlier take was cleared.
                if (0 >= recordLength) {
                    showToast("音频错误，请尝试重新录制");
                    break;
                }

                if (0 >= elapsedSeconds || TextUtils.isEmpty(localAudioPath)) {
                    showToast("您还没有录制哦");
                    break;
                }

                DialogUtils.showMsgDialog(hostActivity, "确认上传本段音频？",
                        new DialogUtils.ClickListener() {

                            @Override
                            public void onConfirm() {
                                // elapsedSeconds is passed as the duration in whole seconds.
                                uploadAudio(localAudioPath, elapsedSeconds);
                            }


                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    private void uploadAudio(final String path,final long duration) {


        // Rejects an empty path or a non-positive duration before any upload starts.
        if(TextUtils.isEmpty(path) || 0>= duration ) {
            showToast("音频出错，请重新录制");
            return;
        }

        DialogUtils.showProgress(this, "音频上传中...");

        YYSCOSClient.getInstance().uploadAudio(path, new COSUploadListener() {

            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize){
            }

            @Override
            public void fileCannotRead() {
                showToast("音频文件不可用~");
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadSuccess(final String url) {
                if (!TextUtils.isEmpty(url)) {
                    uploadedAudioUrl = url;
                    audioDuration = duration;
                    // The service call that saves the voice sign is started on the UI thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            saveVoiceSign();
                        }
                    });



                } else {
                    showToast("上传音频失败~");
                }
                // Dismissed right after the save is scheduled, so the progress dialog is gone
                // before the account update answers.
                DialogUtils.dismissProgress();

            }

            @Override
            public void upLoadFailed(String msg) {
                showToast("上传音频失败~"+msg);
                DialogUtils.dismissProgress();
            }
        });
    }

    private void saveVoiceSign(){

        // With no uploaded URL, the duration sent is forced to 0.
        if (TextUtils.isEmpty(uploadedAudioUrl)){
            audioDuration = 0;
        }

        IAccountServiceImpl.getInstance().updateVoiceSign(uploadedAudioUrl,audioDuration,new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                applyAudioInfo((UserDomain) result);
            }

            // Copies only the audio URL and duration from the server's user onto the shared
            // current user and persists it. It then reports RESULT_OK, notifies default EventBus
            // subscribers with event code 2004, and closes.
            public void applyAudioInfo(UserDomain user){
                UserDomain localUser = Sheng.getInstance().getCurrentUser();
                localUser.setAudioInfo(user.getAudioInfo());
                localUser.setAudioDuration(user.getAudioDuration());

                UserDaoImpl.getInstance().saveUser(localUser);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                // 发送事件消息
                MessageEvent event = new MessageEvent(2004);
                EventBus.getDefault().post(event);

                finish();
            }

            @Override
            public void onError(Exception error) {
                showToast("上传音频失败~");
            }
        });
    }

}
