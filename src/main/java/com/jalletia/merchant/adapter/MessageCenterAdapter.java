/*
 * Feeds a swipe-to-delete list of user messages. generateView inflates each row with its swipe
 * layout, and fillValues fills in the title, unread marker, time and text and wires the delete
 * menu. A tap on delete stores the row's position in positions, shows the activity's progress and
 * sends a DELETE request for that message's id. The handler reads positions back when the reply
 * arrives. On success it removes that entry, closes open swipe items and redraws. When the list
 * becomes empty, it asks the activity for data again.
 */
package com.jalletia.merchant.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.activity.MessageCenterActivity;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.MessageCenterInfo;
import com.jalletia.merchant.swipe.SimpleSwipeListener;
import com.jalletia.merchant.swipe.SwipeLayout;
import com.jalletia.merchant.swipe.adapters.BaseSwipeAdapter;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: MessageCenterAdapter
* @Description: 消息中心Adapter
 */
public class MessageCenterAdapter extends BaseSwipeAdapter {
	private MessageCenterActivity activity;
	/**
	 * One entry per row view, added the first time fillValues fills it, so an index here is not a
	 * row's position.
	 */
	private List<SwipeLayout> slideDeleteArrayList = new ArrayList<SwipeLayout>();
	private List<MessageCenterInfo> lists;
	private LayoutInflater inflater;
	/**
	 * Written by a delete tap and read by the handler when the reply arrives, so a second tap
	 * before that reply replaces the index that will be removed.
	 */
	private int positions;

	public MessageCenterAdapter(MessageCenterActivity activity, List<MessageCenterInfo> lists) {
		this.activity = activity;
		this.lists = lists;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_message_center_item, null);
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		LinearLayout messageCenterItem = (LinearLayout) convertView.findViewById(R.id.message_center_item);
		ImageView no_read_id = (ImageView) convertView.findViewById(R.id.no_read_id);
		TextView message_center_title = (TextView) convertView.findViewById(R.id.message_center_title);
		TextView message_center_time = (TextView) convertView.findViewById(R.id.message_center_time);
		TextView message_center_content = (TextView) convertView.findViewById(R.id.message_center_content);
		// Found under the same id that getSwipeLayoutResourceId returns, which is R.id.swipe for
		// every position.
		SwipeLayout swipe = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		if (!slideDeleteArrayList.contains(swipe)) {
			slideDeleteArrayList.add(swipe);
		}
		LinearLayout deleteBtn = (LinearLayout) convertView.findViewById(R.id.ll_menu);
		final MessageCenterInfo messageCenterInfo = lists.get(position);
		// Type "0" gets the system-notice title; any other value, including "null", gets the
		// maintenance-notice title.
		if (messageCenterInfo.getType().equals("0")) {
			message_center_title.setText("系统通知");
		} else {
			message_center_title.setText("维护通知");
		}
		// Only the exact text "false" shows the unread marker; "true", "null" or anything else
		// hides it.
		if (messageCenterInfo.getIsRead().equals("false")) {
			no_read_id.setVisibility(ImageView.VISIBLE);
		} else {
			no_read_id.setVisibility(ImageView.GONE);
		}
		// A missing field arrives as the text "null" and is shown as empty, so the literal word
		// never appears.
		if (messageCenterInfo.getCreatedDate().equals("null")) {
			message_center_time.setText("");
		} else {
			message_center_time.setText(messageCenterInfo.getCreatedDate());
		}
		if (messageCenterInfo.getMessage().equals("null")) {
			message_center_content.setText("");
		} else {
			message_center_content.setText(messageCenterInfo.getMessage());
		}
		// A new listener is set on every fill, so a recycled row's delete button carries the
		// position and message of the row it now shows.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positions=position;
				activity.show();
				new VollyUtil(mHandler);
				Map<String, String> map = new HashMap<String, String>();
				// Request code 0 is the case the handler switches on when the reply comes back.
				VollyUtil.VollyDelete("/api/Users/DeleteUserMessage/" + messageCenterInfo.getId(), activity, 0,map);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;
			switch (msg.what) {
			case 0:
				String information = (String) msg.obj;
				// The progress is closed before parsing, so it goes away even when the reply is
				// not valid JSON.
				activity.dismiss();
				try {
					jsonObject = new JSONObject(information);
					if (jsonObject.getBoolean("success")) {
						WinToast.toast(activity, "删除成功!");
						// Removes by index using the position stored at tap time, not by message
						// id.
						lists.remove(positions);
						// Swiped-open rows are closed before the list redraws with the entry gone.
						closeAllItems();
						// Deleting the last message calls the activity's getData() before the
						// adapter redraws.
						if (lists.size() == 0) {
							activity.getData();
						}
						notifyDataSetChanged();
					} else {
						WinToast.toast(activity, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WinToast.toast(activity, R.string.data_error_info);
				}
				break;
			}
		}
	};
}
