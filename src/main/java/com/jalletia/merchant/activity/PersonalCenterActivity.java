/*
 * Lets the user replace their avatar with a camera shot or a gallery image and change their
 * nickname, sending each change to the server and storing accepted values in the shared
 * preferences. The camera path may first detour through a permission request, and both image paths
 * end in onActivityResult, which decodes a Bitmap and passes it to uploadFace. The save button and
 * uploadFace each post through VollyUtil, and pcHandler handles both replies. The nickName and
 * newFace fields carry what was sent across that round trip, so they are stored or shown only
 * after the server reports success.
 */
package com.jalletia.merchant.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.CircularImage;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.AppContext;
import com.jalletia.merchant.utils.VollyUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面：修改头像和昵称，修改成功后返回结果码2让我的界面刷新
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also serves as the permission request code, which onRequestPermissionsResult matches before
     * launching the camera.
     */
    private static final int TAKE_PICTURE = 10;
    private static final int PICK_PHOTO = 11;
    //头像的最大边长
    private static final int FACE_SIZE = 480;

    private CircularImage personal_face;
    private EditText personal_nickname;
    private Button personal_save;
    /**
     * Built anew on every avatar tap; the camera and album clicks can only come from its view, so
     * it is set by the time they dismiss it.
     */
    private Dialog dialog;
    //正在上传的头像，上传成功后才显示
    private Bitmap newFace;
    /**
     * Captured when the request is sent and saved by the handler, so edits typed while the request
     * is in flight are not stored.
     */
    private String nickName;

    private String nickNameUrl = "api/Users/ChangeNickName";
    private String faceUrl = "api/Users/UploadFace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.personal_information);
        initView();
    }

    private void initView() {
        personal_face = (CircularImage) findViewById(R.id.personal_face);
        personal_face.setOnClickListener(this);
        personal_nickname = (EditText) findViewById(R.id.personal_nickname);
        // Prefills from the stored USER_NICKNAME, which pcHandler updates after a successful
        // change; an absent key gives an empty field.
        personal_nickname.setText(AppContext.getInstance().getSharedPreferences().getString("USER_NICKNAME", ""));
        personal_save = (Button) findViewById(R.id.personal_save);
        personal_save.setOnClickListener(this);

        // face is the full image URL from MyFragment, or null when the default avatar is shown.
        personal_face.setImageResource(R.mipmap.user_me_leftmenu_headerimg);
        String face = getIntent().getStringExtra("face");
        if (face != null) {
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, and keeps no alpha.
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    cacheInMemory(true).
                    cacheOnDisk(true).
                    bitmapConfig(Bitmap.Config.RGB_565).
                    build();
            // The default avatar set above stays until this listener replaces it, and a failed
            // load leaves it showing.
            ImageLoader.getInstance().loadImage(face, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    personal_face.setImageBitmap(loadedImage);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_face:
                View view = getLayoutInflater().inflate(R.layout.dialog_face_item, null);
                dialog = new Dialog(this, R.style.dialog);
                view.findViewById(R.id.face_taking_pictures).setOnClickListener(this);
                view.findViewById(R.id.face_photo_album).setOnClickListener(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                dialog.show();
                break;
            case R.id.face_taking_pictures://拍照
                dialog.dismiss();
                // A declared but ungranted CAMERA permission makes ACTION_IMAGE_CAPTURE throw.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
                } else {
                    // The camera then starts from onRequestPermissionsResult if the user grants
                    // the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PICTURE);
                }
                break;
            case R.id.face_photo_album://从相册选择
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The picked image comes back as a Uri in data.getData(), which onActivityResult
                // opens through the ContentResolver.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.personal_save://保存昵称
                nickName = personal_nickname.getText().toString();
                if (nickName.isEmpty()) {
                    WinToast.toast(this, "昵称不能为空!");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("nickName", nickName);
                    // The loading indicator shown here is closed at the top of pcHandler for every
                    // reply, whether it reports success or failure.
                    show();
                    // The instance is not kept, so the constructor is called only for its effect
                    // before the static VollyPost.
                    new VollyUtil(pcHandler);
                    VollyUtil.VollyPost(nickNameUrl, this, 0, map);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PICTURE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
            } else {
                WinToast.toast(this, "没有相机权限，无法拍照");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick is ignored without any message.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == TAKE_PICTURE) {
            // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data" extra,
            // so this path rarely needs scaling.
            bitmap = data.getParcelableExtra("data");
        } else if (requestCode == PICK_PHOTO && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // A stream that is not a decodable image yields null and reaches the failure toast
                // below, as does an IOException.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            WinToast.toast(this, "图片读取失败!");
        } else {
            uploadFace(bitmap);
        }
    }

    private void uploadFace(Bitmap bitmap) {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            return;
        }
        // Scales the longer side to FACE_SIZE and keeps the ratio. For example, with 1920x1080 the
        // max is 1920, so the width is 1920*480/1920 = 480 and the height is 1080*480/1920 = 270.
        // Images up to 480 go unchanged.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > FACE_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * FACE_SIZE / max,
                    bitmap.getHeight() * FACE_SIZE / max, true);
        }
        // Held until the reply, so the view shows the uploaded pixels only once the server accepts
        // them.
        newFace = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80, then Base64 with NO_WRAP so the form value contains no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        Map<String, String> map = new HashMap<String, String>();
        map.put("face", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        show();
        new VollyUtil(pcHandler);
        VollyUtil.VollyPost(faceUrl, this, 1, map);
    }

    /**
     * 0 is the nickname change, 1 the avatar upload. Each success is saved and returns result 2.
     */
    private Handler pcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The indicator is closed before parsing, so a body that is not JSON only logs the
            // JSONException.
            String data = (String) msg.obj;
            dismiss();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // success is compared as text with "false", so any other value is treated as
                // success and a missing key throws.
                if (jsonObject.getString("success").equals("false")) {
                    WinToast.toast(PersonalCenterActivity.this, jsonObject.getString("msg"));
                    return;
                }
                SharedPreferences.Editor edit = AppContext.getInstance().getSharedPreferences().edit();
                switch (msg.what) {
                    case 0:
                        edit.putString("USER_NICKNAME", nickName);
                        break;
                    case 1:
                        // The server's result string, not the local bitmap, is what gets stored as
                        // the portrait.
                        edit.putString("USER_PORTRAIT", jsonObject.getString("result"));
                        personal_face.setImageBitmap(newFace);
                        break;
                }
                edit.apply();
                WinToast.toast(PersonalCenterActivity.this, "修改成功!");
                // Only the result code is set; the activity stays open, and a later failure does
                // not clear it.
                setResult(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
