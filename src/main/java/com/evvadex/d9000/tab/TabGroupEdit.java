/*
 * Fragment that edits one locomotive: its name, a numeric address from 1 to 9999, an active
 * switch, an image, and a grid of function entries. When the view is created it loads the record
 * whose id is in Env.CurrentEditLocoID, or a new Loco with a default name, and copies it into the
 * widgets and into a list of maps that backs the function grid. Tapping the image checks
 * permissions and then offers default, camera or gallery; camera and gallery results pass through
 * the system crop activity, and the cropped file is stored on the Loco as raw bytes. The save
 * button validates input and hands off to the host activity, while SaveLoco copies the widgets
 * back into the Loco and persists it.
 */
package com.evvadex.d9000.tab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.control.FunctionGridEditAdapter;
import com.evvadex.d9000.control.LocoListImageDialog;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;

import evvadex.webservice.data.dbLocoFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabGroupEdit extends Fragment {
	
	// resource
	private TextView text_name,text_address,text_active;
	/**
	 * Editable fields whose text is checked by the save listener and parsed again in
	 * ViewDataToLoco.
	 */
	private EditText edit_name,edit_address;
	private Switch edit_active;
	private ImageView edit_image;
	private GridView grid_functions;
	private LinearLayout view_layout,view_loco_image;
	private Button button_save;
	// page event
	FragmentEvent listener;
	// data
	protected Loco loco;
	/**
	 * Adapter over the functions list; each change to the list is followed by Reload so the grid
	 * shows it.
	 */
	private FunctionGridEditAdapter func_adapter;
	/**
	 * Rows of the function grid, each a map with the keys image, text, func and mode; a last row
	 * with func -1 is the add placeholder.
	 */
	private ArrayList<Map<String, Object>> functions;

	// 摄像头相册用
	private File sdcardTempFile;
	/**
	 * Request codes that onActivityResult uses to tell the camera, crop and gallery results apart.
	 */
	private int DIALOG_RESULT_CAMERA = 100 ;
	// 摄像头相册crop用
	private int DIALOG_RESULT_CROP = 101 ;
	private int DIALOG_RESULT_GALLERY = 102 ;
	// 临时图片
	private String tempFilePath ;
	private String picFormart = Bitmap.CompressFormat.PNG.toString();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//拍照，拍摄视频
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// Installs a VM policy built from a fresh builder, replacing the process-wide one; the
		// camera and crop intents below hand out file URIs made by Uri.fromFile.
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onAttach (Context context){
		super.onAttach(context);
		try {
			// The host must implement FragmentEvent, because messages, keyboard hiding and the
			// save hand-off all go through this listener; any other host fails here with a
			// ClassCastException.
			listener = (FragmentEvent) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + "must implement FragmentChange");
		}
	}
	@Override
	public void onDetach (){
		super.onDetach();
		listener = null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 创建Fragment使用的View
		View root = inflater.inflate(R.layout.tab_group_edit_layout, container, false);
		// 获取资源
		text_name = (TextView) root.findViewById(R.id.loco_edit_text_name);
		text_address = (TextView) root.findViewById(R.id.loco_edit_text_address);
		text_active = (TextView) root.findViewById(R.id.loco_edit_text_active);
		button_save = (Button) root.findViewById(R.id.groupedit_loco_save);
		edit_name = (EditText) root.findViewById(R.id.loco_edit_name);
		edit_address = (EditText) root.findViewById(R.id.loco_edit_address);
		edit_active = (Switch) root.findViewById(R.id.loco_edit_active);
		edit_image = (ImageView) root.findViewById(R.id.groupedit_image_loco_edit);
		grid_functions = (GridView) root.findViewById(R.id.groupedit_grid_functions);
		view_layout = (LinearLayout) root.findViewById(R.id.groupedit_view);
		// 设置尺寸
		view_loco_image = (LinearLayout) root.findViewById(R.id.groupedit_view_loco_image);
		LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) view_loco_image.getLayoutParams();
		// The image box takes the screen width not used by the power button scale, less 1%, and is
		// as tall as that scale; e.g. a width of 1000 px and a scale of 0.2 give 792 x 200 px with
		// a 20 px left margin.
		lp0.width = (int) ((DeviceDefine.DEVICE_WIDTH_PIXELS*(1-DeviceDefine.BUTTON_POWER_SCALE))*0.99);
		lp0.height = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.BUTTON_POWER_SCALE);
		lp0.leftMargin = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS*0.02);
		view_loco_image.setLayoutParams(lp0);
		edit_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 文字尺寸
		int textSize = DeviceDefine.DEVICE_WIDTH_PIXELS;
		float textViewSize = DeviceDefine.LOCO_EDIT_TEXTVIEW_FONT_SIZE;
		textSize = DeviceDefine.DEVICE_WIDTH_PIXELS;
		float editViewSize = DeviceDefine.LOCO_EDIT_EDITTEXT_FONT_SIZE;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				(int) (textSize*DeviceDefine.LOCO_EDIT_TEXTVIEW_WIDTH_SCALE),
				(int) (textSize*DeviceDefine.LOCO_EDIT_TEXTVIEW_HEIGHT_SCALE));
		lp1.leftMargin = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS*0.02);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (textSize*DeviceDefine.LOCO_EDIT_EDITTEXT_HEIGHT_SCALE));
		lp2.rightMargin = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS*0.02);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (textSize*DeviceDefine.LOCO_EDIT_EDITTEXT_HEIGHT_SCALE));

		int setHeight = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.LOCO_EDIT_GRID_FUNCTION_SCALE);
		int setWidth = setHeight/5;
		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) grid_functions.getLayoutParams();
		lp5.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp5.height = 0;

		grid_functions.setLayoutParams(lp5);

		// 焦点事件
		View.OnClickListener focus = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftInput();
			}
		};
		view_layout.setOnClickListener(focus);// 点击界面隐藏键盘
		edit_active.setOnClickListener(focus);// 点击界面隐藏键盘
		// 机车头像编辑
		View.OnClickListener croplocoimage = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideSoftInput();
				getPermissionRequest();
			}
		};
		edit_image.setOnClickListener(croplocoimage);
		// 保存事件
		View.OnClickListener save = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftInput();

				// Name rules: it must not be empty and can be at most 20 characters; the first
				// failed check shows its message and stops the save.
				if (edit_name.getText().toString().equals("")) {
					listener.ShowMessageByID(R.string.loco_edit_nameisnull);
					return;
				}else {
					if (edit_name.getText().toString().length() > 20) {
						listener.ShowMessageByID(R.string.loco_edit_nametoolong);
						return;
					}
				}

				if (edit_address.getText().toString().equals("")) {
					listener.ShowMessageByID(R.string.loco_edit_numberisnull);
					return;
				}else {
					try {
						// The address must parse as an int in 1..9999; "0", "10000" and "abc" all
						// show the same numbererror message, the last one through the catch.
						int number = Integer.parseInt(edit_address.getText().toString());
						if (number<1||number>9999) {
							listener.ShowMessageByID(R.string.loco_edit_numbererror);
							return;
						}
					} catch (Exception e) {
						listener.ShowMessageByID(R.string.loco_edit_numbererror);
						return;
					}
				}
				listener.ChangeEditListFragmentSave();
			}
		};
		button_save.setOnClickListener(save);
		// 点击功能列表隐藏键盘
		AdapterView.OnItemClickListener list = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				HideSoftInput();
			}
		};
		grid_functions.setOnItemClickListener(list);
		// Any id above zero means edit the stored loco; zero or a negative id starts a new one, so
		// CreateEditView must set the id before this view is created.
		if (Env.CurrentEditLocoID>0) {
			LoadLocoData();
		}else {
			LoadLocoNew();
		}
		return root;
	}

	/**
	 * 摄像头 相册权限
	 * @param requestCode 请求码
	 * @param permissions 权限
	 * @param grantResults 授权结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 摄像头 相册权限
		if(requestCode == 199)
		{
			if(grantResults.length>0){
				for (int i = 0; i < grantResults.length; i++) {
					switch (permissions[i]) {
						case "android.permission.READ_EXTERNAL_STORAGE":
							Env.hasPermissionStorageRead = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
							break;
						case "android.permission.WRITE_EXTERNAL_STORAGE":
							Env.hasPermissionStorageWrite = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
							break;
						case "android.permission.CAMERA":
							Env.hasPermissionCamera = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
							break;
					}
				}
			}else{
				Env.hasPermissionStorageWrite = false;
				Env.hasPermissionStorageRead = false;
				Env.hasPermissionCamera = false;
			}

			// The camera and gallery dialog opens only when all three shared Env flags are true;
			// otherwise the user can only choose a built-in image.
			if (Env.hasPermissionCamera
					&& Env.hasPermissionStorageRead
					&& Env.hasPermissionStorageWrite) {
				runCamera();
			}
			else
				DialogWindow.CreateLocoDefaultImageSelectWindow((MainActivity) getActivity());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			// Last step of the image flow: show the cropped file, read its bytes into the Loco,
			// and mark its image url as -1 so the byte data stands for a custom image.
			if (requestCode == DIALOG_RESULT_CROP) {
				try {
					Bitmap bmp = null;
					bmp = BitmapFactory.decodeFile(tempFilePath);
					edit_image.setImageBitmap(bmp);
					File f = new File(tempFilePath);
					FileInputStream fis = new FileInputStream(f);
					// The buffer starts at the file length, and the 1 KB read loop copies the
					// whole file, however large, into buf.
					ByteArrayOutputStream baos = new ByteArrayOutputStream((int) f.length());
					byte[] b = new byte[1024];
					int n;
					while ((n = fis.read(b)) != -1) {
						baos.write(b, 0, n);
					}
					byte[] buf = baos.toByteArray();
					fis.close();
					baos.close();
					if(null != loco){
						loco.setLocoImageData(buf);
						loco.setLocoImageUrl(-1);
					}
					// 删除临时文件
					TraceLog.Print("temp loco picture delete : " + f.delete());
					// Returns before the outer ifs end; if reading fails, the exception is only
					// logged and the loco keeps its earlier image data.
					return ;
					
				} catch (Exception e) {
					TraceLog.Print(e.getMessage());
				}
			}else if(requestCode == DIALOG_RESULT_CAMERA) {
				try {
					//用户头像裁剪
					CropLocoImage(Uri.fromFile(sdcardTempFile));
				} catch (Exception e) {
					TraceLog.Print(e.getMessage());
					listener.ShowMessageByID(R.string.userinfo_camera_error);
				}
			}else if(requestCode == DIALOG_RESULT_GALLERY) {
				try {
					//用户头像裁剪
					CropLocoImage(data.getData());
				} catch (Exception e) {
					TraceLog.Print(e.getMessage());
					listener.ShowMessageByID(R.string.userinfo_gallery_error);
				}
			}

		}

	}

	/**
	 * Sends the picked image to the system crop activity and points its output at a new file from
	 * Env.getOutputFile, whose path goes into tempFilePath for the DIALOG_RESULT_CROP branch. It
	 * throws when no output file can be made, and callers turn that into a camera or gallery error
	 * message.
	 */
	private void CropLocoImage(Uri uri) throws Exception {

		File dir = Env.getOutputFile();
		if (null == dir) {
			throw new Exception("Image file isnull");
		}
		tempFilePath = dir.getAbsolutePath();

		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("output", Uri.fromFile(dir));// 直接将裁剪后的图片存放在SD卡上
		intent.putExtra("crop", "true");
		// A 900:180 (5:1) crop box with a 900 x 180 px output matches the wide loco image strip.
		intent.putExtra("aspectX", 900);// 裁剪框比例
		intent.putExtra("aspectY", 180);
		intent.putExtra("outputX", 900);// 输出图片大小
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		startActivityForResult(intent, DIALOG_RESULT_CROP);
	}
	// 隐藏输入法
	public void HideSoftInput() {
		listener.HideSoftInput();
	}
	
	/**
	 * 请求权限
	 * android 6.0需要动态请求权限
	 */
	private void getPermissionRequest() {

		// From API 23 permissions are granted at run time; below that the manifest grants them, so
		// the flags are set to true and the dialog opens at once.
		if(Build.VERSION.SDK_INT>=23 )
		{
			if ( getActivity().checkCallingPermission(Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED
					&& getActivity().checkCallingPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED
					&& getActivity().checkCallingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED){
				TraceLog.Print("Permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
				Env.hasPermissionStorageWrite = true;
				Env.hasPermissionStorageRead = true;
				Env.hasPermissionCamera = true;
				runCamera();
			}else{
				/**
				 * 第一个参数是一个数组，里面每一个元素是需要动态申请的权限列表(可以是1个或者多个)
				 * 第二个参数是一个标识请求的参数，用来在onRequestPermissionsResult中处理请求权限的结果
				 */
				TraceLog.Print("Request permissions , SDK version is " + Build.VERSION.SDK_INT);
				// The answer arrives in onRequestPermissionsResult with code 199, which sets the
				// Env flags and opens the dialog or the default image window.
				requestPermissions(new String[]{
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA
						},
						199);
			}
		}else{
			TraceLog.Print("Ingore permission request , SDK version is " + Build.VERSION.SDK_INT);
			Env.hasPermissionStorageWrite = true;
			Env.hasPermissionStorageRead = true;
			Env.hasPermissionCamera = true;
			runCamera();
		}
	}
	/**
	 * 运行摄像头
	 */
	private void runCamera() {
		// Offers three choices in the order of the arrays below; which 0, 1 and 2 in the click
		// handler match default image, camera and gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		int[] stringId = new int[]{R.string.loco_edit_default,R.string.loco_edit_camera,R.string.loco_edit_gallery};
		int[] drawableId = new int[]{R.drawable.loco_image_icon_1,R.drawable.loco_image_icon_2,R.drawable.loco_image_icon_3};

		 ListAdapter adapter = new LocoListImageDialog(getActivity(),
				 stringId,
				 drawableId);
		 builder.setAdapter(adapter, (dialog, which) -> {
			boolean bok;
			if (which == 0) {
				DialogWindow.CreateLocoDefaultImageSelectWindow((MainActivity) getActivity());
			} else if (which == 1) {
				try {
					// The camera writes its photo to this file, which becomes the crop input when
					// DIALOG_RESULT_CAMERA returns.
					sdcardTempFile = Env.getOutputFile();
					if (null == sdcardTempFile) {
						throw new Exception("Image file isnull");
					}
					tempFilePath = sdcardTempFile.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if(Build.VERSION.SDK_INT>=24){
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
					// Without a camera feature the capture intent is not started and nothing
					// happens, though the temp file was already made.
					bok = getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
					if (bok) {
						startActivityForResult(intent, DIALOG_RESULT_CAMERA);
					}
				} catch (Exception e) {
					TraceLog.Print(e.getMessage());
					listener.ShowMessageByID(R.string.userinfo_camera_error);
				}

			} else if (which == 2) {
				//相册本地
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					if(Build.VERSION.SDK_INT>=24){
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.setType("image/*");
					startActivityForResult(intent, DIALOG_RESULT_GALLERY);
				} catch (Exception e) {
					TraceLog.Print(e.getMessage());
					listener.ShowMessageByID(R.string.userinfo_gallery_error);
				}
			}
		});
		builder.create();
		builder.show();
	}
	public void CreateEditView(int loco_unique_id) {
		// Only stores the id; it has effect when onCreateView next runs and reads
		// Env.CurrentEditLocoID.
		Env.CurrentEditLocoID = loco_unique_id;
	}
	// 选择机车图标内置资源
	public void SetLocoImage(int loco_image) {
		// Picks a built-in image by index; clearing the byte data matters because LocoDataToView
		// shows saved bytes in place of the image url whenever there are any.
		edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(loco_image));
		if(null != loco){
			loco.setLocoImageUrl(loco_image);
			loco.setLocoImageData(null);
		}
	}
	// 从数据库加载机车数据
	private void LoadLocoData() {
		loco = new Loco();
		loco.LoadFromData(Env.CurrentEditLocoID);
		LocoDataToView();
	}
	// 创建新机车
	private void LoadLocoNew() {
		loco = new Loco();
		loco.setLocoName(getActivity().getResources().getString(R.string.loco_edit_name_default));
		LocoDataToView();
	}
	// 机车数据->View
	private void LocoDataToView() {
		edit_name.setText(loco.getLocoName());
		edit_address.setText(String.valueOf(loco.getLocoAddress()));
		edit_active.setChecked(loco.getIsActive());
		// Saved bytes win over the image index; if decoding throws, the built-in image for
		// getLocoImageUrl is used.
		if (loco.getLocoImageData() != null && loco.getLocoImageData().length>0) {
			try {
				Bitmap bmp = BitmapFactory.decodeByteArray(loco.getLocoImageData(), 0, loco.getLocoImageData().length);
				edit_image.setImageBitmap(bmp);
			} catch (Exception e) {
				edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(loco.getLocoImageUrl()));
			}
		}else{
			edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(loco.getLocoImageUrl()));
		}
		
		functions = new ArrayList<Map<String, Object>>();
		List<dbLocoFunction> data = loco.getLocoFunctions();
		if (data != null) {
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("image", loco.getLocoFunctions().get(i).icon);
					item.put("text", loco.getLocoFunctions().get(i).name);
					item.put("func", loco.getLocoFunctions().get(i).add);
					item.put("mode", loco.getLocoFunctions().get(i).mode);
					functions.add(item);
				}
			}
		}
		// The add placeholder is appended only when fewer than 30 functions exist; e.g. 29 give 30
		// rows with the placeholder, and 30 give 30 rows without it.
		if ((data == null) || (data.size() < 30)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", R.mipmap.function_edit_add);
			item.put("text", getActivity().getResources().getString(R.string.loco_edit_function_add));
			item.put("func", -1);
			item.put("mode", 0);
			functions.add(item);
		}
		func_adapter = new FunctionGridEditAdapter(
				this, 
				functions,
				R.layout.grid_item_function_edit,
				new String[] { "text" },
				new int[] { R.id.groupedit_grid_text_function });
		grid_functions.setAdapter(func_adapter);
	}
	// 界面数据->机车
	private void ViewDataToLoco() {
		try {
			loco.setLocoName(edit_name.getText().toString());
			loco.setLocoAddress(Integer.parseInt(edit_address.getText().toString()));
			loco.setIsActive(edit_active.isChecked());
			
			List<dbLocoFunction> data = new ArrayList<dbLocoFunction>();
			// A last entry with func -1 is the "add" placeholder from LocoDataToView and is not
			// saved. If a saved value does not parse, the exception is swallowed and
			// setLocoFunctions is not called.
			int count = functions.size();
			// String.valueOf is used because func may hold an Integer from LocoDataToView or a
			// Byte from loco data.
			if (count > 0 && "-1".equals(String.valueOf(functions.get(count - 1).get("func")))) {
				count--;
			}
			for (int i = 0; i < count; i++) {
				dbLocoFunction item = new dbLocoFunction();
				// Byte.parseByte limits func to -128..127; a larger value throws, and the catch
				// below drops the whole function list update.
				item.add = Byte.parseByte(String.valueOf(functions.get(i).get("func")));
				item.name = String.valueOf(functions.get(i).get("text"));
				item.icon = Integer.parseInt(String.valueOf(functions.get(i).get("image")));
				item.mode = Integer.parseInt(String.valueOf(functions.get(i).get("mode")));
				data.add(item);
			}
			loco.setLocoFunctions(data);
		} catch (Exception e) {
			
		}
	}
	// 编辑操作宏
	public void FunctionAdd() {
		HideSoftInput();
		// Position -1 asks the dialog to add a row; the dialog's result is expected to come back
		// through FunctionEdit.
		DialogWindow.CreateLocoFunctionEditWindow((MainActivity) getActivity(), this, -1, functions);
	}
	public void FunctionChange(int position) {
		HideSoftInput();
		DialogWindow.CreateLocoFunctionEditWindow((MainActivity) getActivity(), this, position, functions);
	}
	public void FunctionRemove(int position) {
		HideSoftInput();
		// Removes the row by grid index and refreshes; the add placeholder is not added back when
		// the list had none.
		functions.remove(position);
		func_adapter.Reload(functions);
	}
	public void FunctionEdit(int position, String text, int func, int image, int model) {
		// An empty label gets a default from the number: func 12 gives "F12" and func 3 gives
		// "F03".
		if (text.equals("") && func>=10) {
			text = "F" + func;
		}else if (text.equals("")) {
			text = "F0" + func;
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("image", image);
		item.put("text", text);
		item.put("func", func);
		item.put("mode", model);
		
		// A valid index replaces that row; any other position inserts before the last row, so a
		// new entry lands just before the add placeholder when one exists.
		if ((position >= 0) && (position < functions.size())) {
			functions.set(position, item);
		}else {
			functions.add(functions.size() - 1, item);
		}
		func_adapter.Reload(functions);
	}
	// 保存数据到数据库
	public void SaveLoco() {
		if (loco != null) {
			ViewDataToLoco();
			// Env.LOCO_DATA_CHANGED is set only when SaveToData reports success, so a failed save
			// leaves the flag as it was.
			if (loco.SaveToData()) {
				Env.LOCO_DATA_CHANGED = true;
			}
		}
	}
}
