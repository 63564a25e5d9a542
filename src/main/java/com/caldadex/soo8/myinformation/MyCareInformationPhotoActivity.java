/*
 * Lets the user view a care record's portrait and replace it with a new photo. The current image
 * comes from the "portraitUrl" extra. A dialog offers camera or gallery, and the picked file is
 * decoded, Base64-encoded and posted with the stored token and the "cid" extra. When the server
 * answers with a portraitUrl, the bitmap is cached under that URL and shown, and the URL is handed
 * back to the caller as the activity result. Network callbacks move to the UI thread before
 * touching views or the progress dialog.
 */
package com.caldadex.soo8.myinformation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCareInformationPhotoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private ImageView imageView;
    private Button    settingBtn;
    private Intent intent;
    private SharedPreferencesUtils mSP;
    /**
     * Record id read from the launching intent in init and sent with every upload; it is null if
     * the caller left out the extra.
     */
    private String cid;

    private String filename;
    private int responsecode = 0;
    public File sdcardTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storesetting_logoimage);
        intent = getIntent();
        init();
    }

    private void init() {
        backBtn = (ImageView) findViewById(R.id.store_setting_logo_backBt);
        imageView = (ImageView) findViewById(R.id.storesetting_logo_image);
        settingBtn = (Button) findViewById(R.id.sk_storesetting_logo_okBt);

        // The token stored here is read at upload time, not when the screen opens.
        mSP = SharedPreferencesUtils.getInstance(this);

        String portraitUrl = getIntent().getStringExtra("portraitUrl");
        cid = getIntent().getStringExtra("cid");
        // The same default display options are reused after an upload, so both images render the
        // same way.
        ImageLoader.getInstance().displayImage(portraitUrl, imageView, MyActivityManager.getInstance()
                .getDefaultDisplayOptions());

        backBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_setting_logo_backBt:
                finish();
                break;
            case R.id.sk_storesetting_logo_okBt:
                String[] items = { getString(R.string.pick_photo_camare),
                        getString(R.string.pick_photo_gallery) };
                final EditSelectDialog dialog = new EditSelectDialog(this);
                dialog.setTitle(R.string.upload_photo);
                // The index follows the order of items: 0 is the camera entry, and any other index
                // falls through to the gallery.
                dialog.setItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            doTakePhoto(true);
                        } else {
                            doPickPhotoFromGallery(true);
                        }
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Runs once a photo has been chosen; the superclass handles it first, then the file is
     * uploaded.
     */
    @Override
    protected void onPickSuccessed(String file) {
        super.onPickSuccessed(file);
        saveMyPhoto(file);
    }

    /**
     * 上传个人头像
     * 
     * @param file
     */
    private void saveMyPhoto(String file) {
        showProgressDialog(null);
        // Kept final so the success callback can put this bitmap into the disk cache; decodeFile
        // yields null if the file cannot be decoded.
        final Bitmap bm = BitmapFactory.decodeFile(file);
        // NO_WRAP leaves out line breaks, so the image travels as a single form value.
        String portrait = Base64.encodeToString(BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mSP.getValue("token"));
        params.put("portrait", portrait);
        params.put("cid", cid);
        Log.i("201412031", "cid: " + cid);
        JsonNet.getDataByPost("http://203.0.113.10/m/care/update", params, "utf-8", new JsonNet.INetCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.i("201412031", json.toString());
                JSONObject msg = json.optJSONObject("message");
                // If "message" is missing or holds no portraitUrl, control drops to the block
                // below, which only closes the progress dialog.
                if (msg != null) {
                    final String portraitUrl = msg.optString("portraitUrl");
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        try {
                            // Saving the uploaded bitmap under the new URL lets the display call
                            // below find it in the cache. A failed save is only logged, and the
                            // display still goes ahead.
                            ImageLoader.getInstance().getDiskCache().save(portraitUrl, bm);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ImageLoader.getInstance().displayImage(portraitUrl, imageView,
                                        MyActivityManager.getInstance().getDefaultDisplayOptions());
                                /* 返回自己的信息表   **/
                                setResult(RESULT_OK, getIntent().putExtra("portraitUrl", portraitUrl));
                            }
                        });
                        // Returning here skips the plain dismiss below, which is meant for the
                        // no-URL case.
                        return;
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailed(final Exception e) {
                // The exception message is shown as a toast before the dialog closes, on the UI
                // thread because the callback may arrive elsewhere.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.toast(MyCareInformationPhotoActivity.this, e.getMessage());
                        dismissProgressDialog();
                    }
                });

            }
        });

    }

    public static Bitmap decodeStr(String pwd) {
        return null;

    }

    /**
     * Encodes the string's bytes in the platform default charset as single-line Base64.
     */
    public static String encodeStr(String pwd) {
        return Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);

    }

    /**
     * 分解图片路径，二进制数组流
     * 
     * @param bm
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();

    }
}
