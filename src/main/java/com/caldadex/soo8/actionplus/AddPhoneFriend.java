/*
 * Gathers mobile contacts from the phone's contact provider and the SIM card, keeps only numbers
 * that normalize to 11 digits, and shows them in a searchable list grouped by letter. onCreate
 * builds the views, then reads the phone contacts, which chain into the SIM read, which posts
 * message 500 to the handler. The handler gives each entry a sort letter, sorts the entries and
 * installs the adapter. The field list collects entries across both reads and is handed on to the
 * adapter. The search box filters through the adapter's filter, the side bar jumps to the first
 * row of a letter, and voice dictation appends recognized text into the same box.
 */
package com.caldadex.soo8.actionplus;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.CharacterParser;
import com.caldadex.soo8.utils.JsonParser;
import com.caldadex.soo8.utils.PinyinComparator;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加手机好友
 *
 */
public class AddPhoneFriend extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;
	private SharedPreferencesUtils sharedPreferencesUtils=SharedPreferencesUtils.getInstance(AddPhoneFriend.this);
	private SideBar sideBar;
	private ListView mListView=null;
	private AddPhoneFriendAdapter myAdapter=null;
	private TextView title,textView_null;
	private EditText editText_weichatNumber;//搜索输入框
	private ImageView imageView_voice;

	private ContentResolver resolver;
	/**
	 * Columns read from each cursor; the two index constants below point into this array, so
	 * reordering it changes which column is read as the name and which as the number.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	
	/**
	 * Collects entries from both the phone read and the SIM read; the handler later sorts these
	 * same entry objects for the adapter.
	 */
	private List<AddPhoneFriendInfomation> list=new ArrayList<AddPhoneFriendInfomation>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addbooksfriend);
		initView();
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		unique_device_ID = tm.getDeviceId();//得到当前手机的唯一标识
		// Must come after initView, because getPhoneContacts takes its content resolver from
		// mContext, which initView assigns.
		getPhoneContacts();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The progress dialog stays up until the handler processes message 500 or 200.
		showProgressDialog(null);
		mContext=AddPhoneFriend.this;
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		mListView = (ListView) this.findViewById(R.id.listView_addPhoneFriend);
		textView_null=(TextView)findViewById(R.id.textView_null);

		title=(TextView)findViewById(R.id.textView_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		title.setText("手机通讯录");
		findViewById(R.id.imageView_back).setOnClickListener(this);
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		findViewById(R.id.iv_delete).setOnClickListener(this);
		editText_weichatNumber=(EditText)findViewById(R.id.et_input);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter exists only once message 500 has been handled, so side bar touches
				// before that are ignored.
				if (myAdapter == null) {
					return;
				}
				// The letter's char code is passed as the section, and -1 comes back when no row
				// has that sort letter; for example, touching "Q" with no Q entries leaves the
				// list where it is.
				int position = myAdapter.getPositionForSection(s.charAt(0));  
			    if(position != -1){  
			    	mListView.setSelection(position);
			    }  
			}
		});
		editText_weichatNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change refilters the list; changes made before the adapter exists are
				// skipped, so text typed during loading only takes effect on the next change.
				if(myAdapter!=null){
					myAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText_weichatNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		// Returning true consumes the send action and the Enter key, so no default editor
	    		// action runs for them; other actions fall through to default handling.
	    		if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	    			return true;
	    		}
	    		return false;
	    	}
		});
	}

	/**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        // The resolver is stored in a field because getSIMContacts reuses it.
        resolver = mContext.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
                if (TextUtils.isEmpty(phoneNumber)){
                	continue;
                }
                // Normalizes the number. An entry whose first character is '0' is skipped.
                // Otherwise, characters before the first '0' or '1' digit (the digits '2'-'9' and
                // any non-digit) are dropped, and from that digit on only digits are kept. For
                // example, "+86 138 1234 5678" drops '+', '8', '6' and the space, starts at '1'
                // and yields 13812345678; "138-1234-5678" yields the same.
                char[] stringsS=phoneNumber.toCharArray();
                StringBuilder builder=new StringBuilder();
                boolean flag=true;
                if(stringsS[0]!='0'){
                	for(char c:stringsS){
                		if(flag){
                    		if(!(c>'1'&&c<='9')){
                    			if(c>='0'&&c<='9'){
                    				builder.append(c);
                    				flag=false;
                				}
                    		}
                    	}else{
                    		if(c>='0'&&c<='9'){
                        		builder.append(c);
                        	}
                    	}
                	}
                }else{
                	continue;
                }
                // A number with no '0' or '1' digit, such as "555-2368", leaves the builder empty.
                phoneNumber=builder.toString();
                //当手机号码为空或未填写时,不在进行查询操作
                if (TextUtils.isEmpty(phoneNumber)){
                	continue;
                }
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                // Only an 11-digit result becomes an entry; results of any other length are
                // dropped.
                if(phoneNumber.length()==11){
                	AddPhoneFriendInfomation infomation=new AddPhoneFriendInfomation();
                	infomation.setPhone(phoneNumber);
                	infomation.setNickname(contactName);
                	// contains compares entries with AddPhoneFriendInfomation.equals, so whether a
                	// repeated number is dropped depends on how that class defines equality.
                	if(!list.contains(infomation)){
                		list.add(infomation);
                	}
                }
            }
            phoneCursor.close();
        }
        // The SIM read is chained here, so it runs after the phone read even when the phone cursor
        // was null.
        getSIMContacts();
    }

    /**
     * 得到手机SIM卡联系人信息
     **/
    private void getSIMContacts() {
        // Reads the SIM address book through the icc/adn provider with the same projection; when
        // it returns no cursor, the loop is skipped and the list keeps only phone contacts.
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空或未填写时,不在进行查询操作
                if (TextUtils.isEmpty(phoneNumber))
                   continue;
                // Same normalization as for phone contacts: a leading '0' skips the entry,
                // characters before the first '0' or '1' digit are dropped, and only an 11-digit
                // result is kept.
                char[] stringsS=phoneNumber.toCharArray();
                StringBuilder builder=new StringBuilder();
                boolean flag=true;
                if(stringsS[0]!='0'){
                	for(char c:stringsS){
                		if(flag){
                    		if(!(c>'1'&&c<='9')){
                    			if(c>='0'&&c<='9'){
                    				builder.append(c);
                    				flag=false;
                				}
                    		}
                    	}else{
                    		if(c>='0'&&c<='9'){
                        		builder.append(c);
                        	}
                    	}
                	}
                }else{
                	continue;
                }
                // There is no empty check here, but an empty result fails the 11-digit test below.
                phoneNumber=builder.toString();
                //得到联系人名称
                String contactName=phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if(phoneNumber.length()==11){
                	AddPhoneFriendInfomation infomation=new AddPhoneFriendInfomation();
                	infomation.setPhone(phoneNumber);
                	infomation.setNickname(contactName);
                	if(!list.contains(infomation)){
                		list.add(infomation);
                	}
                }
            }
            phoneCursor.close();
        }
        // Hands over to the UI step once both sources have been read.
        getAddressCareObject(list);
    }

	private void getAddressCareObject(List<AddPhoneFriendInfomation> list2) {
		// Posts message 500 instead of building the list directly. The handler reads the field
		// list, and because the message is queued on the main looper, the list is built after
		// onCreate returns.
		handler.sendEmptyMessage(500);
    }
	
	/**
	 * 按钮对应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				break;
			case R.id.iv_delete:
				editText_weichatNumber.setText("");
				break;
			// Clears the search box before dictation, so the recognized text replaces any earlier
			// query.
			case R.id.imageView_voice:
				editText_weichatNumber.setText("");
				voiceSearch();
				break;
			default:
				break;
		}
	}

	/**
	 * 语音搜索
	 */
	private void voiceSearch() {
		// 应用ID
		SpeechUtility.createUtility(AddPhoneFriend.this, "appid=" + "YOUR_IFLYTEK_APPID");
		// The dialog handles recording and delivers results through recognizerDialogListener;
		// mInitListener reports initialization failures for both the dialog and mIat.
		iatDialog = new RecognizerDialog(this, mInitListener);
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(AddPhoneFriend.this, mInitListener);
		// 听写参数
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		showTip("请开始说话...");
	}

	private RecognizerDialog iatDialog;
	private SpeechRecognizer mIat;

	// 解析手机联系人数据
	private Handler handler=new Handler(){
		// Runs on the main thread that created the activity. Message 500 builds the sorted list
		// and the adapter; message 200 shows a network toast and closes the progress dialog.
		public void handleMessage(Message msg){
			switch(msg.what){
				case 500:
					dismissProgressDialog();
					List<AddPhoneFriendInfomation> listNew = new ArrayList<AddPhoneFriendInfomation>();
					// listNew now refers to the field list itself, and temp below holds the same
					// entry objects, so the sort letters set here land on the entries in list.
					listNew=list;
					// 首字母解析工具
					CharacterParser characterParser = CharacterParser.getInstance();
					// 排序工具
					PinyinComparator pinyinComparator = new PinyinComparator();
					List<AddPhoneFriendInfomation> temp = new ArrayList<AddPhoneFriendInfomation>();
					if (listNew != null) {
						try {
							for (int i = 0; i < listNew.size(); i++) {
								AddPhoneFriendInfomation mInfo = listNew.get(i);
								// 获取汉拼的首字母
								String selling = TextUtils.isEmpty(mInfo.getNickname()) ? "" : characterParser.getSelling(mInfo.getNickname());
								// The sort letter is the uppercased first character of the string
								// getSelling returns for the nickname. An empty nickname or an
								// empty spelling gives "#", and so does a first character outside
								// A-Z, such as a digit; for example, a spelling starting with
								// "zhang" gives "Z".
								String sortString = TextUtils.isEmpty(selling) ? "#" : selling.substring(0, 1).toUpperCase();
								if (sortString.matches("[A-Z]")) {
									mInfo.setSortLetters(sortString.toUpperCase());
								} else {
									mInfo.setSortLetters("#");
								}
								temp.add(mInfo);
							}
							// 升序排序
							Collections.sort(temp, pinyinComparator);
							// The adapter receives temp sorted by PinyinComparator and depends on
							// that order, because it shows a letter header only on the first row
							// of each sort letter.
							myAdapter=new AddPhoneFriendAdapter(AddPhoneFriend.this,temp,mListView,textView_null);
							mListView.setAdapter(myAdapter);
						} catch (Exception e) {
							// Any failure here leaves the list without an adapter; the progress
							// dialog was already dismissed above.
							Log.e("AddPhoneFriend", "build list failed", e);
						}
					}
					break;
					case 200:
						Log.i("error200", "AddPhoneFriend");
						ToastUtil.toast(AddPhoneFriend.this, "请检查网络");
						dismissProgressDialog();
						break;
					}
				}
			};
	
	/**
	 * 初始化监听器
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only failures are shown, with the numeric code included in the toast.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	// 识别结果院听写转字符串
	private String voiceSearchResult;
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result chunk is parsed from the SDK's JSON and appended, so an utterance
			// delivered across several callbacks builds up in the box. Each append also fires the
			// TextWatcher, which refilters the list.
			voiceSearchResult = JsonParser.parseIatResult(results.getResultString());
			voiceSearchResult = voiceSearchResult.substring(0,voiceSearchResult.length());
			editText_weichatNumber.append(voiceSearchResult);
		}
		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
	};

	/**
	 * 提示消息
	 * @param str 提示内容
	 */
	private void showTip(final String str) {
		// Goes through runOnUiThread so that SDK callbacks on any thread can request a toast.
		runOnUiThread(new Runnable(){
			public void run(){
				ToastUtil.toast(AddPhoneFriend.this, str);
			}
		});
	}
}
