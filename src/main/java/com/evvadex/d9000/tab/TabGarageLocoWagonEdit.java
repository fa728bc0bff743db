/*
 * Fragment for editing one loco or wagon record: its name, address, active flag, image and
 * function list. onCreateView inflates and sizes the views and wires the listeners. It then either
 * builds a fresh Loco or loads a stored one by Env.CurrentEditLocoID, and LocoDataToView copies it
 * into the widgets and the function grid. An image tap runs a permission check, then a picker
 * whose camera or gallery result goes through a crop intent; the cropped file's bytes are stored
 * on the loco. SetEditType and CreateEditView must run before the view is created, because
 * onCreateView reads both; SaveLoco copies the widgets back and persists.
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.base.LOCO_EDIT;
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
import java.util.Objects;

public class TabGarageLocoWagonEdit extends Fragment {

    private TextView     text_name;
    private TextView     text_address;
    private TextView     text_active;
    private Button       button_save;
    private EditText     edit_name;
    private EditText     edit_address;
    private Switch       edit_active;
    private LinearLayout view_layout;

    private ImageView edit_image;

    /**
     * Grid of the loco's functions, shown through func_adapter.
     */
    private GridView                     grid_functions;
    private FunctionGridEditAdapter      func_adapter;
    /**
     * Backing list for the grid; each map has keys image, text, func and mode, and while fewer
     * than 70 functions were loaded the last entry is an add tile with func -1.
     */
    private ArrayList<Map<String, Object>> functions;

    private LinearLayout           view_loco_image;

    /**
     * Record being edited, replaced on each view creation; the image setters check it for null
     * because it is unset until onCreateView runs.
     */
    protected Loco loco;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; used to show messages, hide the
     * keyboard and request a save.
     */
    FragmentEvent listener;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int    DIALOG_RESULT_CAMERA  = 100;
    private final int    DIALOG_RESULT_CROP    = 101;
    private final int    DIALOG_RESULT_GALLERY = 102;
    /**
     * File the crop result is read from; CropLocoImage sets it to the crop output, replacing the
     * camera path the picker stored earlier.
     */
    private       String tempFilePath;
    /**
     * Camera capture target, later handed to the crop step as its source.
     */
    private       File   sdcardTempFile;
    private final String picFormart            = Bitmap.CompressFormat.PNG.toString();

    /**
     * LOCO, WAGON or TRAIN as set by SetEditType; it picks the default name and image, the preset
     * image set and the wagon flag on save.
     */
    private LOCO_EDIT m_edit = null;
    /**
     * Function names in grid order, plus "ADD" when the add tile is present; rebuilt by
     * LocoDataToView.
     */
    private List<String> strList;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public TabGarageLocoWagonEdit() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The host must implement FragmentEvent; otherwise attaching fails with a ClassCastException
     * naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (FragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Builds the edit screen, then fills it from a new or stored loco; m_edit and
     * Env.CurrentEditLocoID must already be set.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_garage_edit_loco_wagon_layout, container, false);

        text_name = (TextView) view.findViewById(R.id.loco_edit_text_name);
        text_address = (TextView) view.findViewById(R.id.loco_edit_text_address);
        text_active = (TextView) view.findViewById(R.id.loco_edit_text_active);
        button_save = (Button) view.findViewById(R.id.garage_loco_edit_save);
        edit_name = (EditText) view.findViewById(R.id.loco_edit_name);
        edit_address = (EditText) view.findViewById(R.id.loco_edit_address);
        edit_active = (Switch) view.findViewById(R.id.loco_edit_active);
        edit_image = (ImageView) view.findViewById(R.id.groupedit_image_loco_edit);

        grid_functions = (GridView) view.findViewById(R.id.garage_edit_grid_loco_wagon);

        view_layout = (LinearLayout) view.findViewById(R.id.groupedit_view);

        view_loco_image = (LinearLayout) view.findViewById(R.id.groupedit_view_loco_image);
        // The image box width is a fraction of the screen width and its height a fraction of that
        // width; for example, 1080 px times 0.9 gives 972, and 972 times 0.2 gives 194.
        LinearLayout.LayoutParams params_image = (LinearLayout.LayoutParams) view_loco_image.getLayoutParams();
        int w = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_IMAGE_WIDTH_SCALE);
        int h = (int) (w * DeviceDefine.LOCO_IMAGE_HEIGHT_SCALE);
        params_image.width = w;
        params_image.height = h;
        view_loco_image.setLayoutParams(params_image);
        edit_image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int ww = DeviceDefine.DEVICE_WIDTH_PIXELS;
        float ff = DeviceDefine.LOCO_EDIT_TEXTVIEW_FONT_SIZE;

        int www = DeviceDefine.DEVICE_WIDTH_PIXELS;
        float fff = DeviceDefine.LOCO_EDIT_EDITTEXT_FONT_SIZE;

        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams((int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_TEXTVIEW_WIDTH_SCALE), (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_TEXTVIEW_HEIGHT_SCALE));
        params_text.leftMargin = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.02);
        LinearLayout.LayoutParams params_edit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_EDITTEXT_HEIGHT_SCALE));
        params_edit.rightMargin = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.02);
        LinearLayout.LayoutParams params_active = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_EDITTEXT_HEIGHT_SCALE));

        int w_grid = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_GRID_FUNCTION_SCALE);
        int col = (int) (w_grid / 5);

        // The function grid fills its parent in both directions.
        RelativeLayout.LayoutParams params_grid = (RelativeLayout.LayoutParams) grid_functions.getLayoutParams();
        params_grid.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params_grid.height = ViewGroup.LayoutParams.MATCH_PARENT;
        grid_functions.setLayoutParams(params_grid);

        {
            // Tapping the background or the active switch only dismisses the keyboard.
            View.OnClickListener v = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HideSoftInput();
                }
            };
            view_layout.setOnClickListener(v);
            edit_active.setOnClickListener(v);
        }

        {
            // Tapping the image hides the keyboard and starts the permission check that leads to
            // the image picker.
            View.OnClickListener v = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HideSoftInput();
                    getPermissionRequest();
                }
            };
            edit_image.setOnClickListener(v);
        }

        {
            // Save checks run in order: name not empty, name at most 20 characters, address not
            // empty, address an integer from 1 to 9999. Input such as "0" or "12a" shows the
            // number error, the latter through the parse exception; only valid input asks the host
            // to save.
            View.OnClickListener v = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideSoftInput();
                    if (edit_name.getText().toString().equals("")) {
                        listener.ShowMessageByID(R.string.loco_edit_nameisnull);
                    } else if (edit_name.getText().toString().length() > 20) {
                        listener.ShowMessageByID(R.string.loco_edit_nametoolong);
                    } else if (edit_address.getText().toString().equals("")) {
                        listener.ShowMessageByID(R.string.loco_edit_numberisnull);
                    } else {
                        try {
                            int number = Integer.parseInt(edit_address.getText().toString());
                            if (number < 1 || number > 9999) {
                                listener.ShowMessageByID(R.string.loco_edit_numbererror);
                            } else {
                                listener.ChangeEditListFragmentSave();
                            }
                        } catch (Exception e) {
                            listener.ShowMessageByID(R.string.loco_edit_numbererror);
                        }

                    }
                }
            };
            button_save.setOnClickListener(v);
        }

        {
            // A tap on a grid cell here only hides the keyboard.
            AdapterView.OnItemClickListener v = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HideSoftInput();
                }
            };
            grid_functions.setOnItemClickListener(v);
        }

        // A fresh loco is built when there is no stored id (0 or less), no edit type, or the type
        // is TRAIN; otherwise the stored record is loaded.
        if (Env.CurrentEditLocoID <= 0 || m_edit == null || m_edit == LOCO_EDIT.TRAIN) LoadLocoNew();
        else LoadLocoData();

        return view;
    }

    /**
     * Handles the answer to request 199 from getPermissionRequest. Each answered permission
     * updates its Env flag, and an empty result clears all three. With all three granted the
     * picker opens; otherwise only the preset image selector for the current type opens, and TRAIN
     * or null opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 199:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        String permission = permissions[i];
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                Env.hasPermissionCamera = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                Env.hasPermissionStorageRead = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                Env.hasPermissionStorageWrite = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                        }
                    }
                } else {
                    Env.hasPermissionStorageWrite = false;
                    Env.hasPermissionStorageRead = false;
                    Env.hasPermissionCamera = false;
                }
                if (Env.hasPermissionCamera && Env.hasPermissionStorageRead && Env.hasPermissionStorageWrite)
                    runCamera();
                else {
                    if (m_edit == LOCO_EDIT.LOCO)
                        DialogWindow.CreateLocoImageSelectWindow((MainActivity) getActivity());
                    else if (m_edit == LOCO_EDIT.WAGON)
                        DialogWindow.CreateWagonImageSelectWindow((MainActivity) getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. A camera or gallery result is passed to the crop step, and the
     * crop result loads the cropped file into both the view and the loco.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DIALOG_RESULT_CROP) {
                try {
                    // The cropped file is decoded for display, then read again as raw bytes to
                    // store on the loco.
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFilePath);
                    edit_image.setImageBitmap(bitmap);

                    File temp = new File(tempFilePath);
                    FileInputStream fin = new FileInputStream(temp);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream((int) temp.length());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the file in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = fin.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    byte[] data_image = baos.toByteArray();

                    fin.close();
                    baos.close();

                    if (loco != null) {
                        loco.setLocoImageData(data_image);
                        // Image URL -1 marks the loco as using its stored image bytes instead of a
                        // preset index.
                        loco.setLocoImageUrl(-1);
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == DIALOG_RESULT_CAMERA) {
                try {
                    // The camera wrote into sdcardTempFile, which now becomes the crop source.
                    CropLocoImage(Uri.fromFile(sdcardTempFile));
                } catch (Exception e) {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_camera_error);
                }
            } else if (requestCode == DIALOG_RESULT_GALLERY) {
                try {
                    // A null data intent throws here and is reported as a gallery error by the
                    // catch.
                    Uri uri = data.getData();
                    CropLocoImage(uri);
                } catch (Exception e) {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_gallery_error);
                }
            }
        }
    }

    /**
     * Must be called before the view is created, since onCreateView and the loaders read m_edit.
     */
    public void SetEditType(LOCO_EDIT v) {
        m_edit = v;
    }

    /**
     * Starts the system crop activity on the given image, writing into a new file from
     * Env.getOutputFile whose path is kept for onActivityResult. Throws if no file is available,
     * and each caller turns that into an error message. The aspect ratio of 900 to 180 is 5 to 1,
     * and the output is 900 by 180 pixels.
     */
    private void CropLocoImage(Uri uri) throws Exception {
        File takePhoteFile = Env.getOutputFile();
        if (takePhoteFile == null)
            throw new Exception("Image file isnull");
        tempFilePath = takePhoteFile.getAbsolutePath();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhoteFile));

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 900);
        intent.putExtra("aspectY", 180);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 180);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        startActivityForResult(intent, DIALOG_RESULT_CROP);
    }

    /**
     * Delegates to the host, so it needs the fragment to be attached.
     */
    public void HideSoftInput() {
        listener.HideSoftInput();
    }

    /**
     * On Android M and later, runtime permissions are checked. If any of camera, read or write
     * storage is missing, all three are requested with code 199 and the flow continues in
     * onRequestPermissionsResult. Otherwise, or on older versions where install-time grants apply,
     * the Env flags are set and the picker opens at once.
     */
    private void getPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                TraceLog.Print("Request permissions , SDK version is " + Build.VERSION.SDK_INT);

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 199);
            } else {
                TraceLog.Print("Permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
                Env.hasPermissionStorageWrite = true;
                Env.hasPermissionStorageRead = true;
                Env.hasPermissionCamera = true;
                runCamera();
            }
        } else {
            TraceLog.Print("Ingore permission request , SDK version is " + Build.VERSION.SDK_INT);
            Env.hasPermissionStorageWrite = true;
            Env.hasPermissionStorageRead = true;
            Env.hasPermissionCamera = true;
            runCamera();
        }
    }

    /**
     * Shows a three-item dialog: index 0 opens the preset image selector for the current type, 1
     * takes a photo, and 2 picks from the gallery.
     */
    private void runCamera() {
        AlertDialog.Builder lb = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        int[] itemsText = {R.string.loco_edit_default, R.string.loco_edit_camera, R.string.loco_edit_gallery};
        int[] itemsImageResId = {R.drawable.loco_image_icon_1, R.drawable.loco_image_icon_2, R.drawable.loco_image_icon_3};
        LocoListImageDialog adapter = new LocoListImageDialog(getActivity(), itemsText, itemsImageResId);
        lb.setAdapter(adapter, (dialog, which) -> {
            if (which == 0) {
                if (m_edit == LOCO_EDIT.LOCO)
                    DialogWindow.CreateLocoImageSelectWindow((MainActivity) getActivity());
                else if (m_edit == LOCO_EDIT.WAGON)
                    DialogWindow.CreateWagonImageSelectWindow((MainActivity) getActivity());
            } else if (which == 1) {
                try {
                    // The capture is written to a new output file, which onActivityResult later
                    // hands to the crop step.
                    sdcardTempFile = Env.getOutputFile();
                    if (sdcardTempFile == null)
                        throw new Exception("Image file isnull");
                    tempFilePath = sdcardTempFile.getAbsolutePath();

                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                    // The capture starts only if the device reports any camera; otherwise the
                    // choice does nothing.
                    if (Objects.requireNonNull(getActivity()).getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                        startActivityForResult(it, DIALOG_RESULT_CAMERA);
                } catch (Exception e) {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_camera_error);
                }
            } else if (which == 2) {
                try {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_PICK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    it.setType("image/*");
                    startActivityForResult(it, DIALOG_RESULT_GALLERY);
                } catch (Exception e) {
                    TraceLog.Print(e.getMessage());
                    listener.ShowMessageByID(R.string.userinfo_gallery_error);
                }
            }
        });
        lb.create();
        lb.show();
    }

    /**
     * Stores the id in the shared Env field that onCreateView reads to choose between loading and
     * creating.
     */
    public void CreateEditView(int locoID) {
        Env.CurrentEditLocoID = locoID;
    }

    /**
     * Applies a preset image from the loco or wagon resource array. It stores the index and clears
     * the stored bytes, so LocoDataToView then shows the preset instead of an earlier custom
     * image.
     */
    public void SetLocoImage(int image_id, boolean isLoco) {
        if (isLoco)
            edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(getContext(), image_id));
        else
            edit_image.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(getContext(), image_id));

        if (loco != null) {
            loco.setLocoImageUrl(image_id);
            loco.setLocoImageData(null);
        }
    }

    /**
     * Loads the stored record for Env.CurrentEditLocoID and shows it.
     */
    private void LoadLocoData() {
        loco = new Loco();
        loco.LoadFromData(Env.CurrentEditLocoID);

        LocoDataToView();
    }

    /**
     * A new loco gets a default name and preset index 0, a new wagon another name and preset index
     * 5000, and any other type keeps the Loco defaults.
     */
    private void LoadLocoNew() {
        loco = new Loco();

        if (m_edit == LOCO_EDIT.LOCO) {
            loco.setLocoName(Objects.requireNonNull(getActivity()).getResources().getString(R.string.loco_edit_name_default));
            loco.setLocoImageUrl(0);
        } else if (m_edit == LOCO_EDIT.WAGON) {
            loco.setLocoName(Objects.requireNonNull(getActivity()).getResources().getString(R.string.loco_edit_name_wagon_default));
            loco.setLocoImageUrl(5000);
        }

        LocoDataToView();
    }

    /**
     * Stored image bytes take priority; without them the preset index is resolved through the loco
     * array for LOCO and the wagon array for every other type. The function grid is then rebuilt
     * from scratch.
     */
    private void LocoDataToView() {
        edit_name.setText(loco.getLocoName());
        edit_address.setText(String.valueOf(loco.getLocoAddress()));
        edit_active.setChecked(loco.getIsActive());

        if (loco.getLocoImageData() != null && loco.getLocoImageData().length > 0) {
            try {
                Bitmap bmp = BitmapFactory.decodeByteArray(loco.getLocoImageData(), 0, loco.getLocoImageData().length);
                edit_image.setImageBitmap(bmp);
            } catch (Exception e) {
                if (m_edit == LOCO_EDIT.LOCO)
                    edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(getContext(), loco.getLocoImageUrl()));
                else
                    edit_image.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(getContext(), loco.getLocoImageUrl()));
            }
        } else {
            if (m_edit == LOCO_EDIT.LOCO)
                edit_image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(getContext(), loco.getLocoImageUrl()));
            else
                edit_image.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(getContext(), loco.getLocoImageUrl()));
        }

        functions = new ArrayList<>();

        // Each stored function becomes one grid map, and its name is mirrored into strList at the
        // same position.
        List<dbLocoFunction> lfs = loco.getLocoFunctions();
        strList = new ArrayList<>();

        if (lfs != null && lfs.size() > 0) {
            for (int i = 0; i < lfs.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("image", loco.getLocoFunctions().get(i).icon);
                map.put("text", loco.getLocoFunctions().get(i).name);
                map.put("func", loco.getLocoFunctions().get(i).add);
                map.put("mode", loco.getLocoFunctions().get(i).mode);
                functions.add(map);
                strList.add(loco.getLocoFunctions().get(i).name);
            }
        }

        // trailing "add" tile, only while there is room for more functions
        if (lfs == null || lfs.size() < 70) {
            // The add tile is marked by func -1, which ViewDataToLoco skips when saving.
            Map<String, Object> map = new HashMap<>();
            map.put("image", R.mipmap.function_edit_add);
            map.put("text", Objects.requireNonNull(getActivity()).getResources().getString(R.string.loco_edit_function_add));
            map.put("func", -1);
            map.put("mode", 0);
            functions.add(map);
            strList.add("ADD");
        }

        // The adapter receives this fragment together with the list and binds only the text key to
        // the cell's label.
        func_adapter = new FunctionGridEditAdapter(
                this, functions, R.layout.grid_item_function_edit,
                new String[]{
                        "text"
                },
                new int[]{
                        R.id.groupedit_grid_text_function
                }
        );
        grid_functions.setAdapter(func_adapter);
    }

    /**
     * Copies the widgets and the grid list back into the loco. The wagon flag comes from the edit
     * type, and wagon motor is always cleared.
     */
    private void ViewDataToLoco() {
        try {
            loco.setLocoName(edit_name.getText().toString());
            loco.setLocoAddress(Integer.parseInt(edit_address.getText().toString()));
            loco.setIsActive(edit_active.isChecked());
            loco.setIsWagon(m_edit == LOCO_EDIT.WAGON);
            loco.setWagonMotor(false);

            List<dbLocoFunction> lfs = new ArrayList<>();
            // Skips the add tile (func -1), which a full list does not have. Any
            // parse failure leaves the loco partly updated, since the catch is silent.
            for (int i = 0; i < functions.size(); i++) {
                if (String.valueOf(functions.get(i).get("func")).equals("-1")) continue;
                dbLocoFunction lluft = new dbLocoFunction();
                // Byte.parseByte accepts only -128 to 127, so a higher function number throws and
                // ends the copy.
                lluft.add = Byte.parseByte(String.valueOf(functions.get(i).get("func")));
                lluft.name = String.valueOf(functions.get(i).get("text"));
                lluft.icon = Integer.parseInt(String.valueOf(functions.get(i).get("image")));
                lluft.mode = Integer.parseInt(String.valueOf(functions.get(i).get("mode")));
                lfs.add(lluft);
            }
            loco.setLocoFunctions(lfs);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the function dialog with index -1 and the live list.
     */
    public void FunctionAdd() {
        HideSoftInput();

        DialogWindow.CreateLocoFunctionEditWindow((MainActivity) getActivity(), this, -1, functions);
    }

    /**
     * Opens the function dialog for the entry at idx in the live list.
     */
    public void FunctionChange(int idx) {
        HideSoftInput();
        DialogWindow.CreateLocoFunctionEditWindow((MainActivity) getActivity(), this, idx, functions);
    }

    /**
     * Removes the entry at idx and refreshes the grid; idx must be within the list.
     */
    public void FunctionRemove(int idx) {
        HideSoftInput();
        functions.remove(idx);
        func_adapter.Reload(functions);
    }

    /**
     * Applies the dialog result. An empty name defaults to F plus the number, so 12 gives "F12"
     * and 3 gives "F03".
     */
    public void FunctionEdit(int i, String name, int f, int image, int mode) {
        if (name.equals("") && f >= 10) {
            name = "F" + f;
        } else if (name.equals("")) name = "F0" + f;
        Map<String, Object> map = new HashMap<>();
        map.put("image", image);
        map.put("text", name);
        map.put("func", f);
        map.put("mode", mode);
        // An index outside the list adds the entry just before the last one, which keeps the add
        // tile last; for example, [A, add] becomes [A, new, add].
        if (i < 0 || i >= functions.size()) {
            functions.add(functions.size() - 1, map);
        } else functions.set(i, map);

        func_adapter.Reload(functions);
    }

    /**
     * Does nothing before a loco exists. The shared change flag is raised only when SaveToData
     * reports success.
     */
    public void SaveLoco() {
        if (loco != null) {
            ViewDataToLoco();
            if (loco.SaveToData()) Env.LOCO_DATA_CHANGED = true;
        }
    }
}
