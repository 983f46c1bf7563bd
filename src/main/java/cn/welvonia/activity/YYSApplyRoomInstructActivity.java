/*
 * Shows the rules for applying for a chat room, with a back button, a tappable description image
 * and a confirm button. The image opens a fixed page in YYSWebViewActivity. Confirm opens
 * YYSApplyChatRoomActivity and closes this screen.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;

//申请聊天室须知
public class YYSApplyRoomInstructActivity extends YYSBaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private UserDomain currentUser;
    private Button confirmButton;
    private ImageView descImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyroom_instruct);
        initViews();
    }

    private void initViews() {
        currentUser = Sheng.getInstance().getCurrentUser();
        backButton = (ImageView) findView(R.id.iv_back);
        descImage = (ImageView) findView(R.id.iv_apply_room_instruct_desc);
        confirmButton = (Button) findView(R.id.bt_confirm);


        backButton.setOnClickListener(this);
        descImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }


    //打开网页
    private void openWebPage(String urlTag) {
        Intent webIntent = new Intent(this, YYSWebViewActivity.class);
        // The page goes in the "weburltag" extra, and "websharetag" is set to 0.
        webIntent.putExtra("weburltag", urlTag);
        webIntent.putExtra("websharetag", 0);
        hostActivity.startActivity(webIntent);
    }
    @Override
    public void onClick(View v){

        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.bt_confirm:
                startActivity(new Intent(this,YYSApplyChatRoomActivity.class));
                // Finishing here removes the instructions screen from the back stack, so pressing
                // back on the application screen skips it.
                finish();
                break;

            case R.id.iv_apply_room_instruct_desc:
                openWebPage("https://docs.example/roomManage.html");
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
