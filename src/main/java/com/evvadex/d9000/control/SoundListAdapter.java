/*
 * Binds one row of a sound list from a list of string-keyed maps and wires its three buttons.
 * getView lets SimpleAdapter fill the row, then sizes the photo from the screen width. It sets the
 * name, description, connector icon and "new" badge, and loads the picture with Picasso. Each
 * button is enabled only when its row data allows it, and a click opens a dialog through
 * DialogWindow. Every click handler casts the adapter's context to MainActivity, so the adapter
 * must be built with that activity.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.branch.DialogWindow;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoundListAdapter extends SimpleAdapter {

	private ArrayList<Map<String, Object>> mData;
	private Context myContext;
	
	private int playing_id = -1;

	public SoundListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		myContext = context;
		// The data passed in must really be an ArrayList, or this cast throws.
		mData = (ArrayList<Map<String, Object>>) data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		
		RoundImageView photo = (RoundImageView) view.findViewById(R.id.sound_item_image);
		TextView name = (TextView) view.findViewById(R.id.sound_item_name);
		TextView desc = (TextView)view.findViewById(R.id.sound_item_desc);
		ImageView imageConn = (ImageView)view.findViewById(R.id.sound_item_image_connect);
		ImageView imageModel = (ImageView)view.findViewById(R.id.sound_item_image_model);
		ImageView imageNew = (ImageView)view.findViewById(R.id.sound_item_image_new);
		
		Button buttonVideo = (Button)view.findViewById(R.id.sound_item_button_video);
		Button buttonLoco = (Button)view.findViewById(R.id.sound_item_button_loco);
		Button buttonFunction = (Button)view.findViewById(R.id.sound_item_button_write);
		
		// The photo is a square 24% of the screen width, and icons are a quarter of that. For a
		// screen 1080 px wide, 1080 * 0.24 = 259.2, which truncates to 259, and 259 / 4 = 64.
		int width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.24f);
		int height = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.24f);
		
		int icon_height = height / 4;
		
		if(photo != null) {
			// 设置 view 的新大小
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photo.getLayoutParams();
			param.width = width;
			param.height = height;
			photo.setLayoutParams(param);
		}
		
		int w = DeviceDefine.DEVICE_WIDTH_PIXELS;
		int h = DeviceDefine.DEVICE_WIDTH_PIXELS;
		
		if(mData!=null && mData.size()>position)
		{
			// Each key must be present, or toString throws a NullPointerException. Numeric fields
			// that aren't integer text throw a NumberFormatException from parseInt.
			final int soundid = Integer.parseInt(mData.get(position).get("soundid").toString());
			final String sound_video = mData.get(position).get("sound_video").toString();
			mData.get(position).get("sound_desc").toString();
			final int sound_loco_data = Integer.parseInt(mData.get(position).get("sound_loco_data").toString());
			String sound_pic_path = mData.get(position).get("sound_pic_path").toString();
			String sound_name = mData.get(position).get("sound_name").toString();
			int sound_model = Integer.parseInt(mData.get(position).get("sound_model").toString());
			int sound_connector = Integer.parseInt(mData.get(position).get("sound_connector").toString());
			Integer sound_size = Integer.parseInt(mData.get(position).get("sound_size").toString());
			Integer sound_factory = Integer.parseInt(mData.get(position).get("sound_factory").toString());
			Integer sound_loco = Integer.parseInt(mData.get(position).get("sound_loco").toString());
			int sound_version = Integer.parseInt(mData.get(position).get("sound_version").toString());
			String sound_desc = mData.get(position).get("sound_desc").toString();
			
			if(name != null)
				name.setText(sound_name);
			if(desc != null)
				desc.setText(sound_desc);
			if(imageModel != null) {
				if(sound_model != 5313)
					imageModel.setVisibility(View.GONE);
				else
					imageModel.setImageResource(R.drawable.sound_model_5313);
				
				imageModel.setVisibility(View.GONE);
			}
			
			// The connector icon shows only when the code is positive and Env maps it to a
			// positive resource id. Its height is fixed to icon_height and its width follows the
			// image.
			if(imageConn != null && sound_connector > 0)
			{
				// 插接口
				int soundConnectorRes = Env.GET_SOUND_CONNECTOR(sound_connector);
				if(soundConnectorRes > 0)
				{
					imageConn.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams params = imageConn.getLayoutParams();
					params.height = icon_height;
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					imageConn.setLayoutParams(params);
					
					imageConn.setImageResource(soundConnectorRes);
				}
				else
				{
					imageConn.setVisibility(View.GONE);
				}
			}
			else
			{
				imageConn.setVisibility(View.GONE);
			}
			
			// A positive sound_version marks the row as new.
			if(imageNew != null && sound_version > 0) {
				imageNew.setVisibility(View.VISIBLE);
			}else{
				imageNew.setVisibility(View.GONE);
			}
			if(photo != null) {
				try {
					// 读取并设置图片显示
					if(sound_pic_path != null && sound_pic_path.equals("") == false)
					{
						// With NO_CACHE, Picasso doesn't read the image from its cache. The
						// default image shows while loading and on error. An empty path uses the
						// default directly, and any exception here is swallowed.
						Picasso.get()
								.load(sound_pic_path)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.resize(width, height)
								.placeholder(R.drawable.sound_default)
								.error(R.drawable.sound_default)
								.into(photo);
					}
					else
					{
						photo.setImageResource(R.drawable.sound_default);
					}
				}catch(Exception e)
				{}
			}

			//设置视频按钮，判断地址是否为空
			if(sound_video == null || sound_video.equals(""))
			{
				buttonVideo.setEnabled(false);
			}
			else
			{
				final String videoUrl = sound_video;

				buttonVideo.setEnabled(true);
				buttonVideo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogWindow.CreateWebActivity((MainActivity) myContext, videoUrl);
					}
				});
			}

			//按钮锁定功能，判断是否有功能选项
			if(sound_loco_data <= 0)
			{
				buttonLoco.setEnabled(false);
			}
			else
			{
				buttonLoco.setEnabled(true);
				int sound_factory2 = Integer.parseInt(mData.get(position).get("sound_db_icon").toString());
				final String sound_function = mData.get(position).get("sound_function").toString();
				buttonLoco.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogWindow.CreateSimpleConfirmWindow((MainActivity) myContext, R.string.sound_write_add_loco, soundid);
					}
				});
			}


			//按钮写入解码器
			if(mData.get(position).get("sound_download").toString().toLowerCase().equals("true")
				&& mData.get(position).get("sound_file").toString().length() == "PF90C3".length())
			{
				buttonFunction.setEnabled(true);

				buttonFunction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogWindow.CreateDangerConfirmWindow((MainActivity) myContext, R.string.sound_write_confirm, soundid, false);
					}
				});
			}
			else
			{
				buttonFunction.setEnabled(false);
			}
		}
		
		return view;
	}

}
