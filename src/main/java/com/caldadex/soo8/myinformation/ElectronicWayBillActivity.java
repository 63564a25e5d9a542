/*
 * Drives an electronic waybill screen for one vehicle, letting the user record a start, an arrival
 * or a stop of transport and post it to a server. On creation it reads the shared person list held
 * in MyCareLocationSouActivity.list, picks the driver, fills a spinner of other people and sets
 * which of the three mode buttons is active. The mode buttons set statusUpload and reshape the
 * form, and the save button hands the form values to saveBill. saveBill posts on a background
 * thread and reports back through the main-thread handler, which closes the screen when the reply
 * status is OK.
 */
package com.caldadex.soo8.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.selectcity.SortListViewAvtivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fields and selections are held as instance state between initData, the click handler and
 * saveBill, so saveBill reads whatever the user last chose.
 */
public class ElectronicWayBillActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_driver, tv_address, tv_address_, tv_carnumber, textView_right, textView_title, tv_goods;
    private Spinner tv_supercargo;
    private EditText tv_media, tv_tonnage, tv_remark;
    private String supercargo, driverID, carNumber, currentAddress, depatchID, selectAddress;
    private int statusUpload;//1->开始运送、2->运输到达、3->终止运送
    private ImageView iv_open_start, iv_open_stop, iv_open_arrive, imageView_back, imageView_information;
    private RelativeLayout rl_supercargo, rl_media, rl_tonnage;
    /**
     * Set only when the shared person list was present at startup; the save button does nothing
     * while it is false.
     */
    private boolean flag_save;
    /**
     * Set true just before the city picker is started and cleared on any returned result.
     */
    public static boolean flag_ElectronicWayBill;
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);

    /**
     * Counts list entries visited up to and including the driver, so when a driver is found its
     * index is driver_number - 1; with no driver it ends equal to the list size.
     */
    private int driver_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronicwaybillactivity);
        initView();
        initData();
    }

    /**
     * Must run after initView, since every widget it writes to is looked up there.
     */
    private void initData() {
        // Taken once at startup, so later location changes do not update the arrival and stop
        // addresses.
        currentAddress = setAddress(SoueightActivity.aMapLocation);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        carNumber = getIntent().getStringExtra("licensePlateNumber");
        // Without the shared list, none of the fields are filled and the save button stays
        // disabled.
        if (MyCareLocationSouActivity.list != null) {
            flag_save = true;
            // The first entry whose person type is "1" becomes the driver and stops the scan.
            boolean driverFound = false;
            for (ElectronicWayBillInformation e_i : MyCareLocationSouActivity.list) {
                String type = e_i.getPersontype();
                driver_number++;
                if (type != null && type.equalsIgnoreCase("1")) {
                    tv_driver.setText(e_i.getName() + "");
                    driverID = e_i.getPersonID();
                    driverFound = true;
                    break;
                }
            }
            int size = MyCareLocationSouActivity.list.size();

            String[] mItems = new String[size];
            int j = 0;
            // Copies names into mItems, leaving out the driver's entry so the driver cannot also
            // be picked as escort.
            for (int i = 0; i < size; i++) {

                // Example: for entries A, driver B, C the driver sits at index 1, driver_number is
                // 2, and the spinner shows A and C. With no driver found every name is kept.
                if (i != driver_number - 1 || !driverFound) {
                    mItems[j] = MyCareLocationSouActivity.list.get(i).getName();
                    j++;
                } else {//如果driver角标与循环回来的角标相同就跳过
                    // A driver at index 0 is kept in the list, so with driver A, B the spinner
                    // shows A and B.
                    if (i == 0 && i == driver_number - 1) {
                        mItems[j] = MyCareLocationSouActivity.list.get(i).getName();
                        j++;
                    }
                }
            }
            // Trims the unused tail left by the skipped driver slot so the spinner shows no empty
            // row.
            mItems = Arrays.copyOf(mItems, j);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
            tv_supercargo.setAdapter(adapter);
            // The first entry supplies the default escort name, goods, tonnage and dispatch ID.
            ElectronicWayBillInformation e_i = MyCareLocationSouActivity.list.get(0);
            supercargo = e_i.getName();
            String goods = e_i.getGoods();
            // A literal "null" string is treated like an empty value and shown as blank.
            if (!TextUtils.isEmpty(goods) && !goods.equals("null")) {
                tv_media.setText(goods + "");
            } else {
                tv_media.setText("");
            }
            String tons = e_i.getTons();
            if (!TextUtils.isEmpty(tons) && !tons.equals("null")) {
                tv_tonnage.setText(tons + "");
            } else {
                tv_tonnage.setText("");
            }
            tv_carnumber.setText(carNumber + "");
            depatchID = e_i.getId();
            // A dispatch ID of "0" means no transport is under way, so the screen opens in start
            // mode; any other ID opens in arrival mode with the address fixed to the current
            // location.
            if (depatchID.equalsIgnoreCase("0")) {
                iv_open_start.setImageResource(R.drawable.e_startshow);
                iv_open_stop.setImageResource(R.drawable.e_stophide);
                iv_open_arrive.setImageResource(R.drawable.e_arrivehide);
                iv_open_arrive.setClickable(false);
                statusUpload = 1;
            } else {
                iv_open_start.setImageResource(R.drawable.e_starthide);
                iv_open_stop.setImageResource(R.drawable.e_stophide);
                iv_open_arrive.setImageResource(R.drawable.e_arriveshow);
                iv_open_start.setClickable(false);
                tv_address.setText(currentAddress + "");
                tv_address.setClickable(false);
                statusUpload = 2;
            }
            Bundle locBundle = SoueightActivity.aMapLocation != null ? SoueightActivity.aMapLocation.getExtras() : null;
            if (locBundle != null) {
                locBundle.getString("desc");
            }
        }
    }

    /**
     * Looks up every widget, wires click listeners and resets the text fields to blanks and the
     * address to its placeholder before initData fills them.
     */
    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(this);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText("电子运单");
        tv_address_ = (TextView) findViewById(R.id.tv_address_);
        textView_right = (TextView) findViewById(R.id.textView_right);
        textView_right.setVisibility(View.VISIBLE);
        textView_right.setOnClickListener(this);
        imageView_information = (ImageView) findViewById(R.id.imageView_information);
        imageView_information.setVisibility(View.GONE);
        iv_open_arrive = (ImageView) findViewById(R.id.iv_open_arrive);
        iv_open_arrive.setOnClickListener(this);
        iv_open_start = (ImageView) findViewById(R.id.iv_open_start);
        iv_open_start.setOnClickListener(this);
        iv_open_stop = (ImageView) findViewById(R.id.iv_open_stop);
        iv_open_stop.setOnClickListener(this);
        rl_supercargo = (RelativeLayout) findViewById(R.id.rl_supercargo);
        rl_media = (RelativeLayout) findViewById(R.id.rl_media);
        rl_tonnage = (RelativeLayout) findViewById(R.id.rl_tonnage);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_driver = (TextView) findViewById(R.id.tv_driver);
        tv_media = (EditText) findViewById(R.id.tv_media);
        tv_tonnage = (EditText) findViewById(R.id.tv_tonnage);
        tv_remark = (EditText) findViewById(R.id.tv_remark);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        tv_carnumber = (TextView) findViewById(R.id.tv_carnumber);
        tv_supercargo = (Spinner) findViewById(R.id.tv_supercargo);
        tv_driver.setText("");
        tv_media.setText("");
        tv_tonnage.setText("");
        tv_address.setText("请选择");
        tv_carnumber.setText("");
        // Keeps supercargo equal to the spinner's current name, which saveBill later matches
        // against the list.
        tv_supercargo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                supercargo = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.tv_address:
                // Request code 300 is matched in onActivityResult to accept the chosen city.
                flag_ElectronicWayBill = true;
                Intent intent_address = new Intent(ElectronicWayBillActivity.this, SortListViewAvtivity.class);
                startActivityForResult(intent_address, 300);
                break;
            case R.id.textView_right:
                // Saving needs both a plate number from the launching intent and the shared list
                // loaded at startup.
                if (!TextUtils.isEmpty(carNumber) && flag_save) {
                    saveBill();
                }
                break;
            // Start mode lets the user choose a planned destination and restores any earlier pick
            // instead of the placeholder.
            case R.id.iv_open_start:
                statusUpload = 1;
                rl_supercargo.setVisibility(View.VISIBLE);
                rl_media.setVisibility(View.VISIBLE);
                tv_goods.setVisibility(View.VISIBLE);
                rl_tonnage.setVisibility(View.VISIBLE);
                iv_open_start.setImageResource(R.drawable.e_startshow);
                iv_open_stop.setImageResource(R.drawable.e_stophide);
                iv_open_arrive.setImageResource(R.drawable.e_arrivehide);
                if (TextUtils.isEmpty(selectAddress)) {
                    tv_address.setText("请选择");
                } else {
                    tv_address.setText(selectAddress + "");
                }
                tv_address.setClickable(true);
                tv_address_.setText("计划到达地");
                break;
            // Arrival mode locks the address to the location captured at startup.
            case R.id.iv_open_arrive:
                statusUpload = 2;
                rl_supercargo.setVisibility(View.VISIBLE);
                rl_media.setVisibility(View.VISIBLE);
                tv_goods.setVisibility(View.VISIBLE);
                rl_tonnage.setVisibility(View.VISIBLE);
                iv_open_start.setImageResource(R.drawable.e_starthide);
                iv_open_stop.setImageResource(R.drawable.e_stophide);
                iv_open_arrive.setImageResource(R.drawable.e_arriveshow);
                tv_address_.setText("到达地");
                tv_address.setText(currentAddress + "");
                tv_address.setClickable(false);
                break;
            // Stop mode hides the escort, goods and tonnage rows, matching saveBill, which omits
            // those values when statusUpload is 3.
            case R.id.iv_open_stop:
                statusUpload = 3;
                rl_supercargo.setVisibility(View.GONE);
                rl_media.setVisibility(View.GONE);
                tv_goods.setVisibility(View.GONE);
                rl_tonnage.setVisibility(View.GONE);
                iv_open_start.setImageResource(R.drawable.e_starthide);
                iv_open_stop.setImageResource(R.drawable.e_stopshow);
                iv_open_arrive.setImageResource(R.drawable.e_arrivehide);
                tv_address_.setText("停运地");
                tv_address.setText(currentAddress + "");
                tv_address.setClickable(false);
                break;
        }
    }

    /**
     * The flag is cleared whatever the result, but the address is read only when the picker
     * returns result code 1002 for request 300.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flag_ElectronicWayBill = false;
        if (resultCode == 1002 && requestCode == 300) {
            selectAddress = data.getStringExtra("intent");
            tv_address.setText(selectAddress);
        }
    }

    /**
     * soo8电子运单保存功能
     */
    private void saveBill() {
        // Runs off the main thread because the network check and the post block.
        new Thread() {
            @Override
            public void run() {
                // With no network nothing is sent and no message reaches the handler, so the user
                // sees no feedback.
                if (PublicMethodUtils.isNetworkAvalible(ElectronicWayBillActivity.this)) {
                    ElectronicWayBillInformation e = null;
                    // Finds the list entry whose name matches the chosen escort; if none matches,
                    // e is left as the last entry visited.
                    int size = MyCareLocationSouActivity.list.size();
                    for (int i = 0; i < size; i++) {
                        e = MyCareLocationSouActivity.list.get(i);
                        if (e != null && e.getName() != null && e.getName().equalsIgnoreCase(supercargo)) {
                            break;
                        }
                    }
                    // Car, device and escort IDs come from the matched entry, while the driver ID
                    // comes from initData.
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("token", sharedPreferencesUtils.getValue("token"));
                    params.put("carid", e.getNumber());//车辆信息[ID]
                    params.put("deviceid", e.getDeviceID());//绑定设备[ID]
                    params.put("driverid", driverID);//司机信息[ID]
                    String address = tv_address.getText().toString();
                    // The geo address is always the startup location, not the text in the address
                    // field.
                    params.put("geoaddress", currentAddress);//这里上传的car的地址
                    // A blank remark is replaced with a fixed default text.
                    if (!TextUtils.isEmpty(tv_remark.getText())) {
                        params.put("remark", tv_remark.getText().toString());//备注，字符串类型
                    } else {
                        params.put("remark", "特别小心");//备注，字符串类型
                    }
                    // Stop requests send only token, car, device, driver, address and remark; the
                    // other modes also send dispatch, escort, goods, tonnage and plan address.
                    if (statusUpload != 3) {
                        params.put("depatchid", depatchID);//项目信息[ID]
                        params.put("escortid", e.getPersonID());//押运员信息[ID]
                        if (!TextUtils.isEmpty(tv_media.getText())) {
                            params.put("goods", tv_media.getText().toString());//运载的货物，没有就是0
                        } else {
                            // Blank goods and tonnage are sent as "0" so the server always
                            // receives a value.
                            params.put("goods", "0");//运载的货物，没有就是0
                        }
                        if (!TextUtils.isEmpty(tv_tonnage.getText())) {
                            params.put("tons", tv_tonnage.getText().toString());//运载吨数，字符串类型
                        } else {
                            params.put("tons", "0");
                        }
                        // The placeholder text is not sent as a destination; it becomes an empty
                        // plan address.
                        if (!TextUtils.isEmpty(address) && !address.equals("请选择")) {
                            params.put("planaddr", tv_address.getText().toString());//计划到达地，字符串类型
                        } else {
                            params.put("planaddr", "");//计划到达地，字符串类型
                        }
                    }
                    // A single-thread executor runs the post, and shutdown lets it finish the
                    // queued task before its thread ends.
                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            Message message = null;
                            try {
                                Log.d("dataele", params.keySet().toString() + "--");
                                // Status 3 posts to the stop endpoint with message code 101; the
                                // other modes post to the save endpoint with code 100.
                                if (statusUpload == 3) {
                                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/care/stopOper/", params, "utf-8", false, conn);
                                    message = handler.obtainMessage(101, dataByPost);
                                    Log.d("dataele停运--->>>", dataByPost);
                                } else {
                                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/care/saveBill/", params, "utf-8", false, conn);
                                    message = handler.obtainMessage(100, dataByPost);
                                    Log.d("dataele保存--->>>", dataByPost);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure in the post becomes code 200, which the handler
                                // shows as a network warning.
                                message = handler.obtainMessage(200);
                            }
                            // Messages go through the handler so toasts and finish run on the main
                            // thread.
                            handler.sendMessage(message);
                        }
                    });

                    exec.shutdown();
                }
            }
        }.start();
    }

    /**
     * Codes 100 and 101 share the same handling: parse the JSON reply, finish on status "OK", then
     * toast its message field whether or not it succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    String data = (String) msg.obj;
                    // An empty reply is ignored without a toast.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data);
                            if (jsonObject.optString("status").equals("OK")) {
                                finish();
                            }
                            ToastUtil.toast(ElectronicWayBillActivity.this, jsonObject.optString("message") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 101: {
                    String data = (String) msg.obj;
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data);
                            if (jsonObject.optString("status").equals("OK")) {
                                finish();
                            }
                            ToastUtil.toast(ElectronicWayBillActivity.this, jsonObject.optString("message") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Code 200 carries no reply body, only a prompt to check the network.
                case 200: {
                    ToastUtil.toast(ElectronicWayBillActivity.this, "请检查网络");
                    break;
                }
            }
        }
    };

    /**
     * Builds the display address from the location's extras bundle under the "desc" key, or an
     * empty string when there is no location or no bundle.
     */
    private String setAddress(AMapLocation aMapLocation) {
        String address = "";
        if (aMapLocation != null) {
            Bundle locBundle = aMapLocation.getExtras();
            if (locBundle != null) {
                address = locBundle.getString("desc");
            }
            // Spaces become commas, so "Road 5 Gate" is returned as "Road,5,Gate".
            if (address != null) {
                address = address.replace(" ", ",");
            }
        } else {
            address = "";
        }
        return address;
    }
}
