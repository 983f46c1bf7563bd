/*
 * Bottom dialog for voice effects and volumes. It builds eight named effect entries into a
 * four-column grid, restores the highlighted entry and two slider positions from AppConfig, and
 * turns each user action into a call on the OnSelectedAudioTypeListener given at construction. The
 * grid highlight is the only state it updates locally; every change goes to the listener.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.welvonia.R;
import cn.welvonia.adapter.AudioFilterAdapter;
import cn.welvonia.domain.AudioFilterDomain;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.StringUtils;
import cn.ixteren.agora.AudioVideoPreProcessing;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：美音
 */
public class AudioFilterWindow extends BaseDialog {

    private RecyclerView toneList;
    private SeekBar soundBar;
    private SeekBar microBar;

    private AdjustTonesView adjustTonesView;
    private List<AudioFilterDomain> toneDomains;
    private AudioFilterAdapter adapter;
    private CheckBox earMonitorSwitch;
    private LinearLayout earBackContainer;
    private boolean earBackEnabled = false;
    private boolean soundEnabled = true;
    private OnSelectedAudioTypeListener listener;


    public AudioFilterWindow(Context context, OnSelectedAudioTypeListener listener) {
        super(context, R.style.send_gift_dialog);
        // Every handler uses the listener without a null check, so a non-null one is required.
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kmusic_tonepopup_sing);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        //设置window大小
        setGravityType(0);
        setHeightDp(182);
        setWidthPercent(0);
        applyLayoutParams();

        // Views are looked up only after setContentView above, which findView depends on.
        initWindow();
    }

    void initWindow() {
        // Must run first, because the adapter created below is given toneDomains.
        buildToneList();

        adjustTonesView = (AdjustTonesView) findView(R.id.adjustTonesView);

        toneList = (RecyclerView) findView(R.id.toneListView);
        soundBar = (SeekBar) findView(R.id.soundbar);
        microBar = (SeekBar) findView(R.id.microbar);
        earMonitorSwitch = (CheckBox) findView(R.id.erfanSwitch);
        earBackContainer = (LinearLayout) findView(R.id.earBackLayout);

        adapter = new AudioFilterAdapter(toneDomains, context);
        // The initial highlight is the stored AppConfig value converted with StringUtils.toInt.
        adapter.setSelectedIndex(StringUtils.toInt(AppConfig.getEffectVolume()));
        toneList.setAdapter(adapter);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 4);
        toneList.setLayoutManager(layoutManager);
        toneList.setNestedScrollingEnabled(false);
        adapter.setOnItemClickListener(new AudioFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AudioFilterDomain domain, int position) {
                // Grid positions are not sent as they are: positions 0 to 4 map to audio types 0,
                // 5, 1, 2 and 3, and positions 5 to 7 map to voice-type constants. For example,
                // the fourth name, at position 3, sends type 2.
                if (position == 0) {
                    listener.onSelectedAudioType(0);
                } else if (position == 1) {
                    listener.onSelectedAudioType(5);
                } else if (position == 2) {
                    listener.onSelectedAudioType(1);
                } else if (position == 3) {
                    listener.onSelectedAudioType(2);
                } else if (position == 4) {
                    listener.onSelectedAudioType(3);
                } else if (position == 5) {
                    listener.onSelectedVoiceType(AudioVideoPreProcessing.MC_VOICE_CHILD);
                } else if (position == 6) {
                    listener.onSelectedVoiceType(AudioVideoPreProcessing.MC_VOICE_BOY);
                } else if (position == 7) {
                    listener.onSelectedVoiceType(AudioVideoPreProcessing.MC_VOICE_GIRL);
                }
                // The highlight moves to the tapped item for every position, and
                // notifyDataSetChanged redraws the whole grid.
                adapter.setSelectedIndex(position);

                adapter.notifyDataSetChanged();
            }
        });

        float soundProgress = AppConfig.getAccomyVolume();
        // A stored volume v becomes progress v * 100 / 2, so 1.0 becomes 50. It is set before the
        // change listener is attached, so restoring it does not report a change.
        soundBar.setProgress((int) (soundProgress * 100 / 2));
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Reports progress p as p * 2 / 100 for user and programmatic changes alike, so 100
            // gives 2.0.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 此处设置音量 0~2
                listener.onSoundVolumeChanged(((float) progress * 2) / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        float microProgress = AppConfig.getMicroVolume();
        // Same mapping as soundBar, so a stored 0.5 gives progress 25.
        microBar.setProgress((int) (microProgress * 100 / 2));
        microBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 此处设置音量 0~2
                listener.onMicroVolumeChanged(((float) progress * 2) / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        adjustTonesView.setChangeAdjustTonesListener(new AdjustTonesView.ChangeAdjustTonesListener() {
            @Override
            public void onToneUp() {
            }

            @Override
            public void onToneChanged(float val) {
            }

            @Override
            public void onToneDown() {
            }
        });
    }


    private void buildToneList() {
        // This order fixes the positions used by the click mapping in initWindow.
        String[] toneNames = new String[]{"原声", "电台", "录音棚", "KTV", "大厅", "娃娃音", "男神", "女神"};
        toneDomains = new ArrayList<>();
        for (int i = 0; i < toneNames.length; i++) {
            AudioFilterDomain domain = new AudioFilterDomain(toneNames[i]);
            toneDomains.add(domain);
        }
    }

    /**
     * Returns the list itself, not a copy, and it is null until onCreate has run.
     */
    public List<AudioFilterDomain> getToneList() {
        return toneDomains;
    }

    public void showWindow(View anchor, boolean isAudioOrigin) {
        show();
    }

    public interface OnSelectedAudioTypeListener {
        void onSelectedAudioType(int type);

        void onSoundVolumeChanged(float vol);

        void onMicroVolumeChanged(float vol);

        void onSelectedVoiceType(int type);
    }
}
