/*
 * Bridges game script calls to an account and payment server and to platform plugins. Requests are
 * JSON bodies posted on worker threads by HttpPostRequest, whose callbacks are handed back through
 * runOnGLThread, while plugin calls are queued on the UI thread. Startup runs GetSDKUrl, which
 * swaps strSDKUrl for the logic URL the server returns and then runs initSdk once, storing guid
 * and the account history that the login and bind methods rely on. Login methods record
 * lastGameID, the pay URL and the login kind. Payments need that pay URL: showPayView requests an
 * order, then routes it to the platform plugin or to a matching pay module.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPayBase;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlatUtils extends BasePlatUtils {
	private static final String TAG = "PlatUtils";

	/**
	 * Device id issued by /InitSdk. It stays null until an init succeeds and is never cleared
	 * afterwards. Most requests URL-encode it, and URLEncoder.encode throws on null, so they
	 * report an error if no init has succeeded.
	 */
	private String guid = null;
	/**
	 * Current account id. The empty string means not logged in, and the bind methods test exactly
	 * that before sending. It is set by init (the first history entry), by the login paths and by
	 * DelGameID.
	 */
	private String lastGameID = "";
	/**
	 * Account history, newest first. Entries whose bindAcc is the text null are guest accounts.
	 * SortAccList and SortAccListEx pull one such guest into index 4 when one sits at index 5 or
	 * beyond.
	 */
	private ArrayList<AccInfo> mGameIDList = new ArrayList<AccInfo>();
	
	/**
	 * Listener for init results when initSdk runs without its own callback, as it does from
	 * onCreate.
	 */
	private CompleteCallback sdkInitCallback = null;
	/**
	 * 0 means not started, -1 means /InitSdk is in flight, and 1 means a reply or timeout arrived,
	 * whatever its outcome. Any non-zero value makes initSdk return at once; ReSdkInitCallback
	 * puts it back to 0.
	 */
	private int sdkInitState = 0;
	/**
	 * True after the platform plugin's SDK login reports ret 1, false after its logout callback.
	 * GenOrderId_v1 runs the SDK login first while it is false.
	 */
	private boolean platLoginSucceed = false;
	/**
	 * Analytics label of the current login kind. Non-null means a login was recorded and a
	 * matching logout event has not been sent yet.
	 */
	private String lastLoginType = null;

	@Override
	public void onCreate(Activity act) {
		super.onCreate(act);

		// Starts the URL-check-then-init chain with no callback. The init result therefore goes to
		// sdkInitCallback if one is registered, or nowhere.
		GetSDKUrl(act, null);
		
		Log.v("SCREEN", "SCREEN_ORIENTATION_LANDSCAPE== 0");
		Log.v("SCREEN", "SCREEN_ORIENTATION_PORTRAIT== 1");
		Log.v("SCREEN", "SCREEN_ORIENTATION_SENSOR_LANDSCAPE == 6");

	}

	@Override
	public void onDestroy(Activity act) {
		// A logout event is sent only while a login label is set. Clearing the label stops
		// showExitView or a plugin logout from sending the same event again.
		if (lastLoginType != null) {
			logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+lastLoginType+"\", \"device_id\":\""+getDeviceId()+"\"}");
			lastLoginType = null;
		}
		super.onDestroy(act);
	}

	@Override
	public void receiveNotification(String userInfo) {
		// Hands the payload to the module with this id through callMethod.
		callMethod("XGPush", "receiveNotification", userInfo);
	}

	/**
	 * Unlike HttpPostRequest, this has no timeout and no error payload. cb is dispatched once the
	 * request returns or throws, and after a failure it carries only whatever data it already
	 * held.
	 */
	public void HttpGetRequest(final String url, final CompleteCallback cb, final boolean isJson) {
		Log.i("MyLog", url);
		try {
			Thread newThread = new Thread() {
				@Override
				public void run() {
					try {
						// The host is always the current strSDKUrl, so url is a path on the logic
						// server.
						String ret = httpLogic.Get(getContext(), strSDKUrl, url);
						Log.i("MyLog", ret);
						if (ret.length() >= 0) {
							if (isJson)
								cb.setDataJson(ret);
							else
								cb.setDataString(ret);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after both success and failure, so the caller hears back either way.
					runOnGLThread(cb);
				}
			};
			newThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Reached only if the thread cannot be created or started; cb is then sent with no
			// data set.
			runOnGLThread(cb);
		}
	}

	/**
	 * Posts on a new thread and delivers cb on the GL thread. A 6000 ms timer sets the
	 * network-error payload and dispatches cb if the request has not returned by then; a later reply
	 * is then dropped. An empty response, or an exception, produces the same kind of error payload.
	 */
	public void HttpPostRequest(final String host, final String url, final String data, final CompleteCallback cb,
			final boolean isJson) {
		try {
			// 超时处理
			final Timer timer = new Timer();
			// Runs on the Timer's own thread and races the request thread for the right to deliver
			// cb.
			final TimerTask timeout = new TimerTask() {
				@Override
				public void run() {
					cb.setDataJson("{ret = 123, errinfo = \"网络异常，请重新尝试\"}");
					runOnGLThread(cb);
				}
			};
			// The 6000 ms count starts at scheduling, not at the network call, so thread start-up
			// time counts against it.
			timer.schedule(timeout, 6000);

			Thread newThread = new Thread() {
				@Override
				public void run() {
					try {

						Log.v("OOXXDebug", host + url);

						String ret = httpLogic.Post(getContext(), host, url, data);

						// The timer is cancelled once Post returns, or fails below. If it has
						// already answered, the reply is dropped.
						timer.cancel();
						// TimerTask.cancel returns false once the timeout task has begun running.
						// The request thread then returns, so cb is not delivered a second time.
						if (!timeout.cancel())
							return;
						// An empty body is treated as a network error rather than passed on as
						// data.
						if (ret.length() == 0 || ret.equals("")) {
							cb.setDataJson("{ret = 123, errinfo = \"网络异常，请重新尝试\"}");
							runOnGLThread(cb);
						} else {
							if (ret.length() >= 0) {
								if (isJson)
									cb.setDataJson(ret);
								else
									cb.setDataString(ret);
							}
							runOnGLThread(cb);
						}
					} catch (Exception e) {
						e.printStackTrace();
						timer.cancel();
						if (!timeout.cancel())
							return;
						cb.setDataJson("{ret = 123, errinfo = \"网络异常 network err = 1\"}");
						runOnGLThread(cb);
					}
				}
			};
			newThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The text ends in err = 2, against err = 1 for a failure inside the request thread,
			// so the two failure points can be told apart.
			cb.setDataJson("{ret = 123, errinfo = \"网络异常 network err = 2\"}");
			runOnGLThread(cb);
		}
	}
	
	/**
	 * Asks the bootstrap server at strSrcSDKUrl for the logic server address. Only a reply
	 * carrying logicurl moves on to initSdk. A reply without it just logs errcode, so no init
	 * result is delivered and sdkInitState keeps its value.
	 */
	public void GetSDKUrl(final Context ctx, final CompleteCallback cbEnd) {
		JSONObject jsonObj = new JSONObject();
		try {
			// The channel id is URL-encoded before it goes into the JSON body, so the server
			// receives the encoded text.
			jsonObj.put("channelid", URLEncoder.encode("" + getPlatformId(), "utf-8"));
			jsonObj.put("appkey", szAppKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpPostRequest(strSrcSDKUrl,"/CheckUrl",jsonObj.toString(),new CompleteCallback() {
			@Override
			public void run() {
				if (json != null) {
					try {
						if (!json.has("logicurl")) {
							int errcode = json.getInt("errcode");
							Log.v("chuizi","errcode : " + errcode);
						} else {
							Log.v("chuizi","strSDKUrl change src : "+ strSDKUrl + " / dest : " + json.getString("logicurl"));
							// Replaces the server for every later request that uses strSDKUrl, and
							// must happen before initSdk reads it.
							strSDKUrl = json.getString("logicurl");
							initSdk(ctx,cbEnd);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		},true);
	}

	/**
	 * Registers the device with the logic server and loads the account history. It returns true in
	 * every case; the real result arrives later as ok, the server's errinfo, or failed. Calls made
	 * while init is in flight or already finished return at once without sending.
	 */
	public boolean initSdk(Context ctx, final CompleteCallback cbEnd) {
		if (sdkInitState != 0)
			return true;

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("channelid", URLEncoder.encode("" + getPlatformId(), "utf-8"));
			jsonObj.put("devicetype", URLEncoder.encode(Build.MODEL, "utf-8"));
			jsonObj.put("packver", versionName);
			jsonObj.put("packname", pkName);
			jsonObj.put("appkey", szAppKey);

			// Each of the five device fields goes in as its own value or, when null or already the
			// text null, as the text null, so every key is present in the body.
			if (szImei != null && szImei.equals("null") == false) {
				jsonObj.put("imei", szImei);
			} else {
				jsonObj.put("imei", "null");
			}

			if (szDevIDShort != null && szDevIDShort.equals("null") == false) {
				jsonObj.put("devidshort", szDevIDShort);
			} else {
				jsonObj.put("devidshort", "null");
			}

			if (szAndroidID != null && szAndroidID.equals("null") == false) {
				jsonObj.put("androidid", szAndroidID);
			} else {
				jsonObj.put("androidid", "null");
			}

			if (szWLANMAC != null && szWLANMAC.equals("null") == false) {
				jsonObj.put("wlanmac", szWLANMAC);
			} else {
				jsonObj.put("wlanmac", "null");
			}

			if (szBTMAC != null && szBTMAC.equals("null") == false) {
				jsonObj.put("btmac", szBTMAC);
			} else {
				jsonObj.put("btmac", "null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Marked in flight before posting, so a second call during the request returns early
		// instead of sending twice.
		sdkInitState = -1;
		HttpPostRequest(strSDKUrl, "/InitSdk", jsonObj.toString(), new CompleteCallback() {
			@Override
			public void run() {
				// Set to finished on any reply, including the timeout payload. initSdk will not
				// run again until ReSdkInitCallback resets this.
				sdkInitState = 1;
				String ret = "failed";
				if (json != null) {
					try {
						// The history is emptied whenever json is present, before ret is checked,
						// so a rejected init also leaves the list empty.
						mGameIDList.clear();
						if (json.getInt("ret") == 1) {
							guid = json.getString("guid");
							if (json.has("acclist")) {
								JSONArray array = json.getJSONArray("acclist");
								for (int n = 0; n < array.length(); n++) {
									JSONObject user = (JSONObject) (array.get(n));
									AccInfo accInfo = new AccInfo();
									accInfo.gameid = user.getString("gameid");
									accInfo.bindAcc = user.getString("bindacc");
									mGameIDList.add(accInfo);
									if (n == 0) {
										// The first acclist entry becomes the current account.
										// Example: acclist [{gameid 11, bindacc null}, {gameid 12,
										// bindacc a}] gives lastGameID 11 and history 11 then 12.
										lastGameID = accInfo.gameid;
									}
								}
							}
							SortAccListEx();
							ret = "ok";
						} else {
							ret = json.getString("errinfo");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// init_times counts every init response, including failed ones and timeouts. It is
				// kept in the "talnelia_sdk" preferences so the count survives restarts.
				int itimes = 0;
				try {
					SharedPreferences sp = getContext().getSharedPreferences("talnelia_sdk", Activity.MODE_PRIVATE);
					itimes = sp.getInt("init_times", 0);
					itimes += 1;
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("init_times", itimes);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				logEvent("{\"event_type\":\"device_init\", \"init_times\":"+itimes+", \"device_id\":\""+ getDeviceId() +"\"}");

				// The caller's cbEnd takes precedence. sdkInitCallback is told only when cbEnd is
				// null.
				if (cbEnd != null) {
					cbEnd.setDataString(ret);
					runOnGLThread(cbEnd);
				} else {
					if (sdkInitCallback != null) {
						sdkInitCallback.setDataString(ret);
						runOnGLThread(sdkInitCallback);
					}
				}
			}
		}, true);

		return true;
	}

	/**
	 * Maps 1 to 5 onto the device fields sent by initSdk, in the order imei, devidshort,
	 * androidid, wlanmac, btmac. Any other type gives an empty string.
	 */
	public String GetDevValue(int type) {
		if (type == 1)
			return szImei;

		if (type == 2)
			return szDevIDShort;

		if (type == 3)
			return szAndroidID;

		if (type == 4)
			return szWLANMAC;

		if (type == 5)
			return szBTMAC;

		return "";
	}

	public String GetGameID() {
		return lastGameID;
	}

	/**
	 * Only the current id changes; the history list is not touched.
	 */
	public void SetGameID(String gameid){
		lastGameID = gameid;
	}
	
	/**
	 * Moves gameid to the front of the history with acc as its account and makes it current. A
	 * guest seen at index 5 or later before the match moves to index 4. Because the scan stops at
	 * the match, guests after the old position are not considered. Example: [A,B,C,D,E,F,G] with
	 * only F a guest and new id X gives guset_N 5, then [X,A,B,C,D,E,F,G], then F is taken from 6
	 * and put at 4, giving [X,A,B,C,F,D,E,G].
	 */
	public void SortAccList(String gameid, String acc) {
		AccInfo guset = null;
		int guset_N = 0;
		for (int n = 0; n < mGameIDList.size(); n++) {
			if (mGameIDList.get(n).gameid.equals(gameid)) {
				// Removing the old entry before inserting keeps each id at most once, provided the
				// list held it at most once.
				mGameIDList.remove(n);
				break;
			}else if (mGameIDList.get(n).bindAcc.equals("null")) {
				if (n >= 5) {//只保存5个游客帐号
					guset = mGameIDList.get(n);
					guset_N = n;
				}
			}
		}

		AccInfo info = new AccInfo();
		info.gameid = gameid;
		info.bindAcc = acc;
		mGameIDList.add(0, info);

		lastGameID = gameid;
		
		// This runs after the new entry was inserted at index 0, so every position in the list has
		// already moved up by one: the guest now stands at guset_N + 1.
		if(guset_N >4){
			mGameIDList.remove(guset_N + 1);
			mGameIDList.add(4,guset);
		}
	}
	
	/**
	 * Applies the guest rule of SortAccList without inserting: the last guest at index 5 or later
	 * in the whole list moves to index 4. Only one guest moves per call. Example: seven entries
	 * with guests at 5 and 6 give guset_N 6, so entry 6 moves to 4 and the old entries 4 and 5
	 * shift to 5 and 6.
	 */
	public void SortAccListEx() {
		AccInfo guset = null;
		int guset_N = 0;
		for (int n = 0; n < mGameIDList.size(); n++) {
			 if (mGameIDList.get(n).bindAcc.equals("null")) {
				if (n >= 5) {//只保存5个游客帐号
					guset = mGameIDList.get(n);
					guset_N = n;
				}
			}
		}

		if(guset_N >4){
			mGameIDList.remove(guset_N);
			mGameIDList.add(4,guset);
		}
	}

	/**
	 * Serialises the history, after the guest reorder, as gameid#bindAcc pairs joined by @.
	 * Example: (11, null) and (12, a) give 11#null@12#a; an empty list gives an empty string.
	 */
	public String getAccountHistory() {
		String str = "";

		try {
			SortAccListEx();
			
			String s = "";
			for (int n = 0; n < mGameIDList.size(); n++) {
				s += mGameIDList.get(n).gameid + "#" + mGameIDList.get(n).bindAcc;
				if (n + 1 < mGameIDList.size())
					s += "@";
			}
			str = s;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	@Override
	public void ReSdkInitCallback(CompleteCallback cbEnd) {
		sdkInitState = 0;
		GetSDKUrl(getContext(),cbEnd);
	}

	public void resetSdkServerUrl(String url){
	}
	
	/**
	 * Registers the listener. If init has already finished, it answers at once with ok when guid
	 * is set and failed otherwise. While the state is 0 or -1, it waits for the reply to initSdk.
	 * Because guid is never cleared, a guid from an earlier successful init still gives ok.
	 */
	public void setSdkInitCallback(CompleteCallback cbEnd) {
		sdkInitCallback = cbEnd;
		if (sdkInitState != -1 && sdkInitState != 0) {
			sdkInitCallback.setDataString(guid != null ? "ok" : "failed");
			runOnGLThread(sdkInitCallback);
		}
	}

	public void registerNotificationHandler(CompleteCallback handler) {
		callMethod("XGPush", "registerNotificationHandler", handler);
	}

	public void localNotification(int itvl, String body, int badge, String action, String params) {
		// Only itvl, body and params are forwarded to the module.
		callMethod("XGPush", "localNotification", itvl, body, params);
	}

	public void clearAllNotification() {
		callMethod("XGPush", "clearAllNotification");
	}

	@Override
	public void CheckLogin(JSONObject platData, CompleteCallback cbLogin) {
		
	}

	/**
	 * Binds an account name and password to the current account. The values are URL-encoded before
	 * they go into the JSON body. On ret 1, the history entry for lastGameID moves to the front
	 * with bindAcc as its account. A reply without ret gives failed, and a null guid makes the
	 * request fail before sending.
	 */
	public void bindAccount(final String bindAcc, final String bindPass, final CompleteCallback cbEnd) {//请求绑定帐号

		try {
			String _bindAcc = URLEncoder.encode(bindAcc, "utf-8");
			String _bindPass = URLEncoder.encode(bindPass, "utf-8");
			String _guid = URLEncoder.encode(guid, "utf-8");
			String _lastGameID = URLEncoder.encode(lastGameID, "utf-8");
			String _platId = URLEncoder.encode("" + getPlatformId(), "utf-8");

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", _guid);
			jsonObj.put("bindacc", _bindAcc);
			jsonObj.put("bindpass", _bindPass);
			jsonObj.put("userid", _lastGameID);
			jsonObj.put("channelid", _platId);
			HttpPostRequest(strSDKUrl, "/BindAccount", jsonObj.toString(), new CompleteCallback() {
				@Override
				public void run() {
					String ret = "failed";
					if (json != null) {
						try {
							if (json.has("ret")) {
								if (json.getInt("ret") == 1) {
									ret = "ok";
									// Unless bindAcc is the text null, the entry stops counting as
									// a guest in the reorder rules.
									SortAccList(lastGameID, bindAcc);
								}else{
									ret = json.getString("errinfo");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cbEnd.invoke(ret);
				}
			}, true);

		} catch (Exception e) {
			e.printStackTrace();
			cbEnd.invoke("failed");
		}
	}

	/**
	 * Shared success path for the quick and platform logins. It makes userid current, stores
	 * payurl and platArgv when present, and returns a script table string with userType fixed at
	 * 1. Unlike doLogin, it neither reorders the history nor logs analytics events, and
	 * lastLoginType is left as it was.
	 */
	public void login_End(JSONObject jsonOBJ,CompleteCallback cbLogin){
		try {
			String userid = jsonOBJ.getString("userid");

			SetGameID(userid);
			
			String isnew = "0";
			if (jsonOBJ.has("new")) {
				isnew = jsonOBJ.getString("new");
			}
			if(jsonOBJ.has("payurl")){
				strPayUrl = jsonOBJ.getString("payurl");
			}
			String xgToken = "";
			try {
				// Fetching the token is best effort: on any exception the token stays empty and
				// the login still succeeds.
				xgToken = (String) getModule("XGPush").callMethod("getToken");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String token = "";
			if (jsonOBJ.has("platArgv")){
				setExtendData("platArgv", jsonOBJ.getString("platArgv"));
			}
			if (jsonOBJ.has("token")) {
				token = jsonOBJ.getString("token");
			}
			// Example: userid 42, token t and an empty push token give {userId = '42', platformId
			// = the getPlatformId() text, token = 't', xgtoken = '', userType = 1}.
			String ret = String.format("{userId = '%s', platformId = '%s', token = '%s', xgtoken = '%s', userType = %d}", userid, "" + getPlatformId(), token, xgToken, 1);
			Log.v("OOXXDebug", "userId = " + userid);
			cbLogin.invoke(ret);
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	
	//login_Quick EX
	public void login_QuickEX(final CompleteCallback cbLogin){
		// Guest login by guid alone. ret 1 goes to login_End, other ret values report errinfo, and
		// a missing ret or null json reports a fixed unknown-error text.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", guid);

			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err=[[未知错误_1001]]}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 1) {//登陆成功
								login_End(json,cbLogin);
							}else{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}else{
							cbLogin.invoke("{err=[[未知错误_1002]]}");
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			HttpPostRequest(strSDKUrl, "/login_QuickEX", jsonObj.toString(), cbEnd, true);

		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	//login_Quick
	public void login_Quick(int userid, final CompleteCallback cbLogin){
		// Guest login for a given history id, sent as text. The response is handled the same way
		// as in login_QuickEX.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", guid);
			jsonObj.put("userid", "" + userid);
			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err=[[未知错误_1001]]}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 1) {//登陆成功
								login_End(json,cbLogin);
							}else{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}else{
							cbLogin.invoke("{err=[[未知错误_1002]]}");
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			HttpPostRequest(strSDKUrl, "/login_Quick", jsonObj.toString(), cbEnd, true);
		}catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	//login_Platfrom
	public void login_Platfrom(String platAcc,String excode,final CompleteCallback cbLogin){
		// Finishes a platform SDK login on the server. The plugin's platAcc and excode are posted
		// to /login_ followed by the plugin id, so plugin id Abc gives /login_Abc. Success goes
		// through login_End.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", guid);
			jsonObj.put("platacc", platAcc);
			jsonObj.put("excode", excode);
			
			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err=[[未知错误_1001]]}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 1) {//登陆成功
								login_End(json,cbLogin);
							}else{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}else{
							cbLogin.invoke("{err=[[未知错误_1002]]}");
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			String url = String.format("/login_%s", platInstance.getPluginId());
			HttpPostRequest(strSDKUrl, url, jsonObj.toString(), cbEnd, true);
		}catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	
	public void GetAccList(final CompleteCallback cbLogin){
		JSONObject jsonObj = new JSONObject();
		try {
			// Fetches the server's account list for this guid. Success here is ret 200, not 1. The
			// raw acclist text goes to cbLogin without touching mGameIDList, and the error strings
			// use the {err : '...'} form instead of [[...]].
			jsonObj.put("guid", URLEncoder.encode(guid, "utf-8"));			
			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err : '未知错误_1001'}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 200) { //登陆成功
								Log.v("OOXXDebug",json.getString("acclist"));
								cbLogin.invoke(json.getString("acclist")); 
							}
							else{
								cbLogin.invoke("{err : '"+json.getString("errinfo")+"'}");
							}
						}
						else{
							cbLogin.invoke("{err : '未知错误_1002'}");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			HttpPostRequest(strSDKUrl, "/Get_AccList", jsonObj.toString(), cbEnd, true);
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	/**
	 * loginType 1 is guest, 2 is platform, 3 is account login, 4 is account registration, 5 is
	 * phone login and 6 is phone registration. Any other value leaves url empty. Exceptions raised
	 * while building the request, such as a null guid, reach cbLogin as an error.
	 */
	public void doLogin(JSONObject argvObject, final CompleteCallback cbLogin){
		// Stays empty for an unknown loginType; the request then still goes to strSDKUrl carrying
		// only guid.
		String url = "";
		JSONObject jsonObj = new JSONObject();

		try {
			final int loginType = argvObject.getInt("loginType");
			// Every type requires guid. A null guid throws here and reaches cbLogin as an error
			// before anything is sent.
			String _guid = URLEncoder.encode(guid, "utf-8");
			URLEncoder.encode(lastGameID, "utf-8");
			jsonObj.put("guid", _guid);
			
			if(loginType == 1){//游客
				url = "/login_QuickEX";
				if (argvObject.has("userid")) {
					jsonObj.put("userid", argvObject.getString("userid"));
				}
			}else if(loginType == 2){//平台
				url = String.format("/login_%s", platInstance.getPluginId());
				// Platform values use the one-argument URLEncoder.encode, which uses the platform
				// default charset, while guid uses utf-8.
				jsonObj.put("platacc", URLEncoder.encode(argvObject.getString("platAcc")));
				jsonObj.put("excode", URLEncoder.encode(argvObject.getString("excode")));
			}else if(loginType == 3 || loginType == 4){//帐号登陆 和 注册
				if(loginType == 3){url = "/login_BindAcc";}
				else{url ="/Reg_BindAcc";}
				jsonObj.put("bindacc", argvObject.getString("bindacc"));
				jsonObj.put("bindpass", argvObject.getString("bindpass"));
			}else if(loginType == 5){//手机号登陆
				url = "/login_PhoneAcc";
				jsonObj.put("bindphone", argvObject.getString("bindphone"));
				jsonObj.put("bindpass", argvObject.getString("bindpass"));
			}else if(loginType == 6){//手机号创建
				url = "/Reg_PhoneAcc";
				jsonObj.put("bindphone", argvObject.getString("bindphone"));
				jsonObj.put("bindpass", argvObject.getString("bindpass"));
				jsonObj.put("code", argvObject.getString("code"));
			}
			
			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err=[[未知错误_1001]]}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 1) {//登陆成功
								String id = json.getString("userid");
								// A reply without bindacc records the account as the text null,
								// which the history rules treat as a guest.
								String acc = "null";
								if (json.has("bindacc")) {
									acc = json.getString("bindacc");
								}
								String isnew = "0";
								if (json.has("new")) {
									isnew = json.getString("new");
								}
								if(json.has("payurl")){
									strPayUrl = json.getString("payurl");
								}
								
								// Moves the logged-in id to the front of the history and makes it
								// current before the caller is told.
								SortAccList(id,acc);
								
								String xgToken = "";
								try {
									xgToken = (String) getModule("XGPush").callMethod("getToken");
								} catch (Exception e) {
									e.printStackTrace();
								}
								String token = "";
								if (json.has("platArgv")){
									setExtendData("platArgv", json.getString("platArgv"));
								}
								if (json.has("token")) {
									token = json.getString("token");
								}
								String ret = String.format("{userId = '%s', platformId = '%s', token = '%s', xgtoken = '%s', userType = %d}", id, "" + getPlatformId(), token, xgToken, loginType);
								
								// Ends the previous session in analytics before the new login is
								// recorded, so switching accounts logs a logout and then a login.
								if (lastLoginType != null) {
									logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+lastLoginType+"\", \"device_id\":\""+getDeviceId()+"\"}");
								}
								// Types 5 and 6 fall through to default and get the unknown-type
								// label.
								switch (loginType) {
									case 1:
										lastLoginType = "游客账号";
										break;
									case 2:
										lastLoginType = "第三方账号";
										break;
									case 3:
									case 4:
										lastLoginType = "果冻账号";
										break;
									default:
										lastLoginType = "未知类型";
										break;
								}
								// new_user_id is inserted without quotes, so the server's text
								// lands in the event as is: new 1 gives "new_user_id":1, and a
								// reply without new gives 0.
								logEvent("{\"event_type\":\"userid_login\", \"user_type\":\""+lastLoginType+"\", \"user_id\":\""+id+"\", \"new_user_id\":"+isnew+", \"device_id\":\""+ getDeviceId() +"\"}");
								
								Log.v("OOXXDebug", "userId = " + id);
								cbLogin.invoke(ret);
							}else{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}else{
							cbLogin.invoke("{err=[[未知错误_1002]]}");
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			HttpPostRequest(strSDKUrl, url, jsonObj.toString(), cbEnd, true);

		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	
	}
	/**
	 * Starts a login by type. Type 1 posts a guest login through doLogin; type 2 runs the platform
	 * plugin's SDK login and then login_Platfrom. It returns false only when type 2 finds no
	 * loginUseSdk support; other types do nothing and return true.
	 */
	public boolean login(int loginType, final CompleteCallback cbLogin, final CompleteCallback cbLogout) {
		try {
			if (loginType == 1) {

				logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"guest\", \"device_id\":\""+ getDeviceId() +"\"}");

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginType", 1);
				doLogin(jsonObject,cbLogin);
			} else if (loginType == 2) {

				logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"platacc\", \"device_id\":\""+ getDeviceId() +"\"}");

				if (checkValidate(IPlatBase.class, platInstance.getClass(), "loginUseSdk", cbLogin, cbLogout) == false) {
					Log.v("chuizi","platInstance loginUseSdk is null");
					return false;
				}

				final CompleteCallback _cbLogin = new CompleteCallback() {
					@Override
					public void run() {
						String ret = "{err='未知错误'}";
						if (json != null) {
							try {
								if (json.getInt("ret") == 1) {
									// The flag is set before the server round trip, so
									// GenOrderId_v1 skips a second SDK login even if
									// login_Platfrom later fails.
									platLoginSucceed = true;
									// The plugin's userId and retCode become platAcc and excode
									// for the server. The server's reply, not this callback, then
									// reaches cbLogin.
									login_Platfrom(json.getString("userId"),json.getString("retCode"),cbLogin);
									return;
								} else if (json.has("errinfo")) {
									ret = String.format("{err=[[%s]]}", json.getString("errinfo"));
								} else {
									ret = "{}";
								}
							} catch (Exception e) {
								e.printStackTrace();
								ret = "{errinfo=[[err exception]]}";
							}
						}

						cbLogin.invoke(ret);
					}
				};

				final CompleteCallback _cbLogout = new CompleteCallback() {
					@Override
					public void run() {
						platLoginSucceed = false;

						// If no login label is set, the concatenation writes the text null as
						// user_type.
						logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+lastLoginType+"\", \"device_id\":\""+getDeviceId()+"\"}");
						lastLoginType = null;

						cbLogout.invoke(data);
					}
				};

				// Plugin SDK calls are made on the UI thread, and the results come back through
				// the two wrapper callbacks.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						platInstance.loginUseSdk(_cbLogin, _cbLogout);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{errinfo=[[err exception]]}");
		}
		return true;
	}

	/**
	 * Posts platform credentials for the current account to /bind_ plus the plugin id. It refuses
	 * with a not-logged-in error when lastGameID is empty. Success stores only platArgv and leaves
	 * lastGameID and the history unchanged.
	 */
	public void _bindPlatAcc(JSONObject jsonExt, final CompleteCallback cbLogin) {//平台帐号绑定
		try {
			if (lastGameID.length() == 0 || lastGameID.equals("")) {
				cbLogin.invoke("{errinfo=[[你还没有登陆！！！]]}");
				return;
			} else {

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("guid", URLEncoder.encode(guid, "utf-8"));
				jsonObj.put("userid", URLEncoder.encode(lastGameID, "utf-8"));
				jsonObj.put("platacc", URLEncoder.encode(jsonExt.getString("platAcc")));
				jsonObj.put("excode", URLEncoder.encode(jsonExt.getString("excode")));

				CompleteCallback cbEnd = new CompleteCallback() {
					@Override
					public void run() {
						try {
							if (json == null) {
								cbLogin.invoke("{errinfo=[[未知错误_1001]]}");
								return;
							}
							if (json.has("ret")) {
								if (json.getInt("ret") == 1) {//登陆成功
									if (json.has("platArgv")){
										setExtendData("platArgv", json.getString("platArgv"));
									}
									cbLogin.invoke("{ret = 'ok'}");
								}else{
									cbLogin.invoke("{errinfo=[["+json.getString("errinfo")+"]]}");
								}
							}else{
								cbLogin.invoke("{errinfo=[[未知错误_1002]]}");
							}
						} catch (Exception e) {
							e.printStackTrace();
							cbLogin.invoke("{errinfo=[[err exception]]}");
						}
					}
				};
				String url = String.format("/bind_%s", platInstance.getPluginId());
				HttpPostRequest(strSDKUrl, url, jsonObj.toString(), cbEnd, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{errinfo=[[err exception]]}");
		}
	}
	
	/**
	 * Two-step platform bind: the plugin's SDK login supplies userId and retCode, then
	 * _bindPlatAcc sends them. The logout callback here clears the flag and the label, but unlike
	 * in login it sends no logout event.
	 */
	public void bindPlatAcc(final CompleteCallback cbLogin, final CompleteCallback cbLogout) {//平台帐号绑定

		if (lastGameID.length() == 0 || lastGameID.equals("")) {
			cbLogin.invoke("{errinfo=[[你还没有登陆！！！]]}");
			return;
		} else {

			if (checkValidate(IPlatBase.class, platInstance.getClass(), "loginUseSdk", cbLogin, cbLogout) == false) {
				Log.v("chuizi","platInstance loginUseSdk is null");
				cbLogin.invoke("{errinfo=[[沒有平臺插件！！！]]}");
				return;
			}
			
			final CompleteCallback _cbLogin = new CompleteCallback() {
				@Override
				public void run() {
					String ret = "{errinfo='未知错误'}";
					if (json != null) {
						try {
							if (json.getInt("ret") == 1) {
								platLoginSucceed = true;
								
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("loginType", 7);
								jsonObject.put("platAcc", json.getString("userId"));
								jsonObject.put("excode", json.getString("retCode"));
								_bindPlatAcc(jsonObject,cbLogin);
								return;
							} else if (json.has("errinfo")) {
								ret = String.format("{errinfo=[[%s]]}", json.getString("errinfo"));
							} else {
								ret = "{}";
							}
						} catch (Exception e) {
							e.printStackTrace();
							ret = "{errinfo=[[err exception]]}";
						}
					}
					cbLogin.invoke(ret);
				}
			};

			final CompleteCallback _cbLogout = new CompleteCallback() {
				@Override
				public void run() {
					platLoginSucceed = false;

					lastLoginType = null;

					cbLogout.invoke(data);
				}
			};

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platInstance.loginUseSdk(_cbLogin, _cbLogout);
				}
			});
		}
	}
	
	/**
	 * Binds a phone number, code and password to the current account. Success only reports ok and
	 * changes no local state.
	 */
	public void bindPhoneAcc(String bindPhone,String code,String pass,final CompleteCallback cbLogin) {//请求绑定帐号
		try {
			// 判断账号 ，玩家必须已经登陆成功
			if (lastGameID.length() == 0 || lastGameID.equals("")) {
				cbLogin.invoke("{errinfo=[[你还没有登陆！！！]]}");
				return;
			} else {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("guid", URLEncoder.encode(guid, "utf-8"));
				jsonObj.put("userid", URLEncoder.encode(lastGameID, "utf-8"));
				jsonObj.put("bindPhone", URLEncoder.encode(bindPhone, "utf-8"));
				jsonObj.put("code", URLEncoder.encode(code, "utf-8"));
				jsonObj.put("bindpass", URLEncoder.encode(pass, "utf-8"));
				
				CompleteCallback cbEnd = new CompleteCallback() {
					@Override
					public void run() {
						try {
							if (json == null) {
								cbLogin.invoke("{errinfo=[[未知错误_1001]]}");
								return;
							}
							if (json.has("ret")) {
								if (json.getInt("ret") == 1) {//登陆成功
									
									cbLogin.invoke("{ret = 'ok'}");
								}else{
									cbLogin.invoke("{errinfo=[["+json.getString("errinfo")+"]]}");
								}
							}else{
								cbLogin.invoke("{errinfo=[[未知错误_1002]]}");
							}
						} catch (Exception e) {
							e.printStackTrace();
							cbLogin.invoke("{errinfo=[[err exception]]}");
						}
					}
				};
				HttpPostRequest(strSDKUrl, "/BindPhoneAcc", jsonObj.toString(), cbEnd, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{errinfo=[[err exception]]}");
		}
	}
	
	/**
	 * Binds a phone number without a password. The body is built before the login check, so a null
	 * guid gives the exception error even when not logged in.
	 */
	public void bindPhone(String bindPhone, String code ,final CompleteCallback cbLogin) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", URLEncoder.encode(guid, "utf-8"));
			jsonObj.put("bindPhone", URLEncoder.encode(bindPhone, "utf-8"));
			jsonObj.put("code", URLEncoder.encode(code, "utf-8"));
			// 判断账号 ，玩家必须已经登陆成功
			if (lastGameID.length() == 0 || lastGameID.equals("")) {
				cbLogin.invoke("{errinfo=[[你还没有登陆！！！]]}");
				return;
			} else {
				jsonObj.put("userid", URLEncoder.encode(lastGameID, "utf-8"));
				CompleteCallback cbEnd = new CompleteCallback() {
					@Override
					public void run() {
						try {
							if (json == null) {
								cbLogin.invoke("{errinfo=[[未知错误_1001]]}");
								return;
							}
							if (json.has("ret")) {
								if (json.getInt("ret") == 1) {//登陆成功
									cbLogin.invoke("{ret = 'ok'}");
								}else{
									cbLogin.invoke("{errinfo=[["+json.getString("errinfo")+"]]}");
								}
							}else{
								cbLogin.invoke("{errinfo=[[未知错误_1002]]}");
							}
						} catch (Exception e) {
							e.printStackTrace();
							cbLogin.invoke("{errinfo=[[err exception]]}");
						}
					}
				};
				HttpPostRequest(strSDKUrl, "/bindPhone", jsonObj.toString(), cbEnd, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cbLogin.invoke("{errinfo=[[err exception]]}");
		}
	}
	/**
	 * Phone login, sent as doLogin type 5. Its prepare event uses the same login_type as an
	 * account login.
	 */
	public void bindPhoneLogin(String bindPhone,String bindPass, final CompleteCallback cbLogin, final CompleteCallback cbLogout){
		try 
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"bindacc\", \"device_id\":\""+ getDeviceId() +"\"}");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginType", 5);
			jsonObject.put("bindphone", bindPhone);
			jsonObject.put("bindpass", bindPass);
			doLogin(jsonObject,cbLogin);
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	
	/**
	 * Phone registration through doLogin type 6, which also makes the new account current and logs
	 * its login.
	 */
	public void createPhoneAcc(String bindPhone,String bindPass,String code, final CompleteCallback cbLogin, final CompleteCallback cbLogout){
		try 
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"createacc\", \"device_id\":\""+ getDeviceId() +"\"}");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginType", 6);
			jsonObject.put("bindphone", bindPhone);
			jsonObject.put("bindpass", bindPass);
			jsonObject.put("code", code);
			doLogin(jsonObject,cbLogin);
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	/**
	 * Sends the same request and prepare event as createPhoneAcc.
	 */
	public void createPhoneLogin(String bindPhone,String bindPass,String code, final CompleteCallback cbLogin, final CompleteCallback cbLogout){
		try 
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"createacc\", \"device_id\":\""+ getDeviceId() +"\"}");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginType", 6);
			jsonObject.put("bindphone", bindPhone);
			jsonObject.put("bindpass", bindPass);
			jsonObject.put("code", code);
			doLogin(jsonObject,cbLogin);
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}

	/**
	 * Account login through doLogin type 3.
	 */
	public void bindAccountLogin(String bindAcc, String bindPass, final CompleteCallback cbLogin, final CompleteCallback cbLogout) {
		try 
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"bindacc\", \"device_id\":\""+ getDeviceId() +"\"}");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginType", 3);
			jsonObject.put("bindacc", bindAcc);
			jsonObject.put("bindpass", bindPass);
			doLogin(jsonObject,cbLogin);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	
	//create account
	public void createAccount(String bindAcc, String bindPass, final CompleteCallback cbLogin, final CompleteCallback cbLogout) {
		// Account registration through doLogin type 4. The new account gets the same analytics
		// label as an account login.
		try 
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"createacc\", \"device_id\":\""+ getDeviceId() +"\"}");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginType", 4);
			jsonObject.put("bindacc", bindAcc);
			jsonObject.put("bindpass", bindPass);
			doLogin(jsonObject,cbLogin);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}

	//修改密码
	public void changePassword(String bindAcc, String bindPass,String code, final CompleteCallback cbLogin) {
		// Changes a password by account name and code. There is no login check, only guid is
		// URL-encoded, and success just reports ok.
		try 
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bindacc", bindAcc);
			jsonObject.put("bindpass", bindPass);
			jsonObject.put("code", code);
			
			jsonObject.put("guid", URLEncoder.encode(guid, "utf-8"));
			String url = "/ChangePassword";
			CompleteCallback cbEnd = new CompleteCallback() {
				@Override
				public void run() {
					try {
						if (json == null) {
							cbLogin.invoke("{err=[[未知错误_1001]]}");
							return;
						}
						if (json.has("ret")) {
							if (json.getInt("ret") == 1) {//登陆成功
								cbLogin.invoke("{ret = 'ok'}");
							}else{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}else{
							cbLogin.invoke("{err=[[未知错误_1002]]}");
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbLogin.invoke("{err=[[err exception]]}");
					}
				}
			};
			HttpPostRequest(strSDKUrl, url, jsonObject.toString(), cbEnd, true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			cbLogin.invoke("{err=[[err exception]]}");
		}
	}
	
	/**
	 * The local history is changed only after the server confirms. cbEnd always receives a value
	 * once a reply arrives, and "failed" if parsing or building the request throws.
	 */
	public void removeAccHistory(final String gameid, final CompleteCallback cbEnd) {

		try {
			String _guid = URLEncoder.encode(guid, "utf-8");
			String _gameID = URLEncoder.encode(gameid, "utf-8");
			String _platId = URLEncoder.encode("" + getPlatformId(), "utf-8");

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid", _guid);
			jsonObj.put("userid", _gameID);
			jsonObj.put("channelid", _platId);
			HttpPostRequest(strSDKUrl, "/DelGameID", jsonObj.toString(), new CompleteCallback() {
				@Override
				public void run() {
					String ret = "failed";
					// A null json gives its own error text and skips the ret check.
					if (json == null) {
						cbEnd.invoke("{err=[[未知错误2001]]}");
					} else {
						try {
							if (json.getInt("ret") == 1) {
								ret = "ok";
								
								DelGameID(gameid);
								
							} else {
								ret = "{err=[["+json.getString("errinfo")+"]]}";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						cbEnd.invoke(ret);
					}
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
			cbEnd.invoke("failed");
		}
	}

	/**
	 * Removes the first entry with this id, then makes the head of the list current. Example: [11,
	 * 12] with val 11 gives [12] and lastGameID 12. Removing the last entry sets lastGameID to
	 * empty, which the bind methods read as not logged in. An unknown id leaves the list unchanged
	 * but still resets lastGameID to the head.
	 */
	public void DelGameID(String val) {
		for (int n = 0; n < mGameIDList.size(); n++) {
			if (mGameIDList.get(n).gameid.equals(val)) {
				mGameIDList.remove(n);
				break;
			}
		}
		if (mGameIDList.size() == 0) {
			lastGameID = "";
		} else {
			lastGameID = mGameIDList.get(0).gameid;
		}
	}

	/**
	 * Queues the plugin call on the UI thread before checking support, so the call is made either
	 * way. The return value only reports what checkValidate found.
	 */
	public boolean showUserCenter() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.showUserCenter();
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "showUserCenter");
	}

	/**
	 * Runs the platform SDK login and, on success, restarts the purchase through showPayView with
	 * PlatPay, which requests a new order. It prefers loginUseSdkEX when checkValidate reports it
	 * and otherwise uses loginUseSdk. A failed login is reported to cbEnd; a logout only clears
	 * the flag.
	 */
	public void loginAndShowPayView(final int amount, final String productId, final String productName, final String roleId, final int serverId,
			final String jsonExt, final CompleteCallback cbEnd) {

		final CompleteCallback _cbLogin = new CompleteCallback() {
			@Override
			public void run() {
				String ret = "{err='未知错误'}";
				if (json != null) {
					try {
						if (json.getInt("ret") == 1) {
							// Set before the order is reissued, so GenOrderId_v1 routes the next
							// reply to showPayView_v1 instead of coming back here.
							platLoginSucceed = true;
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showPayView("PlatPay", amount, productId, productName, roleId, serverId, jsonExt, cbEnd);
								}
							});
							return;
						} else if (json.has("errinfo")) {
							ret = String.format("{err=[[%s]]}", json.getString("errinfo"));
						} else {
							ret = "{}";
						}
					} catch (Exception e) {
						e.printStackTrace();
						ret = "{err='error json'}";
					}
				}
				
				cbEnd.invoke(ret);
			}
		};
		
		final CompleteCallback _cbLogout = new CompleteCallback() {
			@Override
			public void run() {
				platLoginSucceed = false;
			}
		};
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkValidate(IPayBase.class, platInstance.getClass(), "loginUseSdkEX", _cbLogin, _cbLogout) == true) {
					platInstance.loginUseSdkEX(_cbLogin, _cbLogout);
				} else {
					platInstance.loginUseSdk(_cbLogin, _cbLogout);
				}
			}
		});
	}

	/**
	 * The empty callbacks only fill the argument list that checkValidate checks; nothing invokes
	 * them.
	 */
	public boolean checkLoginInterface() {
		return checkValidate(IPlatBase.class, platInstance.getClass(), "loginUseSdk", new CompleteCallback() {
			@Override
			public void run() {
			}
		}, new CompleteCallback() {
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * True only when jsonExt parses to an object holding paynum. The first try drops the first
	 * character; the second tries the whole string. Example: x{"paynum":1} parses on the first
	 * try, while {"paynum":1} fails there and parses on the second. Null or unparsable text gives
	 * false.
	 */
	public boolean CheckPayType(String jsonExt){
		boolean result = false;
		
		if (jsonExt != null) {
			JSONObject jExt = null;
			
			try {
				jExt = new JSONObject(jsonExt.substring(1, jsonExt.length()));
			} catch (Exception e) {
				jExt = null;
			}
			
			if (jExt == null) {
				try {
					jExt = new JSONObject(jsonExt);
				} catch (Exception e) {
					jExt = null;
				}
			}
			
			if (jExt != null) {
				if(jExt.has("paynum")){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Requests an order from strPayUrl, which is set only by a login reply carrying payurl. ret
	 * 2008 re-runs the SDK init and then the whole purchase. Any other ret except 1 reports
	 * errinfo, and ret 1 is routed on the UI thread.
	 */
	private void GenOrderId_v1(final String pluginId, final int amount, final String productId, final String productName, final String roleId, final int serverId,
			final String jsonExt, final CompleteCallback cbEnd){
		try {
			JSONObject ojson = new JSONObject();

			ojson.put("guid", guid);
			ojson.put("userid", GetGameID());
			ojson.put("channelId", getPlatformId());
			
			ojson.put("payChannel", pluginId);
			ojson.put("productId", productId);
			ojson.put("productName", productName);
			ojson.put("price", amount);
			ojson.put("count", 1);
			ojson.put("roleId", roleId);
			ojson.put("serverId", serverId);
			ojson.put("jsonExt", jsonExt);

			if(strPayUrl != null && strPayUrl.length() != 0){
				HttpPostRequest(strPayUrl, "/GenOrderId_v1", ojson.toString(), new CompleteCallback() {
					@Override
					public void run() {
						try {
							if(json == null){
								Log.v("chuizi","无法连接服务器,请稍后尝试");
								cbEnd.invoke("{err = [[无法连接服务器,请稍后尝试]]}");
							}else if(!json.has("ret")){
								Log.v("chuizi","参数异常");
								cbEnd.invoke("{err = [[参数异常]]}");
							}else if(json.getInt("ret")== 2008){
								Log.v("chuizi", "ReSdkInitCallback");
								ReSdkInitCallback(new CompleteCallback() {
									@Override
									public void run(){
										if (!"ok".equals(data)) {
											cbEnd.invoke("{err = [["+data+"]]}");
											return;
										}
										showPayView(pluginId, amount, productId, productName, roleId, serverId,
												jsonExt, cbEnd);
									}
								    });
							}else if(json.getInt("ret") != 1){
								String errInfo = json.getString("errinfo");
								Log.v("chuizi",errInfo);
								cbEnd.invoke("{err = [["+errInfo+"]]}");
							}else{
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											String payChannel = json.getString("pluginId");
											
											// Orders for the platform plugin need its SDK login
											// first. Otherwise the whole reply goes to
											// showPayView_v1.
											if ((payChannel.equals("PlatPay") || platInstance.getPluginId().equals(payChannel)) && platLoginSucceed == false) {
												loginAndShowPayView(amount, productId, productName, roleId, serverId, jsonExt, cbEnd);
											} else {
												showPayView_v1(json.toString(),cbEnd);
											}
										} catch (Exception e) {
											Log.v("chuizi","e.printStackTrace!");
											e.printStackTrace();
											cbEnd.invoke("{err = [[支付失败!]]}");
										}
									}
								});
								
							}
						} catch (Exception e) {
							Log.v("chuizi","e.printStackTrace!!");
							e.printStackTrace();
							cbEnd.invoke("{err = [[支付失败!!]]}");
						}
					}
				}, true);
			}else{
				Log.v("chuizi","strPayUrl is null");
				cbEnd.invoke("{err = [[strPayUrl is null]]}");
			}
		}catch (Exception e) {
			Log.v("chuizi","e.printStackTrace!!!");
			e.printStackTrace();
			cbEnd.invoke("{err = [[支付失败!!!]]}");
		}
	}
	
	
	/**
	 * Routes a generated order to a pay plugin. PlatPay or the platform's own id selects the
	 * platform plugin and rewrites payChannel to its id. Otherwise, the first pay module with that
	 * id that passes checkValidate is chosen. target only marks that a match exists; the call
	 * itself goes through callMethod by id. Throws if json does not parse or lacks pluginId.
	 */
	public void showPayView_v1(String json,CompleteCallback cbEnd)throws Exception{
		JSONObject jsonOBJ = new JSONObject(json);
		
		String payChannel = jsonOBJ.getString("pluginId");
		Log.v("chuizi", "payChannel == " + payChannel);
		IPayBase target = null;

		if (payChannel.equals("PlatPay") || platInstance.getPluginId().equals(payChannel)) {
			target = platInstance;
			payChannel = platInstance.getPluginId();
		}else{
			for (IPluginBase plugin : modules) {
				if (!(plugin instanceof IPayBase))
					continue;
				if (payChannel.equals(plugin.getPluginId())) {
					if (checkValidate(IPayBase.class, plugin.getClass(), "showPayView", jsonOBJ, cbEnd) == true) {
						target = (IPayBase) plugin;
						break;
					}
				}
			}
		}
		
		if (target == null) {
			Log.v("chuizi","plugin find err");
			cbEnd.invoke("{err = [[沒有可用的支付插件" + payChannel + "]]}");
		} else {
			callMethod(payChannel, "showPayView", jsonOBJ,cbEnd);
		}		
	}
	
	/**
	 * Always returns true; the outcome arrives through cbEnd.
	 */
	public boolean showPayView(String pluginId, int amount, String productId, String productName, String roleId, int serverId, String jsonExt, CompleteCallback cbEnd) {
		Log.e("ztq", "支付");
		GenOrderId_v1(pluginId, amount, productId, productName, roleId, serverId, jsonExt, cbEnd);
		return true;
	}

	/**
	 * Always false, whatever pluginId is.
	 */
	public boolean isNeedPayWithOrder(String pluginId) {
		return false;
	}

	/**
	 * Comma-separated ids of every pay module in modules order, with the platform plugin listed as
	 * PlatPay. Example: the platform followed by a module with id Q gives PlatPay,Q; no pay
	 * modules give an empty string.
	 */
	public String getPayPlugins() {
		Log.e("ztq", "aaaa");
		String result = "";
		for (IPluginBase plugin : modules) {
			if (!(plugin instanceof IPayBase))
				continue;

			String pluginId = plugin.getPluginId();
			if (plugin == platInstance) {
				pluginId = "PlatPay";
			}

			if (result.length() != 0) {
				result += "," + pluginId;
			} else {
				result = pluginId;
			}
		}
		Log.v("chuizi aa", result);
		return result;
	}

	/**
	 * Logs the session end, then hands the exit dialog to the first platform module that supports
	 * showExitView. It returns false when none does, and cbExit is then not called here.
	 */
	public boolean showExitView(final CompleteCallback cbExit) {
		Log.v(TAG, "showExitView===========");
		
		if (lastLoginType != null) {
			logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+lastLoginType+"\", \"device_id\":\""+getDeviceId()+"\"}");
			lastLoginType = null;
		}

		boolean result = false;
		for (IPluginBase plugin : modules) {
			if (!(plugin instanceof IPlatBase))
				continue;
			Log.v("test", "g_showExitView " + plugin.getClass().getName());
			if (checkValidate(IPlatBase.class, plugin.getClass(), "showExitView", cbExit) == true) {
				final IPlatBase target = (IPlatBase) plugin;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						target.showExitView(cbExit);
					}
				});
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Follows the same pattern as showUserCenter: the call is queued regardless, and the return
	 * value reports support.
	 */
	public boolean sharedMessage(final int type, final String str, final String filename, final CompleteCallback cbEnd) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.sharedMessage(type, str, filename, cbEnd);
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "sharedMessage", type, str, filename, cbEnd);
	}

	/**
	 * Uses the platform plugin when it supports shareToWeiXin and otherwise the module registered
	 * under the fallback id. Errors are swallowed and the result is always true, so the caller
	 * learns the outcome only through cbEnd.
	 */
	public boolean shareToWeiXin(final int friendGroup, final String filename, final String url, final String title, final String desc,
			final CompleteCallback cbEnd) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.v(TAG, "platInstance.getClass() " + platInstance.getClass().toString());
					if (checkValidate(IPlatBase.class, platInstance.getClass(), "shareToWeiXin", friendGroup, filename, url, title, desc, cbEnd) == true) {
						platInstance.callMethod("shareToWeiXin", friendGroup, filename, url, title, desc, cbEnd);
					} else {
						getModule("WXShare").callMethod("shareToWeiXin", friendGroup, filename, url, title, desc, cbEnd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}

	/**
	 * Follows the same pattern as showUserCenter: queued regardless, and the return value reports
	 * support.
	 */
	public boolean submitGameInfo(final String infoType, final String infoValue) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.submitGameInfo(infoType, infoValue);
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "submitGameInfo", infoType, infoValue);
	}

	/**
	 * Follows the same queue-then-check pattern as showUserCenter.
	 */
	public boolean submitGameProblem(final String info) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.submitGameProblem(info);
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "submitGameProblem", info);
	}

	/**
	 * Follows the same queue-then-check pattern as showUserCenter.
	 */
	public boolean changeAccount() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.changeAccount();
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "changeAccount");
	}
	
	@Override
	public boolean returnToLogin() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platInstance.returnToLogin();
			}
		});
		
		return checkValidate(IPlatBase.class, platInstance.getClass(), "returnToLogin");
	}

	/**
	 * Reads the first item of the primary clip as text on the UI thread. cbEnd is called only when
	 * the clipboard service and a primary clip both exist; otherwise it is never called.
	 */
	public void getClipboard(final CompleteCallback cbEnd) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
	        	ClipboardManager myClipboard;
	        	myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	        	if(myClipboard != null ){
	        		ClipData myClip;
	        		myClip = myClipboard.getPrimaryClip();
	        		if(myClip!= null){
	        			ClipData.Item item = myClip.getItemAt(0);
	        			String text = item.coerceToText(getContext()).toString();
	        			cbEnd.invoke(text);
	        		}				
	        	}
	        }
		});
	}
	
	/**
	 * Replaces the primary clip with plain text under the label text.
	 */
	public void setClipboard(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
	        	ClipboardManager myClipboard;
	        	myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	        	if(myClipboard != null ){
	        		ClipData myClip;
	        		myClip = ClipData.newPlainText("text", info);
	        		if(myClip != null){
	        			myClipboard.setPrimaryClip(myClip);
	        		}
	        	}
	        }
		});
	}
	
	/**
	 * A Toast needs a thread with a Looper, which is why it is shown on the UI thread.
	 */
	private void showToast(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IPlatUtils.getInstance().getContext(), value, Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * A history entry: gameid is the account id, and bindAcc is the bound account name or the text
	 * null for a guest.
	 */
	static class AccInfo {
		public String gameid;
		public String bindAcc;
	}
	
	/**
	 * Delivers a pay event, on the UI thread, to every module that checkValidate says supports
	 * onPayEvent. If the text does not parse, the event is dropped.
	 */
	public void payEvent(String jsonStr) {
		Log.v("platUtils", "payEvent:" + jsonStr);
		try {
			final JSONObject event = new JSONObject(jsonStr);
			for (IPluginBase plugin : modules) {
				if (plugin instanceof IPluginBase) {
					Log.v("test", "onPayEvent " + plugin.getClass().getName());
					if (checkValidate(IPlatBase.class,  plugin.getClass(), "onPayEvent", event) == true) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.v("callMethod>>>","callMethod " + event.toString());
								callMethod(plugin.getPluginId(), "onPayEvent", event);	
								
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens url in whatever activity handles ACTION_VIEW. A null or empty url, or a missing
	 * activity, returns without doing anything.
	 */
	public void openUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			Log.v("platUtils", "url invalid");
			return;
		}
		
		final Activity activity = getContext();
		if (activity == null) {
			Log.v("platUtils", "openUrl<===>activity is null");
			return;
		}
		
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
