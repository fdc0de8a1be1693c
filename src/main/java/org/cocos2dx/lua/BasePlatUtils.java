/*
 * Hosts plugin modules for a Cocos2d-x Lua app. initAppliction reads manifest metadata and builds
 * a device fingerprint, then loads the platform plugin and a comma-separated list of extra plugins
 * by reflection into the shared modules list and the loadedModules map. Activity lifecycle
 * callbacks go to every module: in load order for create, start and resume, and in reverse order
 * for stop, pause and destroy. callMethod and logEvent send requests to modules by plugin id or
 * through an onLogEvent call. Thread ids recorded at init and at the first onCreate let
 * runOnUiThread and runOnGLThread run work inline when the caller is already on the right thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONObject;

public abstract class BasePlatUtils extends IPlatUtils
{
	private static final String TAG = "BasePlatUtils";
	/**
	 * Uppercase hex MD5 of the concatenated device identifiers, set by prepareDeviceInfo, or the
	 * literal "null" if hashing fails; getDeviceId returns it and getOldDeviceAccount falls back
	 * to it.
	 */
	private String szUniqueDeviceIdID = null;
	
	protected String sdkServer = null;
	protected String payServer = null;
	protected String platformId = null;
	
	protected HTTPLogic httpLogic = new HTTPLogic();

	protected String strPayUrl = "";
	/**
	 * strSDKUrl and strSrcSDKUrl are both set to the manifest sdkserver value during
	 * initAppliction.
	 */
	protected String strSDKUrl = "";
	protected String strSrcSDKUrl = "";
	
	private String platformStr = null;
	/**
	 * Makes onCreate forward to modules only once for this object, even if the activity is created
	 * again.
	 */
	private boolean onCreateCalled = false;

	/**
	 * uiThreadId is captured in initAppliction. glThreadId stays 0 until the runnable posted by
	 * the first onCreate runs on the GL thread, so until then runOnGLThread always posts rather
	 * than running inline.
	 */
	private long uiThreadId = 0;
	private long glThreadId = 0;

	private HashMap<String,String> extDataMap = new HashMap<String,String>();
	/**
	 * Keyed by the full class-name prefix "org.cocos2dx.plugins." plus the short plugin name,
	 * which is why getModule adds the same prefix.
	 */
	private HashMap<String,IPluginBase> loadedModules = new HashMap<String,IPluginBase>();

	/**
	 * Holds modules in load order: the platform plugin first, then the manifest plugin list. A
	 * name loaded twice appears only once, because getModuleWithFullPackage checks loadedModules
	 * first.
	 */
	protected ArrayList<IPluginBase> modules = new ArrayList<IPluginBase>();
	protected IPlatBase platInstance = null;

	protected String szImei = "";
	protected String szDevIDShort = "";
	protected String szAndroidID = "";	
	protected String szWLANMAC = "";
	protected String szBTMAC = "";
	
	/**
	 * -1 means unknown; prepareDeviceInfo sets 0, 1 or 2 from the SIM operator code or the
	 * phone-number prefix.
	 */
	protected int simType = -1;
	protected String phoneNum = null;
	
	protected String pkName = null;
	protected String versionName = null;

	protected String szAppKey = "";
	protected boolean debugType = false;
	protected Application app = null;
	
	@Override
	public IPluginBase getModule(String strName) {
		// Callers pass the short plugin name; a name that was never loaded gives null.
		return loadedModules.get("org.cocos2dx.plugins." + strName);
	}

	@Override
	public void setExtendData(String key,String value) {
		extDataMap.put(key,value);
	}

	@Override
	public String getExtendData(String key)
	{
		return extDataMap.get(key);
	}

	@Override
	public void initAppliction(Object app) throws Exception
	{
		// A second call becomes a no-op once any module has been loaded.
		if (modules.size() != 0)
		{
			return ;
		}
		
		// Publishes this object as sInstance and records the calling thread as the UI thread
		// before any plugin is created.
		sInstance = this;
		uiThreadId = Thread.currentThread().getId();
		this.app = (Application)app;
		{
			String plugins = null;
			
			try {
				// Bundle.getString gives null for a missing key and getInt gives 0, so a missing
				// D2_PlatformID becomes "0" and a missing isdebug leaves debugType false. Any
				// failure here is printed and rethrown, so loading stops.
				ApplicationInfo appInfo = this.app.getPackageManager().getApplicationInfo(this.app.getPackageName(), PackageManager.GET_META_DATA);
				plugins = appInfo.metaData.getString("talnelia_plugins");
				platformStr = appInfo.metaData.getString("talnelia_platformStr");
				
				szAppKey = appInfo.metaData.getString("AppKey");
				sdkServer = appInfo.metaData.getString("sdkserver");
				debugType = appInfo.metaData.getInt("isdebug") == 1;
				
				pkName = this.app.getPackageName();
				versionName = this.app.getPackageManager().getPackageInfo(pkName, 0).versionName;
				
				platformId =  String.valueOf(appInfo.metaData.getInt("D2_PlatformID"));
				
				strSDKUrl = sdkServer;
				strSrcSDKUrl = sdkServer;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			// Must run before getSimType, which only returns the simType field that
			// prepareDeviceInfo fills in.
			prepareDeviceInfo(this.app);

			simType = this.getSimType(this.app);
			
			Log.v("PlatUtils","load application config completed and simType is " + simType);
			
			Log.v("PlatUtils", "platformStr = " + (platformStr != null?platformStr:"null"));
			Log.v("PlatUtils", "plugins = " + (plugins != null?plugins:"null"));
			Log.v("PlatUtils", "sdkserver = " + (sdkServer != null?sdkServer:"null"));
			Log.v("PlatUtils", "platformId = " + (platformId != null?platformId:"null"));
				
			// The platform plugin is loaded first, so it sits at index 0 of modules; a load
			// failure throws out of initAppliction.
			platInstance = (IPlatBase)getModuleWithFullPackage(this.app,"org.cocos2dx.plugins." + platformStr);
			
			if (plugins != null && !plugins.equals(""))
			{
				// Names are used exactly as split, with no trimming, so the manifest list must not
				// contain spaces around the commas.
				for (String pluginName : plugins.split(","))
					getModuleWithFullPackage(this.app,"org.cocos2dx.plugins." + pluginName);
			}
			
			// Modules are initialised only after all of them are loaded, so each module can find
			// the others through getModule during its own init.
			for (IPluginBase obj : modules)
			{
				obj.initAppliction(this.app);
			}
		}
	}

	@Override
	public void logEvent(String jsonStr) {

		try {
			JSONObject event = new JSONObject(jsonStr);

			// The call is prepared once and applied to each module in load order. Any exception,
			// including a JSON parse error, is printed and stops delivery to the remaining
			// modules.
			IPluginBase.CallMethod cm = IPluginBase.prepareCallMethod("onLogEvent", event);
			for (IPluginBase obj : modules) {
				cm.callWithIgnoreNoSuchMethodException(obj);


			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration cfg) {

		for (IPluginBase obj : modules)
		{
			obj.onConfigurationChanged(cfg);
		}
		
	}

	@Override
	public void onCreate(Activity act) {
		
		if (!onCreateCalled)
		{
			onCreateCalled = true;
			for (IPluginBase obj : modules)
			{
				obj.onCreate(act);
			}

			// glThreadId is still 0 at this point, so the runnable is posted to the activity's GL
			// queue and records that thread's id when it runs.
			runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					glThreadId = Thread.currentThread().getId();
				}
			});
		}
		
		
	}

	@Override
	public void onStart(Activity act) {
		
		for (IPluginBase obj : modules)
		{
			obj.onStart(act);
		}
		
	}

	@Override
	public void onRestart(Activity act) {
		
		for (IPluginBase obj : modules)
		{
			obj.onRestart(act);
		}
		
	}

	@Override
	public void onResume(Activity act) {

		for (IPluginBase obj : modules)
		{
			obj.onResume(act);
		}
		
	}

	@Override
	public void onStop(Activity act) {
		
		// Works on a clone so that reversing does not reorder the shared list; the reverse order
		// stops the platform plugin last.
		ArrayList<IPluginBase> tmp = (ArrayList<IPluginBase>)modules.clone();
		
		Collections.reverse(tmp);
		
		for (IPluginBase obj : tmp)
		{
			obj.onStop(act);
		}
	}

	@Override
	public void onPause(Activity act) {
		
		
		ArrayList<IPluginBase> tmp = (ArrayList<IPluginBase>)modules.clone();
		
		Collections.reverse(tmp);
		
		for (IPluginBase obj : tmp)
		{
			obj.onPause(act);
		}
	}

	@Override
	public void onDestroy(Activity act) {
		
		
		ArrayList<IPluginBase> tmp = (ArrayList<IPluginBase>)modules.clone();
		
		Collections.reverse(tmp);
		
		for (IPluginBase obj : tmp)
		{
			obj.onDestroy(act);
		}
	}

	@Override
	public void onNewIntent(Activity act,Intent newIntent) {
		for (IPluginBase obj : modules)
		{
			obj.onNewIntent(act,newIntent);
		}
		
	}

	@Override
	public void onActivityResult(Activity act,int requestCode, int resultCode, Intent data) {
		
		for (IPluginBase obj : modules)
		{
			obj.onActivityResult(act,requestCode, resultCode, data);
		}
		
	}

	@Override
	public Object callMethod(String pluginId,String name, Object... args) {
		Object ret = null;
				
		try
		{
			boolean bCalled = false;
			
			for (IPluginBase plugin : modules)
			{
				Log.v(TAG,"check plugin " + pluginId + "and " + plugin.getPluginId());
				// The first module whose plugin id matches wins. A null pluginId or an unknown id
				// ends in a printed exception and a null return.
				if (pluginId.equals(plugin.getPluginId()))
				{
					bCalled = true;
					ret = plugin.callMethod(name, args);
					break;
				}
			}
			
			if (!bCalled)
				throw new Exception(String.format("plugin \"%s\" not found", pluginId));
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		
		return ret;
	}

	@Override
	public String getPlatformId()
	{
		String pl = platformId;
		try
		{
			// The plugin's own id takes precedence; if it returns null, or anything at all is
			// thrown, the manifest value is kept.
			pl = platInstance.getPlatformId();
			if (pl == null)
				pl = platformId;
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		catch (Throwable err)
		{
		}
		return pl;
	}

	@Override
	public IPluginBase getPlatInstance()
	{
		return platInstance;
	};
	
	@Override
	public Activity getContext()
	{
		return (Activity)AppActivity.getContext();
	}
	
	@Override
	public View getContentView()
	{
		return AppActivity.getContentView();
	}

	@Override
	public void runOnGLThread(Runnable run)
	{
		// A direct call avoids a queue round-trip when the caller is already on the GL thread.
		if (Thread.currentThread().getId() == glThreadId)
			run.run();
		else
			((AppActivity)getContext()).runOnGLThread(run);
	}

	@Override
	public void runOnUiThread(Runnable run)
	{
		if (Thread.currentThread().getId() == uiThreadId)
			run.run();
		else
			((AppActivity)getContext()).runOnUiThread(run);
	}

	/**
	 * Returns the package's versionName string, or "" if the lookup fails.
	 */
	public String getVersionCode() {
		String code = "";
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			code = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * The Context argument is ignored; the method returns the value cached during init.
	 */
	public int getSimType(Context ctx){
		return simType;
	}
	public String getPhoneNum(Context ctx){
		return phoneNum;
	}
	@Override
	public String getDeviceId() 
	{
		return szUniqueDeviceIdID;
	}

	public String getLocalMacAddress() {
		return szWLANMAC;
	}

	@Override
	public String getOldDeviceAccount(){ 
		String uid = null;
		try{ 
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE); 
			 uid = tm.getDeviceId(); 
		} 
		catch(Exception e) {
			e.printStackTrace();
		} 
		if(uid == null || uid.equals("")){ 
			WifiInfo info = null;
			
			try{
				WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE); 
				info = wifi.getConnectionInfo(); 
				uid = info.getMacAddress().replaceAll(":", "");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
		
		if(uid == null || uid.equals("")){ 
			uid = szUniqueDeviceIdID;
		} 
		
		return uid; 
	} 
	
	public String getManufacturer(){
		return Build.MANUFACTURER;
	}

	public String getExternalStorageDirectory(){
		String szStorageDir = Environment.getExternalStorageDirectory().toString();
		
		return szStorageDir;
	}	
	
	public void installApk(final String fileOnExtendStorage){

		// The activity is started on the UI thread; if no file exists at the path, the call does
		// nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				File file = new File(fileOnExtendStorage);
		        if (file == null || !file.exists()) {
		        	return;
		        }
		        
		        Intent intent = new Intent();
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		        getContext().startActivity(intent);		
			}});
	
	}
	
	@SuppressWarnings("unchecked")
	protected boolean checkValidate(Class<? extends IPluginBase> base, Class<? extends IPluginBase> target,String name,Object... args)
	{
		boolean br = false;
		
		try
		{
			Class<?>[] type = new Class<?>[args.length];
			
			Log.v(TAG,"checkValidate with args count = " + args.length);
			
			for (int i = 0;i < args.length;i++)
			{
				Log.v(TAG,"checkValidate with args " + i + " value" + args[i]);
				Log.v(TAG,"checkValidate with args " + i + " type" + args[i].getClass());
				
				type[i] = args[i].getClass();
				
				if (type[i].equals(Integer.class)) type[i] = int.class;
				else
				if (type[i].equals(Float.class)) type[i] = float.class;
				else
				if (type[i].equals(Boolean.class)) type[i] = boolean.class;
				else
				if (CompleteCallback.class.isAssignableFrom(type[i])) type[i] = CompleteCallback.class;
				
				Log.v(TAG,"type[" + i + "] = " + type[i].toString());
			}

			Method m1 = null,m2 = null;
			
			try
			{
				m1 = base.getMethod(name, type);
			}
			catch (NoSuchMethodException err)
			{
			}
			
			try
			{
				m2 = target.getMethod(name, type);
			}
			catch (NoSuchMethodException err)
			{
			}
			
			if (m1 == null && m2 == null)
				return false;
			
			if (m1 == null && m2 != null)
				return true;
			
			Log.v(TAG,"check method [" + name + "] = " + m1.toString() + " | " + m2.toString());
			
			br = !m1.equals(m2);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		
		return br;
	}
	
	protected boolean isGLThread()
	{
		return Thread.currentThread().getId() == glThreadId;
	}
	
	protected IPluginBase getModuleWithFullPackage(Application app,String moduleSubFullName) throws Exception
	{
		// Each plugin class must have a nested class named ClassLoader with a no-arg constructor.
		// It is instantiated once and its result is cached; on failure the exception propagates
		// and nothing is stored.
		if (!loadedModules.containsKey(moduleSubFullName))
		{
			IPluginBase iObj = null;
			
			try
			{
				Log.v("PlatUtils", "load plugin class with " + moduleSubFullName);
				Class<?> cls = Class.forName(moduleSubFullName + "$ClassLoader");
				Object clsLoader = cls.newInstance();
				if (clsLoader instanceof IPluginBase.IClassLoader)
					iObj = ((IPluginBase.IClassLoader)clsLoader).newInstance(); 
				else
				if (clsLoader instanceof IPluginBase.IClassLoaderEx)
					iObj = ((IPluginBase.IClassLoaderEx)clsLoader).newInstance(app);
				modules.add(iObj);
			}
			catch (Exception err)
			{
				Log.e("PayUtils", err.toString());
				throw err;
			}
			
			loadedModules.put(moduleSubFullName, iObj);
		}
		
		return loadedModules.get(moduleSubFullName);
	}
	
	protected boolean isUIThread()
	{
		return Thread.currentThread().getId() == uiThreadId;
	}
	
	private void prepareDeviceInfo(Context ctx)
	{
		try
		{
			// Identifiers are cached under "talnelia_sdk" so the derived id stays the same across
			// runs; they are gathered again only when the stored szDevIDShort is empty.
			SharedPreferences sp = ctx.getSharedPreferences("talnelia_sdk", Context.MODE_PRIVATE);
			
			szAndroidID = sp.getString("szAndroidID", "");
	        szImei = sp.getString("szImei", "");
	        szBTMAC = sp.getString("szBTMAC","");
	        szWLANMAC = sp.getString("szWLANMAC", "");
	        szDevIDShort = sp.getString("szDevIDShort","");
	               
			Log.v(TAG,"loaded szDevIDShort " + szDevIDShort);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		
		if (szDevIDShort == null || szDevIDShort.equals(""))
		{ 
	        try
	        {
	    		// Each Build field gives one digit, its length mod 10; a BRAND of 7 characters
	    		// adds "7" and one of 12 characters adds "2".
	    		szDevIDShort = "35" + //we make this look like a valid IMEI 
	        	Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
	        	Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
	        	Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
	        	Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
	        	Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
	        	Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
	        	Build.USER.length()%10; //13 digits
	        }
	        catch (Exception err)
	        {
	        	err.printStackTrace();
	        }
		         
	        try
	        {
	        	TelephonyManager TelephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	       
	        	if (TelephonyMgr != null)
	        	{
		            szImei = TelephonyMgr.getDeviceId(); 
		           
		            // A missing value is stored as the literal "null", so later concatenation and
		            // the saved preferences hold a fixed string.
		            if (szImei == null)
		            	szImei = "null";
	        	}
	        }
	        catch (Exception e)
	        {
	        	szImei = "null";
	        	e.printStackTrace();
	        }
	        
	        try
	        {
	        	szAndroidID = Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
	           
	        	if (szAndroidID == null)
	        		szAndroidID = "null";
	        }
	        catch (Exception e)
	        {
	        	szAndroidID = "null";
	        	e.printStackTrace();
	        }
	                        
	        try
	        {
		        WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
	            
		        if (wm != null)
		        {
		        	szWLANMAC = wm.getConnectionInfo().getMacAddress(); 
		            if (szWLANMAC == null)
		            	szWLANMAC = "null";
		        }
	        }
	        catch (Exception e)
	        {
	        	szWLANMAC = "null";
	        	e.printStackTrace();
	        }
		   
	        try
	        {
		        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        
		        if (m_BluetoothAdapter != null)
		        {
		        	szBTMAC = m_BluetoothAdapter.getAddress();
		        	if (szBTMAC == null)
		        		szBTMAC = "null";
		        }
	        }
	        catch (Exception e)
	        {
	        	szBTMAC = "null";
	        	e.printStackTrace();
	        }
	        
	        try
	        {
	        	SharedPreferences sp = ctx.getSharedPreferences("talnelia_sdk", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = sp.edit();
		        
	        	editor.putString("szAndroidID", szAndroidID); 
		        editor.putString("szImei", szImei); 
		        editor.putString("szBTMAC", szBTMAC); 
		        editor.putString("szWLANMAC", szWLANMAC); 
		        editor.putString("szDevIDShort", szDevIDShort);
		           
		        // commit writes synchronously, so the values are on disk before hashing begins.
		        editor.commit();
	        }
	        catch (Exception err)
	        {
	        	err.printStackTrace();
	        }
		}
		
		try
		{
			// Changing the order of concatenation or any part changes every derived id, including
			// ids already cached on existing devices.
			String m_szLongID = szAndroidID + szImei + szBTMAC + szWLANMAC + szDevIDShort; 
	            
	        MessageDigest m = null;
	        try
	        {
	        	m = MessageDigest.getInstance("MD5");
	        }
	        catch (NoSuchAlgorithmException e)
	        {
	            e.printStackTrace();
	        }
	            
	        // If MD5 is unavailable, m stays null and the resulting exception sets the id to
	        // "null".
	        m.update(m_szLongID.getBytes(),0,m_szLongID.length());
	            
	        byte p_md5Data[] = m.digest();
	           
	        String m_szUniqueID = new String();
	           
	        for (int i = 0; i < p_md5Data.length; i++) 
	        { 
		          // The mask turns the signed byte into 0–255, and single-digit values are
		          // zero-padded. Byte 0x0A becomes "0a" and byte -1 becomes "ff", giving 32 hex
		          // characters before uppercasing.
		          int b = (0xFF & p_md5Data[i]); 
		          
		          if (b <= 0xF)
		           	  m_szUniqueID += "0";
		          
		          m_szUniqueID += Integer.toHexString(b);
	        } 
	            
	        szUniqueDeviceIdID = m_szUniqueID.toUpperCase();
		}
        catch (Exception e)
        {
        	szUniqueDeviceIdID = "null";
        	e.printStackTrace();
        }
		
        try
        {
        	TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        	// getLine1Number may return null or an empty string; only a thrown exception sets the
        	// literal "null".
        	phoneNum = telManager.getLine1Number();
        }
        catch (Exception e)
        {
        	phoneNum = "null";
        	e.printStackTrace();
        }
        
        try
        {
        	TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        	String operator = telManager.getSimOperator();
        	
        	// Operator codes not listed below leave simType at -1, which triggers the phone-prefix
        	// fallback.
        	if (operator != null && !operator.isEmpty())
        	{
        		// 0 中国移动，1 中国联通，2 中国电信
        		if (operator.equals("46020") ||operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
        		{ 
        			simType = 0;
                }
        		else
        		if (operator.equals("46001") || operator.equals("46006")|| operator.equals("46010"))
        		{ 
        			simType = 1;
        		} 
        		else
        		if (operator.equals("46003") ||operator.equals("46005") || operator.equals("46011"))
        		{ 
        			simType = 2;
        		}
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace(); 
        }
        
        // The fallback needs an 11-character number and looks up its first three digits. For
        // example, "139…" gives 139, which is found in simMobile, so simType is 0.
        if (simType == -1)
        {
	    	String strPhoneNum = phoneNum;
	    	
	    	if (strPhoneNum != null && strPhoneNum.trim().length() == 11)
	        {	    		
	    		String strPreNum = strPhoneNum.substring(0,3);
	    		int[] simMobile = new int[]{134,135,136,137,138,139,147,150,151,152,157,158,159,182,183,184,187,188};  
	    		int[] simUnicom = new int[]{130,131,132,145,155,156,185,186};
	    		int[] simTelecom = new int[]{133,153,180,181,189};
	    		int phoneNumHeader = Integer.parseInt(strPreNum);
	
	    		// Arrays.binarySearch needs each table sorted in ascending order, so keep new
	    		// prefixes in order.
	    		if(Arrays.binarySearch(simMobile, phoneNumHeader) >= 0) // 查询数组中是否存手机号
	    		{
	    			simType = 0;
	    		}
	    		else if(Arrays.binarySearch(simUnicom, phoneNumHeader) >= 0)
	    		{
	    			simType = 1;
	    		}
	    		else if(Arrays.binarySearch(simTelecom, phoneNumHeader) >= 0)
	    		{
	    			simType = 2;
	    		} 		
	        }
        }
	}
}
