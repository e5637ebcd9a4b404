/*
 * Hosts a full-screen portrait WebView that loads a bundled asset page and exposes a JavaScript
 * bridge named appTop, implemented by the nested gameTop class. The page calls the bridge to read
 * channel and device values, start downloads, install, open or delete packages, and query download
 * state. Download state lives in the map returned by GoogleDownloader.getCache, keyed by package
 * name. Each entry's status is checked against APK files named packageName + "_0.apk" under
 * example_download/SingleSpirit/ on external storage. onCreate must run first, since it sets
 * appContext, the intent extras and the WebView that the other methods rely on; onResume
 * reconciles cached statuses with the files on disk before the page refreshes.
 */
package com.example.servicejar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TopActivity extends Activity {
	private WebView webView;
	/**
	 * Application context set in onCreate and null before it; the bridge, the download helpers and
	 * the broadcasts all use it.
	 */
	Context appContext = null;
	/**
	 * Intent extra "c2", handed back to the page by getAppCid; it becomes null when the extra is
	 * absent.
	 */
	String cid = "";
	/**
	 * Intent extra "c", returned by getAppChannelId; it is separate from the shared
	 * ChannelInfo.channelId.
	 */
	String channelId = "";
	/**
	 * Intent extra "isPackageManage", replaced by "no" when absent, so isDownloadManage is true
	 * only when the caller passed exactly "yes".
	 */
	String isPackageManage = "no";
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * bridge calls arrive on a WebView background thread and use it to touch views.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				// page loaded: hide the loading indicator
				if(progressBar.getVisibility() == View.VISIBLE){
					progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Returns null when either name is null or empty, which open() treats as failure; NEW_TASK
	 * starts the target app in its own task.
	 */
	public static Intent createLaunchIntent(String packageName, String className) {
		Intent intent = null;
		if (packageName == null || packageName.equals("") || className == null
				|| className.equals("")) {
			return intent;
		}
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(packageName, className);
		return intent;
	}

	/**
	 * Queries the package's MAIN/LAUNCHER activities and returns the first match's class name. It
	 * returns an empty string when there is no match, and createLaunchIntent then returns null.
	 */
	public static String getLauncherActivity(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0) {
			ResolveInfo li = list.iterator().next();
			if (li != null) {
				return li.activityInfo.name;
			}
		}
		return "";
	}
	/**
	 * Cached statuses are reconciled with the files first, so the refresh sees current state. The
	 * first resume follows onCreate and makes resumeCount 1. The page's callbackRefresh runs only
	 * from the second resume on, when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkDownloadStates();
		resumeCount += 1;
		if(resumeCount >= 2){
			if(webView!=null){
				webView.loadUrl("javascript:callbackRefresh()");
			}
		}
	}

	/**
	 * Type tag stored with each DownloadInfo this class creates and passed to GoogleDownloader in
	 * down().
	 */
	public static String defaultType = "game";
	
	/**
	 * Walks every cached entry and downgrades those whose file has vanished. Status 1 needs the
	 * temporary file (name plus tempSuffix) and falls to 0. Status 2 needs the finished APK and
	 * falls to 0. Status 3 needs the finished APK and moves to 4. Other statuses are left alone,
	 * and each change is written through storeEntry.
	 */
	public void checkDownloadStates(){
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(appContext);
		if(cache!=null){
			Iterator<Entry<String, DownloadInfo>> it = cache.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DownloadInfo> entry = it.next();
				DownloadInfo value = entry.getValue();
				if (value.status == 1) {
					// a running download writes to the file with the temporary suffix
					String packageName = entry.getKey();
					// For package com.foo this is com.foo_0.apk followed by tempSuffix, inside
					// example_download/SingleSpirit/ on external storage.
					File file = new File(
							Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/",
							packageName+"_0"+".apk"+GoogleDownloader.tempSuffix);
					if(!file.exists()){
						value.status = 0;
						GoogleDownloader.storeEntry(appContext, packageName, value);
					}
					continue;
				}
				
				if (value.status == 2) {
					String packageName = entry.getKey();
					File file = new File(
							Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/",
							packageName+"_0"+".apk");
					if(!file.exists()){
						value.status = 0;
						GoogleDownloader.storeEntry(appContext, packageName, value);
					}
					continue;
				}
				
				if (value.status == 3) {
					String packageName = entry.getKey();
					File file = new File(
							Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/",
							packageName+"_0"+".apk");
					if(!file.exists()){
						value.status = 4;
						GoogleDownloader.storeEntry(appContext, packageName, value);
					}
					continue;
				}
			
			}
		}
	}
	
	/**
	 * Adopts an APK already on disk that has no cache entry. When storage is mounted and the file
	 * exists, it records status 2 with a first argument of -1 and returns true; otherwise nothing
	 * is recorded.
	 */
	public boolean registerLocalApk(String packageName){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(
					Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/",
					packageName+"_0"+".apk");
			if (file.exists()) {
				GoogleDownloader.putEntry(appContext, packageName, new DownloadInfo(-1L, 2, packageName, defaultType));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Parses the string SDK field; a parse failure yields 0, which makes both ICS checks in
	 * onCreate false.
	 */
	public int getSdkVersion(){
		int sdkVersion = 0;
		try { 
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue(); 
		} catch (NumberFormatException e) { 
			e.printStackTrace(); 
		}
		return sdkVersion;
	}
	
	/**
	 * Resets an existing entry to status 0 through putEntry unless it is at status 3; missing
	 * entries are not created.
	 */
	public void resumeDownload(String packageName) {
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(appContext);
		if(cache!=null){
			DownloadInfo downloadInfo = cache.get(packageName);
			if(downloadInfo!=null  && downloadInfo.status!=3){
				downloadInfo.status = 0;
				GoogleDownloader.putEntry(appContext, packageName, downloadInfo);
			}
		}
	}
	
	/**
	 * Deletes the existing APK of each status 2 or 3 entry and moves those entries to 0 and 4, the
	 * same transitions checkDownloadStates makes once the file is gone. Entries whose file is
	 * already missing are left unchanged.
	 */
	public void deleteAllPackages() {
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(appContext);
		if(cache!=null){
			Iterator<Entry<String, DownloadInfo>> it = cache.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DownloadInfo> entry = it.next();
				DownloadInfo value = entry.getValue();
				if (value.status == 2) {
					String packageName = entry.getKey();
					File file = new File(
							Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/", packageName+"_0"+".apk");
					if(file.exists()){
						file.delete();
						value.status = 0;
						GoogleDownloader.storeEntry(appContext, packageName, value);
					}
					continue;
				}
				if (value.status == 3) {
					String packageName = entry.getKey();
					File file = new File(
							Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/", packageName+"_0"+".apk");
					if(file.exists()){
						file.delete();
						value.status = 4;
						GoogleDownloader.storeEntry(appContext, packageName, value);
					}
					continue;
				}
			}
		}
	}
	
	/**
	 * Builds a JSON array of package_name/name objects for each status 2 entry, e.g.
	 * [{"package_name":"com.foo","name":"Foo"}]. It returns null, not an empty array, when the
	 * cache is null or no entry qualifies.
	 */
	public String getNotInstalledPackagesJson() {
		JSONArray jsonArray = null;
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(appContext);
		if(cache!=null){
			jsonArray = new JSONArray();
			PackageManager packageManager = appContext.getPackageManager(); 
			Iterator<Entry<String, DownloadInfo>> it = cache.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DownloadInfo> entry = it.next();
				DownloadInfo value = entry.getValue();
				if (value.status == 2) {
					String packageName = entry.getKey();
					// the app name is cached in the preferences, else read from the downloaded archive
					String appName = PrefsHelper.getString(appContext, PrefsHelper.prefsName, packageName, "");
					if ("".equals(appName)) {
						String path = Environment.getExternalStorageDirectory().toString()
									+ "/example_download/SingleSpirit/" + packageName + "_0"
									+ ".apk";
						// An unreadable archive yields null, so the name stays empty in the output
						// and is not cached, and the next call tries again.
						PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
						if(packageInfo!=null){
							ApplicationInfo appInfo = packageInfo.applicationInfo; 
							// Pointing both source paths at the archive lets getApplicationLabel
							// read the label from the APK's own resources.
							appInfo.sourceDir = path; 
							appInfo.publicSourceDir = path;
							appName = (String)packageManager.getApplicationLabel(appInfo);
							PrefsHelper.putString(appContext, PrefsHelper.prefsName, packageName, appName);
						}
					}
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("package_name", packageName);
						jsonObj.put("name", appName);
						jsonArray.put(jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(jsonArray==null || jsonArray.length() == 0){
			return null;
		}
		return jsonArray.toString();
	}

	/**
	 * Spinner centred over the WebView, hidden by the handler once the page calls loadSuccess.
	 */
	ProgressBar progressBar;
	
	/**
	 * Builds the views in code: a white RelativeLayout holding a full-size WebView and a large
	 * centred ProgressBar, added after the WebView so it draws on top.
	 */
	private void initViews(){
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		this.webView = new WebView(this);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setVerticalScrollBarEnabled(false);
		rootLayout.addView(this.webView, webViewParams);
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, rl);
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setContentView(rootLayout, rlParams);
	}
	
	/**
	 * Finishes the activity and broadcasts AppHelper.actionClose through the application context;
	 * both the back key and the page's close() end here.
	 */
	public void closeAndBroadcast(){
		finish();
		Intent intent = new Intent(AppHelper.actionClose);
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * Counts onResume calls over this instance's life; see onResume.
	 */
	int resumeCount = 0;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Window features must be requested before initViews calls setContentView, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		appContext = getApplicationContext();
		cid = getIntent().getStringExtra("c2");
		channelId = getIntent().getStringExtra("c");
		isPackageManage = getIntent().getStringExtra("isPackageManage");
		if(isPackageManage==null)
			isPackageManage = "no";
		AppHelper.init(appContext);
		initViews();
		// A transparent WebView lets the white root layout show until the page paints.
		webView.setBackgroundColor(0);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 开启DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		// 开启database storage API功能
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath()+ "/webcache";
		// 设置数据库缓存路径
		webSettings.setDatabasePath(cacheDirPath); 
		// 设置  Application Caches 缓存目录
		webSettings.setAppCachePath(cacheDirPath);
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		if(getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setAllowFileAccess(true);
		}
		if(getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		// Appends |imei|channelId|userAgentTag to the default user agent, so requests from the
		// page carry these values. They are read from ChannelInfo once, here, and later changes to
		// ChannelInfo do not reach the user agent.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("|");
		stringBuffer.append(ChannelInfo.imei);
		stringBuffer.append("|");
		stringBuffer.append(ChannelInfo.channelId);
		stringBuffer.append("|");
		stringBuffer.append(ChannelInfo.userAgentTag);
		String agent = webView.getSettings().getUserAgentString();
		webSettings.setUserAgentString(agent+stringBuffer.toString());
		this.webView.setWebViewClient(new WebViewClient() {
			// Cancelling aborts any load whose certificate fails validation.
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				sslErrorHandler.cancel();
			}
			
			public void onPageFinished(WebView webView, String url) {
			}
			
			// Asset pages stay in this WebView. Any other URL, e.g. an http link, is sent to an
			// ACTION_VIEW intent and is never loaded here, even when no app handles it.
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if (isAssetPage(url)) {
					webView.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		// The bridge is registered before loadUrl so the page's scripts find appTop when they run.
		webView.addJavascriptInterface(new gameTop(this), "appTop");
		webView.loadUrl("file:///android_asset/CoreTop/game.html");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs every key press, not only back.
		StatLogger.log("ly3", "3");
		// Only the first back press closes; repeats from a held key and all other keys get the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			closeAndBroadcast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Filled lazily by isInstall on first use.
	 */
	PackageManager packageManager = null;

	private static boolean isAssetPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equals(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}

	static class gameTop
	{
	  final TopActivity activity;
  
	  gameTop(TopActivity activity) {this.activity = activity;}
  
	  @JavascriptInterface
	  public String getCacheDefaultData()
	  {
	    // Returns the data saved under AppHelper.cacheKey when it is a String; anything else,
	    // including nothing saved, gives null.
	    Serializable cached = AppHelper.loadSerializable(AppHelper.cacheKey, this.activity.appContext);
	    if (cached instanceof String) {
	      return (String)cached;
	    }
	    return null;
	  }
  
	  @JavascriptInterface
	  public void loadSuccess()
	  {
	    // Posts message 3 to the main-thread handler, which hides the spinner, instead of changing
	    // the view from the bridge thread.
	    this.activity.handler.sendEmptyMessage(3);
	  }
  
	  @JavascriptInterface
	  public String getVersion()
	  {
	    return CoreService.version;
	  }
  
	  @JavascriptInterface
	  public String getAppChannelId()
	  {
	    return this.activity.channelId;
	  }
  
	  @JavascriptInterface
	  public String getAppCid()
	  {
	    return this.activity.cid;
	  }
  
	  @JavascriptInterface
	  public String getImei()
	  {
	    // Fills the shared ChannelInfo.imei on first use and returns the stored value afterwards.
	    if ("".equals(ChannelInfo.imei)) {
	      ChannelInfo.imei = AppHelper.getImei(this.activity.appContext);
	    }
	    return ChannelInfo.imei;
	  }
  
	  @JavascriptInterface
	  public String getChannelId()
	  {
	    if ("".equals(ChannelInfo.channelId))
	    {
	      // Looks up the channel_id string resource by name through ResourceUtil and keeps it in
	      // ChannelInfo for later calls.
	      ChannelInfo.channelId = this.activity.appContext.getString(ResourceUtil.getResourceId(this.activity.appContext.getApplicationContext(), "string", "channel_id"));
	    }
	    return ChannelInfo.channelId;
	  }
  
	  @JavascriptInterface
	  public void close()
	  {
	    this.activity.closeAndBroadcast();
	  }
  
	  @JavascriptInterface
	  public boolean open(String packageName)
	  {
	    // Fails for a null or empty name, and also through createLaunchIntent when the package has
	    // no launcher activity.
	    if (packageName == null || "".equals(packageName)) {
	      return false;
	    }
	    Intent intent = TopActivity.createLaunchIntent(packageName, TopActivity.getLauncherActivity(this.activity.appContext, packageName));
	    if (intent == null) {
	      return false;
	    }
	    this.activity.startActivity(intent);
	    return true;
	  }
  
	  @JavascriptInterface
	  public boolean down(String channelIdString, String cid, String downloadPath, String packageName, String appName)
	  {
	    // Refuses with a toast when ChannelInfo.networkState is -1 or external storage is not
	    // mounted, before anything is started or stored.
	    if (ChannelInfo.networkState == -1)
	    {
	      Toast.makeText(this.activity.appContext, "亲，没有网络哦！", Toast.LENGTH_LONG).show();
	      return false;
	    }
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	      Toast.makeText(this.activity.appContext, "亲，找不到手机的SD卡！", Toast.LENGTH_LONG).show();
	      return false;
	    }

	    // Starts the download or install, caches the app name for getNotInstalledPackagesJson,
	    // then broadcasts AppHelper.actionDownload with the package, channel and cid. A true
	    // result means the request was handed off, not that it finished.
	    new GoogleDownloader(this.activity.appContext, downloadPath, packageName, appName, TopActivity.defaultType).installOrDownload();
	    PrefsHelper.putString(activity.appContext, PrefsHelper.prefsName, packageName, appName);
    
	    Intent intent = new Intent(AppHelper.actionDownload);
	    intent.putExtra("packageName", packageName);
	    intent.putExtra("channelId", channelIdString);
	    intent.putExtra("cid", cid);
	    this.activity.appContext.sendBroadcast(intent);
	    return true;
	  }
  
	  @JavascriptInterface
	  public boolean install(String packageName)
	  {
	    if (packageName == null || "".equals(packageName)) {
	      return false;
	    }
	    // Installs from the expected file path whatever the cached status is.
	    File file = new File(Environment.getExternalStorageDirectory().toString() + "/example_download/SingleSpirit/", packageName + "_0" + ".apk");
	    if (file.exists())
	    {
	      GoogleDownloader.installApk(file, this.activity.appContext);
	      return true;
	    }
	    return false;
	  }
  
	  @JavascriptInterface
	  public boolean isDownSuccess(String packageName)
	  {
	    if (packageName == null || "".equals(packageName)) {
	      return false;
	    }

	    boolean isDownLoadSuccess = false;
	    HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(activity.appContext);
	    if (cache != null) {
	    	DownloadInfo downloadInfo = cache.get(packageName);
	        // A cached entry answers by its status alone, and only 2 is success. With no entry, or
	        // no cache, a matching APK on disk is registered as status 2 and counts as success.
	        isDownLoadSuccess = downloadInfo==null ? activity.registerLocalApk(packageName) : (downloadInfo.status == 2);
	    } else {
	    	isDownLoadSuccess = activity.registerLocalApk(packageName);
	    }
	    return isDownLoadSuccess;
	  }
  
	  @JavascriptInterface
	  public boolean isInstall(String packageName)
	  {
	    if (packageName == null || "".equals(packageName)) {
	      return false;
	    }
	    PackageInfo packageInfo = null;
	    if (this.activity.packageManager == null) {
	      this.activity.packageManager = this.activity.getPackageManager();
	    }
	    try
	    {
	      // Only installed packages resolve; NameNotFoundException leaves packageInfo null, so the
	      // result is false.
	      packageInfo = this.activity.packageManager.getPackageInfo(packageName, 0);
	    }
	    catch (PackageManager.NameNotFoundException e) {}
    
	    return packageInfo != null;
	  }
  
	  @JavascriptInterface
	  public boolean isDownStatus(String packageName)
	  {
	    if (packageName != null && !"".equals(packageName)) {
	      HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(activity.appContext);
	      if (cache != null) {
	    	DownloadInfo downloadInfo = cache.get(packageName);
	        // True only for a cached entry at status 1; missing entries and a null cache give
	        // false.
	        return downloadInfo != null ? (downloadInfo.status == 1) : false;
	      } else {
	        return false;
	      }
	    }
	    return false;
	  }
  
	  @JavascriptInterface
	  public String getNotInstallPackages()
	  {
	    return activity.getNotInstalledPackagesJson();
	  }
  
	  @JavascriptInterface
	  public boolean isExistsPackage(String packageName){
	    if (packageName == null || "".equals(packageName)) {
	      return false;
	    }
	    // A missing file also resets the entry through resumeDownload, so this query can change
	    // cached state.
	    File file = new File(Environment.getExternalStorageDirectory().toString() + "/example_download/SingleSpirit/", packageName + "_0" + ".apk");
	    if (file.exists()) {
	      return true;
	    }else{
	    	activity.resumeDownload(packageName);
	    }
	    return false;
	  }
  
	  @JavascriptInterface
	  public boolean delPackage(String packageName)
	  {
		// Deletes one package's APK with the same transitions as deleteAllPackages. It returns
		// true only when a file existed and its status changed, and false for an unknown package
		// or a status other than 2 or 3.
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(activity.appContext);
		DownloadInfo downloadInfo = cache.get(packageName);
		if(downloadInfo==null){
			return false;
		}else if(downloadInfo.status == 2){
			File file = new File(
					Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/", packageName+"_0"+".apk");
			if(file.exists()){
				file.delete();
				downloadInfo.status = 0;
				GoogleDownloader.storeEntry(activity.appContext, packageName, downloadInfo);
				return true;
			}
		}else if(downloadInfo.status == 3){
			File file = new File(
					Environment.getExternalStorageDirectory().toString()  + "/example_download/SingleSpirit/", packageName+"_0"+".apk");
			if(file.exists()){
				file.delete();
				downloadInfo.status = 4;
				GoogleDownloader.storeEntry(activity.appContext, packageName, downloadInfo);
				return true;
			}
		}
	    return false;
	  }
  
	  @JavascriptInterface
	  public void delAllPackage(){
		  activity.deleteAllPackages();
	  }
  
	  @JavascriptInterface
	  public boolean isDownloadManage(){
		  // The constant is compared first; onCreate has already replaced a null extra with "no".
		  return "yes".equals(activity.isPackageManage);
	  }
  
	}
}
