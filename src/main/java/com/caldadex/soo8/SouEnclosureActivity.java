/*
 * Shows a map screen where the user places, changes or closes a geofence around a tracked person
 * or device. The screen talks to a fence web service and to the AMap map, POI-search and
 * reverse-geocoding services. onCreate wires the map, the views and the intent extras, then
 * searchEnclosure fetches the current fence. That reply, like the replies to add, update and
 * delete, comes back from a worker thread as a Message to the handler, which redraws the
 * EnclosureView overlay, the markers and the camera. A saved fence is two corner coordinates read
 * from EnclosureView plus the camera zoom, and add_update_flag, set by the last query, decides
 * between adding and updating. Flags such as is_save, is_close and is_select are shared by the
 * option dialog, the back-key dialog, the camera callbacks and the touch handling.
 */
package com.caldadex.soo8;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.utils.AMapUtil;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Utils;
import com.caldadex.soo8.view.EnclosureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Registers itself as the click, camera, POI-search, geocode and enclosure-centre listener.
 * Several interface methods below are left empty and exist only to satisfy these interfaces.
 */
public class SouEnclosureActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
        AdapterView.OnItemSelectedListener,
        PoiSearch.OnPoiSearchListener, AMap.OnInfoWindowClickListener, EnclosureView.GetEnclosureCenterPointListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap mAMap;
    private LocationManagerProxy mLocationManagerProxy;
    private UiSettings mUiSettings;
    private PendingIntent mPendingIntent;
    /**
     * Fence name sent by addEnclosure; a successful query replaces it with the server's fenceName.
     */
    private String enclosureName = " 1111 ";
    /**
     * True means the current alert level is LEAVE, false means ENTER. It is set from the query
     * reply and from the entry/exit buttons, and OpenSeletDialog reads it to preselect the
     * opposite level.
     */
    private Boolean checkBox_out_flag = false;
    private ImageView imageView_location, imageView_back, imageView_zoom_out, imageView_zoom_in, imageView_information, iv_fangdajing
            , iv_status;
    /**
     * Page index passed to the POI query; nothing here changes it from 0.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private TextView textView_title, tv_name, tv_enclo_address, tv_enclo_distance, tv_enclo_name;
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private String deviceId;
    private String token;
    private String fid;
    /**
     * The person's coordinates as strings from the intent; when both are null no person marker is
     * drawn.
     */
    private String latitude, longitude;
    private String type, carename, portraitUrl;
    private MarkerOptions markerOption1;
    private LatLng latLng;
    /**
     * Right-top and left-bottom corners of the stored fence, taken from the last successful query.
     */
    private LatLng latLonPoint_back, latLonPoint2_back;
    private ImageView iv_exit, iv_entry, iv_photo;
    private View include;
    private LinearLayout ll_textview;
    /**
     * flag_first_enter is set by a successful query so that the next onCameraChangeFinish redraws
     * the fence once; it is then cleared.
     */
    private boolean flag_enclosure, flag_first_enter;
    private EnclosureView mEnclosureView;
    /**
     * Holds three entries: latitude, longitude and, at index 2, a search address. initData adds
     * them and onCreate may overwrite the third.
     */
    private ArrayList<String> latLonPoint_enlo;
    /**
     * Corner coordinates as strings. They come either from the query reply or from setEnclo
     * reading the overlay, and add/update send them as they are.
     */
    private String latitude1, longitude1, latitude2, longitude2;
    /**
     * yuandianlatLng is the person's position from the intent; weilanzhongxin is the midpoint of
     * the stored fence corners.
     */
    private LatLng yuandianlatLng, weilanzhongxin;
    /**
     * Map zoom saved with a fence in its "coordinates" field; set to 0 when that field does not
     * parse.
     */
    private float zoom;
    private Marker addMarker;
    private RelativeLayout ll_entry, ll_exit;
    private SpannableString colortext;
    /**
     * True once the server reports an existing fence, so setEnclo sends an update instead of an
     * add.
     */
    private boolean add_update_flag;
    /**
     * Points fitted by setMarkerVisible; RefreshEnclosure resets the list to hold just the fence
     * centre.
     */
    private ArrayList<LatLng> list_latLng = new ArrayList<LatLng>();
    /**
     * Static, so it is shared by every instance of this activity. onCreate resets it to false, and
     * a successful query or add sets it to true. Every camera change passes it to
     * EnclosureView.setDelete.
     */
    public static boolean flag_delete_alarm;
    private String type2;

    private TextView editText_name;

    private boolean is_select = true;// true为设置围栏，false为关闭围栏
    private AlertDialog selectdialog;
    /**
     * alertLevel is "ENTER" or "LEAVE" when set here; the query may also return "ENTERANDLEAVE".
     * fenceid comes from the query and is sent by update and delete.
     */
    private String alertLevel, fenceid;
    /**
     * Records which level the option dialog preselected, so tapping the option row restores that
     * level.
     */
    private boolean is_leave;
    private AlertDialog finishdialog;
    private boolean is_save;// 是否有未保存的围栏更改
    private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
    private GeocodeSearch geocoderSearch;
    private LatLonPoint latLonPoint_zb, latLonPoint_adr;
    private boolean is_close;// 判断围栏开启状态
    /**
     * When true, reverse-geocode results fill the address field instead of moving the map; the
     * centre-point callback sets it.
     */
    private boolean is_getAdress;

    /**
     * True only when the query returned a fenceid that is neither empty nor the text "null";
     * closing is sent to the server only then.
     */
    private boolean fenceid_isYES = false;
    /**
     * Makes the first RefreshEnclosure after a query fit the camera to the markers; it is cleared
     * afterwards.
     */
    private boolean flag_first_search;

    private List<Marker> markers;

    /**
     * Counts network failures so that only the first one shows a toast.
     */
    private int toast_200 = 0;

    /**
     * Created as a field while the activity is being built, so it runs on the main thread, and
     * every UI change caused by a network reply happens here. Codes: 103 is a query reply, 100 an
     * add reply, 101 an update reply, 104 a delete reply, and 200 means the worker thread threw
     * (msg.obj is then null).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, including failures, closes the progress dialog opened by the request
            // method before anything else.
            dismissProgressDialog();
            String data = null;
            switch (msg.what) {

                case 103:// 查询并且显示
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(150));
                    data = (String) msg.obj;
                    try {
                        // The JSON reply is flattened into string pairs. A status of "OK" means a
                        // fence is open; any other status is shown as a closed or absent fence.
                        HashMap<String, String> map = JsonUtils.parseJSON2Map(data);
                        if (map != null) {
                            String status = map.get("status");
                            if (status.equals("OK")) {
                                // Open-fence look: the radius, label and distance rows are shown,
                                // the closed label is hidden and the circle drawable is used.
                                mEnclosureView.getLl_banjing().setVisibility(View.VISIBLE);
                                mEnclosureView.getLl_tvtv().setVisibility(View.VISIBLE);
                                mEnclosureView.getLl_juli().setVisibility(View.VISIBLE);
                                mEnclosureView.getTv_weilancolse().setVisibility(View.GONE);
                                mEnclosureView.getScopeView().setBackgroundResource(R.drawable.iv_enclo_circle);
                                is_close = false;
                                enclosureName = map.get("fenceName");
                                fenceid = map.get("fenceid");
                                // A fenceid that is missing, empty or the literal text "null"
                                // leaves fenceid_isYES unchanged.
                                if (fenceid != null) {
                                    if (!fenceid.equals("") && !fenceid.equals("null")) {
                                        fenceid_isYES = true;
                                    }
                                }

                                alertLevel = map.get("alertLevel");
                                Log.i("fenceid", String.valueOf(fenceid));
                                add_update_flag = true;
                                // "ENTERANDLEAVE" skips both branches, which keeps the previous
                                // flag and text colours.
                                if (!"ENTERANDLEAVE".equals(alertLevel)) {
                                    if ("ENTER".equals(alertLevel)) {
                                        checkBox_out_flag = false;
                                        mEnclosureView.getTv_enter().setVisibility(View.VISIBLE);
                                        mEnclosureView.getTv_warn().setVisibility(View.GONE);
                                        // Colours are applied only while the closed label is
                                        // hidden: one colour for ENTER, another for LEAVE.
                                        if (mEnclosureView.getTv_weilancolse().getVisibility() != View.VISIBLE) {
                                            mEnclosureView.getTv_ta().setTextColor(Color.rgb(48, 177, 27));
                                            mEnclosureView.getTv_juli().setTextColor(Color.rgb(48, 177, 27));
                                        }
                                    } else if ("LEAVE".equals(alertLevel)) {
                                        checkBox_out_flag = true;
                                        mEnclosureView.getTv_enter().setVisibility(View.GONE);
                                        mEnclosureView.getTv_warn().setVisibility(View.VISIBLE);
                                        if (mEnclosureView.getTv_weilancolse().getVisibility() != View.VISIBLE) {
                                            mEnclosureView.getTv_ta().setTextColor(Color.rgb(253, 145, 2));
                                            mEnclosureView.getTv_juli().setTextColor(Color.rgb(253, 145, 2));
                                        }
                                    }
                                }
                                // 右上角
                                longitude1 = map.get("longitude1");
                                latitude1 = map.get("latitude1");
                                latLonPoint_back = new LatLng(Double.valueOf(latitude1),
                                        Double.valueOf(longitude1));
                                Log.d("dataenclosure---longitude1---latitude1",
                                        longitude1 + "--" + latitude1);

                                // 左下角
                                longitude2 = map.get("longitude2");
                                latitude2 = map.get("latitude2");
                                latLonPoint2_back = new LatLng(Double.valueOf(latitude2),
                                        Double.valueOf(longitude2));
                                // The centre is the midpoint of the corners. For example,
                                // latitude1 40.00 and latitude2 39.90 give 39.95, and longitude is
                                // worked out the same way.
                                weilanzhongxin = new LatLng((Double.valueOf(latitude2) + Double.valueOf(latitude1)) / 2,
                                        (Double.valueOf(longitude2) + Double.valueOf(longitude1)) / 2);
                                Log.d("dataenclosure---longitude2---latitude2",
                                        longitude2 + "--" + latitude2);
                                // These flags must be set before RefreshEnclosure.
                                // flag_first_search makes this redraw fit the camera, and
                                // flag_first_enter makes the following onCameraChangeFinish redraw
                                // once more.
                                flag_first_search = true;
                                flag_first_enter = true;
                                RefreshEnclosure(latLonPoint_back, latLonPoint2_back);
                                flag_enclosure = true;
                                flag_delete_alarm = true;
                                // The "coordinates" field carries the zoom level that add/update
                                // took from the camera. An unparsable value leaves zoom at 0 and
                                // the camera on the centre chosen by RefreshEnclosure.
                                String coordinates = map.get("coordinates");
                                try {
                                    zoom = Float.parseFloat(coordinates);
                                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(weilanzhongxin, zoom));
                                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                } catch (NumberFormatException e) {
                                    zoom = 0;
                                    e.printStackTrace();
                                }
                            } else {
                                // Closed or absent fence: the closed label and the closed circle
                                // drawable are shown. add_update_flag becomes false, so the next
                                // save adds a new fence.
                                mEnclosureView.getLl_banjing().setVisibility(View.VISIBLE);
                                mEnclosureView.getTv_warn().setVisibility(View.GONE);
                                mEnclosureView.getTv_enter().setVisibility(View.GONE);
                                mEnclosureView.getLl_juli().setVisibility(View.VISIBLE);
                                mEnclosureView.getTv_weilancolse().setVisibility(View.VISIBLE);
                                mEnclosureView.getScopeView().setBackgroundResource(R.drawable.enclo_close_circle);
                                is_close = true;
                                add_update_flag = false;
                                fenceid_isYES = false;
                                // The person marker and the camera move happen only when the
                                // intent supplied coordinates.
                                if (latitude == null && longitude == null) {

                                } else {
                                    addMarkersToMapCare(yuandianlatLng, carename);// 初始添加自己本人头像
                                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(yuandianlatLng));
                                    float bilichi = 15.70683333333333333333333333333333F;
                                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(bilichi));
                                    setMarkerVisible();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On success the fid preference is set to "true", is_save is cleared, and the
                // fence is queried again so that fenceid and the open state come from the server.
                case 100:// 设置新围栏
                    dismissProgressDialog();
                    data = (String) msg.obj;
                    // Add, update and delete replies are parsed with getSMS; on failure the
                    // server's "message" field is shown as a toast.
                    HashMap<String, String> map = JsonUtils.getSMS(data);
                    if (map != null) {
                        String status = map.get("status");
                        if (status.equals("OK")) {
                            ToastUtil.toast(SouEnclosureActivity.this, "保存成功！");
                            mEnclosureView.getTv_warn().setVisibility(View.GONE);
                            mEnclosureView.getTv_enter().setVisibility(View.VISIBLE);
                            add_update_flag = true;
                            flag_delete_alarm = true;
                            is_save = false;
                            sharedPreferencesUtils.putData(fid + "", "true");
                            searchEnclosure();
                        } else {
                            ToastUtil.toast(SouEnclosureActivity.this, map.get("message"));
                        }
                    }
                    break;
                case 101:// 更新围栏
                    data = (String) msg.obj;
                    map = JsonUtils.getSMS(data);
                    if (map != null) {
                        String status = map.get("status");
                        status = map.get("status");
                        if (status.equals("OK")) {
                            ToastUtil.toast(SouEnclosureActivity.this, "更新围栏成功！");
                            mEnclosureView.getTv_warn().setVisibility(View.GONE);
                            mEnclosureView.getTv_enter().setVisibility(View.VISIBLE);
                            // Resets the device's integer preference to 0 only while
                            // flag_delete_alarm is false.
                            if (!flag_delete_alarm) {
                                sharedPreferencesUtils.putIntData(deviceId, 0);
                                flag_delete_alarm = false;
                            }
                            is_save = false;
                            // The fence is queried again so the map and overlay are redrawn from
                            // the stored values.
                            searchEnclosure();
                        } else {
                            ToastUtil.toast(SouEnclosureActivity.this, map.get("message"));
                        }
                    }
                    break;
                case 104://删除围栏
                    data = (String) msg.obj;
                    map = JsonUtils.getSMS(data);
                    if (map != null) {
                        String status = map.get("status");
                        if (status.equals("OK")) {
                            is_save = false;
                            // The fid preference becomes "false", and the query that follows shows
                            // the closed state.
                            sharedPreferencesUtils.putData(fid + "", "false");
                            searchEnclosure();
                            ToastUtil.toast(SouEnclosureActivity.this, "成功关闭围栏");
                        } else {
                            ToastUtil.toast(SouEnclosureActivity.this, "删除失败");
                        }

                    }
                    break;
                // toast_200 equals 1 only on the first failure, and the extra increment keeps it
                // above 1 afterwards, so later failures are only logged.
                case 200:// 联网异常
                    Log.i("error200", "Enclosure");
                    toast_200++;
                    if (toast_200 == 1) {
                        ToastUtil.toast(SouEnclosureActivity.this, "请检查网络");
                        toast_200++;
                    }
                    break;
            }
        }
    };

    /**
     * The order matters here. initMap creates mMapView before initView hands it to EnclosureView,
     * and initData needs the views that initView found. latLonPoint_enlo is created by initData,
     * so the saved address can only be stored at index 2 after that call. The static alarm flag is
     * cleared for this new screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.souenclosureactivity);
        flag_delete_alarm = false;
        initMap(savedInstanceState);// 初始化地图
        initView();
        initData();
        // A stored "doSearchQuery" preference other than "false" is taken as an address; its POI
        // result moves the map there.
        String address = sharedPreferencesUtils.getData("doSearchQuery", "false");
        if (!address.equals("false")) {
            latLonPoint_enlo.set(2, address);
            doSearchQuery(address);
        }
    }

    /**
     * Reads the extras and starts the first fence query. It also builds the highlighted distance
     * label, makes the overlay's include view open the option dialog, prepares the reverse
     * geocoder and loads the portrait.
     */
    private void initData() {
        token = sharedPreferencesUtils.getValue("token");

        Intent intent = getIntent();
        // 75 dp converted to pixels; onCameraChangeFinish multiplies this screen distance by
        // metres per pixel to get the radius text.
        px = PublicMethodUtils.dip2px(getApplicationContext(), 75);
        deviceId = intent.getStringExtra("deviceId");
        fid = intent.getStringExtra("fid");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        if (latitude != null || longitude != null) {
            yuandianlatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        }
        latLonPoint_enlo = new ArrayList<String>();
        latLonPoint_enlo.add(latitude);
        latLonPoint_enlo.add(longitude);
        latLonPoint_enlo.add("");

        type = intent.getStringExtra("type");
        type_car = intent.getStringExtra("type_car");
        carename = intent.getStringExtra("carename");
        portraitUrl = intent.getStringExtra("portraitUrl");
        // The query runs on a worker thread, so its reply reaches the handler only after this
        // method has finished setting up the geocoder and listeners.
        searchEnclosure();
        // Builds "距<name>:" and colours the name part with SetTextColor.
        String name = "距" + carename + ":";
        SetTextColor(name, carename);
        tv_enclo_name.setText(colortext);
        mEnclosureView.getTv_name().setText(carename);
        mEnclosureView.getInclude().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OpenSeletDialog();
            }
        });
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The portrait is cropped to a circle, scaled to a square of the dimension resource's size
        // and shown in the overlay; a null bitmap is ignored.
        ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Bitmap src;
                    src = BitmapUtils.getCircleBitmap(loadedImage);
                    int size = getResources().getDimensionPixelSize(R.dimen.f_sou_my_position_size);
                    Bitmap mPostionBitmap = Bitmap.createScaledBitmap(src, size, size, true);
                    mEnclosureView.getIv_photo().setImageBitmap(mPostionBitmap);
                }
            }
        });
    }

    /**
     * Shows a custom dialog for choosing the alert direction or closing the fence. The choice is
     * held in alertLevel, is_select and is_close, and only the confirm button acts on it.
     */
    protected void OpenSeletDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.selectdialog_enclo, null);
        // The custom view and window size are applied only after show(), because an AlertDialog
        // installs its own layout when it is shown.
        selectdialog = new AlertDialog.Builder(this).create();
        selectdialog.setCanceledOnTouchOutside(true);
        selectdialog.show();
        // The dialog is 220×160 dp and is moved up by 100 dp through the window's y attribute at
        // the end of the method.
        int width = PublicMethodUtils.dip2px(getApplicationContext(), 220);
        int dippx = PublicMethodUtils.dip2px(getApplicationContext(), 160);
        int height = PublicMethodUtils.dip2px(getApplicationContext(), 100);
        selectdialog.setContentView(v);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tv_enter = (TextView) v.findViewById(R.id.tv_enter);
        final TextView tv_enter2 = (TextView) v.findViewById(R.id.tv_enter2);
        TextView tv_warn = (TextView) v.findViewById(R.id.tv_warn);

        // Preselects the opposite of the current level: an open LEAVE fence offers ENTER, and
        // every other case, including a closed fence, offers LEAVE.
        if (checkBox_out_flag && !is_close) {
            tv_enter.setVisibility(View.VISIBLE);
            tv_warn.setVisibility(View.GONE);
            alertLevel = "ENTER";
            is_leave = false;
        } else {
            is_leave = true;
            alertLevel = "LEAVE";
            tv_enter.setVisibility(View.GONE);
            tv_warn.setVisibility(View.VISIBLE);
        }

        TextView tv_close_enclo = (TextView) v.findViewById(R.id.tv_close_enclo);

        // For a closed fence, the option to set a new fence replaces the option to close it.
        if (is_close) {
            tv_enter2.setVisibility(View.VISIBLE);
            tv_close_enclo.setVisibility(View.GONE);
        }

        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        final ImageView iv_duigou = (ImageView) v.findViewById(R.id.iv_duigou);
        final ImageView iv_duigou2 = (ImageView) v.findViewById(R.id.iv_duigou2);
        LinearLayout ll_enclo_select = (LinearLayout) v.findViewById(R.id.ll_enclo_select);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectdialog.cancel();
            }
        });
        // Chooses ENTER for a new fence and swaps the tick images so that the second tick shows as
        // selected.
        tv_enter2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                iv_duigou.setImageResource(R.drawable.enclo_duigou2);
                iv_duigou2.setImageResource(R.drawable.enclo_duigou);
                iv_duigou2.setVisibility(View.VISIBLE);
                is_select = true;
                alertLevel = "ENTER";
            }
        });

        // Tapping the option row goes back to the preselected level and sets is_select, so
        // confirming saves the fence.
        ll_enclo_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                is_select = true;
                if (is_leave) {
                    alertLevel = "LEAVE";
                } else {
                    alertLevel = "ENTER";
                }
                iv_duigou.setVisibility(View.VISIBLE);
                iv_duigou2.setImageResource(R.drawable.enclo_duigou2);
                iv_duigou.setImageResource(R.drawable.enclo_duigou);
            }
        });

        // Choosing close only sets the flags; nothing is sent until confirm is tapped.
        tv_close_enclo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                iv_duigou2.setVisibility(View.VISIBLE);
                iv_duigou.setImageResource(R.drawable.enclo_duigou2);
                iv_duigou2.setImageResource(R.drawable.enclo_duigou);
                is_close = true;
                is_select = false;
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While a closed fence is shown, confirming always saves, even after the close
                // option was tapped.
                if (tv_enter2.getVisibility() == View.VISIBLE) {
                    //如果关闭了围栏可以在此设置新围栏
                    is_select = true;
                }

                if (is_select) {
                    setEnclo();
                } else {
                    // A delete request is sent only when close was chosen and the server gave a
                    // usable fenceid; otherwise the user gets a toast.
                    if (is_close) {
                        if (fenceid_isYES) {
                            deleteEnclosure();
                        } else {
                            ToastUtil.toast(getApplicationContext(), "你还没有对好友设置过围栏哦");
                        }
                    }
                }
                // The dialog closes whether a request was sent or not.
                selectdialog.cancel();
            }
        });
        // 设置自定义大小
        selectdialog.getWindow().setLayout(width, dippx);
        selectdialog.getWindow().getAttributes().y = -height;
    }

    /**
     * Reads the overlay's corner points into the string fields that add/update send. It also
     * projects the screen position stored in Utils into latLng. An existing fence is updated;
     * otherwise a new one is added.
     */
    private void setEnclo() {
        Point point = new Point((int) Utils.getRaw_x(), (int) Utils.getRaw_y());
        Projection projection = mAMap.getProjection();
        latLng = projection.fromScreenLocation(point);// 中心点
        LatLng latLng_right = mEnclosureView.getRightTopLatLng();// 右侧顶点
        longitude1 = String.valueOf(latLng_right.longitude);
        latitude1 = String.valueOf(latLng_right.latitude);
        LatLng latLng_left = mEnclosureView.getLeftBottomLatLng();// 左侧底点
        longitude2 = String.valueOf(latLng_left.longitude);
        latitude2 = String.valueOf(latLng_left.latitude);

        if (add_update_flag) {
            updateEnclosure();
        } else {
            addEnclosure();
        }
    }

    /**
     * Finds the views and sets their listeners. The address field and the magnifier both open
     * SouEncloSelect with the same extras, so either path passes the same person and device.
     */
    private void initView() {
        editText_name = (TextView) findViewById(R.id.editText_name);
        editText_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SouEnclosureActivity.this, SouEncloSelect.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("fid", fid);
                intent.putExtra("type", type);
                intent.putExtra("type_car", type_car);
                intent.putExtra("carename", carename);
                intent.putExtra("portraitUrl", portraitUrl);
                startActivity(intent);
            }
        });

        iv_status = (ImageView) findViewById(R.id.iv_status);
        iv_status.setOnClickListener(this);

        mEnclosureView = (EnclosureView) findViewById(R.id.enclosure_view);
        mEnclosureView.getLl_banjing().setVisibility(View.VISIBLE);
        mEnclosureView.getLl_tvtv().setVisibility(View.VISIBLE);
        mEnclosureView.getLl_juli().setVisibility(View.VISIBLE);
        mEnclosureView.getTv_weilancolse().setVisibility(View.GONE);
        include = findViewById(R.id.include);

        // EnclosureView needs the context and mMapView, so initMap must have run first.
        mEnclosureView.setContext(this);
        mEnclosureView.setMapView(mMapView);
        imageView_zoom_out = (ImageView) findViewById(R.id.imageView_zoom_out);

        iv_fangdajing = (ImageView) findViewById(R.id.iv_fangdajing);
        iv_fangdajing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SouEnclosureActivity.this, SouEncloSelect.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("fid", fid);
                intent.putExtra("type", type);
                intent.putExtra("type_car", type_car);
                intent.putExtra("carename", carename);
                intent.putExtra("portraitUrl", portraitUrl);
                startActivity(intent);
            }
        });

        imageView_zoom_out.setOnClickListener(this);
        imageView_zoom_in = (ImageView) findViewById(R.id.imageView_zoom_in);
        imageView_zoom_in.setOnClickListener(this);
        ll_entry = (RelativeLayout) findViewById(R.id.ll_entry);
        ll_entry.setOnClickListener(this);
        ll_exit = (RelativeLayout) findViewById(R.id.ll_exit);
        ll_exit.setOnClickListener(this);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_entry = (ImageView) findViewById(R.id.iv_entry);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_enclo_address = (TextView) findViewById(R.id.tv_enclo_address);
        tv_enclo_name = (TextView) findViewById(R.id.tv_enclo_name);
        tv_enclo_distance = (TextView) findViewById(R.id.tv_enclo_distance);
        // Both address views start with the intent's "tv_address" text followed by a space.
        tv_enclo_address.setText(getIntent().getStringExtra("tv_address") + " ");
        editText_name.setText(getIntent().getStringExtra("tv_address") + " ");
        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_location = (ImageView) findViewById(R.id.imageView_location);
        imageView_back.setOnClickListener(this);
        imageView_location.setOnClickListener(this);

        ll_textview = (LinearLayout) findViewById(R.id.ll_textview);
        ll_textview.setOnClickListener(this);

        imageView_information = (ImageView) findViewById(R.id.imageView_information);
        // The information button is hidden on this screen.
        imageView_information.setVisibility(View.GONE);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText("围栏");
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        // mMapView.onCreate must get the saved state before getMap is called. The built-in zoom
        // controls are turned off because the layout supplies its own zoom buttons.
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnMapClickListener(this);
        mAMap.setOnCameraChangeListener(this);
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mUiSettings = mAMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);// 显示指南针
        mUiSettings.setScaleControlsEnabled(true);// 显示比例尺
        mUiSettings.setZoomControlsEnabled(false);
        mAMap.setOnMapClickListener(this);
    }

    /**
     * Location callbacks required by AMapLocationListener. Nothing shown here requests location
     * updates, so they do nothing.
     */
    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    @Override
    public void onLocationChanged(AMapLocation arg0) {

    }

    /**
     * The MapView has to receive the activity's lifecycle calls to resume drawing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Removes the geofence alert and the location updates from the proxy and destroys it, then
     * pauses the MapView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
        mLocationManagerProxy.removeUpdates(this);
        mLocationManagerProxy.destroy();

        mMapView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Calling finish here means leaving the screen ends it; coming back starts a fresh instance
     * with a new query.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Releases the MapView together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    /**
     * Toggle for the location button: false means the camera last showed the fence centre, true
     * means it showed the person.
     */
    private boolean boo;

    /* 围栏重画 */
    private void RefreshEnclosure(LatLng latlonpoint, LatLng latLonPoint2) {
        // Clears all markers, then rebuilds them: the fence centre marker, a camera at zoom 16
        // with 30° tilt, and the person marker when coordinates exist. It finishes by asking
        // EnclosureView to relayout.
        if (mAMap != null) {
            mAMap.clear();
        }
        if (list_latLng != null) {
            list_latLng.clear();
        }
        list_latLng.add(weilanzhongxin);
        addMarkersToMap(list_latLng);// 添加围栏中心

        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(weilanzhongxin, 16, 30, 0)));// 移动地图到围栏中心
        // The person marker has to be added again because mAMap.clear() removed it.
        if (latitude != null && longitude != null) {
            latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            addMarkersToMapCare(latLng, carename);// 添加自己本人头像
        }
        if (flag_first_search) {
            setMarkerVisible();
            flag_first_search = false;
        }
        mEnclosureView.updateLayout();
    }

    /**
     * Handles the title-bar and map buttons; the entry/exit buttons only set checkBox_out_flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:// 返回键
                finish();
                break;
            case R.id.imageView_location:// 在围栏中心和本人位置之间切换
                // The toggle works only when a fence exists, and each press marks unsaved changes.
                if (add_update_flag) {
                    is_save = true;
                    if (boo) {
                        boo = false;
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(weilanzhongxin));
                        setMarkerVisible();
                    } else {
                        boo = true;
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(yuandianlatLng));
                    }
                }
                break;
            case R.id.imageView_zoom_out:// 放大一级
                mAMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.imageView_zoom_in:// 缩小一级
                mAMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            // Flips the check flag and swaps the entry and exit icons to match it.
            case R.id.iv_fencetype:// 按钮选择状态改变
                if (!checkBox_out_flag) {
                    checkBox_out_flag = true;
                    iv_entry.setImageResource(R.drawable.f_sou_enclosure_exit);
                    iv_exit.setImageResource(R.drawable.f_sou_enclosure_entry);
                } else {
                    checkBox_out_flag = false;
                    iv_entry.setImageResource(R.drawable.f_sou_enclosure_entry);
                    iv_exit.setImageResource(R.drawable.f_sou_enclosure_exit);
                }
                break;
            case R.id.ll_entry:// 选择入围栏
                checkBox_out_flag = false;
                break;
            case R.id.ll_exit:// 选择出围栏
                checkBox_out_flag = true;
                break;
        }

    }

    /**
     * @des 添加一个围栏服务 POST
     */

    private void addEnclosure() {
        // Resets the device's integer preference, then posts the new fence from a worker thread.
        // The camera zoom is sent as "coordinates" so that a later query can restore it. The reply
        // goes to the handler as 100, or as 200 on any exception.
        sharedPreferencesUtils.putIntData(deviceId, 0);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("deviceId", deviceId);
        map.put("alertLevel", alertLevel);
        map.put("fenceName", enclosureName);
        map.put("longitude1", longitude1);
        map.put("latitude1", latitude1);
        map.put("longitude2", longitude2);
        zoom = mAMap.getCameraPosition().zoom;
        map.put("coordinates", String.valueOf(zoom));
        map.put("latitude2", latitude2);
        map.put("fenceType", type);
        showProgressDialog("正在设置围栏");
        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                try {
                    String data = JsonNet.getDataByPost("http://203.0.113.10/m/fence/update", map, "utf-8", false, conn);
                    msg = handler.obtainMessage(100, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = handler.obtainMessage(200);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /********************************   更新围栏   *****************************/
    private void updateEnclosure() {
        // Same request as addEnclosure plus fenceid, with the fixed name "1111"; the reply arrives
        // as 101, or 200 on failure.
        showProgressDialog(null);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("fenceid", fenceid);
        map.put("token", token);
        map.put("deviceId",deviceId);
        map.put("alertLevel", alertLevel);
        zoom = mAMap.getCameraPosition().zoom;
        map.put("coordinates", String.valueOf(zoom));
        map.put("fenceName", "1111");
        map.put("longitude1", longitude1);// 右上角
        map.put("latitude1", latitude1);
        map.put("longitude2", longitude2);// 左下角
        map.put("latitude2", latitude2);
        map.put("fenceType", type);

        // 日志中不输出token
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        Log.d("dataByPost更新一个围栏参数--->>>", logMap.toString());
        Log.d("dataenclosure---longitude1---latitude1", longitude1 + "--" + latitude1);
        Log.d("dataenclosure---longitude2---latitude2", longitude2 + "--" + latitude2);

        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                try {
                    String data = JsonNet.getDataByPost("http://203.0.113.10/m/fence/update",map, "utf-8", false,conn);
                    Log.i("dataByPost更新一个围栏--->>>", data);
                    msg = handler.obtainMessage(101, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = handler.obtainMessage(200);
                }
                handler.sendMessage(msg);
            }

        }.start();
    }


    /********************************   查询一个围栏   *****************************/
    private String type_car;

    /**
     * A cached reply, if any, goes to the handler first. A network fetch follows only when the
     * device is online. Both arrive as 103, so a cached fence may be drawn and then redrawn from
     * fresh data.
     */
    private void searchEnclosure() {
        showProgressDialog(null);
        String result = JsonNet.readCache("http://203.0.113.10/m/fence/show/" + token + "/" + deviceId + "/" + type + sharedPreferencesUtils.getValue("phone"));
        if (result != null && !result.isEmpty()) {
            handler.sendMessage(handler.obtainMessage(103, result));
        }
        if (PublicMethodUtils.isNetworkAvalible(this)) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = null;
                    try {
                        String data = JsonNet.getDataByGet("http://203.0.113.10/m/fence/show/" + token + "/" + deviceId + "/" + type, "utf-8", true, conn);
                        Log.i("dataByPost查询一个围栏-->>>", data);
                        msg = handler.obtainMessage(103, data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = handler.obtainMessage(200);
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    // 删除围栏
    private void deleteEnclosure() {
        // Sends the token and fenceid on a worker thread; the reply arrives as 104, or 200 on
        // failure.
        showProgressDialog(null);
        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                try {
                    String data = JsonNet.getDataByGet("http://203.0.113.10/m/fence/delete/" + token + "/" + fenceid, "utf-8", false, conn);
                    msg = handler.obtainMessage(104, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = handler.obtainMessage(200);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The radius reference distance in pixels, set in initData.
     */
    private int px;

    /**
     * Records whether the first three on-screen markers are visible, or false for all three when
     * fewer than three exist. On every camera move it also passes flag_delete_alarm and iv_status
     * to EnclosureView.setDelete.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        markers = mAMap.getMapScreenMarkers();
        if (mAMap.getMapScreenMarkers() != null && markers.size() > 2) {
            markVisible = markers.get(0).isVisible();
            markVisible1 = markers.get(1).isVisible();
            markVisible2 = markers.get(2).isVisible();
        } else {
            markVisible = markVisible1 = markVisible2 = false;
        }
        flag_enclosure = false;
        if (flag_enclosure && markVisible && markVisible1 && markVisible2) {
            RefreshEnclosure(latLonPoint_back, latLonPoint2_back);
        }
        mEnclosureView.setDelete(flag_delete_alarm, iv_status);
    }

    /**
     * Visibility snapshot of the first three screen markers, refreshed by onCameraChange.
     */
    boolean markVisible = false;
    boolean markVisible1 = false;
    boolean markVisible2 = false;

    /**
     * After each camera move it updates the radius text, performs the one-time redraw after a
     * query and recomputes the overlay centre.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        float scalePerPixel = mAMap.getScalePerPixel();
        // Radius in metres = px × metres per pixel. For example, px 150 and 3.2 m/px give 480,
        // which falls between 440 and 560 and is shown as "500米".
        int banjing = (int) (px * scalePerPixel);
        if (banjing < 1000) {
            if (banjing < 560 && banjing > 440) {
                mEnclosureView.getTv_banjing().setText("500" + "米");
            } else {
                mEnclosureView.getTv_banjing().setText(banjing + "米");
            }
        } else {
            // Integer division truncates, so 2400 m is shown as "2公里".
            mEnclosureView.getTv_banjing().setText((banjing / 1000) + "公里");
        }
        flag_enclosure = false;
        if (flag_enclosure && markVisible && markVisible1 && markVisible2) {
            RefreshEnclosure(latLonPoint_back, latLonPoint2_back);
        }

        // The one-time redraw requested by a successful query, so the fence fits the camera after
        // that query's moves.
        if (flag_first_enter) {
            RefreshEnclosure(latLonPoint_back, latLonPoint2_back);
            flag_first_enter = false;
        }

        // Recomputes the fence centre from the overlay after every camera move.
        mEnclosureView.getCenterPoint();

    }

    /**
     * Fits the camera to list_latLng with 150 px padding, but only when the network is available
     * and the list has points.
     */
    private void setMarkerVisible() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng l : list_latLng) {
            b.include(l);
        }
        if (PublicMethodUtils.isNetworkAvalible(this) && list_latLng != null) {
            if (list_latLng.size() != 0) {
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 150));
            }
        }
    }

    // 自定义一个图钉
    private void addMarkersToMapCare(LatLng latLng, String carename) {
        // Adds the person marker with a view-based icon and keeps it in addMarker for later
        // repositioning.
        markerOption1 = new MarkerOptions().position(latLng).title(carename)
                .icon(BitmapDescriptorFactory.fromView(setMarkerView(null, carename))).perspective(true).draggable(false).period(50).visible(true);
        addMarker = mAMap.addMarker(markerOption1);

    }

    /**
     * Inflates the marker layout and switches the badge to the car icon when type_car equals
     * "car", ignoring case.
     */
    public View setMarkerView(Marker marker, String string) {
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents_souenclosure, null);
        ImageView iv_badge = ((ImageView) infoContent.findViewById(R.id.badge));
        if (type_car != null) {
            if (type_car.equalsIgnoreCase("car")) {
                iv_badge.setImageResource(R.drawable.f_sou_address_car);
            }
        }
        return infoContent;
    }

    /**
     * Uses only the first element, so the list must not be empty; it adds the fence-centre pin.
     */
    private void addMarkersToMap(ArrayList<LatLng> list_latLng) {
        MarkerOptions markerOption1 = new MarkerOptions().position(list_latLng.get(0)).title("1").draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).period(50).visible(true);
        mAMap.addMarker(markerOption1);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
    }

    // 下面是关键字搜索
    private void doSearchQuery(String address) {
        // Turns off map clicks while searching and runs an asynchronous POI search for one item on
        // page currentPage; the result arrives in onPoiSearched.
        showProgressDialog("正在搜索");
        mAMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        Log.d("datasou1", address);
        query = new PoiSearch.Query(address, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    /**
     * rcode 0 is success. Results are used only when they belong to the current query, which drops
     * stale replies.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        dismissProgressDialog();// 隐藏对话框
        if (rcode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得poiitem数据
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 如果搜索关键字明显为行政区域，则获取到POI搜索结果中的行政区域信息。

                    if (poiItems != null && poiItems.size() > 0) {
                        mAMap.clear();// 清理之前的图标
                        // Moving to a found place counts as an unsaved change while the fence is
                        // open.
                        if (!is_close) {
                            is_save = true;
                        }

                        // Draws the POI marker, fits the camera to it, then forces the same fixed
                        // zoom used for the closed-fence view.
                        PoiOverlay poiOverlay = new PoiOverlay(mAMap, poiItems);// poiitems是搜索到的poiitem集合
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();

                        float bilichi = 15.70683333333333333333333333333333F;
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(bilichi));

                        // The overlay's centre is recomputed on a worker thread after the camera
                        // moves.
                        new Thread() {
                            @Override
                            public void run() {
                                mEnclosureView.getCenterPoint();
                            }
                        }.start();


                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        ToastUtil.toast(getApplicationContext(), R.string.no_result);
                    }
                }
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.no_result);
            }
        } else if (rcode == 27) {
            // Codes 27 and 32 map to the network-error and key-error strings; any other code shows
            // the generic error with the code appended.
            ToastUtil.toast(getApplicationContext(), R.string.error_network);
        } else if (rcode == 32) {
            ToastUtil.toast(getApplicationContext(), R.string.error_key);
        } else {
            ToastUtil.toast(getApplicationContext(), getString(R.string.error_other) + rcode);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }


    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    // 输入不能具体定位的歧义关键词时，得到提示
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Shows a fixed hint; the suggested cities are not used.
        ToastUtil.toast(this, "没有搜索到该地点" + "\n 请完善搜索信息");
    }

    /**
     * Puts a colour span on every occurrence of requeString in resultString and stores the result
     * in colortext. For example, "ab" in "距ab:" gets a span from 1 to 3.
     */
    private void SetTextColor(String resultString, String requeString) {
        colortext = new SpannableString(resultString);
        // Quoting makes characters in the name match literally instead of as regex syntax.
        Pattern p = Pattern.compile(Pattern.quote(requeString));
        Matcher m = p.matcher(colortext);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            colortext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f_enclo_name)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Receives the fence centre, shows its distance from the person and starts reverse geocoding
     * that centre into the address field.
     */
    @Override
    public void getEnclosureCenterPointListener(final LatLng latlng1) {
        is_getAdress = true;
        double latitude = Double.valueOf(latlng1.latitude);
        double longitude = Double.valueOf(latlng1.longitude);
        latLonPoint_adr = new LatLonPoint(latitude, longitude);
        try {
            // Distances under 10 m are shown as "0米" and distances under 1000 m as whole metres.
            // Larger ones are truncated to kilometres, so 2750 m is shown as "2公里". Any exception,
            // for example with no person position, leaves the text unchanged.
            float distance = AMapUtils.calculateLineDistance(yuandianlatLng, latlng1);
            if (distance < 1000) {
                if ((int) distance < 10) {
                    mEnclosureView.getTv_juli().setText(0 + "米");
                } else {
                    mEnclosureView.getTv_juli().setText(String.valueOf((int) distance) + "米");
                }
            } else {
                distance = distance / 1000;
                int dis = (int) distance;
                mEnclosureView.getTv_juli().setText(String.valueOf(dis) + "公里");
            }
        } catch (Exception e) {
        }

        getAddress(latLonPoint_adr);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Sends an asynchronous reverse-geocode request within 200 m in AMap coordinates; the
        // progress dialog appears only when the result will move the map.
        if (!is_getAdress) {
            showProgressDialog(null);
        }
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    /**
     * With is_getAdress set, a formatted address replaces the address field's text. Error codes
     * map to toasts the same way as in onPoiSearched.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        dismissProgressDialog();
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                if (!is_getAdress) {
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint_zb), 15));
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(150));

                    addMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint_zb));
                    setMarkerVisible();
                } else {
                    editText_name.setText(result.getRegeocodeAddress().getFormatAddress());
                }
            }
        } else if (rCode == 27) {
            ToastUtil.toast(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.toast(this, R.string.error_key);
        } else {
            ToastUtil.toast(this, getString(R.string.error_other) + rCode);
        }
    }

    /**
     * Back opens the unsaved-changes check; super.onKeyDown still runs for every key, back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onMyKeyDown();
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * With unsaved changes it shows a confirm dialog that uses the person's portrait and name;
     * otherwise it finishes straight away.
     */
    private void onMyKeyDown() {
        if (is_save) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.souenclo_finish, null);
            finishdialog = new AlertDialog.Builder(this).create();
            finishdialog.setCanceledOnTouchOutside(true);
            finishdialog.show();
            int width = PublicMethodUtils.dip2px(getApplicationContext(), 250);
            int dippx = PublicMethodUtils.dip2px(getApplicationContext(), 180);
            int height = PublicMethodUtils.dip2px(getApplicationContext(), 100);
            finishdialog.setContentView(v);
            final ImageView friendpicture = (ImageView) v.findViewById(R.id.friendpicture);
            ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView tv_ok = (TextView) v.findViewById(R.id.tv_ok);

            ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        friendpicture.setImageBitmap(loadedImage);
                    }
                }
            });
            name.setText(carename);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finishdialog.cancel();
                }
            });
            // OK applies the same save-or-delete choice as the option dialog. finish() runs right
            // after the request thread starts, without waiting for the reply.
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (is_select) {
                        setEnclo();
                    } else {
                        if (is_close) {
                            if (fenceid_isYES) {
                                deleteEnclosure();
                            } else {
                                ToastUtil.toast(getApplicationContext(), "你还没有对好友设置过围栏哦");
                            }
                        }
                    }
                    finish();
                }
            });
            // 设置自定义大小
            finishdialog.getWindow().setLayout(width, dippx);
            finishdialog.getWindow().getAttributes().y = -height;
        } else {
            finish();
        }
    }

    /**
     * Touch-down position used to detect a drag in dispatchTouchEvent.
     */
    private float beginx, beginy;

    /**
     * Watches every touch before the views get it. A drag of more than 100 px on either axis while
     * the fence is open marks unsaved changes; for example, a move from x=200 to x=350 counts. The
     * event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                beginx = event.getX();
                beginy = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float tox = event.getX();
                float toy = event.getY();
                if (!is_close) {
                    if ((Math.abs(tox - beginx) > 100) || (Math.abs(toy - beginy) > 100)) {
                        is_save = true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
