/*
 * Shows the signed-in user's profile tab and lets the user replace their avatar. CreateView binds
 * the views, and LoadUserData fills them from the shared Env.UserInfo on each resume or through
 * ReloadUserData. Tapping the avatar starts a chain of steps: a permission check, a
 * camera-or-gallery chooser, a square crop, then a background upload. onActivityResult routes each
 * step by request code, and the fields sdcardTempFile and tempFilePath carry file paths from one
 * step to the next. Every user action goes to the host activity through the FragmentEvent
 * listener, which is set in onAttach and cleared in onDetach.
 */
package com.evvadex.d9000.tab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.RoundImageView;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;

import evvadex.android.Parameters;
import evvadex.libcrypt.B64;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Objects;

/**
 * 用户信息面板
 */
public class TabUserInfo extends Fragment
{
    /**
     * Host activity cast in onAttach; navigation, messages and logout all go through it, and it is
     * null again after onDetach.
     */
    private FragmentEvent listener;                            // 触发事件
    /**
     * Camera/gallery chooser, built on the first avatar tap and reused for later taps.
     */
    private AlertDialog dialog;

    private RoundImageView user_head_image;
    private Button user_head_name;                            // 用户名称
    private Button userinfo_button_email;
    private Button userinfo_button_change;
    private Button userinfo_button_bind_mobile;
    private Button userinfo_button_bind_wechat;
    private Button userinfo_button_unregister;
    private Button userinfo_button_exit;
    private RelativeLayout user_bind_wechat;
    private RelativeLayout user_bind_phone;
    private RelativeLayout user_text_email;

    private Parameters P_server;


    /**
     * Both values serve as the crop aspect ratio and as the crop output size, so 256 and 256 give
     * a 1:1 crop scaled to a 256x256 image.
     */
    private int imageWidth = 256;
    private int imageHeight = 256;
    /***
     *图片的本地保存的路径
     */
    private File sdcardTempFile;
    /**
     * Absolute path of the file the next step reads: runCamera sets it to the camera capture, it
     * is replaced by the crop output path before the crop starts, and the upload thread reads and
     * deletes that file.
     */
    private String tempFilePath;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so the
     * three values must stay distinct.
     */
    private int DIALOG_RESULT_CAMERA = 100;
    private int DIALOG_RESULT_CROP = 101;
    private int DIALOG_RESULT_GALLERY = 102;

    private String picFormart = Bitmap.CompressFormat.PNG.toString();

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the name, bindings, avatar and email each time the tab becomes visible again.
        LoadUserData();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        P_server = new Parameters(context, "D9000_PARAM");
        try
        {
            // The host must implement FragmentEvent; otherwise the cast fails and is rethrown with
            // the host's description in the message.
            listener = (FragmentEvent) context;
            listener.HidePowerButtons();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tab_userinfo_layout, container, false);
        CreateView(view);
        return view;
    }

    /**
     * 动态权限的申请
     *
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 199 is the code that getPermissionRequest passes to requestPermissions.
        if(requestCode == 199)
        {
            if(grantResults.length > 0)
            {
                // Each entry updates the matching global flag in Env; permissions not named here
                // are ignored.
                for(int i = 0; i < grantResults.length; i++)
                {
                    if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE"))
                    {
                        Env.hasPermissionStorageWrite = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    else if(permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE"))
                    {
                        Env.hasPermissionStorageRead = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    else if(permissions[i].equals("android.permission.CAMERA"))
                    {
                        Env.hasPermissionCamera = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
            else
            {

                // An empty result array means the request was interrupted, so all three flags are
                // cleared.
                Env.hasPermissionStorageWrite          = false;
                Env.hasPermissionStorageRead = false;
                Env.hasPermissionCamera      = false;
            }


             // The chooser opens only when all three flags are true; a flag whose permission is
             // missing from this result keeps its earlier value.
             if(Env.hasPermissionCamera && Env.hasPermissionStorageRead && Env.hasPermissionStorageWrite)
            {
                runCamera();
            }
            else
            {

                listener.ShowMessageByID(R.string.userinfo_permission_error);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 获取返回码 RESULT_CANCELED = 0 RESULT_OK = -1
        System.out.println("RESULT  CODE : " + resultCode + "\n");
        System.out.println("REQUEST CODE : " + requestCode + "\n");
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is dropped without
        // a message.
        if (resultCode == Activity.RESULT_OK)
        {
            // Final step: upload the cropped image stored at tempFilePath.
            if(requestCode == DIALOG_RESULT_CROP)
            {
                // When offline, only an error is shown; no upload starts and the cropped file is
                // not deleted.
                if(!Env.InternetConnected)
                {
                    listener.ShowMessageByID(R.string.error_neterror);
                }
                else
                {
                    // 上传图片
                    Thread thread = new Thread() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Deletes the camera capture file if one was recorded; the crop
                                // wrote its result to a separate file.
                                if(sdcardTempFile != null)
                                {
                                    sdcardTempFile.delete();
                                }

                                File uploadFile = new File(tempFilePath);

                                FileInputStream fis = new FileInputStream(uploadFile);
                                // The buffer is sized to the file length up front; the loop copies
                                // 1 KB at a time until read returns -1.
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int)uploadFile.length());
                                byte[] buf = new byte[1024];
                                int readbyte;
                                while((readbyte = fis.read(buf)) != -1)
                                {
                                    outputStream.write(buf, 0, readbyte);
                                }
                                byte[] bitmapData = outputStream.toByteArray();
                                fis.close();
                                outputStream.close();

                                // The server call takes the image as an encoded string built from
                                // the raw bytes, not as the file itself.
                                String fileData = B64.encodeToString(bitmapData);

                                DBUserManage dbum = new DBUserManage();
                                String result = dbum.editUserHead(Env.UserID, fileData);
                                // On success the new bytes become the in-memory avatar and are
                                // stored locally before the host reloads, so the next LoadUserData
                                // shows the new image.
                                if(result.equals(DxdcServieReturn.EXECUTE_SUCESS))
                                {
                                    Env.UserInfo.user_head_data = bitmapData;
                                    // 将用户信息保存到sqlite
                                    DBUserManage.saveUserinfo(Env.UserInfo);
                                    listener.ReloadUserInfo();

                                    // Messages go through runOnUiThread because this code runs on
                                    // the upload thread, not the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.ShowMessageByID(R.string.userinfo_upload_success);
                                        }
                                    });
                                }
                                else
                                {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.ShowMessageByID(R.string.userinfo_upload_error);
                                        }
                                    });
                                }
                                // The cropped file is deleted after either server outcome, but it
                                // stays on disk if an exception was thrown before this point.
                                uploadFile.delete();
                            }
                            catch (Exception e)
                            {
                                TraceLog.Print(e.getMessage());
                                // The fragment may have been detached during the upload, so both
                                // the activity and the listener are checked before the error is
                                // reported.
                                Activity activity = getActivity();
                                if(activity != null)
                                {
                                    activity.runOnUiThread(() -> {
                                        if(listener != null)
                                        {
                                            listener.ShowMessageByID(R.string.userinfo_upload_error);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
            else if(requestCode == DIALOG_RESULT_CAMERA)
            {
                try
                {
                    // 获取输出文件名
                    File output= Env.getOutputFile();

                    // A null output file becomes an exception, so it ends in the same camera error
                    // message as other failures.
                    if(output == null)
                    {
                        throw new Exception("Image file isnull");
                    }
                    // The crop reads the camera capture in sdcardTempFile and writes to this fresh
                    // file, whose path replaces tempFilePath for the upload step.
                    tempFilePath = output.getAbsolutePath();

                    Intent intent = new Intent("com.android.camera.action.CROP");

                    intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");//设置要剪切的图片路径,以及文件类型
                    intent.putExtra("output", Uri.fromFile(output));//返回值一个URI
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", imageWidth);
                    intent.putExtra("aspectY", imageHeight);
                    intent.putExtra("outputX", imageWidth);
                    intent.putExtra("outputY", imageHeight);
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);//黑边
                    // The crop result returns with DIALOG_RESULT_CROP, which runs the upload
                    // branch above.
                    startActivityForResult(intent, DIALOG_RESULT_CROP);
                }
                catch(Exception e)
                {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_camera_error);
                }
            }
            else if(requestCode == DIALOG_RESULT_GALLERY)
            {
                try
                {
                    // 获取输出文件名
                    File output= Env.getOutputFile();

                    if(output == null)
                    {
                        throw new Exception("Image file isnull");
                    }
                    // Same crop setup as the camera branch, except that the source is the URI the
                    // picker returned in data.
                    tempFilePath = output.getAbsolutePath();

                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // data is read here, so a null result intent throws and ends in the gallery
                    // error message.
                    System.out.println("Open image file : " + data.getDataString());
                    intent.setDataAndType(data.getData(), "image/*");//设置要剪切的图片路径,以及文件类型
                    intent.putExtra("output", Uri.fromFile(output));//返回值一个URI
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", imageWidth);
                    intent.putExtra("aspectY", imageHeight);
                    intent.putExtra("outputX", imageWidth);
                    intent.putExtra("outputY", imageHeight);
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);//黑边
                    startActivityForResult(intent, DIALOG_RESULT_CROP);
                }
                catch(Exception e)
                {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_gallery_error);
                }
            }
        }

    }

    /**
     * 生成画面
     *
     * @param view
     */
    protected void CreateView(View view)
    {
        // With no logged-in user (UserID zero or below) the host is asked to log out, but the view
        // is still built and returned.
        if(listener != null && Env.UserID <= 0)
        {
            listener.Logout();
        }

        user_head_image = view.findViewById(R.id.tab_userinfo_head_image);
        user_head_name = view.findViewById(R.id.tab_userinfo_user_name);                        // 用户名称
        userinfo_button_change = view.findViewById(R.id.tab_user_info_button_change_pass);        // 修改密码
        userinfo_button_bind_mobile = view.findViewById(R.id.tab_user_info_button_bindphone);    // 绑定电话
        userinfo_button_bind_wechat = view.findViewById(R.id.tab_user_info_button_bindwechat);   // 绑定微信
        userinfo_button_exit = view.findViewById(R.id.tab_user_info_button_exit);                // 注销登录
        user_bind_wechat = view.findViewById(R.id.tab_user_info_row_bindwechat);
        user_bind_phone = view.findViewById(R.id.tab_user_info_row_bindphone);
        user_text_email = view.findViewById(R.id.tab_user_info_email_layout);

        userinfo_button_email = view.findViewById(R.id.tab_user_info_email_text);
        userinfo_button_unregister = view.findViewById(R.id.tab_user_info_button_unregister);    // 删除账户

        // Env.VERSION_CN chooses which account rows appear: the phone and WeChat binding rows in
        // one case, the email row in the other.
        if(Env.VERSION_CN)
        {
            user_bind_phone.setVisibility(View.VISIBLE);
            user_bind_wechat.setVisibility(View.VISIBLE);
            user_text_email.setVisibility(View.GONE);
        }
        else
        {
            user_bind_phone.setVisibility(View.GONE);
            user_bind_wechat.setVisibility(View.GONE);
            user_text_email.setVisibility(View.VISIBLE);
        }

        // 绑定事件
        View.OnClickListener buttonListener = v -> {
            // One listener serves all six clickable views and dispatches on the view id; the email
            // button and the rows get no listener here.
            switch (v.getId())
            {
                case R.id.tab_userinfo_head_image:
                    getPermissionRequest();
                    break;
                case R.id.tab_user_info_button_change_pass:
                    listener.ChangeUserInfomationPassword();
                    break;
                case R.id.tab_user_info_button_bindphone:
                    listener.ChangeUserInfomationBind();
                    break;
                case R.id.tab_user_info_button_bindwechat:
                    // WeChat binding opens only when the host's CheckWechat returns true;
                    // otherwise an error message is shown.
                    if(listener.CheckWechat())
                    {
                        listener.ChangeUserInfomationWechat();
                    }
                    else
                    {
                        listener.ShowMessageByID(R.string.error_wechat_error);
                    }
                    break;
                case R.id.tab_user_info_button_exit:
                    listener.Logout();
                    break;
                case R.id.tab_user_info_button_unregister:
                    listener.DeleteAccount();
                    break;
                default:
                    break;
            }
        };

        user_head_image.setOnClickListener(buttonListener);
        userinfo_button_change.setOnClickListener(buttonListener);
        userinfo_button_bind_mobile.setOnClickListener(buttonListener);
        userinfo_button_bind_wechat.setOnClickListener(buttonListener);
        userinfo_button_exit.setOnClickListener(buttonListener);
        userinfo_button_unregister.setOnClickListener(buttonListener);
    }

    /**
     * 加载用户信息
     *
     */
    private void LoadUserData()
    {
        // Each field has its own null check and try block, so one bad value does not stop the
        // others from being shown.
        if(Env.UserInfo != null)
        {
            if(Env.UserID > 0)
            {
                // The pattern puts a literal prefix before a zero-padded five-digit number: UserID
                // 42 shows as UID00042, and 1234567 shows as UID1234567.
                user_head_name.setText(new DecimalFormat("UID00000").format(Env.UserID));
            }
            try
            {
                if(Env.UserInfo.user_tel_num != null && !Env.UserInfo.user_tel_num.equals(""))
                {
                    // The stored number is encrypted. Once it decrypts to a non-empty value, the
                    // button shows it and loses its click listener, so a bound number cannot be
                    // rebound from here.
                    String bindMobile = Crypt.Decrypt(Env.UserInfo.user_tel_num);
                    if(!bindMobile.equals(""))
                    {
                        userinfo_button_bind_mobile.setText(bindMobile);
                        userinfo_button_bind_mobile.setOnClickListener(null);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if(Env.UserInfo.user_wechat_num != null && !Env.UserInfo.user_wechat_num.equals(""))
                {
                    // Any non-empty WeChat id counts as bound; the button text changes and its
                    // listener is removed.
                    userinfo_button_bind_wechat.setText(R.string.userinfo_bound);
                    userinfo_button_bind_wechat.setOnClickListener(null);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if(Env.UserInfo.user_head_data != null && Env.UserInfo.user_head_data.length > 0)
                {
                    // If the bytes cannot be decoded, BitmapFactory returns null and the image
                    // view is given null.
                    Bitmap image = BitmapFactory.decodeByteArray(Env.UserInfo.user_head_data, 0, Env.UserInfo.user_head_data.length);
                    user_head_image.setImageBitmap(image);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // This block sits outside the UserInfo null check; any exception here, including a failed
        // decrypt, is swallowed and the email text stays as it was.
        if(!Env.VERSION_CN)
        {
            try
            {
                String userEmail = Crypt.Decrypt(Env.UserInfo.user_email);
                // Long addresses get smaller text: 26 or more characters use 12sp, 23 to 25 use
                // 16sp, and 22 or fewer keep the layout's size.
                if(userEmail.length() > 25)
                {
                    userinfo_button_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                else if(userEmail.length() > 22)
                {
                    userinfo_button_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                userinfo_button_email.setText(userEmail);
            }
            catch(Exception e)
            {}
        }
    }

    private void getPermissionRequest()
    {

        // Below API 23, permissions are granted at install, so the flags are set and the chooser
        // opens at once. From API 23 on, all three permissions must already be held; otherwise
        // they are requested with code 199 and onRequestPermissionsResult continues the flow.
        if(Build.VERSION.SDK_INT >= 23)
        {
            // requireNonNull throws if the fragment is no longer attached to an activity.
            if(Objects.requireNonNull(getActivity()).checkCallingPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkCallingPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkCallingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                TraceLog.Print("Permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
                Env.hasPermissionStorageWrite = true;
                Env.hasPermissionStorageRead = true;
                Env.hasPermissionCamera      = true;
                runCamera();
            }
            else
            {
                TraceLog.Print("Request permissions , SDK version is " + Build.VERSION.SDK_INT);
                requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 199);
            }
        }
        else
        {
            TraceLog.Print("Ingore permission request , SDK version is " + Build.VERSION.SDK_INT);
            Env.hasPermissionStorageWrite = true;
            Env.hasPermissionStorageRead = true;
            Env.hasPermissionCamera      = true;
            runCamera();
        }
    }


    private void runCamera()
    {
        if(dialog == null)
        {
            dialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                    .setItems(new String[]{getResources().getString(R.string.userinfo_camera),
                            getResources().getString(R.string.userinfo_gallery)},
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int position)
                                {
                                    // Item 0 takes a new photo and item 1 picks an existing image,
                                    // matching the order of the two labels above.
                                    if(position == 0)
                                    {
                                        // The capture file is kept in sdcardTempFile so that the
                                        // DIALOG_RESULT_CAMERA branch can crop it and the upload
                                        // step can delete it.
                                        try
                                        {
                                            // 获取输出文件名
                                            sdcardTempFile = Env.getOutputFile();
                                            if(sdcardTempFile == null)
                                            {
                                                throw new Exception("Image file isnull");
                                            }
                                            tempFilePath = sdcardTempFile.getAbsolutePath();

                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                            {
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                                            // The capture activity starts only on devices that
                                            // report a camera; otherwise the choice does nothing
                                            // and shows no message.
                                            if(Objects.requireNonNull(getActivity()).getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                                            {
                                                startActivityForResult(intent, DIALOG_RESULT_CAMERA);
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            TraceLog.Print(e.getMessage());
                                            listener.ShowMessageByID(R.string.userinfo_camera_error);
                                        }


                                    }
                                    else if(position == 1)
                                    {
                                        try
                                        {
                                            Intent picker = new Intent();
                                            picker.setAction(Intent.ACTION_PICK);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                            {
                                                picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }
                                            picker.setType("image/*");

                                            // The picked image comes back as a URI in data under
                                            // DIALOG_RESULT_GALLERY, where it is sent to the crop.
                                            startActivityForResult(picker, DIALOG_RESULT_GALLERY);
                                        }
                                        catch(Exception e)
                                        {
                                            TraceLog.Print(e.getMessage());
                                            listener.ShowMessageByID(R.string.userinfo_gallery_error);
                                        }
                                    }
                                }
                            }
                    ).create();
        }

        // The cached dialog is shown only if it is not already on screen, so repeated taps do not
        // stack it.
        if(!dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * Can be called off the UI thread: it posts an empty message to handler, whose callback runs
     * LoadUserData on the looper of the thread that created this fragment.
     */
    public void ReloadUserData()
    {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    /**
     * Created with the fragment, using the creating thread's looper; every message, whatever its
     * content, triggers one LoadUserData call and is reported as handled.
     */
    protected Handler handler = new Handler((Message message) -> {
        LoadUserData();
        return true;
    });
}
