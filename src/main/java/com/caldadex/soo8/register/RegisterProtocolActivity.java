/*
 * Shows the registration agreement screen: it inflates the layout, puts the title text in the
 * title bar and lets the back image close the activity.
 */
package com.caldadex.soo8.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.soo8.R;

public class RegisterProtocolActivity extends Activity
{
	private TextView textView_title;
	private WebView mContent;
	private Button mButon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerprotocolactivity);
		init();
	}
	private void init() 
	{
		textView_title=(TextView) findViewById(R.id.textView_title);
		textView_title.setText("注册协议");
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Closes the screen without setting any result for the caller.
				finish();
			}
		});
	}
}
