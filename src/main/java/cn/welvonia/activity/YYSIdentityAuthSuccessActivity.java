/*
 * Shows the current user's identity verification with the name and certificate number partly
 * masked. Each onResume fetches the record through IAccountServiceImpl, and only a record with
 * state 2 fills the two text views.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserIdAuthBean;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;

public class YYSIdentityAuthSuccessActivity extends YYSBaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private UserDomain currentUser;
    private TextView idCardText, nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth_success);
        initViews();
    }

    private void initViews() {
        currentUser = Sheng.getInstance().getCurrentUser();
        backButton = (ImageView) findView(R.id.iv_back);
        nameText = (TextView) findView(R.id.tv_name);
        idCardText = (TextView) findView(R.id.tv_IDCard);


        backButton.setOnClickListener(this);
    }


    //*重写点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        loadAuthInfo();

    }

    private void loadAuthInfo() {

        IAccountServiceImpl.getInstance().getIdAuthInfo(new ICommonListener() {
            @Override public void onSuccess(Object data) {
                onAuthInfoLoaded((UserIdAuthBean) data);
            }

            public void onAuthInfoLoaded(final UserIdAuthBean model) {
                if(model!=null){
                    int state = model.getState();
                    // Any other state, or a null reply or an error, leaves the views with their
                    // layout text.
                    if(state == 2){
                        String name = model.getName();
                        int lenght = name.length();
                        if(!TextUtils.isEmpty(name)&&lenght>0){
                            StringBuilder stringBuilder = new StringBuilder();
                            // Every character except the last is replaced with an asterisk; for
                            // example, "ABC" shows as "**C".
                            for (int i = 0; i < lenght-1; i++) {
                                stringBuilder.append("*");
                            }
                            nameText.setText(stringBuilder.toString()+model.getName().substring(lenght-1,lenght));
                        }
                        // Numbers longer than four characters are shown as returned. Shorter ones
                        // get fourteen asterisks in front; for example, "1234" becomes
                        // "**************1234".
                        if(model.getCertNo().length()>4){
                            idCardText.setText(model.getCertNo());
                        }else{
                            idCardText.setText("**************"+model.getCertNo());
                        }
                    }
                }
            }

            @Override public void onError(Exception exception) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
