/*
 * Reuses the main layout and, when its label is tapped, posts a state-1 MessageEvent with a fixed
 * Card to the default EventBus. MainActivity handles that event by showing the card's info. This
 * screen stays open after posting.
 */
package cn.welvonia.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.domain.Card;
import cn.welvonia.domain.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class TestActivity extends YYSBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		TextView testView = (TextView) findView(R.id.test);
		testView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageEvent event = new MessageEvent(1);
				
				event.setObj(new Card("李四", "李四", 0));
				
				EventBus.getDefault().post(event);
			}
		});
	}
}
