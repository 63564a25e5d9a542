/*
 * Decodes command replies from the socket layer on its own background HandlerThread and
 * republishes each one as a local broadcast. Each Message carries a Bundle with the command code,
 * the parameter bytes and the session id. The code is hex-encoded and matched to an action. Login,
 * subscribe, logout and roll-call replies yield a result code and GBK text. Location and alarm
 * replies are unpacked with JavaStruct into lists of fixed-size records. Receivers register for
 * the ACTION_ constants and read the EXTRA_ keys.
 */
package com.caldadex.soo8.socket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.caldadex.soo8.socket.bean.AlarmDataPack;
import com.caldadex.soo8.socket.bean.PositionPack;
import com.caldadex.soo8.socket.bean.ResponseParameBean;
import com.caldadex.soo8.socketutils.ByteUtil;
import com.caldadex.soo8.utils.MyActivityManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import struct.JavaStruct;
import struct.StructException;

public class MessageManager extends Handler {
	
	public static final String TAG = "MessageManager";
	
	/**
	 * Codes are compared with equals against the string from ByteUtil.byte2hex, so each must be
	 * spelled exactly as that method prints it, letter case included.
	 */
	private static final String CODE_LOGIN = "8001"; /*登录*/
	private static final String CODE_LOGOUT = "8002";  /*注销*/
	private static final String CODE_SUBSCRIBE = "8003"; /*订阅*/
	private static final String CODE_LOCATION = "c001"; /*位置*/
	private static final String CODE_ALARM = "c002"; /*报警*/
	private static final String CODE_HEARBEAT = "8004"; /*心跳*/
	private static final String CODE_UPLOAD = "1202"; /*点名*/
	private static final String CODE_SETSPEED = "8033";/*设置 限速*/

	/**
	 * The session id is attached to every broadcast. The result code and message are attached only
	 * by getBaseData. EXTRA_DATA holds an ArrayList of PositionPack or AlarmDataPack, and only
	 * when the parameters exceed 11 bytes.
	 */
	public static final String EXTRA_SESSIONID = "com.caldadex.soo8.extra.SESSIONID";
	public static final String EXTRA_DATA = "com.caldadex.soo8.extra.DATA";
	public static final String EXTRA_RESULT_CODE = "com.caldadex.soo8.extra.RESULT_CODE";
	public static final String EXTRA_RESULT_MSG = "com.caldadex.soo8.extra.RESULT_MSG";
	/**
	 * 登录
	 */
	public static final String ACTION_SOCKET_RESP_LOGIN = "com.caldadex.soo8.action.SOCKET_RESP_LOGIN";
	/**
	 * 点名
	 */
	public static final String ACTION_SOCKET_RESP_UPLOAD = "com.caldadex.soo8.action.SOCKET_RESP_UPLOAD";
	/**
	 * 登出
	 */
	public static final String ACTION_SOCKET_RESP_LOGOUT = "com.caldadex.soo8.action.SOCKET_RESP_LOGOUT";
	/**
	 * 心跳
	 */
	public static final String ACTION_SOCKET_RESP_HEARBEAT = "com.caldadex.soo8.action.SOCKET_RESP_HEARBEAT";
	/**
	 * 订阅
	 */
	public static final String ACTION_SOCKET_RESP_SUBSCRIBE = "com.caldadex.soo8.action.SOCKET_RESP_SUBSCRIBE";
	/**
	 * 位置
	 */
	public static final String ACTION_SOCKET_RESP_LOCATION = "com.caldadex.soo8.action.SOCKET_RESP_LOCATION";
	/**
	 * 报警
	 */
	public static final String ACTION_SOCKET_RESP_ALARM = "com.caldadex.soo8.action.SOCKET_RESP_ALARM";
	
	/**
	 * 设置速度
	 */
	public static final String ACTION_SOCKET_SET_SPEED = "com.caldadex.soo8.action.SOCKET_SET_SPEED";
	
	/**
	 * 设置音量
	 */
	public static final String ACTION_SOCKET_SET_YINLIANG = "com.caldadex.soo8.action.SOCKET_SET_YINLIANG";
	
	
	/**
	 * Shared by all callers, so every message is processed in arrival order on this one thread.
	 */
	private static HandlerThread mHandlerThread;
	private static MessageManager instance;

	/**
	 * Because the method is synchronized, at most one thread and one instance are created. The
	 * looper is read only after start, so the handler is bound to the running thread.
	 */
	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			synchronized (MessageManager.class) {
				mHandlerThread = new HandlerThread(TAG);
				mHandlerThread.start();
				instance = new MessageManager(mHandlerThread.getLooper());
			}
		}
		return instance;
	}

	private MessageManager(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Senders must put the three byte arrays under exactly these Bundle keys.
		Bundle b = msg.getData();
		byte[] mcode = b.getByteArray("extra_msg_comment");
		byte[] parame = b.getByteArray("extra_msg_params");
		byte[] sessionid = b.getByteArray("extra_msg_sessionid");
		Log.d(TAG, "=== Command====== "+ByteUtil.byte2hex(mcode));
		Intent broadcast = new Intent();
		broadcast.putExtra(EXTRA_SESSIONID, sessionid);
		String ms = ByteUtil.byte2hex(mcode);
		// A code that matches no branch leaves the intent without an action, yet the intent is
		// still broadcast below.
		if (ms.equals(CODE_LOGIN)) {
			Log.i("Socket_log", "8001,socket登陆成功");
			broadcast.setAction(ACTION_SOCKET_RESP_LOGIN);
			getBaseData(broadcast, parame);
		}else if (ms.equals(CODE_SUBSCRIBE)){
			broadcast.setAction(ACTION_SOCKET_RESP_SUBSCRIBE);
			getBaseData(broadcast, parame);
		}else if (ms.equals(CODE_LOCATION)){
			// While MyActivityManager.flag_parse is set, location replies are neither parsed nor
			// given an action.
			if (!MyActivityManager.flag_parse) {
				broadcast.setAction(ACTION_SOCKET_RESP_LOCATION);
				getAddressData(broadcast, parame);
			}
		}else if (ms.equals(CODE_ALARM)){
			broadcast.setAction(ACTION_SOCKET_RESP_ALARM);
			getAlarmData(broadcast, parame);
		}else if (ms.equals(CODE_LOGOUT)){
			broadcast.setAction(ACTION_SOCKET_RESP_LOGOUT);
			getBaseData(broadcast, parame);
		}else if (ms.equals(CODE_HEARBEAT)){
			Log.d("Socket_log", "8004,心跳连接成功");
			broadcast.setAction(ACTION_SOCKET_RESP_HEARBEAT);
		}else if (ms.equals(CODE_UPLOAD)) {
			broadcast.setAction(ACTION_SOCKET_RESP_UPLOAD);
			getBaseData(broadcast, parame);
		}else if(ms.equals(CODE_SETSPEED)){
			Log.d("Socket_log", "设置限速成功");
			broadcast.setAction(ACTION_SOCKET_SET_SPEED);
		}
		// MyActivityManager.getInstance() serves as the Context here, and a local broadcast stays
		// inside this app's process.
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(MyActivityManager.getInstance());
		mLocalBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Reads a 4-byte result code at offset 7, skips bytes 11 to 18, and decodes everything from
	 * offset 19 to the end as GBK. For a 25-byte array, the message is the six bytes from 19 to
	 * 24. ByteUtil.toInt decides the byte order.
	 */
	private void getBaseData(Intent broadcast,byte[] paramebyte) {
		Log.d(TAG, "解析返回基本数据 ");
		byte[] mcode = ByteUtil.subBytes(paramebyte, 7, 4);
		int resultcode = ByteUtil.toInt(mcode);
		byte[] message = ByteUtil.subBytes(paramebyte, 19, paramebyte.length - 19);
		String resultmessage = null;
		try {
			resultmessage  = new String(message,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		broadcast.putExtra(EXTRA_RESULT_CODE, resultcode);
		broadcast.putExtra(EXTRA_RESULT_MSG, resultmessage);
	}

	private void getAddressData(Intent broadcast, byte[] paramebyte) {
		// The layout is a 4-byte record count at offset 7 followed by records from offset 11. Null
		// input or input of 11 bytes or fewer returns without setting EXTRA_DATA.
		if(paramebyte==null||paramebyte.length<=11){
			return ;
		}else{
			Log.d(TAG, "解析位置包数据  paramebyte.length = " + paramebyte.length);
			
			byte[] bi = ByteUtil.subBytes(paramebyte, 7, 4);
			int count_int = ByteUtil.toInt(bi);
			if(count_int>0){
				Log.d(TAG, "Socket解析位置下发包成功");
			}else{
				Log.d(TAG, "Socket解析位置下发包失败");
			}
			
			byte[] positionPack = ByteUtil.subBytes(paramebyte, 11,paramebyte.length - 11);

			ArrayList<PositionPack> positionPackList = new ArrayList<PositionPack>();
			// Records are 977 bytes each, and the loop stops when fewer full records remain than
			// the count claims. For example, a count of 3 with 2000 record bytes reads records at
			// 0 and 977, then stops at i=2 because 2000 < 3*977 = 2931.
			for (int i = 0; i < count_int; i++) {
				ResponseParameBean mResponseParameBean = new ResponseParameBean();
				if(positionPack.length<(i+1)*977){
					break;
				}
				byte[] mPosition = ByteUtil.subBytes(positionPack, i*977, 977);
				
				try {
					// Unpacking happens in two stages: the 977-byte record fills a
					// ResponseParameBean, whose mParameBinary then fills the PositionPack. A
					// StructException is only printed, and the pack is still added to the list.
					JavaStruct.unpack(mResponseParameBean, mPosition);
				} catch (StructException e) {
					e.printStackTrace();
				}
				
				byte[] mBinary = mResponseParameBean.mParameBinary;
				PositionPack mPositionPack = new PositionPack();
				try {
					JavaStruct.unpack(mPositionPack, mBinary);
				} catch (StructException e) {
					e.printStackTrace();
				}
				
				byte[] DeviceID = mPositionPack.mPositionGeneralPack.DeviceId;
				byte[] Name = mPositionPack.mPositionGeneralPack.EquipName;
				byte[] Company = mPositionPack.mPositionGeneralPack.CompanyName;
				byte[] Longitude = mPositionPack.mPositionGeneralPack.Longitude;
				byte[] Latitude = mPositionPack.mPositionGeneralPack.Latitude;
				float Speed = mPositionPack.mPositionGeneralPack.Speed;
				byte[] Time = mPositionPack.mPositionGeneralPack.Time;
				byte[] Direction = mPositionPack.mPositionGeneralPack.Direction;
				String deviceId = new String(ByteUtil.cutToByte(DeviceID));
				byte[] timeBytes = mPositionPack.mPositionGeneralPack.Time;
				byte[] year = ByteUtil.subBytes(timeBytes, 0, 1);
				byte[] mMonth = ByteUtil.subBytes(timeBytes, 1, 1);
				byte[] mday = ByteUtil.subBytes(timeBytes, 2, 1);
				byte[] hour = ByteUtil.subBytes(timeBytes, 3, 1);
				byte[] minute = ByteUtil.subBytes(timeBytes, 4, 1);
				byte[] second = ByteUtil.subBytes(timeBytes, 5, 1);
				
				// The timestamp is for logging only; "20" is prefixed to the first byte. Signed
				// bytes are concatenated as decimals with no zero padding, so the bytes
				// 24,3,5,9,7,0 give 2024-3-5 9:7:0.
				String time_str = "20"+year[0]+"-"+mMonth[0]+"-" + mday[0]+" "+ hour[0]+":"+minute[0]+":"+second[0];
				
				Log.i("Socket_log", time_str+",用户 :"+deviceId+"有位置包下发");
				positionPackList.add(mPositionPack);
			}
			Log.d(TAG, "位置包 list size ====== "+ positionPackList.size());
			broadcast.putExtra(EXTRA_DATA, positionPackList);
		}
		
	}

	
	private  void getAlarmData(Intent broadcast,byte[] paramebyte) {
		if(paramebyte==null||paramebyte.length<=11){
			return ;
		}else{
			Log.i(TAG, "解析警报返回数据 paramebyte.length = " + paramebyte.length);
			
			// One ResponseParameBean is reused for every record, so each unpack overwrites its
			// fields, while a new AlarmDataPack is made per record.
			ResponseParameBean mResponseParameBean = new ResponseParameBean();
			byte[] bi = ByteUtil.subBytes(paramebyte, 7, 4);
			int count_int = ByteUtil.toInt(bi);
			if(count_int>0){
				Log.i(TAG, "Socket解析报警包成功");
			}else{
				Log.i(TAG, "Socket解析报警包失败");
			}
			byte[] alarmDataPack = ByteUtil.subBytes(paramebyte, 11, paramebyte.length - 11);
			ArrayList<AlarmDataPack> alarmDataPackList = new ArrayList<AlarmDataPack>();
			// Alarm records are 1029 bytes each, and, as with positions, a short buffer ends the
			// loop early, so the list can be shorter than the count.
			for (int i = 0; i < count_int; i++) {
				if(alarmDataPack.length<(i+1)*1029){
					break;
				}
				byte[] mPosition = ByteUtil.subBytes(alarmDataPack,i * 1029,1029);
				try {
					JavaStruct.unpack(mResponseParameBean, mPosition);
				} catch (StructException e) {
					e.printStackTrace();
				}
				byte[] mBinary = mResponseParameBean.mParameBinary;
				AlarmDataPack mAlarmDataPack = new AlarmDataPack();
				try {
					JavaStruct.unpack(mAlarmDataPack, mBinary);
				} catch (StructException e) {
					e.printStackTrace();
				}
				
				byte[] Time = mAlarmDataPack.mPositionGeneralPack1.Time;
				byte[] year = ByteUtil.subBytes(Time, 0, 1);
				byte[] mMonth = ByteUtil.subBytes(Time, 1, 1);
				byte[] mday = ByteUtil.subBytes(Time, 2, 1);
				byte[] hour = ByteUtil.subBytes(Time, 3, 1);
				byte[] minute = ByteUtil.subBytes(Time, 4, 1);
				byte[] second = ByteUtil.subBytes(Time, 5, 1);
				
				String time_str = "20"+year[0]+"-"+mMonth[0]+"-" + mday[0]+" "+ hour[0]+":"+minute[0]+":"+second[0];
				byte[] devid = mAlarmDataPack.mPositionGeneralPack1.DeviceId;
				String deviceId = new String(ByteUtil.cutToByte(devid));
				
				// The category and state bytes become decimal strings for comparison. Category 2
				// with state 4 or 14 only adds a fence-exit or fence-entry log line. Every record
				// is added to the list whatever its category.
				byte alarmCategoryByte = mAlarmDataPack.mPositionExtensionPack1.AlarmCategory;
				String alarmCategory = String.valueOf(alarmCategoryByte);
				
				byte alarmStateByte =mAlarmDataPack.mPositionExtensionPack1.AlarmState;
				String alarmState = String.valueOf(alarmStateByte);
				
				byte[] address = mAlarmDataPack.mPositionExtensionPack1.Address;
				String address_str = null;
				try {
					address_str = new String(ByteUtil.cutToByte(address),"GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if (alarmCategory.equals("2")) {
					if (alarmState.equals("4")) {
						Log.d("Socket_log", "有报警包下发"+time_str+",用户 :"+deviceId+","+"出围栏 "+",地址为:"+address_str);
					}else if (alarmState.equals("14")) {
						Log.d("Socket_log","有报警包下发"+time_str+",用户 :"+deviceId+","+"进围栏 "+",地址为 :"+address_str);
					}
					
				}
				alarmDataPackList.add(mAlarmDataPack);
			}
			Log.d(TAG, "AlarmData size ====== "+ alarmDataPackList.size());
			broadcast.putExtra(EXTRA_DATA, alarmDataPackList);
		} 
	}
	
}
