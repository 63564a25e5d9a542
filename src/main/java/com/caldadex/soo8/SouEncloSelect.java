/*
 * A screen for entering a fence place name with live AMap input tips. Each text change sends the
 * trimmed text to Inputtips, and a successful reply replaces listString and the list adapter with
 * the tip names. Tapping a row saves that name under "doSearchQuery" in shared preferences. It
 * then opens SouEnclosureActivity with every extra this screen received plus the chosen address,
 * and closes itself. listString is shared state: the tip callback writes it and the item click
 * reads it by position.
 */
package com.caldadex.soo8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入圈栏名称Activity
 **/
public class SouEncloSelect extends Activity {
	private ListView lv_address_list;
	private EditText editText_name;
	private String deviceId, fid;
	private String type;
	private String type_car;
	private String carename;
	private String portraitUrl;
	private List<String> listString;
	private String latitude;
	private String longitude;
	/**
	 * This initializer runs when the activity is constructed, before onCreate, and passes the
	 * activity as the context.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enclo_select_activity);
		// The extras are read once here and forwarded unchanged when a tip is chosen; any missing
		// extra is null.
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		deviceId = getIntent().getStringExtra("deviceId");
		fid = getIntent().getStringExtra("fid");
		type = getIntent().getStringExtra("type");
		type_car = getIntent().getStringExtra("type_car");
		carename = getIntent().getStringExtra("carename");
		portraitUrl = getIntent().getStringExtra("portraitUrl");
		editText_name = (EditText) findViewById(R.id.editText_name);
		lv_address_list = (ListView) findViewById(R.id.lv_address_list);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		ImageView iv_enclo_delete = (ImageView) findViewById(R.id.iv_enclo_delete);
		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SouEncloSelect.this.finish();
			}
		});
		iv_enclo_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editText_name.setText("");
			}
		});
		textView_title.setText("围栏");
		ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setVisibility(View.GONE);
		editText_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty text sends no request, so the list keeps showing the last tips.
				if (!arg0.toString().equals("") || arg0.toString().length() > 0) {
					// The text is trimmed before the request, so "  park " asks for "park".
					final String newText = arg0.toString().trim();
					Inputtips.InputtipsListener listener = new Inputtips.InputtipsListener() {
						public void onGetInputtips(List<Tip> tipList,
								int rCode) {
							// Only rCode 0 updates the list; any other code leaves the current
							// list and listString as they were.
							if (rCode == 0) {// 正确返回
								// A new list is built on each reply, so click positions always
								// index the names of the adapter currently shown.
								listString = new ArrayList<String>();
								for (int i = 0; i < tipList.size(); i++) {
									listString.add(tipList.get(i).getName());
								}
								ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
										getApplicationContext(),
										R.layout.route_inputs, listString);
								lv_address_list.setAdapter(aAdapter);
								aAdapter.notifyDataSetChanged();
							}
						}
					};
					Inputtips inputTips;
					try {
						// A new Inputtips is created for each text change. An AMapException is
						// only printed, and the list stays unchanged.
						inputTips = new Inputtips(SouEncloSelect.this, listener);
						inputTips.requestInputtips(newText, "");
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		lv_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row's position, which matches its index in listString
				// because the adapter was built from that list.
				sharedPreferencesUtils.putData("doSearchQuery",
						listString.get(arg2).toString());
				Log.d("datasou", listString.get(arg2).toString());
				Intent intent = new Intent(SouEncloSelect.this,
						SouEnclosureActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("fid", fid);
				intent.putExtra("type", type);
				intent.putExtra("type_car", type_car);
				intent.putExtra("carename", carename);
				intent.putExtra("portraitUrl", portraitUrl);
				// Besides the forwarded extras, the target receives type2 "search", an empty
				// tv_address and the chosen name as address.
				intent.putExtra("type2", "search");
				intent.putExtra("tv_address", "");
				intent.putExtra("address", listString.get(arg2).toString());
				startActivity(intent);
				// Finishing here means going back from SouEnclosureActivity skips this input
				// screen.
				SouEncloSelect.this.finish();
			}
		});
	}
}
