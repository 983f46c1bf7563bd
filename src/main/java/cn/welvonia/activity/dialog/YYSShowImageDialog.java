/*
 * Shows one image full screen in a transparent dialog: the constructor stores the URL, caption and
 * two fill flags, then initWindow sets the layout and binds views at once. bindViews chooses fill
 * or fit per axis on the GestureImageView, sets the caption only when non-empty, and loads the URL
 * through ImageLoader with a fallback drawable; the back button dismisses.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.gesture.GestureImageView;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.BaseDialog;

public class YYSShowImageDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private ImageButton backButton;
    private TextView nameText;
    private GestureImageView imageView;

    private boolean fullWidth;
    private boolean fullHeight;

    private String imageUrl;
    private String imageName;

    public YYSShowImageDialog(Activity activity,String imageUrl, String imageName,boolean fullWidth,boolean fullHeight){
        super(activity,R.style.dialog_tran);
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        // Called from the constructor, so the image starts loading as soon as the dialog object
        // exists, before show.
        initWindow();
    }

    protected void initWindow(){
        setContentView(R.layout.dialog_show_max_image);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();
        bindViews();
    }

    private void bindViews(){
        backButton = (ImageButton) findViewById(R.id.ibt_back);
        nameText = (TextView) findViewById(R.id.tv_name);
        imageView = (GestureImageView) findViewById(R.id.gestureImageView);
        backButton.setOnClickListener(this);

        // Each flag picks fill or fit on its own axis independently of the other.
        if(fullWidth){
            imageView.fillWidth();
        }
        else{
            imageView.fitWidth();
        }
        if(fullHeight){
            imageView.fillHeight();
        }else {
            imageView.fitHeight();
        }

        // An empty name leaves whatever text the layout already defines.
        if(!TextUtils.isEmpty(imageName)){
            nameText.setText(imageName);
        }

        ImageLoader.getInstance().loadUrl(activity,imageUrl,R.drawable.fail_default_img,imageView);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ibt_back:
                dismiss();
                break;
        }
    }
}
