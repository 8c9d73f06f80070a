/*
 * Shows the signed-in user's profile from UserModule and lets the avatar and the nickname be
 * changed. Tapping the avatar row offers a camera capture or a gallery pick, and either image goes
 * to CropImage under request code 3. The cropped file is shown at once and then uploaded: a Qiniu
 * token is fetched, the file is uploaded under a key built from the user's phone, and on success
 * the resulting address is sent with UserApiClient.update and stored through UserModule. Tapping
 * the nickname row opens CustomNameEditDialog, and updateInfosName and updateName only change the
 * name text on screen.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valnonor.haihai.R;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.utils.ImageUtils;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.util.media.QiniuImageUploadUtil;
import com.valnonor.haihai.widget.CustomNameEditDialog;
import com.valnonor.haihai.widget.cropimage.CropImage;

import java.io.File;

public class InfosActivity extends Activity implements View.OnClickListener{

    /**
     * Camera captures are written into this external-storage folder, which is created just before
     * each capture.
     */
    private static File tempPicDirectory = new File(
            Environment.getExternalStorageDirectory() + "/haihai/pic");
    /**
     * The crop step uses the literal request code 3, so new request codes must avoid that value as
     * well as these two.
     */
    protected static final int REQUEST_CAMERA = 0;
    protected static final int SELECT_FILE = 1;
    /**
     * Set only when the camera option is chosen and read only for REQUEST_CAMERA. Because it is
     * static, it is not tied to one activity instance while the camera app is in front.
     */
    public static Uri pictureUrl; // 拍照输出的图片地址

    private ImageViewUtils imageViewUtils;
    private ImageView avatar;
    private TextView name;
    private TextView gender;
    private TextView phone;
    private TextView university;
    private TextView enrollyear;
    private RelativeLayout avatarLayout;
    private RelativeLayout nameLayout;

    /**
     * Set from the camera or gallery result and then handed to the crop step.
     */
    private String imagePath; //选定的照片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        setContentView(R.layout.fragment_setting_infos);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.setting));

        // The user is read once. After this, only the name (through updateName) and the avatar
        // (after a crop) change on screen.
        User user = UserModule.getInstance().getUser(this);
        phone = (TextView)findViewById(R.id.phone);
        university = (TextView)findViewById(R.id.university);
        enrollyear = (TextView)findViewById(R.id.enrollyear);
        gender = (TextView)findViewById(R.id.gender);
        name = (TextView)findViewById(R.id.name);
        avatar = (ImageView)findViewById(R.id.avatar);
        avatarLayout = (RelativeLayout)findViewById(R.id.infos_avatar);
        nameLayout = (RelativeLayout)findViewById(R.id.infos_nickname);
        university.setText(user.getUniversityName());
        enrollyear.setText(user.getEnrollYear());
        name.setText(user.getUsername());
        phone.setText(UserModule.getInstance().getSharedUserPhone(this));
        imageViewUtils = new ImageViewUtils();
        imageViewUtils.displayCircleImage(this,user.getAvatar(),avatar);
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        // Only the exact value "F" shows the female label. Any other value, including a lowercase
        // one, shows the male label.
        if(user.getGender().equals("F")){
            gender.setText("女");
        }else{
            gender.setText("男");
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onClick(View v){
        switch (v.getId()){
            case R.id.infos_avatar:
                selectImage();
                break;
            case R.id.infos_nickname:
                new CustomNameEditDialog(this).show();
                break;
        }
    }

    /**
     * 图像处理pop
     */
    private void selectImage() {
        // The click handler compares the chosen item's text, so these labels and the strings
        // tested below must stay identical.
        final CharSequence[] items = { "拍照", "从相册中获取", "取消" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传头像");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("拍照")) {
                    // Each capture gets a new file named by the current time in milliseconds plus
                    // ".jpg", so repeated captures do not overwrite each other.
                    tempPicDirectory.mkdirs();
                    File picture = new File(tempPicDirectory,
                            System.currentTimeMillis() + ".jpg");
                    pictureUrl = Uri.fromFile(picture);
                    Intent i = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the image to pictureUrl and the
                    // returned intent may carry no data. That is why the REQUEST_CAMERA branch
                    // reads pictureUrl rather than the result intent.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
                    startActivityForResult(i, REQUEST_CAMERA);

                } else if (items[item].equals("从相册中获取")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_FILE);

                } else if (items[item].equals("取消")) {
                    dialog.dismiss();
                }
            }

        });
        builder.show();
    }

    /**
     * The cropped image is saved next to the source with ".save.png" appended, so /x/a.jpg becomes
     * /x/a.jpg.save.png. aspectX and aspectY of 3 and 3 ask for a square crop, and the result
     * comes back under request code 3.
     */
    private void startCropImage(String filePath) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", filePath);
        Log.d("startcrop",filePath);
        intent.putExtra("image-save-path", filePath+".save.png");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, 3);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The upload key is computed on every result, even before the cancel check, as "avatars/"
        // + phone + "/" + parseStrToMd5L32 of the current milliseconds. Only the crop branch uses
        // it, and the time part makes each upload's key differ.
        String qiniuImageKey = "avatars/" + UserModule.getInstance().getSharedUserPhone(this)+"/"
                + QiniuImageUploadUtil.getInstance().parseStrToMd5L32(System.currentTimeMillis()+"");

        // A cancelled camera, gallery or crop does nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Camera and gallery results both lead only to the crop screen. Only the crop result (code
        // 3) displays and uploads.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // If pictureUrl was never set, a camera result does nothing.
                    if (pictureUrl != null) {
                            imagePath = pictureUrl.getPath();
                            startCropImage(imagePath);
                    }
                }
                break;

            case SELECT_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // This local Uri shadows the static field, so the camera's pictureUrl is left
                    // untouched.
                    Uri pictureUrl = imageReturnedIntent.getData();
                    // The gallery's content Uri is converted to a file path because CropImage is
                    // given a path, not a Uri.
                    imagePath = ImageUtils.getAbsoluteImagePath(pictureUrl,this);
                    startCropImage(imagePath);
                }
                break;

            case 3:
                // If the crop result carries no save path, nothing is displayed or uploaded.
                String savePath = imageReturnedIntent.getStringExtra("image-save-path");
                if(savePath != null) {
                    ImageViewUtils imageViewUtils = new ImageViewUtils();
                    imageViewUtils.displayCircleImage(InfosActivity.this, "file:///" + savePath, avatar);
                    //用户设置头像
                    //上传到自己的服务器
                    //存入本地数据库
                    getQiniuToken(savePath,qiniuImageKey);
                }
                break;
            default:
                break;
        }
    }
    private void updateLocalAvatar(String avatar){
        UserModule.getInstance().updateUserAvatar(this, avatar);
    }
    /**
     * Public entry point that only forwards to updateName.
     */
    public void updateInfosName(String newName){
        updateName(newName);
    }
    /**
     * Three asynchronous steps run in order: the token request, the upload with that token, then
     * updateAvatar and updateLocalAvatar with the public address. A token reply without data shows
     * the server's moreInfo, and a success callback whose status is not 200 shows nothing.
     */
    private void getQiniuToken(final String localImagePath,final String qiniuImageKey){
        UserApiClient.getInstance().getQiniuToken(UserModule.getInstance().getSharedUserToken(this),
                true,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Log.d("tag", "onSuccess" + content);
                        if (statusCode == 200) {
                            DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                            if(dataJsonResult.getData() != null) {
                                // The upload token is the "token" field of the reply's data
                                // object.
                                String token = (String) dataJsonResult.getData().get("token");
                                QiniuImageUploadUtil.getInstance().uploadImage(localImagePath,qiniuImageKey,token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                                        Log.d("tag", "onSuccess" + response + info);
                                        // Only an uploaded image becomes the avatar: the upload domain plus the key.
                                        if (info.isOK()) {
                                            updateAvatar(QiniuImageUploadUtil.domain + qiniuImageKey);
                                            updateLocalAvatar(QiniuImageUploadUtil.domain + qiniuImageKey);
                                        } else {
                                            Toast.makeText(InfosActivity.this, "上传失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(InfosActivity.this, dataJsonResult.getMoreInfo(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    // A failed token request shows the same network-failure toast as a failed
                    // upload.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("tag", "onFailure" + content);
                        Toast.makeText(InfosActivity.this, "上传失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The reply is shown as a success toast when it carries data, or as the server's moreInfo
     * otherwise. A failed request is only logged. The caller updates the local copy right after
     * this call without waiting for the reply.
     */
    private void updateAvatar(String avatar){
        UserApiClient.getInstance().update(UserModule.getInstance().getSharedUserId(this),
                UserModule.getInstance().getSharedUserToken(this),
                null, avatar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Log.d("tag", "onSuccess" + content);
                        if (statusCode == 200) {
                            DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                            if(dataJsonResult.getData() != null) {
                                Toast.makeText(InfosActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(InfosActivity.this, dataJsonResult.getMoreInfo(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("tag", "onFailure" + content);
                    }
                });
    }
    /**
     * Changes only the text on screen; neither the server nor UserModule is touched here.
     */
    public void updateName(String newName){
        name.setText(newName);
    }
}
