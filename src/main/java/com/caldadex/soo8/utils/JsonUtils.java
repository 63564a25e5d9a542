/*
 * Parses JSON reply strings, each an object with a "status" field and a "message" payload, into
 * maps, status strings, single beans or lists of beans. Most methods follow one path: null input
 * gives null, the text is parsed, a status other than "OK" gives null or an error entry, and the
 * message object or array is read field by field with optString or getString. A JSONException is
 * printed and turns into the method's fallback, usually null. Several list parsers work out an A–Z
 * or "#" sort letter through CharacterParser and order the list with PinyinComparator. A few
 * methods also write shared state: parseJSON2MapForLogin stores login fields through the static
 * preference helper, getFriendList replaces MyActivityManager's friend lists and may prune its
 * saved list, and getFriendCaresObject appends to a static list in Constants.
 */
package com.caldadex.soo8.utils;

import android.text.TextUtils;

import com.caldadex.soo8.AddressCareInformation;
import com.caldadex.soo8.AddressFriendInformation;
import com.caldadex.soo8.AddressInformation;
import com.caldadex.soo8.FriendAgreeActivityMessageInformation;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.MyPaymentBean;
import com.caldadex.soo8.ShareToSoo8Bean;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.actionplus.AddPhoneFriendInfomation;
import com.caldadex.soo8.actionsearch.SearchInformation;
import com.caldadex.soo8.actionsearch.SouAddFriendLocationInformation;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.bean.ChatGroupListBean;
import com.caldadex.soo8.bean.DeleteSharedBean;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.bean.PaymentBean;
import com.caldadex.soo8.bean.SAddressOffInformation;
import com.caldadex.soo8.bean.SelectedCareObjectBean;
import com.caldadex.soo8.bean.ShareTrajectoryBean;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.myinformation.ElectronicWayBillInformation;
import com.caldadex.soo8.selectcity.ProvinceBean;
import com.caldadex.soo8.sqlite.tracepat.DaysTracePatNewInf;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleInf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; the parsers keep no state between calls except UIDList, which
 * getFriendList rebuilds, and the shared lists that some of them write into.
 */
public class JsonUtils {

	/**
	 * Preference helper fetched once, when the class is first loaded, via getInstance(null);
	 * parseJSON2MapForLogin and getFriendList write through this one shared reference.
	 */
	private static SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(null);
	/**
	 * Scratch list of friend ids used only by getFriendList in its delete-friend branch; it is
	 * cleared and refilled there, so it holds the ids from the last list parsed while that flag
	 * was set.
	 */
	private static List<String> UIDList = new ArrayList<String>();

	/**
	 * 短信接口返回的状态与消息
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static HashMap<String, String> getSMS(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				// Both top-level fields are returned as text whatever the status; with optString a
				// missing message becomes "" and a JSON null becomes the text "null". Null input
				// or unparsable text gives null.
				String status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");
				jieguo.put("status", status);
				jieguo.put("message", message);
				return jieguo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取登录
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static HashMap<String, String> getLogin(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				jieguo.put("status", status);
				// Only an "OK" status reads the nested message object; any other status, including
				// a missing one (optString gives ""), copies the top-level message text instead,
				// so callers check the "status" entry before reading the others.
				if (status.equals("OK")) {
					// getJSONObject throws when message is absent or not an object, which lands in
					// the catch and makes the method return null even though the status was OK.
					JSONObject mJSONObjectme2 = new JSONObject(
							mJSONObjectme.getJSONObject("message").toString());
					String uid = mJSONObjectme2.optString("uid");
					String username = mJSONObjectme2.optString("username");
					String token = mJSONObjectme2.optString("token");
					String phone = mJSONObjectme2.optString("phone");
					String nickname = mJSONObjectme2.optString("nickname");
					String portraitUrl = mJSONObjectme2
							.optString("portraitUrl");
					// The map's "userid" entry is filled from the server's "dataId" key, not from
					// a key named userid.
					String userid = mJSONObjectme2.optString("dataId");
					String password = mJSONObjectme2.optString("password");
					String dataPassword = mJSONObjectme2
							.optString("dataPassword");
					String subscribePeople = mJSONObjectme2.optString("subscribePeople");
					String subscribeQquipment = mJSONObjectme2.optString("subscribeQquipment");
					jieguo.put("portraitUrl", portraitUrl);
					jieguo.put("uid", uid);
					jieguo.put("username", username);
					jieguo.put("token", token);
					jieguo.put("phone", phone);
					jieguo.put("nickname", nickname);
					jieguo.put("userid", userid);
					jieguo.put("password", password);
					jieguo.put("dataPassword", dataPassword);
					jieguo.put("subscribePeople", subscribePeople);
					jieguo.put("subscribeQquipment", subscribeQquipment);

				} else {
					String message = mJSONObjectme.optString("message");
					jieguo.put("message", message);
				}
				return jieguo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 搜索
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<SearchInformation> getSearch(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				// Only "OK" produces a list; every other status returns null, so null means bad
				// input or a refused request, while an empty message array gives an empty list.
				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SearchInformation> hotCitys = new ArrayList<SearchInformation>();

					// Each array element must be an object; getJSONObject throws otherwise and the
					// whole parse falls through to null.
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						String uid = mJSONObject2.optString("uid");
						String phone = mJSONObject2.optString("phone");
						String username = mJSONObject2.optString("username");
						String password = mJSONObject2.optString("password");
						String portrait = mJSONObject2.optString("portraitUrl");
						String nickname = mJSONObject2.optString("nickname");
						String gender = mJSONObject2.optString("gender");
						String region = mJSONObject2.optString("region");
						String signature = mJSONObject2.optString("signature");
						String creationtime = mJSONObject2
								.optString("creationtime");
						String state = mJSONObject2.optString("state");
						String oldPassword = mJSONObject2
								.optString("oldPassword");
						String verification = mJSONObject2
								.optString("verification");
						String fid = mJSONObject2.optString("fid");
						String isfriend = mJSONObject2.optString("isfriend");
						String token = mJSONObject2.optString("token");
						String query = mJSONObject2.optString("query");
						String startNum = mJSONObject2.optString("startNum");
						String endNum = mJSONObject2.optString("endNum");
						String sorting = mJSONObject2.optString("sorting");
						String id = mJSONObject2.optString("id");
						String isshare = mJSONObject2.optString("isshare");

						// The constructor is positional, so this argument order must track
						// SearchInformation's parameter list; the portraitUrl key feeds the
						// portrait slot.
						SearchInformation citymodel = new SearchInformation(
								uid, phone, username, password, portrait,
								nickname, gender, region, signature,
								creationtime, state, oldPassword, verification,
								fid, isfriend, token, query, startNum, endNum,
								sorting, id, isshare);
						hotCitys.add(citymodel);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 添加好友或关注的人的位置
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<SouAddFriendLocationInformation> getMyCaresAndFriendSearch(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");
				
				// This check runs before the status test: a missing message reads as "" and a JSON
				// null as "null", and both give null whatever the status. A non-empty message that
				// is not an array still reaches getJSONArray below and fails there, ending in
				// null.
				if (message == null || "".equals(message) || "null".equalsIgnoreCase(message)) {
					return null;
				}
				
				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SouAddFriendLocationInformation> hotCitys = new ArrayList<SouAddFriendLocationInformation>();

					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						// Each field is copied with optString, so a missing key sets "" rather
						// than failing. Key case matters: "Latitude", "Longitude", "Time" and
						// "Speed" are capitalised while "uid", "type" and "note" are not.
						SouAddFriendLocationInformation mSouAddFriendLocationInformation = new SouAddFriendLocationInformation();
						mSouAddFriendLocationInformation.setGenre(mJSONObject2
								.optString("genre"));
						mSouAddFriendLocationInformation.setUid(mJSONObject2
								.optString("uid"));

						mSouAddFriendLocationInformation.setPhone(mJSONObject2.optString(
								"phone"));
						mSouAddFriendLocationInformation.setNickName(mJSONObject2
										.optString("nickName"));
						mSouAddFriendLocationInformation
								.setLicensePlateNumber(mJSONObject2
										.optString("licensePlateNumber"));
						mSouAddFriendLocationInformation.setCoding(mJSONObject2
										.optString("coding"));
						mSouAddFriendLocationInformation.setFid(mJSONObject2
								.optString("fid"));

						mSouAddFriendLocationInformation.setMfstate(mJSONObject2.optString(
								"mfstate"));
						mSouAddFriendLocationInformation.setState(mJSONObject2.optString(
								"state"));
						mSouAddFriendLocationInformation
								.setAlarmCategory(mJSONObject2
										.optString("AlarmCategory"));
						mSouAddFriendLocationInformation
								.setEncryptPosition(mJSONObject2
										.optString("EncryptPosition"));
						mSouAddFriendLocationInformation.setDirection(mJSONObject2.optString(
								"Direction"));

						mSouAddFriendLocationInformation.setValidTimes(mJSONObject2
										.optString("ValidTimes"));
						mSouAddFriendLocationInformation.setState2(mJSONObject2.optString(
								"State2"));
						mSouAddFriendLocationInformation.setAlarmState(mJSONObject2
										.optString("AlarmState"));
						mSouAddFriendLocationInformation.setState1(mJSONObject2.optString(
								"State1"));
						mSouAddFriendLocationInformation.setLatitude(mJSONObject2.optString(
								"Latitude"));

						mSouAddFriendLocationInformation.setDeviceName(mJSONObject2
										.optString("DeviceName"));
						mSouAddFriendLocationInformation.setCompanyName(mJSONObject2
										.optString("CompanyName"));
						mSouAddFriendLocationInformation.setFriendid(mJSONObject2
										.optString("friendid"));
						mSouAddFriendLocationInformation.setSpeed(mJSONObject2
										.optString("Speed"));
						mSouAddFriendLocationInformation.setAddress(mJSONObject2
										.optString("Address"));

						mSouAddFriendLocationInformation
								.setLongitude(mJSONObject2
										.optString("Longitude"));
						mSouAddFriendLocationInformation.setDeviceId(mJSONObject2
										.optString("DeviceId"));
						mSouAddFriendLocationInformation.setType(mJSONObject2.optString(
								"type"));
						mSouAddFriendLocationInformation.setCid(mJSONObject2.optString(
								"cid"));
						mSouAddFriendLocationInformation.setCareName(mJSONObject2
								.optString("careName"));
						
						mSouAddFriendLocationInformation.setPortraitUrl(mJSONObject2
								.optString("portraitUrl"));
						mSouAddFriendLocationInformation.setTime(mJSONObject2.optString(
								"Time"));
						mSouAddFriendLocationInformation.setOverdue(mJSONObject2
								.optString("overdue"));
						mSouAddFriendLocationInformation.setIsshare(mJSONObject2
								.optString("isshare"));
						mSouAddFriendLocationInformation.setIscare(mJSONObject2.optString(
								"iscare"));
						mSouAddFriendLocationInformation.setIsMy(mJSONObject2
								.optString("isMy"));
						mSouAddFriendLocationInformation.setCoordinates(mJSONObject2
								.optString("coordinates"));
						mSouAddFriendLocationInformation.setNote(mJSONObject2
										.optString("note"));

						hotCitys.add(mSouAddFriendLocationInformation);
					}
					// An empty message array is not caught by the check above and yields an empty
					// list here.
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	/**
	 * 地址获取
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<AddressInformation> getAddress(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<AddressInformation> hotCitys = new ArrayList<AddressInformation>();

					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						String dataStatue = mJSONObject2
								.optString("dataStatue");
						String dataId = mJSONObject2.optString("dataId");
						String uid = mJSONObject2.optString("uid");
						String phone = mJSONObject2.optString("phone");
						String username = mJSONObject2.optString("username");
						String password = mJSONObject2.optString("password");
						String portrait = mJSONObject2.optString("portrait");
						String nickname = mJSONObject2.optString("nickname");
						String gender = mJSONObject2.optString("gender");
						String region = mJSONObject2.optString("region");
						String signature = mJSONObject2.optString("signature");
						String creationtime = mJSONObject2
								.optString("creationtime");
						String state = mJSONObject2.optString("state");
						String fid = mJSONObject2.optString("fid");
						String token = mJSONObject2.optString("token");
						String query = mJSONObject2.optString("query");
						String startNum = mJSONObject2.optString("startNum");
						String num = mJSONObject2.optString("num");
						String pageSize = mJSONObject2.optString("pageSize");
						String endNum = mJSONObject2.optString("endNum");
						String sorting = mJSONObject2.optString("sorting");
						String note = mJSONObject2.optString("note");
						String id = mJSONObject2.optString("id");
						String deviceid = mJSONObject2.optString("deviceid");
						// Every entry starts unselected; the flag is passed to the constructor and
						// is not read from JSON.
						boolean isSelect = false;
						// Positional constructor; the argument order must match
						// AddressInformation's parameter list, with isSelect last.
						AddressInformation citymodel = new AddressInformation(
								dataStatue, dataId, uid, phone, username,
								password, portrait, nickname, gender, region,
								signature, creationtime, state, fid, token,
								query, startNum, num, pageSize, endNum, sorting,
								note, id, deviceid, isSelect);
						hotCitys.add(citymodel);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 已关心的人获取
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<AddressCareInformation> getAddressCare(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<AddressCareInformation> hotCitys = new ArrayList<AddressCareInformation>();
					// A blank entry is placed at index 0 before the server rows, so the list
					// always has one element more than the message array: three cares give four
					// items, and real data starts at index 1.
					AddressCareInformation citymodel2 = new AddressCareInformation();
					hotCitys.add(0, citymodel2);
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						AddressCareInformation citymodel = new AddressCareInformation();
						// These reads use getString, which throws when a key is missing; one
						// absent field in any element aborts the whole parse and the method
						// returns null rather than a partial list.
						citymodel.setCareName(mJSONObject2
								.getString("careName"));
						citymodel.setDataStatue(mJSONObject2
								.getString("dataStatue"));
						citymodel.setDataId(mJSONObject2.getString("dataId"));
						citymodel.setCid(mJSONObject2.getString("cid"));
						citymodel.setUid(mJSONObject2.getString("uid"));
						citymodel.setSid(mJSONObject2.getString("sid"));
						citymodel.setNote(mJSONObject2.getString("note"));
						citymodel.setLicensePlateNumber(mJSONObject2
								.getString("licensePlateNumber"));
						citymodel.setTerminalNumber(mJSONObject2
								.getString("terminalNumber"));
						citymodel.setCoding(mJSONObject2.getString("coding"));
						citymodel.setServiceStart(mJSONObject2
								.getString("serviceStart"));
						citymodel.setServiceStop(mJSONObject2
								.getString("serviceStop"));
						citymodel.setGenre(mJSONObject2.getString("genre"));
						citymodel.setCreationtime(mJSONObject2
								.getString("creationtime"));
						citymodel.setState(mJSONObject2.getString("state"));
						citymodel
								.setDeviceid(mJSONObject2.getString("deviceid"));
						citymodel.setPortrait(mJSONObject2
								.getString("portrait"));
						citymodel.setPortraitVersion(mJSONObject2
								.getString("portraitVersion"));
						citymodel.setEquipmentId(mJSONObject2
								.getString("equipmentId"));
						citymodel.setScope(mJSONObject2.getString("scope"));
						citymodel.setStartNum(mJSONObject2
								.getString("startNum"));
						citymodel.setUsername(mJSONObject2
								.getString("username"));
						citymodel.setEndNum(mJSONObject2.getString("endNum"));
						citymodel.setToken(mJSONObject2.getString("token"));
						citymodel.setStartService(mJSONObject2
								.getString("startService"));
						citymodel.setStopService(mJSONObject2
								.getString("stopService"));
						citymodel.setQuery(mJSONObject2.getString("query"));
						citymodel.setPortraitUrl(mJSONObject2
								.getString("portraitUrl"));
						citymodel.setIsMy(mJSONObject2.getString("isMy"));
						citymodel
								.setNickname(mJSONObject2.getString("nickname"));
						citymodel.setId(mJSONObject2.getString("id"));
						citymodel.setPhone(mJSONObject2.getString("phone"));
						citymodel.setTime(mJSONObject2.getString("time"));
						citymodel.setAddress(mJSONObject2.getString("address"));
						citymodel.setLatitude(mJSONObject2
								.getString("latitude"));
						citymodel.setLongitude(mJSONObject2
								.getString("longitude"));
						// The equipment object is optional; when present its deviceid and password
						// go into the camera fields, otherwise those are left unset.
						JSONObject mJSONObjectcamera = mJSONObject2
								.optJSONObject("equipment");
						if (mJSONObjectcamera != null) {
							citymodel.setCameradeviceid(mJSONObjectcamera
									.optString("deviceid"));
							citymodel.setPassword(mJSONObjectcamera
									.optString("password"));
						}
						hotCitys.add(citymodel);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 查询位置的解析
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static List<MainCareInformation> getMainCare(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					// A JSON null message reads as the text "null" and skips the parse; that case,
					// a non-OK status and a JSONException all fall through to the final return
					// null, while an empty array gives an empty list.
					if (!mJSONObjectme.optString("message")
							.equals("null")) {
						JSONArray mJSONArray = mJSONObjectme
								.getJSONArray("message");
						List<MainCareInformation> hotCitys = new ArrayList<MainCareInformation>();
						for (int i = 0; i < mJSONArray.length(); i++) {
							JSONObject mJSONObject2 = mJSONArray
									.getJSONObject(i);
							String DeviceId = mJSONObject2
									.optString("DeviceId");
							String Longitude = mJSONObject2
									.optString("Longitude");
							String Latitude = mJSONObject2
									.optString("Latitude");
							String DeviceName = mJSONObject2
									.optString("DeviceName");
							String Address = mJSONObject2
									.optString("Address");
							String Time = mJSONObject2.optString("Time");
							String overdue = mJSONObject2
									.optString("overdue");
							String isMy = mJSONObject2.optString("isMy");
							String coordinates = mJSONObject2
									.optString("coordinates");
							String careName = mJSONObject2
									.optString("careName");
							// A JSON null careName arrives from optString as the text "null" and
							// is replaced with "" so the text "null" is not carried into the bean;
							// nickName gets the same treatment below.
							careName = "null".equals(careName) ? ""
									: careName;
							String type = mJSONObject2.optString("type");
							String genre = mJSONObject2.optString("genre");
							String portraitUrl = mJSONObject2
									.optString("portraitUrl");
							String direction = mJSONObject2
									.optString("Direction");
							String cid = mJSONObject2.optString("cid");
							String fid = mJSONObject2.optString("fid");
							String licensePlateNumber = mJSONObject2
									.optString("licensePlateNumber");
							String friendid = mJSONObject2
									.optString("friendid");
							String Speed = mJSONObject2.optString("Speed");
							String coding = mJSONObject2.optString("coding");
							// The camera fields stay null, not "", when the element has no
							// equipment object.
							String camera_deviceid = null;
							String camera_password= null;
							JSONObject mJSONObjectcamera = mJSONObject2.optJSONObject("equipment");
							 if(mJSONObjectcamera!=null){
								 camera_deviceid =mJSONObjectcamera.optString("deviceid");
								 camera_password = mJSONObjectcamera.optString("password");
							 }
							String uid = mJSONObject2.optString("uid");
							String nickName = mJSONObject2.optString("nickName");
							nickName = "null".equals(nickName) ? ""
									: nickName;
							String note = mJSONObject2.optString("note");
							String phone = mJSONObject2.optString("phone");
							String userType = mJSONObject2.optString("userType");
							// Positional constructor: the null arguments fill slots this reply
							// does not supply, so the order here must follow MainCareInformation's
							// parameter list exactly.
							MainCareInformation mainCareInformation = new MainCareInformation(
									Speed, Address, null, DeviceId, null,null,
									Latitude, Time, direction, Longitude, null,
									null, null, null, null, null, DeviceName,
									overdue, isMy, coordinates, careName, type,
									genre, portraitUrl, cid, fid,
									licensePlateNumber, friendid, camera_deviceid, camera_password, coding,
									uid, nickName, phone, userType, note);
							
							// seltag 有值即标记为 Y，否则为 N
		                    String seltag = mJSONObject2.optString("seltag");
		                    // Example: a seltag of "3" becomes "Y", while a missing key ("") or a
		                    // JSON null ("null") becomes "N".
		                    if("null".equals(seltag) || seltag.isEmpty()){
		                    	seltag = "N"; 
		                    }else{
		                    	seltag = "Y";
		                    }
		                    mainCareInformation.setSelTag(seltag);							
							hotCitys.add(mainCareInformation);
						}
						return hotCitys;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 个人信息的查询
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static HashMap<String, String> getMyInformation(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				jieguo.put("status", status);
				// Same shape as getLogin but with profile keys; dataId stays under its own key
				// here. A non-OK status stores only the top-level message text next to status.
				if (status.equals("OK")) {
					JSONObject mJSONObjectme2 = new JSONObject(
							mJSONObjectme.getJSONObject("message").toString());
					String uid = mJSONObjectme2.optString("uid");
					String username = mJSONObjectme2.optString("username");
					String token = mJSONObjectme2.optString("token");
					String phone = mJSONObjectme2.optString("phone");
					String nickname = mJSONObjectme2.optString("nickname");
					String dataStatue = mJSONObjectme2.optString("dataStatue");
					String dataId = mJSONObjectme2.optString("dataId");
					String password = mJSONObjectme2.optString("password");
					String gender = mJSONObjectme2.optString("gender");
					String region = mJSONObjectme2.optString("region");
					String portrait = mJSONObjectme2.optString("portrait");
					String signature = mJSONObjectme2.optString("signature");
					String creationtime = mJSONObjectme2
							.optString("creationtime");
					String state = mJSONObjectme2.optString("state");
					String source = mJSONObjectme2.optString("source");
					String friendsNote = mJSONObjectme2
							.optString("friendsNote");
					String id = mJSONObjectme2.optString("id");
					jieguo.put("uid", uid);
					jieguo.put("username", username);
					jieguo.put("token", token);
					jieguo.put("phone", phone);
					jieguo.put("nickname", nickname);
					jieguo.put("dataStatue", dataStatue);
					jieguo.put("dataId", dataId);
					jieguo.put("password", password);
					jieguo.put("gender", gender);
					jieguo.put("region", region);
					jieguo.put("portrait", portrait);
					jieguo.put("signature", signature);
					jieguo.put("creationtime", creationtime);
					jieguo.put("state", state);
					jieguo.put("source", source);
					jieguo.put("friendsNote", friendsNote);
					jieguo.put("id", id);
				} else {
					String message = mJSONObjectme.optString("message");
					jieguo.put("message", message);
				}
				return jieguo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 分享功能的解析
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static ShareToSoo8Bean getShareToSoo8(String jsonparam) {
		ShareToSoo8Bean mShareToSoo8Bean = new ShareToSoo8Bean();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				if (status.equals("OK")) {
					JSONObject mJSONObjectme2 = (JSONObject) mJSONObjectme
							.get("message");

					// A "MOBILE" type reads the "user" object and any other type the "care"
					// object; get throws when that key is missing, which ends in null.
					if (mJSONObjectme2.optString("type").equals("MOBILE")) {
						JSONObject mJSONObjectuser = (JSONObject) mJSONObjectme2
								.get("user");
						ShareToSoo8Bean.initUser(mJSONObjectuser);
					} else {
						JSONObject mJSONObjectcare = (JSONObject) mJSONObjectme2
								.get("care");
						ShareToSoo8Bean.initCare(mJSONObjectcare);
					}

					// detailsMap and playbackMap are both required, and playbackMap is handed to
					// two static initializers in turn. The parsed parts go to static methods of
					// ShareToSoo8Bean, while the value returned is the instance created at the top
					// of the method.
					JSONObject mJSONObjectdetailsMap = (JSONObject) mJSONObjectme2
							.get("detailsMap");
					ShareToSoo8Bean.initDetailsMap(mJSONObjectdetailsMap);
					JSONObject mJSONObjectplaybackMap = (JSONObject) mJSONObjectme2
							.get("playbackMap");
					ShareToSoo8Bean.initPlaybackMap(mJSONObjectplaybackMap);
					ShareToSoo8Bean
							.initPlaybackMapVideo(mJSONObjectplaybackMap);
					return mShareToSoo8Bean;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 功能模块缴费信息解析
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<MyPaymentBean> getMyPayment(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<MyPaymentBean> hotCitys = new ArrayList<MyPaymentBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						MyPaymentBean mMyPaymentBean = new MyPaymentBean();
						// The inner catch keeps one bad element from failing the whole list; the
						// bean is added after the catch, so it is returned with whatever fields
						// were set before the error.
						try {
							mMyPaymentBean
									.setDataStatue(mJSONObject2
											.optString("dataStatue"));
							mMyPaymentBean.setDataId(mJSONObject2
									.optString("dataId"));
							mMyPaymentBean.setCid(mJSONObject2
									.optString("cid"));
							mMyPaymentBean.setUid(mJSONObject2
									.optString("uid"));
							mMyPaymentBean
									.setCareName(mJSONObject2
											.optString("careName"));
							mMyPaymentBean
									.setTerminalNumber(mJSONObject2
											.optString("terminalNumber"));
							mMyPaymentBean.setCoding(mJSONObject2
									.optString("coding"));
							mMyPaymentBean.setServiceStart(mJSONObject2
											.optString("serviceStart"));
							mMyPaymentBean.setServiceStop(mJSONObject2
									.optString("serviceStop"));
							mMyPaymentBean.setGenre(mJSONObject2
									.optString("genre"));
							mMyPaymentBean
									.setCreationtime(mJSONObject2
											.optString("creationtime"));
							mMyPaymentBean.setState(mJSONObject2
									.optString("state"));
							mMyPaymentBean.setId(mJSONObject2.optString("id"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						hotCitys.add(mMyPaymentBean);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 群聊列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<ChatGroupListBean> getGroupList(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<ChatGroupListBean> hotCitys = new ArrayList<ChatGroupListBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						ChatGroupListBean mMyFriendBean = new ChatGroupListBean();
						// Every field is copied as text; memberCount stays a string, so a missing
						// count is "" rather than 0.
						mMyFriendBean.setPortraitUrl(mJSONObject2
								.optString("portraitUrl"));
						mMyFriendBean.setGid(mJSONObject2.optString("gid"));
						mMyFriendBean.setGname(mJSONObject2.optString("gname"));
						mMyFriendBean.setMemberCount(mJSONObject2
								.optString("memberCount"));

						hotCitys.add(mMyFriendBean);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取好友和设备列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<AddChatGroupBean> getFriendAndDevicesList(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<AddChatGroupBean> hotCitys = new ArrayList<AddChatGroupBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						AddChatGroupBean mAddChatGroupBean = new AddChatGroupBean();

						mAddChatGroupBean.setPortraitUrl(mJSONObject2
								.optString("portraitUrl"));
						mAddChatGroupBean
								.setNote(mJSONObject2.optString("note"));
						mAddChatGroupBean.setNickname(mJSONObject2
								.optString("nickname"));
						mAddChatGroupBean.setCareName(mJSONObject2
								.optString("careName"));
						String sourceType = mJSONObject2
								.optString("sourceType");
						mAddChatGroupBean.setSourceType(sourceType);
						mAddChatGroupBean.setDeviceid(mJSONObject2.optString(
								"deviceid"));
						mAddChatGroupBean.setGenre(mJSONObject2
								.optString("genre"));
						mAddChatGroupBean.setFriendid(mJSONObject2.optString(
								"friendid"));
						mAddChatGroupBean.setFid(mJSONObject2.optString("fid"));
						mAddChatGroupBean.setCid(mJSONObject2.optString("cid"));
						mAddChatGroupBean
								.setPhone(mJSONObject2.optString("phone"));
						// The sort text depends on the source: for sourceType "0" the note, else
						// the nickname, else the text "1"; for any other source the careName, or
						// "#" straight away when it is empty. The chosen text goes through
						// CharacterParser.getSelling and its first character is upper-cased.
						String SortString;
						CharacterParser characterParser = CharacterParser
								.getInstance();
						if ("0".equals(sourceType)) {
							if (!TextUtils.isEmpty(mJSONObject2.optString("note"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("note"))
										.substring(0, 1).toUpperCase();
							} else if (!TextUtils.isEmpty(mJSONObject2.optString("nickname"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("nickname"))
										.substring(0, 1).toUpperCase();
							} else {
								SortString = characterParser.getSelling("1")
										.substring(0, 1).toUpperCase();
							}
						} else if (TextUtils.isEmpty(mJSONObject2.optString("careName"))) {
							SortString = "#";
						} else {
							SortString = characterParser.getSelling(
									mJSONObject2.optString("careName"))
									.substring(0, 1).toUpperCase();
						}
						// Only a single letter A–Z is kept as the sort letter; anything else
						// becomes "#". Example: if getSelling returns "li" the letter is "L".
						if (SortString.matches("[A-Z]")) {
							mAddChatGroupBean.setSortLetters(SortString
									.toUpperCase());
						} else {
							mAddChatGroupBean.setSortLetters("#");
						}
						hotCitys.add(mAddChatGroupBean);
						// The list is sorted with PinyinComparator after each addition, so it is
						// in comparator order when returned; an exception from the sort is ignored
						// and the list keeps its current order.
						try {
							PinyinComparator mPinyinComparator = new PinyinComparator();
							Collections.sort(hotCitys, mPinyinComparator);
						} catch (Exception e) {

						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;

	}

	/**
	 * 群里添加成员获取好友列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<AddChatGroupBean> getFriendAndDevicesList2(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<AddChatGroupBean> hotCitys = new ArrayList<AddChatGroupBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						AddChatGroupBean mAddChatGroupBean = new AddChatGroupBean();

						mAddChatGroupBean.setPortraitUrl(mJSONObject2
								.optString("portraitUrl"));
						mAddChatGroupBean
								.setNote(mJSONObject2.optString("note"));
						mAddChatGroupBean.setNickname(mJSONObject2
								.optString("nickname"));
						mAddChatGroupBean.setCareName(mJSONObject2
								.optString("careName"));
						String sourceType = mJSONObject2
								.optString("sourceType");
						// Unlike getFriendAndDevicesList, uid holds the friend's fid for
						// sourceType "0" and the deviceid for any other source, and deviceid, fid
						// and cid are not set on their own.
						if ("0".equals(sourceType)) {
							mAddChatGroupBean.setUid(mJSONObject2
									.optString("fid"));
						} else {
							mAddChatGroupBean.setUid(mJSONObject2
									.optString("deviceid"));
						}
						mAddChatGroupBean.setSourceType(sourceType);
						mAddChatGroupBean.setGenre(mJSONObject2
								.optString("genre"));
						mAddChatGroupBean.setFriendid(mJSONObject2.optString(
								"friendid"));
						mAddChatGroupBean
								.setPhone(mJSONObject2.optString("phone"));
						// Sort letter rules match getFriendAndDevicesList: note, nickname or "1"
						// for sourceType "0", and careName or "#" for other sources.
						String SortString;
						CharacterParser characterParser = CharacterParser
								.getInstance();
						if ("0".equals(sourceType)) {
							if (!TextUtils.isEmpty(mJSONObject2.optString("note"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("note"))
										.substring(0, 1).toUpperCase();
							} else if (!TextUtils.isEmpty(mJSONObject2.optString("nickname"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("nickname"))
										.substring(0, 1).toUpperCase();
							} else {
								SortString = characterParser.getSelling("1")
										.substring(0, 1).toUpperCase();
							}
						} else if (TextUtils.isEmpty(mJSONObject2.optString("careName"))) {
							SortString = "#";
						} else {
							SortString = characterParser.getSelling(
									mJSONObject2.optString("careName"))
									.substring(0, 1).toUpperCase();
						}
						if (SortString.matches("[A-Z]")) {
							mAddChatGroupBean.setSortLetters(SortString
									.toUpperCase());
						} else {
							mAddChatGroupBean.setSortLetters("#");
						}
						hotCitys.add(mAddChatGroupBean);
						try {
							PinyinComparator mPinyinComparator = new PinyinComparator();
							Collections.sort(hotCitys, mPinyinComparator);
						} catch (Exception e) {

						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;

	}

	/**
	 * 好友列表获取
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<MyFriendBean> getFriendList(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<MyFriendBean> hotCitys = new ArrayList<MyFriendBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						MyFriendBean mMyFriendBean = new MyFriendBean();
						try {
							mMyFriendBean.setPortraitUrl(mJSONObject2
									.optString("portraitUrl"));
							// Most fields here are read with optInt, which gives 0 for a missing
							// or non-numeric value; the note is read twice, as a number into note
							// and as text into noteName.
							mMyFriendBean.setDataStatue(mJSONObject2
									.optInt("dataStatue"));
							mMyFriendBean.setDataId(mJSONObject2
									.optInt("dataId"));
							mMyFriendBean.setUid(mJSONObject2.optInt("uid"));
							mMyFriendBean.setUsername(mJSONObject2
									.optInt("username"));
							mMyFriendBean.setPassword(mJSONObject2
									.optInt("password"));
							mMyFriendBean.setPortrait(mJSONObject2
									.optInt("portrait"));
							mMyFriendBean.setRegion(mJSONObject2
									.optInt("region"));
							mMyFriendBean.setSignature(mJSONObject2
									.optInt("signature"));
							mMyFriendBean.setCreationtime(mJSONObject2
									.optInt("creationtime"));
							mMyFriendBean.setState(mJSONObject2.optInt("state"));
							mMyFriendBean.setToken(mJSONObject2.optInt("token"));
							mMyFriendBean.setQuery(mJSONObject2.optInt("query"));
							mMyFriendBean.setStartNum(mJSONObject2
									.optInt("startNum"));
							mMyFriendBean.setNum(mJSONObject2.optInt("num"));
							mMyFriendBean.setPageSize(mJSONObject2
									.optInt("pageSize"));
							mMyFriendBean.setEndNum(mJSONObject2
									.optInt("endNum"));
							mMyFriendBean.setSorting(mJSONObject2
									.optInt("sorting"));
							mMyFriendBean
									.setNote(mJSONObject2.optInt("note"));
							mMyFriendBean.setNoteName(mJSONObject2
									.optString("note"));
							mMyFriendBean.setId(mJSONObject2.optInt("id"));
							mMyFriendBean.setFriendid(mJSONObject2
									.optString("friendid"));
							mMyFriendBean
									.setFid(mJSONObject2.optString("fid"));
							mMyFriendBean.setNickname(mJSONObject2
									.optString("nickname"));
							mMyFriendBean.setGender(mJSONObject2
									.optString("gender"));
							mMyFriendBean.setPhone(mJSONObject2
									.optString("phone"));
							mMyFriendBean.setSelect(false);
							String SortString;
							CharacterParser characterParser = CharacterParser
									.getInstance();
							// The sort text is the note if set, else the nickname, else "1",
							// passed through getSelling; a first character outside A–Z gives "#".
							if (!TextUtils.isEmpty(mJSONObject2.optString("note"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("note"))
										.substring(0, 1).toUpperCase();
							} else if (!TextUtils.isEmpty(mJSONObject2.optString("nickname"))) {
								SortString = characterParser.getSelling(
										mJSONObject2.optString("nickname"))
										.substring(0, 1).toUpperCase();
							} else {
								SortString = characterParser.getSelling("1")
										.substring(0, 1).toUpperCase();
							}
							if (SortString.matches("[A-Z]")) {
								mMyFriendBean.setSortLetters(SortString
										.toUpperCase());
							} else {
								mMyFriendBean.setSortLetters("#");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Added even when the block above threw, so a partly filled bean can
						// appear in the list.
						hotCitys.add(mMyFriendBean);

						// Sorting after each addition keeps the list in PinyinComparator order;
						// sort exceptions are ignored.
						try {
							PinyinComparator mPinyinComparator = new PinyinComparator();
							Collections.sort(hotCitys, mPinyinComparator);

						} catch (Exception e) {

						}

					}

					// Only a non-empty result replaces MyActivityManager's lists; an empty array
					// leaves the previous lists in place. LIST_IM and LIST_IM_GROUP are set to one
					// and the same list object, so a change through one shows in the other.
					if (hotCitys != null && hotCitys.size() > 0) {
						if (MyActivityManager.LIST_IM != null) {
							// Clearing the old LIST_IM also empties the old LIST_IM_GROUP while
							// both still point at one list, as the assignments below leave them.
							MyActivityManager.LIST_IM.clear();
						}
						MyActivityManager.LIST_IM = hotCitys;
						MyActivityManager.LIST_IM_GROUP = hotCitys;
					}

					// With the delete-friend flag set, the fids of the freshly parsed friends are
					// collected and the first saved entry whose uid is not among them is removed;
					// at most one entry goes per call. Example: saved uids 5, 7, 9 against parsed
					// fids 5, 9 remove the entry for 7.
					if (SoueightActivity.flag_deletefriend2) {// 关于删除好友
						if (UIDList != null) {
							UIDList.clear();
						}
						for (int i = 0; i < hotCitys.size(); i++) {
							// The + "" turns each fid into a String before it is stored.
							UIDList.add(hotCitys.get(i).getFid() + "");
						}
						if (MyActivityManager.myFriendBeanlist != null) {
							for (int jj = 0; jj < MyActivityManager.myFriendBeanlist.size(); jj++) {
								if (!UIDList
										.contains(MyActivityManager.myFriendBeanlist
												.get(jj).getUid())) {
									MyActivityManager.myFriendBeanlist
											.remove(jj);
									break;
								}
							}
							// The pruned list is saved as its toString text under
							// "myFriendBeanlist" and the flag is reset so the pruning runs once;
							// when myFriendBeanlist is null nothing is saved and the flag stays
							// set.
							sharedPreferencesUtils.putData("myFriendBeanlist",
									MyActivityManager.myFriendBeanlist
											.toString());
							SoueightActivity.flag_deletefriend2 = false;
							return hotCitys;
						} else {
							return hotCitys;
						}
					} else {
						return hotCitys;
					}

				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 激活项目
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static PaymentBean getActivateProject(String jsonparam) {
		PaymentBean mPaymentBean = new PaymentBean();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				// Only serialNumber and paymentMethod are read; a non-OK status gives null, as
				// does a message that is not an object, because getJSONObject throws.
				if (status.equals("OK")) {
					JSONObject mJSONObjectme2 = mJSONObjectme
							.getJSONObject("message");
					mPaymentBean.setSerialNumber(mJSONObjectme2
							.optString("serialNumber"));
					mPaymentBean.setPaymentMethod(mJSONObjectme2
							.optString("paymentMethod"));
					return mPaymentBean;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 打开对象的解析
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static HashMap<String, String> getOpenObject(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				// Same behaviour as getSMS: both top-level fields are returned as text for any
				// status.
				String message = mJSONObjectme.optString("message");
				jieguo.put("status", status);
				jieguo.put("message", message);
				return jieguo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 快捷分享的解析
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static String getQuickShare(String jsonparam) {
		String status = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				// Returns "OK" on success, the server's message text for any other status, and
				// null for null input. If the text cannot be parsed, status is still null when the
				// catch runs, so null comes back then too.
				status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");

				if (status.equals("OK")) {
				} else {
					return message;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return status;
	}

	/**
	 * 提交痕迹返回的信息
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static String getrajectoryShare(String jsonparam) {
		String status = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				// Same contract as getQuickShare: "OK", the message text for a failure status, or
				// null for null or unparsable input.
				status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");

				if (status.equals("OK")) {
				} else {
					return message;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return status;
	}

	/**
	 * 获取删除分享返回信息
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static String getDeleteShare(String jsonparam) {
		String status = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				status = mJSONObjectme.optString("status");
				// Unlike getQuickShare, a failure status gives null, so the caller only learns
				// "OK" or null.
				if (status.equals("OK")) {
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return status;
	}

	/**
	 * 将jsons中的数据存入hashmap中
	 * 
	 * @param jsons
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String> parseJSON2MapForLogin(String jsons)
			throws JSONException {
		HashMap<String, String> data = new HashMap<String, String>();
		// JSONException is caught inside, so the caller always receives a map: empty for null
		// input, holding only "status" when the message object cannot be read, and the full set
		// otherwise.
		try {
			if (jsons != null) {
				JSONObject jsonObject = new JSONObject(jsons);
				String status = jsonObject.optString("status");
				data.put("status", status);
				if (status.equals("OK")) {
					JSONObject json = new JSONObject(jsonObject.getJSONObject(
							"message").toString());
					@SuppressWarnings("unchecked")
					Iterator<String> itr = json.keys();
					String titlekey = "";
					String titlevalue = "";
					// Every key of the message object is copied; get(...).toString() turns numbers
					// into their text, nested objects or arrays into JSON text and a JSON null
					// into "null". Iteration order does not matter because a map is filled.
					while (itr.hasNext()) {
						titlekey = itr.next();
						titlevalue = json.get(titlekey).toString();
						data.put(titlekey, titlevalue);
					}
					// Selected login fields are then written to preferences one by one; a key
					// absent from the message gives null from data.get, and that null is what
					// reaches putData. Here "userid" is read from a message key of that same name,
					// and dataId is stored separately.
					sharedPreferencesUtils.putData("portraitUrl",
							data.get("portraitUrl"));
					sharedPreferencesUtils.putData("uid", data.get("uid"));// 用户id
					sharedPreferencesUtils.putData("username",
							data.get("username"));
					sharedPreferencesUtils.putData("token", data.get("token"));
					sharedPreferencesUtils.putData("phone", data.get("phone"));
					sharedPreferencesUtils.putData("nickname",
							data.get("nickname"));// 昵称
					sharedPreferencesUtils.putData("userid", data.get("userid"));
					sharedPreferencesUtils.putData("password",
							data.get("password"));
					sharedPreferencesUtils.putData("dataPassword",
							data.get("dataPassword"));
					sharedPreferencesUtils.putData("subscribePeople", data.get("subscribePeople")); // 订阅人数
					sharedPreferencesUtils.putData("subscribeQquipment", data.get("subscribeQquipment")); // 订阅设备
					sharedPreferencesUtils.putData("dataId",
							data.get("dataId"));
				} else {
					// For a failure status only the top-level message text is stored, next to
					// status; nothing is written to preferences.
					String titlekey = "";
					String titlevalue = "";
					titlekey = "message";
					titlevalue = jsonObject.optString("message").toString();
					data.put(titlekey, titlevalue);
				}
			} else {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 将jsons中的数据存入hashmap中
	 * 
	 * @param jsons
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String> parseJSON2Map(String jsons)
			throws JSONException {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			if (jsons != null) {
				JSONObject jsonObject = new JSONObject(jsons);
				String status = jsonObject.optString("status");
				data.put("status", status);
				// Same flattening as parseJSON2MapForLogin but without the preference writes.
				if (status.equals("OK")) {
					JSONObject json = new JSONObject(jsonObject.getJSONObject(
							"message").toString());
					@SuppressWarnings("unchecked")
					Iterator<String> itr = json.keys();
					String titlekey = "";
					String titlevalue = "";
					while (itr.hasNext()) {
						titlekey = itr.next();
						titlevalue = json.get(titlekey).toString();
						data.put(titlekey, titlevalue);
					}
				} else {
					String titlekey = "";
					String titlevalue = "";
					titlekey = "message";
					titlevalue = jsonObject.optString("message").toString();
					data.put(titlekey, titlevalue);
				}
			} else {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 将jsons中的数据存入hashmap中
	 * 
	 * @param jsons
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String> jSON2Map(String jsons)
			throws JSONException {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			if (jsons != null) {
				JSONObject jsonObject = new JSONObject(jsons);
				@SuppressWarnings("unchecked")
				Iterator<String> itr = jsonObject.keys();
				String titlekey = "";
				String titlevalue = "";
				// Flattens the top-level object itself with no status check; values become text as
				// in parseJSON2Map, and null input gives an empty map.
				while (itr.hasNext()) {
					titlekey = itr.next();
					titlevalue = jsonObject.get(titlekey).toString();
					data.put(titlekey, titlevalue);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 添加手机好友
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<AddPhoneFriendInfomation> getPhoneFriend(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<AddPhoneFriendInfomation> hotCitys = new ArrayList<AddPhoneFriendInfomation>();

					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						String cid = mJSONObject2.optString("cid");
						String fid = mJSONObject2.optString("fid");
						String uid = mJSONObject2.optString("uid");
						String phone = mJSONObject2.optString("phone");
						String nickname = mJSONObject2.optString("nickname");
						String flag = mJSONObject2.optString("flag");
						String id = mJSONObject2.optString("id");
						String portraitUrl = mJSONObject2
								.optString("portraitUrl");
						String name = mJSONObject2.optString("name");

						// The constructor takes uid before fid and name before portraitUrl, unlike
						// the order the keys are read above; keep this call in step with
						// AddPhoneFriendInfomation's parameter list.
						AddPhoneFriendInfomation citymodel = new AddPhoneFriendInfomation(
								cid, uid, fid, phone, nickname, flag, id, name,
								portraitUrl);
						hotCitys.add(citymodel);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取痕迹分享列表的数据
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static List<ShareTrajectoryBean> getShareTrajectoryList(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<ShareTrajectoryBean> hotCitys = new ArrayList<ShareTrajectoryBean>();

					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						// Each message element must hold a "list" array; getJSONArray throws
						// otherwise and the whole parse returns null. Each element becomes one
						// bean with its startdate, its count (0 when missing, via optInt) and one
						// item per list entry.
						JSONArray jsonArray = mJSONObject2.getJSONArray("list");
						String startdate = mJSONObject2.optString("startdate");
						int count = mJSONObject2.optInt("count");
						ShareTrajectoryBean citymodel = new ShareTrajectoryBean();
						List<ShareTrajectoryBean.ShareItem> shareitems = new ArrayList<ShareTrajectoryBean.ShareItem>();
						for (int ii = 0; ii < jsonArray.length(); ii++) {
							JSONObject mJSONObject_stime = jsonArray
									.getJSONObject(ii);
							String stime = mJSONObject_stime.optString("stime");
							String etime = mJSONObject_stime.optString("etime");
							String shareTrajectoryId = mJSONObject_stime
									.optString("shareTrajectoryId");

							// ShareItem is an inner class and needs an enclosing instance; a new
							// throwaway ShareTrajectoryBean serves as that instance, not
							// citymodel.
							ShareTrajectoryBean.ShareItem shareitem = new ShareTrajectoryBean().new ShareItem(
									stime, etime, shareTrajectoryId);
							shareitems.add(shareitem);
						}

						citymodel.setItems(shareitems);
						citymodel.setCount(count);
						citymodel.setStartdate(startdate);
						hotCitys.add(citymodel);
					}

					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取好友关心的人的列表数据
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static HashMap<String, ArrayList<AddressCareInformation>> getFriendCaresObject(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					HashMap<String, ArrayList<AddressCareInformation>> hotCitys = new HashMap<String, ArrayList<AddressCareInformation>>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject_cares = mJSONArray
								.getJSONObject(i);

						String fid = mJSONObject_cares.optString("fid");
						String friendid = mJSONObject_cares.optString("friendid");
						String nickname = mJSONObject_cares
								.optString("nickname");
						String phone = mJSONObject_cares.optString("phone");
						String isShare = mJSONObject_cares.optString("isShare");
						String portraitUrl = mJSONObject_cares
								.optString("portraitUrl");

						AddressFriendInformation addressFriendInformation = new AddressFriendInformation(
								fid, friendid, nickname, phone, isShare,
								portraitUrl);

						// Every friend is appended to the static
						// Constants.list_addressFriendInformation, even one without cares; this
						// method only appends, so repeated calls add the friends again unless
						// other code clears the list.
						Constants.list_addressFriendInformation
								.add(addressFriendInformation);

						// cares must be an array or the parse aborts; an empty array adds no map
						// entry, so a friend with no cares is missing from the returned map but
						// still present in the static list.
						JSONArray jsonArray2 = mJSONObject_cares
								.getJSONArray("cares");

						if (jsonArray2.length() != 0) {
							ArrayList<AddressCareInformation> list_addressCareInformations = new ArrayList<AddressCareInformation>();

							for (int ii = 0; ii < jsonArray2.length(); ii++) {
								JSONObject mJSONObject2 = jsonArray2
										.getJSONObject(ii);
								AddressCareInformation citymodel = new AddressCareInformation();
								// getString is strict here as in getAddressCare: a missing key
								// throws and the method returns null, after the friends already
								// read have been appended to the static list.
								citymodel.setCareName(mJSONObject2
										.getString("careName"));
								citymodel.setDataStatue(mJSONObject2
										.getString("dataStatue"));
								citymodel.setDataId(mJSONObject2
										.getString("dataId"));
								citymodel.setCid(mJSONObject2.getString("cid"));
								citymodel.setUid(mJSONObject2.getString("uid"));
								citymodel.setLicensePlateNumber(mJSONObject2
										.getString("licensePlateNumber"));
								citymodel.setTerminalNumber(mJSONObject2
										.getString("terminalNumber"));
								citymodel.setCoding(mJSONObject2
										.getString("coding"));
								citymodel.setServiceStart(mJSONObject2
										.getString("serviceStart"));
								citymodel.setServiceStop(mJSONObject2
										.getString("serviceStop"));
								citymodel.setGenre(mJSONObject2
										.getString("genre"));
								citymodel.setCreationtime(mJSONObject2
										.getString("creationtime"));
								citymodel.setState(mJSONObject2
										.getString("state"));
								citymodel.setDeviceid(mJSONObject2
										.getString("deviceid"));
								citymodel.setPortrait(mJSONObject2
										.getString("portrait"));
								citymodel.setPortraitVersion(mJSONObject2
										.getString("portraitVersion"));
								citymodel.setEquipmentId(mJSONObject2
										.getString("equipmentId"));
								citymodel.setScope(mJSONObject2
										.getString("scope"));
								citymodel.setStartNum(mJSONObject2
										.getString("startNum"));
								citymodel.setUsername(mJSONObject2
										.getString("username"));
								citymodel.setEndNum(mJSONObject2
										.getString("endNum"));
								citymodel.setToken(mJSONObject2
										.getString("token"));
								citymodel.setStartService(mJSONObject2
										.getString("startService"));
								citymodel.setStopService(mJSONObject2
										.getString("stopService"));
								citymodel.setQuery(mJSONObject2
										.getString("query"));
								citymodel.setPortraitUrl(mJSONObject2
										.getString("portraitUrl"));
								citymodel.setIsMy(mJSONObject2
										.getString("isMy"));
								citymodel.setNickname(mJSONObject2
										.getString("nickname"));
								citymodel.setId(mJSONObject2.getString("id"));
								list_addressCareInformations.add(citymodel);
							}

							// The map is keyed by fid; two friends with the same fid keep only the
							// later care list.
							hotCitys.put(fid, list_addressCareInformations);
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取订阅人数或设备数
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static HashMap<String, String> getSubscribe(
			String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				jieguo.put("status", status);
				// On an OK status the two counts are returned as text together with status.
				if (status.equals("OK")) {
					JSONObject mJSONObjectme2 = mJSONObjectme
							.getJSONObject("message");
					String subscribePeople = mJSONObjectme2
							.optString("subscribePeople");
					String subscribeQquipment = mJSONObjectme2
							.optString("subscribeQquipment");
					jieguo.put("subscribePeople", subscribePeople);
					jieguo.put("subscribeQquipment", subscribeQquipment);	
					return jieguo;
				} else {
					String message = mJSONObjectme.optString("message");
					jieguo.put("message", message);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 好友备注的修改
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static String UpdateFriendNote(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		String status = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				// Returns the status text, or null for null or unparsable input; the message is
				// read but not returned.
				status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return status;
	}

	/**
	 * 保存个性签名的修改
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static String SaveMyMessage(String jsonparam) {
		// Starts as "" rather than null, so null input and unparsable text both return "", unlike
		// UpdateFriendNote, which returns null for those.
		String status = "";
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				status = mJSONObjectme.optString("status");
				String message = mJSONObjectme.optString("message");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 获取省列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<ProvinceBean> getProvince(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<ProvinceBean> hotCitys = new ArrayList<ProvinceBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						ProvinceBean mProvinceBean = new ProvinceBean();
						try {
							mProvinceBean.setProvincialID(mJSONObject2
									.optString("provincialID"));
							mProvinceBean.setProvincialName(mJSONObject2
									.optString("provincialName"));
							String SortString;
							CharacterParser characterParser = CharacterParser
									.getInstance();
							// The sort letter is the upper-cased first character of getSelling's
							// result for provincialName, kept only if it is A–Z, else "#"; an
							// error inside this block is printed and the province is still added.
							SortString = characterParser.getSelling(
									mJSONObject2.optString("provincialName"))
									.substring(0, 1).toUpperCase();
							if (SortString.matches("[A-Z]")) {
								mProvinceBean.setSortLetters(SortString
										.toUpperCase());
							} else {
								mProvinceBean.setSortLetters("#");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						hotCitys.add(mProvinceBean);
						// Sorting after each addition leaves the list in PinyinComparator order;
						// an exception from the sort is not caught at this level.
						PinyinComparator mPinyinComparator = new PinyinComparator();
						Collections.sort(hotCitys, mPinyinComparator);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<ProvinceBean> getCity(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<ProvinceBean> hotCitys = new ArrayList<ProvinceBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						ProvinceBean mProvinceBean = new ProvinceBean();
						try {
							// Reuses ProvinceBean but fills only the city id and name; no sort
							// letter is computed and the list keeps server order.
							mProvinceBean.setCityID(mJSONObject2.optString("cityID"));
							mProvinceBean.setCityName(mJSONObject2.optString("cityName"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						hotCitys.add(mProvinceBean);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取删除分享列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<DeleteSharedBean> getDeleteShareList(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<DeleteSharedBean> hotCitys = new ArrayList<DeleteSharedBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);

						DeleteSharedBean mDeleteSharedBean = new DeleteSharedBean();
						try {
							mDeleteSharedBean.setSid(mJSONObject2.optString(
									"sid"));
							mDeleteSharedBean.setUid(mJSONObject2.optString(
									"uid"));
							mDeleteSharedBean
									.setNickname(mJSONObject2.optString("nickname"));
							mDeleteSharedBean.setPhone(mJSONObject2.optString(
									"phone"));
							mDeleteSharedBean.setBeizhu(mJSONObject2
									.optString("beizhu"));
							mDeleteSharedBean.setPortraitUrl(mJSONObject2
									.optString("portraitUrl"));
							mDeleteSharedBean.setSelect(false);
							String SortString;
							CharacterParser characterParser = CharacterParser
									.getInstance();
							// The sort letter comes from the nickname through getSelling, A–Z or
							// "#"; every entry starts unselected.
							SortString = characterParser.getSelling(
									mJSONObject2.optString("nickname"))
									.substring(0, 1).toUpperCase();
							if (SortString.matches("[A-Z]")) {
								mDeleteSharedBean.setSortLetters(SortString
										.toUpperCase());
							} else {
								mDeleteSharedBean.setSortLetters("#");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						hotCitys.add(mDeleteSharedBean);
						// Sorted after each addition, so the returned list is in PinyinComparator
						// order.
						PinyinComparator mPinyinComparator = new PinyinComparator();
						Collections.sort(hotCitys, mPinyinComparator);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取关心人的分享好友列表
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<SAddressOffInformation> getCareShareFriends(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SAddressOffInformation> hotCitys = new ArrayList<SAddressOffInformation>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						SAddressOffInformation mDeleteSharedBean = new SAddressOffInformation();
						try {
							// Straight text copies of each field; if one throws, the partly filled
							// bean is still added below.
							mDeleteSharedBean.setFid(mJSONObject2.optString(
									"fid"));
							mDeleteSharedBean.setUid(mJSONObject2.optString(
									"uid"));
							mDeleteSharedBean.setNote(mJSONObject2.optString(
									"note"));
							mDeleteSharedBean.setFriendid(mJSONObject2
									.optString("friendid"));
							mDeleteSharedBean.setOverdue(mJSONObject2
									.optString("overdue"));
							mDeleteSharedBean.setPhone(mJSONObject2.optString(
									"phone"));
							mDeleteSharedBean.setIsshare(mJSONObject2
									.optString("isshare"));
							mDeleteSharedBean.setPortraitUrl(mJSONObject2
									.optString("portraitUrl"));
							mDeleteSharedBean.setNickname(mJSONObject2
									.optString("nickname"));
							mDeleteSharedBean.setType(mJSONObject2.optString(
									"type"));
							mDeleteSharedBean.setSid(mJSONObject2.optString(
									"sid"));
							mDeleteSharedBean.setState(mJSONObject2.optString(
									"state"));
							mDeleteSharedBean.setIsgroup(mJSONObject2
									.optString("isgroup"));

						} catch (Exception e) {
							e.printStackTrace();
						}
						hotCitys.add(mDeleteSharedBean);
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 好友同意与拒绝消息的获取
	 * 
	 * @param jsonparam
	 * @return
	 */
	public static ArrayList<FriendAgreeActivityMessageInformation> getFriendAgreeActivityMessage(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObject = new JSONObject(jsonparam);
				String status = mJSONObject.optString("status");

				if (status.equals("OK")) {
					JSONArray jsonArray = mJSONObject.getJSONArray("message");
					ArrayList<FriendAgreeActivityMessageInformation> list = new ArrayList<FriendAgreeActivityMessageInformation>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject mJSONObject2 = jsonArray.getJSONObject(i);
						String mid = mJSONObject2.optString("mid");
						String title = mJSONObject2.optString("title");
						String text = mJSONObject2.optString("text");
						String msgType = mJSONObject2.optString("msgType");
						String date = mJSONObject2.optString("date");
						String flag = mJSONObject2.optString("flag");
						String friendId = mJSONObject2.optString("friendId");
						String portraitUrl = mJSONObject2
								.optString("portraitUrl");
						String fid = mJSONObject2.optString("fid");
						String id = mJSONObject2.optString("id");
						String portraitUid = mJSONObject2
								.optString("portraitUid");

						// Positional constructor taking the values in the same order the keys are
						// read above.
						FriendAgreeActivityMessageInformation citymodel = new FriendAgreeActivityMessageInformation(
								mid, title, text, msgType, date, flag,
								friendId, portraitUrl, fid, id, portraitUid);
						list.add(citymodel);
					}
					return list;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取所有附件的数据
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<DaysTracePatNewInf> getAllAttachmentByUid(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<DaysTracePatNewInf> hotCitys = new ArrayList<DaysTracePatNewInf>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						DaysTracePatNewInf mMyPaymentBean = new DaysTracePatNewInf();
						try {
							mMyPaymentBean
									.setLandmarkBuildings(mJSONObject2
											.optString("landmarkBuildings"));
							mMyPaymentBean.setFtime(mJSONObject2
									.optString("ftime"));
							mMyPaymentBean.setSumall(mJSONObject2
									.optString("sumall"));
							mMyPaymentBean
									.setDescription(mJSONObject2
											.optString("description"));
							// relList is required; its first four entries fill the First to Fourth
							// picture and genre slots and later entries are ignored. Example: six
							// entries fill all four slots and drop two; two entries leave Third
							// and Fourth unset.
							JSONArray mJSONArray_ment = mJSONObject2
									.getJSONArray("relList");
							int mAlllength = mJSONArray_ment.length();
							for (int j = 0; j < mAlllength; j++) {
								JSONObject mJSONObject_ment = mJSONArray_ment
										.getJSONObject(j);
								if (j == 0) {
									mMyPaymentBean.setPictureurlFirst(mJSONObject_ment.optString("pictureurl"));
									mMyPaymentBean.setGenreFirst(mJSONObject_ment.optString("genre"));
								} else if (j == 1) {
									mMyPaymentBean.setPictureurlSecond(mJSONObject_ment.optString("pictureurl"));
									mMyPaymentBean.setGenreSecond(mJSONObject_ment.optString("genre"));
								} else if (j == 2) {
									mMyPaymentBean.setPictureurlThird(mJSONObject_ment.optString("pictureurl"));
									mMyPaymentBean.setGenreThird(mJSONObject_ment.optString("genre"));
								} else if (j == 3) {
									mMyPaymentBean.setPictureurlFourth(mJSONObject_ment.optString("pictureurl"));
									mMyPaymentBean.setGenreFourth(mJSONObject_ment.optString("genre"));
								}
							}
							// The bean is added inside the try, so a day whose relList is missing
							// or malformed is skipped rather than added half filled.
							hotCitys.add(mMyPaymentBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取我的圈的内容
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<TracePatMyCircleInf> getAttachmentByUid(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<TracePatMyCircleInf> hotCitys = new ArrayList<TracePatMyCircleInf>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						try {
							// Groups are flattened: each message element carries a time and a data
							// array, and every data entry becomes its own bean with the group's
							// time. Example: groups of three and two entries give five beans.
							JSONArray mJSONArray_ment = mJSONObject2
									.getJSONArray("data");
							int mAlllength = mJSONArray_ment.length();
							for (int j = 0; j < mAlllength; j++) {
								TracePatMyCircleInf mMyPaymentBean = new TracePatMyCircleInf();
								JSONObject mJSONObject_ment = mJSONArray_ment
										.getJSONObject(j);
								
								// Only the first entry of each group gets showTime "1"; in the
								// example above beans 0 and 3 carry it and the rest leave it
								// unset.
								if (j==0) {
									mMyPaymentBean.setShowTime("1");
								}
								mMyPaymentBean
										.setTime(mJSONObject2
												.optString("time"));
								mMyPaymentBean
										.setAttachmentId(mJSONObject_ment.optString("attachmentId"));
								mMyPaymentBean
										.setCountpicture(mJSONObject_ment.optString("countpicture"));
								mMyPaymentBean
										.setDescription(mJSONObject_ment.optString("description"));
								mMyPaymentBean
										.setGenre(mJSONObject_ment.optString("genre"));
								mMyPaymentBean
										.setLandmarkBuildings(mJSONObject_ment.optString("landmarkBuildings"));
								mMyPaymentBean
										.setPictureurl(mJSONObject_ment.optString("pictureurl"));
								mMyPaymentBean
										.setPictureurlone(mJSONObject_ment.optString("pictureurlone"));
								mMyPaymentBean
										.setPictureurlthree(mJSONObject_ment.optString("pictureurlthree"));
								mMyPaymentBean
										.setPictureurltwo(mJSONObject_ment.optString("pictureurltwo"));
								mMyPaymentBean
										.setUid(mJSONObject_ment.optString("uid"));
								// A group without a data array throws inside the try and is
								// skipped; beans already added from it stay in the list.
								hotCitys.add(mMyPaymentBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取单日痕迹的数据
	 * 
	 * @param jsonparam
	 * @return
	 */

	public static List<SingleDayTracePatInf> getAllAttachmentByUidAndDate(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SingleDayTracePatInf> hotCitys = new ArrayList<SingleDayTracePatInf>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						SingleDayTracePatInf mMyPaymentBean = new SingleDayTracePatInf();
						try {
							// JSON keys map to differently named fields: pictureurl to path,
							// creationtime to time, fcreationtime to date, landmarkBuildings to
							// address, genre to type, originalurl to url and url to wxurl.
							mMyPaymentBean
									.setPath(mJSONObject2.optString("pictureurl"));
							mMyPaymentBean
							.setTime(mJSONObject2.optString("creationtime"));
							mMyPaymentBean
							.setDate(mJSONObject2.optString("fcreationtime"));
							mMyPaymentBean
									.setDescription(mJSONObject2.optString("description"));
							mMyPaymentBean
							.setAddress(mJSONObject2.optString("landmarkBuildings"));
							mMyPaymentBean
									.setType(mJSONObject2.optString("genre"));
							mMyPaymentBean
							.setUrl(mJSONObject2.optString("originalurl"));
							mMyPaymentBean
									.setLongitude(mJSONObject2.optString("longitude"));
							mMyPaymentBean
									.setLatitude(mJSONObject2.optString("latitude"));
							
							mMyPaymentBean
							.setAttachmentId(mJSONObject2.optString("attachmentId"));
							
							mMyPaymentBean
							.setWxurl(mJSONObject2.optString("url"));

							// Added inside the try, so an element that fails partway is left out.
							hotCitys.add(mMyPaymentBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 获取好友圈内容
	 * 
	 * @param jsonparam
	 * @return
	 */
	
	public static List<TracePatFriendsCircleInformation> getAllAttachmentByUidAndFid(
			String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");

				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<TracePatFriendsCircleInformation> hotCitys = new ArrayList<TracePatFriendsCircleInformation>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						TracePatFriendsCircleInformation mMyPaymentBean = new TracePatFriendsCircleInformation();
						try {
							mMyPaymentBean
									.setDaytime(mJSONObject2.optString(
									"daytime"));
							mMyPaymentBean
									.setDescription(mJSONObject2.optString(
									"description"));
							String genre = mJSONObject2.optString(
									"genre");
							mMyPaymentBean
									.setGenre(genre);
							mMyPaymentBean
									.setLandmarkBuildings(mJSONObject2.optString(
									"landmarkBuildings"));
							mMyPaymentBean
									.setNickname(mJSONObject2.optString(
									"nickname"));
							mMyPaymentBean
									.setNote(mJSONObject2.optString(
									"note"));
							mMyPaymentBean
									.setPhone(mJSONObject2.optString(
									"phone"));
							// For genre "VIDEO" in any letter case the picture comes from
							// pictureurl; for any other genre it is the originalurl, the same
							// value that is also stored in originalurl below.
							if("VIDEO".equalsIgnoreCase(genre)){
								mMyPaymentBean
								.setPictureurl(mJSONObject2.optString(
										"pictureurl"));
							}else{
								mMyPaymentBean
								.setPictureurl(mJSONObject2.optString(
								"originalurl"));
							}
							mMyPaymentBean
									.setPortraitUrl(mJSONObject2.optString(
									"portraitUrl"));
							mMyPaymentBean
									.setUid(mJSONObject2.optString(
									"uid"));
							mMyPaymentBean
							.setOriginalurl(mJSONObject2.optString(
							"originalurl"));
							mMyPaymentBean
							.setShootingTime(mJSONObject2.optString(
									"shootingTime"));
							mMyPaymentBean
							.setCreationtime(mJSONObject2.optString(
							"creationtime"));
							mMyPaymentBean
							.setPraiseType(mJSONObject2.optString(
									"praiseType"));
							// The three extra picture fields are filled from the originalurl keys,
							// so pictureurlone to three and originalurlone to three end up holding
							// the same values.
							mMyPaymentBean
							.setPictureurlone(mJSONObject2.optString(
							"originalurlone"));
							mMyPaymentBean
							.setPictureurltwo(mJSONObject2.optString(
							"originalurltwo"));
							mMyPaymentBean
							.setPictureurlthree(mJSONObject2.optString(
							"originalurlthree"));
							mMyPaymentBean
							.setOriginalurlone(mJSONObject2.optString(
							"originalurlone"));
							mMyPaymentBean
							.setOriginalurltwo(mJSONObject2.optString(
							"originalurltwo"));
							mMyPaymentBean
							.setOriginalurlthree(mJSONObject2.optString(
							"originalurlthree"));
							mMyPaymentBean
							.setCountpicture(mJSONObject2.optString(
							"countpicture"));
							mMyPaymentBean
							.setId(mJSONObject2.optString(
							"id"));
							mMyPaymentBean
							.setAttachmentId(mJSONObject2.optString(
							"attachmentId"));
							mMyPaymentBean
							.setPid(mJSONObject2.optString(
							"pid"));

							
							// listPraise and listComment are required arrays; if either is missing
							// the inner catch prints the error and this item is left out of the
							// returned list.
							JSONArray mJSONArray_praise = mJSONObject2
									.getJSONArray("listPraise");
									List<TracePatFriendsCircleInformation.PraiseInformation>  lDatas_praise = new ArrayList<TracePatFriendsCircleInformation.PraiseInformation>();
									for (int ii = 0; ii < mJSONArray_praise.length(); ii++) {
										JSONObject mJSONObject_praise = mJSONArray_praise.getJSONObject(ii);
										// PraiseInformation and CommentInformation are inner
										// classes, so each is created through the bean that will
										// own it.
										TracePatFriendsCircleInformation.PraiseInformation PraiseInformation = mMyPaymentBean.new PraiseInformation();
										String nickname = mJSONObject_praise.optString("nickname");
										PraiseInformation.setNickname(nickname);
										String note  = mJSONObject_praise.optString("note");
										PraiseInformation.setNote(note);
										// A praise is kept only when its nickname or note has real
										// text; optString gives "" for a missing value and "null"
										// for a JSON null, and both are rejected. Example:
										// nickname null and note "" drop the entry.
										if((!TextUtils.isEmpty(nickname) && !"null".equalsIgnoreCase(nickname)) || (!TextUtils.isEmpty(note) && !"null".equalsIgnoreCase(note))){
											PraiseInformation.setId(mJSONObject_praise.optString("id"));
											PraiseInformation.setPraise(mJSONObject_praise.optString("praise"));
											PraiseInformation.setAttachmentid(mJSONObject_praise.optString("attachmentid"));
											PraiseInformation.setFid(mJSONObject_praise.optString("fid"));
											PraiseInformation.setUid(mJSONObject_praise.optString("uid"));
											PraiseInformation.setPortraitUrl(mJSONObject_praise.optString("portraitUrl"));
											lDatas_praise.add(PraiseInformation);
										}
										
									}
									mMyPaymentBean.setListPraise(lDatas_praise);
									JSONArray mJSONArray_comm = mJSONObject2
											.getJSONArray("listComment");
									List<TracePatFriendsCircleInformation.CommentInformation>  lDatas_comment= new ArrayList<TracePatFriendsCircleInformation.CommentInformation>();
											for (int ii = 0; ii < mJSONArray_comm.length(); ii++) {
												JSONObject mJSONObject_comm = mJSONArray_comm.getJSONObject(ii);
												TracePatFriendsCircleInformation.CommentInformation CommentInformation = mMyPaymentBean.new CommentInformation();
												String cnickname = mJSONObject_comm.optString("cnickname");
												CommentInformation.setCnickname(cnickname);
												String cnote  = mJSONObject_comm.optString("cnote");
												CommentInformation.setCnote(cnote);
												// Comments pass the same filter on cnickname and
												// cnote before their other fields are copied.
												if((!TextUtils.isEmpty(cnickname) && !"null".equalsIgnoreCase(cnickname)) || (!TextUtils.isEmpty(cnote) && !"null".equalsIgnoreCase(cnote))){
													CommentInformation.setId(mJSONObject_comm.optString("id"));
													CommentInformation.setCcnickname(mJSONObject_comm.optString("ccnickname"));
													CommentInformation.setAttachmentid(mJSONObject_comm.optString("attachmentid"));
													CommentInformation.setComid(mJSONObject_comm.optString("comid"));
													CommentInformation.setUid(mJSONObject_comm.optString("uid"));
													CommentInformation.setNickname(mJSONObject_comm.optString("nickname"));
													CommentInformation.setPortraitUrl(mJSONObject_comm.optString("portraitUrl"));
													CommentInformation.setCid(mJSONObject_comm.optString("cid"));
													CommentInformation.setCcnote(mJSONObject_comm.optString("ccnote"));
													CommentInformation.setCcomid(mJSONObject_comm.optString("ccomid"));
													CommentInformation.setToken(mJSONObject_comm.optString("token"));
													CommentInformation.setCcportraitUrl(mJSONObject_comm.optString("ccportraitUrl"));
													CommentInformation.setCportraitUrl(mJSONObject_comm.optString("cportraitUrl"));
													CommentInformation.setComment(mJSONObject_comm.optString("comment"));
													lDatas_comment.add(CommentInformation);
												}
												
										}
								mMyPaymentBean.setListComment(lDatas_comment);
								hotCitys.add(mMyPaymentBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * 获取单条痕迹的详情及点赞、评论
	 * @param jsonparam
	 * @return
	 */
	public static TracePatFriendsCircleInformation getMyCommentAttachmentByUidAndFid(
			String jsonparam) {
		TracePatFriendsCircleInformation circleInformation = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				if (status.equals("OK")) {
					// Here message is a single object, so one bean is built; getJSONObject throws
					// when it is not an object, and the method then returns null.
					JSONObject mJSONArray = mJSONObjectme.getJSONObject("message");
					TracePatFriendsCircleInformation mMyPaymentBean = new TracePatFriendsCircleInformation();
					try {
						mMyPaymentBean
								.setDaytime(mJSONArray.optString(
								"daytime"));
						mMyPaymentBean
								.setDescription(mJSONArray.optString(
								"description"));
						mMyPaymentBean
								.setGenre(mJSONArray.optString(
								"genre"));
						mMyPaymentBean
								.setLandmarkBuildings(mJSONArray.optString(
								"landmarkBuildings"));
						mMyPaymentBean
								.setNickname(mJSONArray.optString(
								"nickname"));
						mMyPaymentBean
								.setNote(mJSONArray.optString(
								"note"));
						mMyPaymentBean
								.setPhone(mJSONArray.optString(
								"phone"));
						// Unlike the list version, pictureurl is read as sent for every genre, and
						// pictureurlone to three come from their own keys.
						mMyPaymentBean
								.setPictureurl(mJSONArray.optString(
								"pictureurl"));
						mMyPaymentBean
								.setPortraitUrl(mJSONArray.optString(
								"portraitUrl"));
						mMyPaymentBean
								.setUid(mJSONArray.optString(
								"uid"));
						mMyPaymentBean
						.setOriginalurl(mJSONArray.optString(
						"originalurl"));
						mMyPaymentBean
						.setShootingTime(mJSONArray.optString(
								"shootingTime"));
						mMyPaymentBean
						.setCreationtime(mJSONArray.optString(
						"creationtime"));
						mMyPaymentBean
						.setFcreationtime(mJSONArray.optString(
						"fcreationtime"));
						mMyPaymentBean
						.setPraiseType(mJSONArray.optString(
								"praiseType"));
						mMyPaymentBean
						.setPictureurlone(mJSONArray.optString(
						"pictureurlone"));
						mMyPaymentBean
						.setPictureurltwo(mJSONArray.optString(
						"pictureurltwo"));
						mMyPaymentBean
						.setPictureurlthree(mJSONArray.optString(
						"pictureurlthree"));
						mMyPaymentBean
						.setOriginalurlone(mJSONArray.optString(
						"originalurlone"));
						mMyPaymentBean
						.setOriginalurltwo(mJSONArray.optString(
						"originalurltwo"));
						mMyPaymentBean
						.setOriginalurlthree(mJSONArray.optString(
						"originalurlthree"));
						mMyPaymentBean
						.setCountpicture(mJSONArray.optString(
						"countpicture"));
						mMyPaymentBean
						.setId(mJSONArray.optString(
						"id"));
						mMyPaymentBean
						.setAttachmentId(mJSONArray.optString(
						"attachmentId"));
						mMyPaymentBean
						.setPid(mJSONArray.optString(
						"pid"));

						
						JSONArray mJSONArray_praise = mJSONArray
								.getJSONArray("listPraise");
								List<TracePatFriendsCircleInformation.PraiseInformation>  lDatas_praise = new ArrayList<TracePatFriendsCircleInformation.PraiseInformation>();
								for (int ii = 0; ii < mJSONArray_praise.length(); ii++) {
									JSONObject mJSONObject_praise = mJSONArray_praise.getJSONObject(ii);
									TracePatFriendsCircleInformation.PraiseInformation PraiseInformation = mMyPaymentBean.new PraiseInformation();
									String nickname = mJSONObject_praise.optString("nickname");
									PraiseInformation.setNickname(nickname);
									String note  = mJSONObject_praise.optString("note");
									PraiseInformation.setNote(note);
									// Same filter as in getAllAttachmentByUidAndFid: an entry
									// needs a nickname or note other than "" or "null".
									if((!TextUtils.isEmpty(nickname) && !"null".equalsIgnoreCase(nickname)) || (!TextUtils.isEmpty(note) && !"null".equalsIgnoreCase(note))){
										PraiseInformation.setId(mJSONObject_praise.optString("id"));
										PraiseInformation.setPraise(mJSONObject_praise.optString("praise"));
										PraiseInformation.setAttachmentid(mJSONObject_praise.optString("attachmentid"));
										PraiseInformation.setFid(mJSONObject_praise.optString("fid"));
										PraiseInformation.setUid(mJSONObject_praise.optString("uid"));
										PraiseInformation.setNickname(mJSONObject_praise.optString("nickname"));
										PraiseInformation.setPortraitUrl(mJSONObject_praise.optString("portraitUrl"));
										PraiseInformation.setNote(mJSONObject_praise.optString("note"));
										lDatas_praise.add(PraiseInformation);
									}
									
								}
								mMyPaymentBean.setListPraise(lDatas_praise);
								JSONArray mJSONArray_comm = mJSONArray
										.getJSONArray("listComment");
								List<TracePatFriendsCircleInformation.CommentInformation>  lDatas_comment= new ArrayList<TracePatFriendsCircleInformation.CommentInformation>();
										for (int ii = 0; ii < mJSONArray_comm.length(); ii++) {
											JSONObject mJSONObject_comm = mJSONArray_comm.getJSONObject(ii);
											TracePatFriendsCircleInformation.CommentInformation CommentInformation = mMyPaymentBean.new CommentInformation();
											String cnickname = mJSONObject_comm.optString("cnickname");
											CommentInformation.setCnickname(cnickname);
											String cnote  = mJSONObject_comm.optString("cnote");
											CommentInformation.setCnote(cnote);
											if((!TextUtils.isEmpty(cnickname) && !"null".equalsIgnoreCase(cnickname)) || (!TextUtils.isEmpty(cnote) && !"null".equalsIgnoreCase(cnote))){
												CommentInformation.setId(mJSONObject_comm.optString("id"));
												CommentInformation.setCcnickname(mJSONObject_comm.optString("ccnickname"));
												CommentInformation.setAttachmentid(mJSONObject_comm.optString("attachmentid"));
												CommentInformation.setComid(mJSONObject_comm.optString("comid"));
												CommentInformation.setUid(mJSONObject_comm.optString("uid"));
												CommentInformation.setNickname(mJSONObject_comm.optString("nickname"));
												CommentInformation.setCreationtime(mJSONObject_comm.optString("creationtime"));
												CommentInformation.setPortraitUrl(mJSONObject_comm.optString("portraitUrl"));
												CommentInformation.setCid(mJSONObject_comm.optString("cid"));
												CommentInformation.setCnote(mJSONObject_comm.optString("cnote"));
												CommentInformation.setCcnote(mJSONObject_comm.optString("ccnote"));
												CommentInformation.setCcomid(mJSONObject_comm.optString("ccomid"));
												CommentInformation.setToken(mJSONObject_comm.optString("token"));
												CommentInformation.setCcportraitUrl(mJSONObject_comm.optString("ccportraitUrl"));
												// Each comment's fcreationtime is taken from the
												// parent item, not from the comment object.
												CommentInformation.setFcreationtime(mJSONArray.optString("fcreationtime"));
												CommentInformation.setCportraitUrl(mJSONObject_comm.optString("cportraitUrl"));
												CommentInformation.setComment(mJSONObject_comm.optString("comment"));
												CommentInformation.setCnickname(mJSONObject_comm.optString("cnickname"));
												lDatas_comment.add(CommentInformation);
											}
											
									}
							mMyPaymentBean.setListComment(lDatas_comment);
							circleInformation = mMyPaymentBean;
						} catch (Exception e) {
							e.printStackTrace();
							circleInformation = mMyPaymentBean;
						}
				
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		// Stays null unless the OK path reached the point where the bean is assigned.
		return circleInformation;
	}
	
	/**
	 * 获取电子面单历史
	 * @param jsonparam
	 * @return
	 */

	public static List<ElectronicWayBillInformation> getElectronicWayBill(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				if (status.equals("OK")) {
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<ElectronicWayBillInformation> hotCitys = new ArrayList<ElectronicWayBillInformation>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						ElectronicWayBillInformation mMyPaymentBean = new ElectronicWayBillInformation();
						try {
							// Text copies of the waybill fields; the bean is added inside the try,
							// so a failing element is skipped.
							mMyPaymentBean .setDeviceID(mJSONObject2.optString("deviceID"));
							mMyPaymentBean .setGoods(mJSONObject2.optString("goods"));
							mMyPaymentBean .setId(mJSONObject2.optString("id"));
							mMyPaymentBean .setName(mJSONObject2.optString("name"));
							mMyPaymentBean .setNumber(mJSONObject2.optString("number"));
							mMyPaymentBean .setPersonID(mJSONObject2.optString("personID"));
							mMyPaymentBean .setPersontype(mJSONObject2.optString("persontype"));
							mMyPaymentBean .setTons(mJSONObject2.optString("tons"));
							hotCitys.add(mMyPaymentBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return hotCitys;
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 创建聊天群的返回数据
	 * @param jsonparam
	 * @return
	 */

	public static HashMap<String, String> getCreateChatGroupBack(String jsonparam) {
		HashMap<String, String> jieguo = new HashMap<String, String>();
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				jieguo.put("status", status);
				// On OK only gid and portraitUrl are taken from the message object; otherwise the
				// message text is stored next to status.
				if (status.equals("OK")) {
					JSONObject mJSONObjectme2 = new JSONObject(
							mJSONObjectme.getJSONObject("message").toString());
					String gid = mJSONObjectme2.optString("gid");
					String portraitUrl = mJSONObjectme2.optString("portraitUrl");
					jieguo.put("portraitUrl", portraitUrl);
					jieguo.put("gid", gid);
				} else {
					String message = mJSONObjectme.optString("message");
					jieguo.put("message", message);
				}
				return jieguo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	/**
	 * 获取关心对象列表
	 * @param jsonparam
	 * @return
	 */
	
	public static List<SelectedCareObjectBean> getAllCareObject(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				if (status.equals("OK")) {
					// A JSON null message gives null; a message that is not an array makes
					// getJSONArray throw, which also ends in null.
					if(!mJSONObjectme.optString("message").equals("null")){
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SelectedCareObjectBean> hotCitys = new ArrayList<SelectedCareObjectBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						
						String uid = mJSONObject2.optString("uid");
						String careName = mJSONObject2.optString("careName");
						// A JSON null careName becomes "" so it is treated as absent in the
						// sort-text choice below.
						careName = "null".equals(careName) ? "" : careName;
						String portraitUrl = mJSONObject2.optString("portraitUrl");
						String creationtime = mJSONObject2.optString("creationtime");
						String deviceid = mJSONObject2.optString("deviceid");
						String genre = mJSONObject2.optString("genre");
						String id = mJSONObject2.optString("id");
						String seltag = mJSONObject2.optString("seltag");
						// seltag is changed only in the empty cases: "" or "null" become "N", and
						// any other value is kept exactly as sent.
						if("null".equals(seltag) || seltag.isEmpty()){
							seltag = "N"; 
	                    }
						
						SelectedCareObjectBean mSelectedCareObjectBean = new SelectedCareObjectBean();
						mSelectedCareObjectBean.setUId(uid);
						mSelectedCareObjectBean.setCareName(careName);
						mSelectedCareObjectBean.setPortraitUrl(portraitUrl);
						mSelectedCareObjectBean.setCreationTime(creationtime);
						mSelectedCareObjectBean.setDeviceId(deviceid);
						mSelectedCareObjectBean.setGenre(genre);
						mSelectedCareObjectBean.setId(id);
						mSelectedCareObjectBean.setSelTag(seltag);	
						String pinyin = null;
						CharacterParser characterParser = CharacterParser
								.getInstance();
						// The sort text is getSelling of careName when that is set; with no
						// careName a "MAN" genre still passes the empty careName, and any other
						// genre passes the genre itself. A null or empty result, or a first
						// character outside A–Z, gives "#".
						if(!careName.isEmpty()){
							pinyin = characterParser.getSelling(careName);
						}else{
							if("MAN".equals(genre)){
								pinyin = characterParser.getSelling(careName);
							}else{
								pinyin = characterParser.getSelling(genre);
	                    }
						}
						
						if(pinyin!=null && !pinyin.equals("")){
							String SortString = pinyin.substring(0, 1).toUpperCase();
							if (SortString.matches("[A-Z]")) {
								mSelectedCareObjectBean.setSortLetters(SortString
										.toUpperCase());
							} else {
								mSelectedCareObjectBean.setSortLetters("#");
							}
						}else{
							mSelectedCareObjectBean.setSortLetters("#");
						}
						hotCitys.add(mSelectedCareObjectBean);
						// Sorted after each addition; sort exceptions are ignored and the list
						// keeps its current order.
						try {
							PinyinComparator mPinyinComparator = new PinyinComparator();
							Collections.sort(hotCitys, mPinyinComparator);
						} catch (Exception e) {

						}
					}
					return hotCitys;
					}else{
						return null;
					}
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	/**
	 * 历史-获取关心人列表
	 * @param jsonparam
	 * @return
	 */
	
	public static List<SelectedCareObjectBean> getAllCareObjectByBefore(String jsonparam) {
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				String status = mJSONObjectme.optString("status");
				if (status.equals("OK")) {
					if(!mJSONObjectme.optString("message").equals("null")){
					JSONArray mJSONArray = mJSONObjectme.getJSONArray("message");
					List<SelectedCareObjectBean> hotCitys = new ArrayList<SelectedCareObjectBean>();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject2 = mJSONArray.getJSONObject(i);
						
						String uid = mJSONObject2.optString("uid");
						String careName = mJSONObject2.optString("careName");
						careName = "null".equals(careName) ? "" : careName;
						String portraitUrl = mJSONObject2.optString("portraitUrl");
						// This reply supplies the same bean fields under other keys: Time for
						// creationTime, DeviceId for deviceId and fid for id.
						String creationtime = mJSONObject2.optString("Time");//creationtime
						String deviceid = mJSONObject2.optString("DeviceId");//deviceid
						String genre = mJSONObject2.optString("genre");
						String id = mJSONObject2.optString("fid");
						String seltag = mJSONObject2.optString("seltag");
						// Entries whose seltag is empty, "null" or "N" are skipped entirely, and
						// every kept entry is marked "Y". Example: seltag "2" keeps the entry as
						// "Y", seltag "N" drops it.
						if(TextUtils.isEmpty(seltag)|| "null".equals(seltag) ||"N".equals(seltag)){
                        	continue; 
                        }else{
                        	seltag = "Y";
                        }
						
						SelectedCareObjectBean mSelectedCareObjectBean = new SelectedCareObjectBean();
						mSelectedCareObjectBean.setUId(uid);
						mSelectedCareObjectBean.setCareName(careName);
						mSelectedCareObjectBean.setPortraitUrl(portraitUrl);
						mSelectedCareObjectBean.setCreationTime(creationtime);
						mSelectedCareObjectBean.setDeviceId(deviceid);
						mSelectedCareObjectBean.setGenre(genre);
						mSelectedCareObjectBean.setId(id);
						mSelectedCareObjectBean.setSelTag(seltag);	
						String pinyin = null;
						CharacterParser characterParser = CharacterParser
								.getInstance();
						// The sort-letter rules match getAllCareObject.
						if(!careName.isEmpty()){
							pinyin = characterParser.getSelling(careName);
						}else{
							if("MAN".equals(genre)){
								pinyin = characterParser.getSelling(careName);
							}else{
								pinyin = characterParser.getSelling(genre);
	                    }
						}
						
						if(pinyin!=null && !pinyin.equals("")){
							String SortString = pinyin.substring(0, 1).toUpperCase();
							if (SortString.matches("[A-Z]")) {
								mSelectedCareObjectBean.setSortLetters(SortString
										.toUpperCase());
							} else {
								mSelectedCareObjectBean.setSortLetters("#");
							}
						}else{
							mSelectedCareObjectBean.setSortLetters("#");
						}
						hotCitys.add(mSelectedCareObjectBean);
						try {
							PinyinComparator mPinyinComparator = new PinyinComparator();
							Collections.sort(hotCitys, mPinyinComparator);
						} catch (Exception e) {

						}
					}
					return hotCitys;
					}else{
						return null;
					}
				} else {
					return null;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * 关于关心对像点击的修改
	 * @param jsonparam
	 * @return
	 */

	public static String updateCareObjectSet(String jsonparam) {
		String status = null;
		if (jsonparam != null) {
			try {
				JSONObject mJSONObjectme = new JSONObject(jsonparam);
				// Returns the status text, or null for null or unparsable input.
				status = mJSONObjectme.optString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return status;
	}

}
