/*
 * Builds behaviour-tracking events as JSON objects and passes them to one shared Uploader. Each
 * public onEvent method first checks the analytics switch. It then starts from the common device,
 * app and session fields, replaces the message type "mt", adds its own fields and calls
 * uploadEvent. uploadEvent checks the switch again, may add "cet", logs a copy without "at" and
 * posts the string. Exceptions are logged and swallowed, so a failure before the event object is
 * assigned leaves it null and nothing is sent.
 */
package com.brinevik.mobile.component.analytics.click;

import android.content.Context;
import android.os.Build;

import com.brinevik.mobile.component.analytics.AnalyticsConfig;
import com.brinevik.mobile.component.analytics.AnalyticsInfoTag;
import com.brinevik.mobile.component.analytics.YTAnalytics;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.framework.utils.ScreenUtils;
import com.brinevik.mobile.framework.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 手机银行行为数据采集统计SDK
 **/
public class ClickTracker {
	/**
	 * volatile makes the double-checked locking in getInstance work, so another thread never sees
	 * a partly built tracker.
	 */
	private static volatile ClickTracker instance = null;
	private Uploader uploader;
	
	private ClickTracker() {
		uploader = new Uploader();
	}
	
	/**
	 * 构建固定参数信息
	 */
	private JSONObject buildCommonParams(Context context) throws Exception{
		// A new formatter on each call means no SimpleDateFormat is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);
		// "mt" stays "6" only when nothing later replaces it; every onEvent except onEventH5
		// overwrites it, and onEventH5 keeps it unless the H5 JSON has its own "mt".
		JSONObject obj = new JSONObject().
				put("mvn", "1.0.2").
				put("mt", "6").			//消息类型
				put("cct", "2").		//渠道编码
				put("stt", sdf.format(AnalyticsConfig.START_TIME)).	//会话开始时间
				put("bc", AnalyticsConfig.BANK_CODE).
				put("ci", AnalyticsConfig.CHANNEL_ID).
				put("si", AnalyticsConfig.START_ID).
				put("dn", AndroidUtil.getDeviceUUID(context)). //设备UUID
				put("dm", Build.BRAND + " " + Build.MODEL).
				put("sv", "Android" + " " + Build.VERSION.RELEASE).
				put("bv", AndroidUtil.getAppVersion(context)).
				put("ia", AndroidUtil.getHostIP(context)).  //ip地址
				put("clt", "Android").
				put("gps", AnalyticsConfig.getLocation()).	//gps地址
				put("ad", AnalyticsConfig.ADDRESS).			//解析结果地址
				put("rn", ScreenUtils.getScreenWidth(context)+"*"+ScreenUtils.getScreenHeight(context));
		return obj;
	}
	
	private void uploadEvent(JSONObject event, String cet){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		if(event == null) {
			return;
		}
		
		try{
			// "cet" is added only when it is non-empty, so a null or "" code adds no key.
			if(!StringUtil.isEmpty(cet)) {
				event.put("cet", cet);
			}
			String json = event.toString();
			// 日志中不输出access-token
			JSONObject logged = new JSONObject(json);
			logged.remove("at");
			Logs.i("behavior", logged.toString());
			uploader.postDataUpload(json);
		}catch(Exception e){
			// A failed build or post is only logged; the event is not retried here.
			Logs.e("Exception", e.getMessage(), e);
		}
	}
	
	public static ClickTracker getInstance(){
		// The first null check skips the lock once the instance exists; the second one stops two
		// racing threads from each creating a tracker.
		if(instance == null){
			synchronized(ClickTracker.class){
				if(instance == null){
					instance = new ClickTracker();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化缓存信息
	 * @param time	缓存时长
	 * @param num	缓存数量
	 */
	public static void initAnalyticsCacheInfo(int time,int num){
		// Static so the cache time and count can be set before any instance exists.
		Uploader.initAnalyticsCacheInfo(time, num);
	}
	
	/**
	 * 行为数据采集：程序开启信息
	 */
	public void onEventAppStart(Context context){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject evt = null;
		try{
			// sdt and cld are millisecond gaps from the stored start times, e.g. START_TIME 1000
			// and now 4500 gives "3500".
			evt = buildCommonParams(context).
					put("mt", "3").  //消息类型
					put("sdt", (System.currentTimeMillis() - AnalyticsConfig.START_TIME)+""). //距会话开始时长
					put("cld", (System.currentTimeMillis() - AnalyticsConfig.CLI_LOAD_END_TIME)+""). //距客户端加载完成时长
					put("cn", AndroidUtil.getProvidersName(context)). //运营商名称
					put("nw", AndroidUtil.getNetworkType(context)). //网络类型
					put("nwn", AndroidUtil.getWifiName(context)). //wifi名称
					put("ij", AndroidUtil.isSystemRoot()?"1":"0");  //是否root
			// An unset flag reads as "Y", so the first start reports ind "1" and stores "N". The
			// flag is flipped before the upload, so a failed post still marks first start as done.
			if("Y".equals(SharedPreferenceUtil.getInfoFromShared(AnalyticsInfoTag.FRIST_START_TAG, "Y"))){
				evt.put("ind", "1"); //第一次安装启动标志
				SharedPreferenceUtil.setInfoToShared(AnalyticsInfoTag.FRIST_START_TAG, "N");
			}else{
				evt.put("ind", "0");
			}
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		// If building failed before evt was assigned, uploadEvent receives null and drops the
		// event.
		uploadEvent(evt,null);
	}
	
	/**
	 * 记录H5界面行为数据
	 */
	public void onEventH5(Context context,String h5Json){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject obj = null;
		try{
			obj = buildCommonParams(context).
			put("sid", AnalyticsConfig.SESSION_ID).
			put("uid", AnalyticsConfig.USER_ID);
			if(!StringUtil.isEmpty(h5Json)) {
				JSONObject h5 = new JSONObject(h5Json);
				Iterator<String> iterator = h5.keys();
				  // Keys from the H5 JSON overwrite common fields with the same name.
				  while(iterator.hasNext()){
				   String key = iterator.next();
				   Object value = h5.opt(key);
				   if(value!= null){
					   obj.putOpt(key, value);
				   }
				  }
			}
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		uploadEvent(obj,null);
	}
	
	/**
	 * 行为数据采集：登录信息
	 * @param loginName	客户登录名
	 * @param loginSource 登录途径
	 * @param accessToken 调用借口access-token用
	 * @param cet 行为事件编码
	 */
	public void onEventLogin(Context context,String loginName,String loginSource,String accessToken,String cet){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject evt = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);
			// The token goes under "at", which uploadEvent leaves out of the log but still posts.
			evt = buildCommonParams(context).
					put("mt", "1").  //消息类型
					put("sid", AnalyticsConfig.SESSION_ID).  //会话编号
					put("uid", AnalyticsConfig.USER_ID).			//用户编号
					put("cne", loginName).         //客户登录名
					put("lgt", sdf.format(new Date())). //登陆时间
					put("lgs", loginSource). //登陆途径
					put("at", accessToken);
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		uploadEvent(evt,cet);
	}
	
	/**
	 * 行为数据采集：登出信息
	 * @param cet 行为事件编码
	 */
	public void onEventLogout(Context context,String cet){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject evt = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);
			evt = buildCommonParams(context).
					put("mt", "4").  //消息类型
					put("sid", AnalyticsConfig.SESSION_ID).  //会话编号
					put("uid", AnalyticsConfig.USER_ID).			//用户编号
					put("lot", sdf.format(new Date())); //登出时间
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		uploadEvent(evt,cet);
	}
	
	/**
	 * 行为数据采集：用户操作相关信息
	 * @param operations 需要传入上送的信息
	 */
	public void onEventOperate(Context context,Map<String, Object> operations){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject evt = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);
			evt = buildCommonParams(context).
					put("mt", "2").  //消息类型
					put("sid", AnalyticsConfig.SESSION_ID).  //会话编号
					put("uid", AnalyticsConfig.USER_ID).		//用户编号
					put("ct", sdf.format(new Date())); //当前时间
			// Caller entries overwrite common fields with the same key, including "mt" and "ct". A
			// null value makes org.json remove that key instead of storing it.
			if(operations != null && operations.size()>0) {
				Set<String> keys = operations.keySet();
				for (String string : keys) {
					evt.put(string, operations.get(string));	//循环赋值
				}
			}
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		uploadEvent(evt,null);
	}
	
	/**
	 * 行为数据采集：网络请求结果信息
	 * @param url 请求地址
	 * @param rc 响应结果状态
	 * @param pid 参数
	 * @param ldt 加载时长
	 * @param mid 加载资源的请求id
	 * @param cet 行为事件编码
	 */
	public void onEventRequest(Context context,String url,String rc,String pid,String ldt,String mid,String cet){
		if(!YTAnalytics.getAnalyticsSwitch()){
			return;
		}
		JSONObject evt = null;
		try{
			// A null url becomes "" and any query string is cut off, e.g. "/pay/list?id=7" becomes
			// "/pay/list", so parameters after "?" are never sent.
			if(url == null) {
				url = "";
			}else if(url.contains("?")) {
				url = url.substring(0, url.indexOf("?"));
			}
			SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);
			evt = buildCommonParams(context).
					put("mt", "7").  //消息类型
					put("sid", AnalyticsConfig.SESSION_ID).  //会话编号
					put("uid", AnalyticsConfig.USER_ID).		//用户编号
					put("url", url).    //请求地址
					put("rc", rc).    //响应结果状态
					put("pid", pid).    //参数
					put("ldt", ldt).    //加载时长
					put("mid", mid).    //加载资源请求id
					put("ct", sdf.format(new Date())); //当前时间
		}catch(Exception e){
			Logs.e("Exception", e.getMessage(), e);
		}
		// cet is passed through, so uploadEvent adds it only when it is non-empty.
		uploadEvent(evt,cet);
	} 
}
