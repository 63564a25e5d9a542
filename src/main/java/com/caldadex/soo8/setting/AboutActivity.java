/*
 * Shows an about screen with a fixed title, closes it when the back image is tapped, and opens the
 * phone dialer with a number from string resources when the call button is pressed.
 */
package com.caldadex.soo8.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

/**
* 
* 类描述: 关于
*
 */
public class AboutActivity extends BaseActivity implements OnClickListener {
    private TextView textView_title;
    private WebView mContent;
    private Button mButon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init looks up views in this layout, so it must run after setContentView or those lookups
        // find nothing.
        setContentView(R.layout.aboutactivity);
        init();
    }

    private void init() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText("关于");
        findViewById(R.id.imageView_back).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mButon = (Button) findViewById(R.id.call);
        // The activity itself is the listener, so taps reach onClick below, which picks the action
        // by view id.
        mButon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                Intent mIntent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                mIntent.setAction(Intent.ACTION_DIAL);
                mIntent.setData(Uri.parse("tel:" + getString(R.string.tel_num)));
                startActivity(mIntent);
                break;

            default:
                break;
        }

    }
}
