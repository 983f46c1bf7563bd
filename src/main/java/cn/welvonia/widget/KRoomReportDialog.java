/*
 * Shows a dialog anchored to the bottom of the screen for reporting a room. Each checkbox adds or
 * removes its own comma-terminated label in a shared buffer, and the free-text field is appended
 * after those labels when submit is pressed. The hosting context picks the call: a group room
 * activity's presenter gets reportUser, a single room activity's presenter gets reportRoom, and
 * any other context goes through the chat-room service singleton. The dialog closes itself only
 * after a successful report.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSSingleKRoomActivity;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.StringUtils;

public class KRoomReportDialog extends BaseDialog
{

	private ImageView iv_back;
	private CheckBox box_qicha, box_zhengzhi, box_qinquan, box_dihui, box_seqing,
			box_ad, box_cashlist;
	private EditText et_other;
	private TextView tv_num;
	private TextView tv_name;
	private Button bt_submit;
	/**
	 * Holds the labels of the checked boxes in the order they were checked, e.g. checking 欺诈 then
	 * 广告 gives "欺诈,广告,"; updateReason keeps each label at most once.
	 */
	private StringBuffer reasonBuffer = new StringBuffer();
	private long roomId;
	private int reportType;
	private String roomName;

	/**
	 * Only stores the values; no views exist until onCreate runs.
	 */
	public KRoomReportDialog(Context context, long roomId, int reportType, String roomName)
	{
		super(context, R.style.send_gift_dialog);
		this.roomId = roomId;
		this.reportType = reportType;
		this.roomName = roomName;
	}

	/**
	 * 初始化弹窗
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kroom_report_dialog);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		setGravityType(2);
		setWidthPercent(0.0);
		setHeightPercent(0.0);
		applyLayoutParams();
		// Must follow setContentView so the views it looks up exist, and must come before the
		// title is set below because tv_name is assigned inside it.
		initWindow();

		// A null or empty roomName leaves the layout's own text in place.
		if (StringUtils.isNotEmpty(roomName))
		{
			tv_name.setText(roomName);
		}

	}

	/**
	 * 初始化视图
	 */
	private void initWindow()
	{
		// 返回按钮
		iv_back = (ImageView) findView(R.id.iv_back);

		// 房间名称
		tv_name = (TextView) findView(R.id.tv_name);

		// 假：欺诈
		box_qicha = (CheckBox) findView(R.id.box_qicha);

		// 政：政治
		box_zhengzhi = (CheckBox) findView(R.id.box_zhengzhi);

		// 侵：侵权举报
		box_qinquan = (CheckBox) findView(R.id.box_qinquan);

		// 诋：侮辱诋毁
		box_dihui = (CheckBox) findView(R.id.box_dihui);

		// 色：色情
		box_seqing = (CheckBox) findView(R.id.box_seqing);

		// 广告
		box_ad = (CheckBox) findView(R.id.box_ad);

		// 现金单
		box_cashlist = (CheckBox) findView(R.id.box_cashlist);

		// 其他
		et_other = (EditText) findView(R.id.et_other);

		// 输入字数
		tv_num = (TextView) findView(R.id.tv_num);

		// 确定按钮
		bt_submit = (Button) findView(R.id.bt_submit);

		// The back icon only closes the dialog; nothing is submitted.
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				KRoomReportDialog.this.dismiss();
			}
		});
		// Each checkbox listener below passes its fixed label, trailing comma included, to
		// updateReason, so checking and then unchecking a box leaves the buffer as it was.
		box_qicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("欺诈,", isChecked);
			}
		});
		box_zhengzhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("政治,", isChecked);
			}
		});
		box_qinquan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("侵权举报,", isChecked);
			}
		});
		box_dihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("侮辱诋毁,", isChecked);
			}
		});
		box_seqing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("色情,", isChecked);
			}
		});
		box_ad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("广告,", isChecked);
			}
		});
		box_cashlist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateReason("现金单,", isChecked);
			}
		});
		et_other.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Remaining characters out of 300, e.g. 12 typed characters show "288/300".
				int curlen = 300 - s.length();
				tv_num.setText(curlen + "/300");

			}
		});
		// 确定按钮
		bt_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Labels are followed directly by the free text, e.g. "欺诈,广告," plus "spam" gives
				// "欺诈,广告,spam"; with nothing checked and an empty field, an empty string is sent.
				final String reason = reasonBuffer.toString() + et_other.getText().toString();

				// On the two presenter paths the dialog closes on success, and an error leaves it
				// open with no message.
				if (context instanceof YYSGroupKRoomActivity)
				{
					((YYSGroupKRoomActivity) context).presenter.reportUser(roomId,
							reason, reportType, new ICommonListener()
							{
								@Override
								public void onSuccess(Object obj)
								{
									KRoomReportDialog.this.dismiss();
								}

								@Override
								public void onError(Exception e)
								{

								}
							});
				}

				else if (context instanceof YYSSingleKRoomActivity)
				{
					((YYSSingleKRoomActivity) context).presenter.reportRoom(roomId, reason,
							reportType, new ICommonListener()
							{
								@Override
								public void onSuccess(Object obj)
								{
									KRoomReportDialog.this.dismiss();
								}

								@Override
								public void onError(Exception e)
								{

								}
							});
				}

				else
				{
					// Any other host falls back to this class's own service call, which shows
					// toasts for both outcomes.
					reportRoom(roomId, reason, reportType);
				}

			}
		});

	}

	/**
	 * Appends only when the label is absent and removes its first occurrence only when present, so
	 * a repeated callback with the same state changes nothing.
	 */
	private void updateReason(String label, boolean isChecked)
	{
		int index = reasonBuffer.indexOf(label);
		if (isChecked && index < 0)
		{
			reasonBuffer.append(label);
		}
		else if (!isChecked && index >= 0)
		{
			reasonBuffer.delete(index, index + label.length());
		}
	}

	public void reportRoom(long roomId, String reason, int reportType)
	{
		// The service result is read as a Long where 1 means success; any other value or an error
		// shows a failure toast and keeps the dialog open.
		IChatRoomServiceImpl.getInstance().sendReport(roomId, reason, reportType, new ICommonListener()
		{

			@Override
			public void onSuccess(Object result)
			{
				// 举报结果，1为成功，其他为失败
				onReportResult((Long) result);
			}

			// 举报结果，1为成功，其他为失败
			public void onReportResult(Long result)
			{
				// The null check comes before the numeric comparison so that a null result takes
				// the failure branch instead of being unboxed.
				if (result != null && result == 1)
				{
					showToast("举报成功");
					dismiss();
				}
				else
				{
					showToast("举报失败");
				}
			}

			@Override
			public void onError(Exception e)
			{
				showToast("举报失败");
			}
		});

	}

}
