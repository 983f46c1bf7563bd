/*
 * Runs a test screen that wires two taps to navigation and sends one GET request when it is
 * created. A false result from that request is posted to the default EventBus as a state-2
 * MessageEvent. Events reach this screen through handleMessageEvent, an override from the
 * YYSBaseActivity hierarchy. A state-1 event carries a Card, and its info text replaces the label.
 * TestActivity posts exactly that state-1 event, so the label changes only if this activity still
 * exists and receives it.
 */
package cn.welvonia.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.domain.Card;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.GetRequest;
import cn.welvonia.utils.DialogUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends YYSBaseActivity implements View.OnClickListener {
	
	TextView testView;
	private FloatingActionButton fabButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		testView = (TextView) findView(R.id.test);
		// Tapping the label opens TestActivity, and that screen is where the state-1 event handled
		// below comes from.
		testView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TestActivity.class));
			}
		});
		
		fabButton = (FloatingActionButton) findViewById(R.id.fab_btn);
		fabButton.setOnClickListener(this);
		
		// The request goes out on every onCreate, so anything that recreates the activity sends it
		// again.
		sendTestRequest();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab_btn:
				startActivity(new Intent(this, YYSGroupKRoomActivity.class));
				break;
			default:
				break;
		}
	}
	
	private void sendTestRequest() {
		// The full URL string, query parameters included, is also used as the request tag.
		String url = "http://notify.example:8400/spServer/searchMonthOrder.do?bizType=48&phone=10000000000";
		
		((GetRequest) OkHttpUtils.get(url).tag(url))
				.execute(new ResponseCallBack<Boolean>(this) {
					@Override
					public void onResponse(boolean isFromCache, Boolean result, Request request, @Nullable
											   Response response) {
						handleResult(isFromCache, result, request, response);
					}
					
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response,@Nullable
							Exception e) {
					}
					
					public void handleResult(boolean isFromCache, Boolean result, Request request,@Nullable
							Response response) {
						
						// Only a false result posts state 2, and a true result leaves everything
						// as it is.
						if (!result) {
							EventBus.getDefault().post(
									new MessageEvent(2));
						}
					}
				});
		
	}
	
	@Override
	public void handleMessageEvent(MessageEvent messageEvent) {
		// Events with any other state are ignored here, including the state 2 this activity posts
		// itself.
		if (messageEvent.getState() == 1) {
			Card card = (Card) messageEvent.getObj();
			testView.setText(card.info);
		}
	}
	
	@Override
	public void handleAsyncMessageEvent(MessageEvent messageEvent) {
	
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; it shows an exit dialog first.
		DialogUtils.showExitDialog(this);
	}
	
}
