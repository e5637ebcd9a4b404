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
  
  TopActivity$gameTop(TopActivity paramActivity) {this.activity = paramActivity;}
  
  @JavascriptInterface
  public String getCacheDefaultData()
  {
    Serializable local = AppHelper.loadSerializable(AppHelper.cacheKey, this.activity.appContext);
    if ((local != null) && ((local instanceof String))) {
      return (String)local;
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
      String str = this.activity.appContext.getString(ResourceUtil.getResourceId(this.activity.appContext.getApplicationContext(), "string", "channel_id"));
      ChannelInfo.channelId = str;
    }
    return ChannelInfo.channelId;
  }
  
  @JavascriptInterface
  public void close()
  {
    this.activity.closeAndBroadcast();
  }
  
  @JavascriptInterface
  public boolean open(String paramString)
  {
    if ((paramString == null) || ("".equals(paramString))) {
      return false;
    }
    Intent localIntent = TopActivity.createLaunchIntent(paramString, TopActivity.getLauncherActivity(this.activity.appContext, paramString));
    if (localIntent == null) {
      return false;
    }
    this.activity.startActivity(localIntent);
    return true;
  }
  
  @JavascriptInterface
  public boolean down(String channelIdString, String cid, String downloadPath, String packageName, String appName)
  {
    if (ChannelInfo.networkState == -1)
    {
      Toast.makeText(this.activity.appContext, "亲，没有网络哦！", 1).show();
      return false;
    }
    if (!Environment.getExternalStorageState().equals("mounted"))
    {
      Toast.makeText(this.activity.appContext, "亲，找不到手机的SD卡！", 1).show();
      return false;
    }

    new GoogleDownloader(this.activity.appContext, downloadPath, packageName, appName, TopActivity.defaultType).installOrDownload();
    PrefsHelper.putString(activity.appContext, PrefsHelper.prefsName, packageName, appName);
    
    Intent localIntent = new Intent(AppHelper.actionDownload);
    localIntent.putExtra("packageName", packageName);
    localIntent.putExtra("channelId", channelIdString);
    localIntent.putExtra("cid", cid);
    this.activity.appContext.sendBroadcast(localIntent);
    return true;
  }
  
  @JavascriptInterface
  public boolean install(String paramString)
  {
    if ((paramString == null) || ("".equals(paramString))) {
      return false;
    }
    File localFile = new File(Environment.getExternalStorageDirectory().toString() + "/example_download/SingleSpirit/", paramString + "_0" + ".apk");
    if (localFile.exists())
    {
      GoogleDownloader.installApk(localFile, this.activity.appContext);
      return true;
    }
    return false;
  }
  
  @JavascriptInterface
  public boolean isDownSuccess(String str)
  {
    if ((str == null) || ("".equals(str))) {
      return false;
    }

    boolean isDownLoadSuccess = false;
    HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(activity.appContext);
    if (cache != null) {
    	DownloadInfo downloadInfo = cache.get(str);
        isDownLoadSuccess = downloadInfo==null ? activity.registerLocalApk(str) : (downloadInfo.status == 2);
    } else {
    	isDownLoadSuccess = activity.registerLocalApk(str);
    }
    return isDownLoadSuccess;
  }
  
  @JavascriptInterface
  public boolean isInstall(String paramString)
  {
    if ((paramString == null) || ("".equals(paramString))) {
      return false;
    }
    PackageInfo localPackageInfo = null;
    if (this.activity.packageManager == null) {
      this.activity.packageManager = this.activity.getPackageManager();
    }
    try

    {
      localPackageInfo = this.activity.packageManager.getPackageInfo(paramString, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    
    boolean bool = localPackageInfo != null;
    return bool;
  }
  
  @JavascriptInterface
  public boolean isDownStatus(String str)
  {
    if ((str != null) && (!"".equals(str))) {
      HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(activity.appContext);
      if (cache != null) {
    	DownloadInfo downloadInfo = cache.get(str);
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
  public boolean isExistsPackage(String str){
    if ((str == null) || ("".equals(str))) {
      return false;
    }
    File localFile = new File(Environment.getExternalStorageDirectory().toString() + "/example_download/SingleSpirit/", str + "_0" + ".apk");
    if (localFile.exists()) {
      return true;
    }else{
    	activity.resumeDownload(str);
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
