/*
 * Records a voice sample of 5 to 30 seconds while the record button is held, then lets the same
 * button play it back and returns the file path and length to the caller. A 30-second
 * CountDownTimer drives the countdown text, the circular progress and recordedSeconds, and it
 * stops the recording itself when time runs out. recordedSeconds, isRecording, voicePath and
 * recordLength together decide whether a touch records, whether a click plays, and whether
 * Complete returns RESULT_OK with the "voice" and "voiceLength" extras. Reset puts all of this
 * back in the empty state.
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
import cn.welvonia.record.AudioRecordEngine;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.widget.CircleProgressLayout;

import java.io.IOException;

/**
 * Description： 语音认证
 */
public class YYSSkillCerVoiceActivity extends YYSBaseActivity implements View.OnClickListener {

    private CircleProgressLayout progressLayout;
    private ImageView backButton;
    private TextView secondsText;
    private Button resetButton;
    private Button recordButton;
    private Button completeButton;
    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    private AudioRecordEngine recordEngine;
    private boolean isRecording = false;
    /**
     * Whole seconds elapsed, as derived in the timer's onTick. Zero means no recording is kept,
     * which is what lets a touch start a new one.
     */
    private long recordedSeconds;
    private String voicePath;
    /**
     * Set by the engine's length delegate and zeroed at each start; a value of zero or less after
     * stopping is treated as a failed recording.
     */
    private long recordLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_cer_voice);
        initRecordEngine();
        initViews();
        initRecording();
    }

    private void initRecordEngine() {
        recordEngine = AudioRecordEngine.createInstance();
        recordEngine.setRecordLengthDelegate(new AudioRecordEngine.RecordLengthDelegate() {
            @Override
            public void onRecordLength(long length) {
                recordLength = length;
            }
        });
    }

    private void initViews() {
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

    private void initRecording() {
        resetRecordViews();
        createCountDownTimer();
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events are consumed only while no recording is kept or one is in progress. Once
                // a recording exists, this returns false, so the tap reaches onClick and plays the
                // recording instead of recording over it.
                if (0 == recordedSeconds || isRecording) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startRecording();
                            break;
                        case MotionEvent.ACTION_UP:
                            stopRecording();
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void resetRecordViews() {
        resetButton.setEnabled(false);
        completeButton.setEnabled(false);
        secondsText.setText("30''");
        progressLayout.setPercent(1);
        voicePath = "";
    }

    private void createCountDownTimer() {
        countDownTimer = new CountDownTimer(30 * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 25,900 ms left, seconds is 25, recordedSeconds is 5 and the
                // percent is about 0.863. The count therefore rounds elapsed time up, so holding
                // for about 4.1 s already counts as 5 seconds.
                long seconds = millisUntilFinished / 1000;
                float precent = (float) millisUntilFinished / (30 * 1000);
                secondsText.setText(seconds + "''");
                progressLayout.setPercent(precent);
                recordedSeconds = 30 - seconds;
                Log.debug("precent = " + precent);
            }

            @Override
            public void onFinish() {
                // Acts only if the finger is still down; if the user let go first, stopRecording
                // already ran and cancelled the timer.
                if (isRecording) {
                    progressLayout.setPercent(0);
                    stopRecording();
                }
            }
        };
    }

    private void playRecording() {
        // One player is created lazily and reused for each playback; stop and reset clear any
        // earlier source before voicePath is set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (IOException e) {
            // A failed data source or prepare discards the recording entirely and returns the
            // button to record mode.
            e.printStackTrace();
            showToast("音频错误，请尝试重新录制");
            clearRecording();
        }
    }

    private void startRecording() {
        isRecording = true;
        resetButton.setEnabled(false);
        completeButton.setEnabled(false);
        progressLayout.setPercent(1);
        secondsText.setText("30''");
        countDownTimer.start();
        recordEngine.startRecording();
        // Zeroed after the engine starts, so a length left over from an earlier take is not
        // reused.
        recordLength = 0;
    }

    private void stopRecording() {
        isRecording = false;
        countDownTimer.cancel();
        // The engine's return value becomes voicePath whatever the duration; a take that is too
        // short or has no reported length is then wiped by clearRecording.
        voicePath = recordEngine.stopRecording();
        // A take of at least 5 counted seconds enables Reset and Complete and switches the button
        // to the play drawable, unless the engine reported no length, in which case the take is
        // cleared again.
        if (5 <= recordedSeconds) {
            resetButton.setEnabled(true);
            completeButton.setEnabled(true);
            recordButton.setBackgroundResource(R.drawable.voice_play);
            if (0 >= recordLength) {
                showToast("音频错误，请尝试重新录制");
                clearRecording();
            }
        } else {
            showToast("请保持录音长度在5秒以上");
            clearRecording();
        }
    }

    private void clearRecording() {
        isRecording = false;
        resetButton.setEnabled(false);
        completeButton.setEnabled(false);
        progressLayout.setPercent(1);
        secondsText.setText("30''");
        recordButton.setBackgroundResource(R.drawable.btn_skill_voice_record);
        // Setting this back to 0 is what lets the touch listener start a new recording.
        recordedSeconds = 0;
        voicePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is released on every destroy, while the player exists only if something was
        // played.
        recordEngine.release();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_skill_cer_voice_reset:
                clearRecording();
                break;
            case R.id.btn_skill_cer_voice_record:
                if (RoomUtil.isInRoom()) {
                    DialogUtils.showKnownDialog(YYSSkillCerVoiceActivity.this, "当前正在聊天室中，" +
                            "需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                } else if (0 < recordedSeconds) {
                    playRecording();
                }
                break;
            case R.id.btn_skill_cer_complete:
                // recordLength is checked first. After a Reset the old length stays, so it is the
                // empty voicePath that then leads to the "not recorded" toast.
                if (0 >= recordLength) {
                    showToast("音频错误，请尝试重新录制");
                } else if (0 < recordedSeconds && !TextUtils.isEmpty(voicePath)) {
                    Intent intent = new Intent();
                    intent.putExtra("voice", voicePath);
                    // Sent as a long holding the counted seconds, from 5 up to at most 30.
                    intent.putExtra("voiceLength", recordedSeconds);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("您还没有录制哦");
                }
                break;
        }
    }
}
