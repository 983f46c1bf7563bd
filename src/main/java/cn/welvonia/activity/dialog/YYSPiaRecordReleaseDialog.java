/*
 * Dialog where a finished recording's cover, mood text and visibility are gathered before
 * publishing. Cover clicks go to the view's pickCoverImage, while the cover and audio values
 * arrive from the host through setCoverUrl and setAudioUrl, and resetForm clears them. submit
 * checks the cover, then the audio, then the mood text, stopping at the first one missing, and
 * only then calls publishRecord.
 */
package cn.welvonia.activity.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.BaseDialog;

/**
 * Collects cover, mood text and visibility for a finished recording, then passes them to
 * IPiaRecordView.publishRecord.
 */
public class YYSPiaRecordReleaseDialog extends BaseDialog implements View.OnClickListener {


    private YYSBaseActivity activity;

    private IPiaRecordView recordView;

    private FrameLayout hideLayout;
    private ImageView coverImage;
    private EditText wordInput;
    private TextView permissionText;
    private ImageView permissionButton;
    private Button submitButton;


    /**
     * Both URLs are empty or null until the host sets them, and submit refuses while either is
     * empty.
     */
    private String coverUrl;
    private String audioUrl;
    /**
     * 1 means public and 2 means admins only. onClick toggles between the two, and the value is
     * passed unchanged to publishRecord.
     */
    private int permission = 1;

    public YYSPiaRecordReleaseDialog(YYSBaseActivity context, IPiaRecordView view) {
        super(context, R.style.send_gift_dialog);
        activity = context;
        recordView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pia_record_release);

        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthDp(-2.0F);
        setHeightDp(-2.0F);

        applyLayoutParams();//应用布局参数

        initState();
        initViews();
        initData();

    }

    private void initState() {

    }

    private void initViews() {

        hideLayout = (FrameLayout) findView(R.id.fl_pia_record_release_hide);
        coverImage = (ImageView) findView(R.id.iv_pia_record_release_img);
        wordInput = (EditText) findView(R.id.et_pia_record_release_word);
        permissionText = (TextView) findView(R.id.tv_pia_record_release_permission);
        permissionButton = (ImageView) findView(R.id.iv_pia_record_release_permission);
        submitButton = (Button) findView(R.id.btn_pia_record_release);

        hideLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        permissionButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    private void initData() {

    }


    /**
     * Returns permission to 1 with the matching public icon and label. The fields are cleared even
     * when the view updates are skipped before the first show.
     */
    public void resetForm() {

        coverUrl = "";
        audioUrl = "";
        permission = 1;
        try {

            coverImage.setImageResource(R.drawable.iv_default_record_release);
            wordInput.setText("");
            permissionButton.setBackgroundResource(R.drawable.iv_record_release_only_on);
            permissionText.setText("公开");

        } catch (Exception e) {

        }

    }

    public void setAudioUrl(String filename) {
        audioUrl = filename;
    }

    /**
     * Stores the URL that submit checks, then loads it into coverImage, passing the default
     * release drawable.
     */
    public void setCoverUrl(String cover) {
        coverUrl = cover;

        ImageLoader.getInstance().loadRoundUrl(
                activity,
                cover,
                R.drawable.iv_default_record_release,
                5,
                coverImage
        );
    }


    private void submit() {

        // Checks run in a fixed order and only the first failure is reported, so a form missing
        // both URLs shows only the cover toast.
        if (TextUtils.isEmpty(coverUrl)) {

            showToast("还没有选择封面哦");

        } else if (TextUtils.isEmpty(audioUrl)) {

            showToast("音频路径无效，请尝试重新录制");

        } else {

            String word = wordInput.getText().toString();
            if (TextUtils.isEmpty(word)) {
                // Empty text marks the input with an error rather than a toast. Whitespace-only
                // text passes, because TextUtils.isEmpty checks only null or zero length.
                wordInput.setError("请输入录音心情主题");
            } else {

                // publishRecord is called without dismissing this dialog.
                recordView.publishRecord(
                        word,
                        permission,
                        coverUrl,
                        audioUrl
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_pia_record_release_hide:
                dismiss();
                break;
            case R.id.iv_pia_record_release_img:
                recordView.pickCoverImage();
                break;
            case R.id.iv_pia_record_release_permission:
                // Flips 2 to 1 and 1 to 2, updating the icon and label together; any other value
                // is left unchanged.
                if (2 == permission) {
                    permissionButton.setBackgroundResource(R.drawable.iv_record_release_only_on);
                    permissionText.setText("公开");
                    permission = 1;
                } else if (1 == permission) {
                    permissionButton.setBackgroundResource(R.drawable.iv_record_release_only_close);
                    permissionText.setText("仅管理员可见");
                    permission = 2;
                }
                break;
            case R.id.btn_pia_record_release:
                //提交
                submit();
                break;
            default:
                break;
        }
    }


}
