package com.example.servicejar;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

class TopActivity$gameTop
{
  final TopActivity activity;
  
  TopActivity$gameTop(TopActivity activity) {this.activity = activity;}
  
  @JavascriptInterface
  public String getCacheDefaultData()
  {
    Serializable cached = AppHelper.loadSerializable(AppHelper.cacheKey, this.activity.appContext);
    if (cached instanceof String) {
      return (String)cached;
    }
    return null;
  }
  
  @JavascriptInterface
  public void loadSuccess()
  {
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
	  return "yes".equals(activity.isPackageManage);
  }
  
}
