/*
 * Shows the user's QR code card. onCreate reads the stored uid, nickname, gender, portrait URL and
 * region from SharedPreferencesUtils, then encodes the uid with ZXing into a 300 by 300 QR
 * BitMatrix. init binds the views, loads the avatar through ImageLoader, picks a gender icon and
 * draws the matrix through bitMatrix2Bitmap. onClick only closes the screen from the back arrow.
 */
package com.caldadex.soo8;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

/**
 * 我的二维码
 *
 */
@SuppressWarnings("deprecation")
public class MyCodeActivity extends BaseActivity implements OnClickListener
{
    private TextView title;
    private ImageView myCode, myPic,myGender;
    private TextView  nickName,region;
    private String  gender,avatar,nickName2,address;
    //二维码
    private BitMatrix byteMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_code);
        SharedPreferencesUtils share = SharedPreferencesUtils.getInstance(this);
        String uid = share.getValue("uid");
        nickName2 = share.getValue("nickname");
        gender = share.getValue("gender");
        avatar = share.getValue("portraitUrl");
        address = share.getValue("region");

        // Encoding must finish before init runs, because init turns byteMatrix into the bitmap. If
        // either exception is thrown, it is only printed and byteMatrix is left unset.
        try {
            byteMatrix = new MultiFormatWriter().encode(new String(uid.getBytes("utf-8")), BarcodeFormat.QR_CODE, 300, 300);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout.
     */
    private void init()
    {

        findViewById(R.id.imageView_back).setOnClickListener(this);
        findViewById(R.id.imageView_information).setVisibility(View.GONE);

        title = (TextView) findViewById(R.id.textView_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText("二维码名片");

        nickName = (TextView) findViewById(R.id.tv_nick_name);
        nickName.setText(nickName2);

        myPic = (ImageView) findViewById(R.id.iv_avatar);
        ImageLoader.getInstance().displayImage(avatar, myPic, MyActivityManager.getInstance().getDefaultDisplayOptions());

        myGender = (ImageView) findViewById(R.id.iv_gender);
        // Any gender value other than exactly "男", including an empty string, shows the female
        // icon.
        if (gender.equals("男")){
            myGender.setImageResource(R.drawable.ic_male);
        }else {
            myGender.setImageResource(R.drawable.ic_female);
        }
        region = (TextView) findViewById(R.id.tv_address);
        region.setText(address);
        myCode = (ImageView) findViewById(R.id.iv_my_code);
        myCode.setImageBitmap(bitMatrix2Bitmap(byteMatrix));

    }

    @Override
    public void onClick(View view)
    {
        // Only the back arrow is given this listener, in init, so any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.imageView_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 矩阵转成bitmap
     */
    private Bitmap bitMatrix2Bitmap(BitMatrix matrix){
        // Writes each module as an opaque black or white ARGB pixel into a row-major array. The
        // module at column i, row j goes to index i + j * w, so with w = 300 the module at column
        // 2, row 1 lands at index 302.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w*h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Offset 0 and stride w match the row-major layout above, so one call copies the whole w
        // by h area.
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;

    }
}
