/*
 * Builds a top bar with a title, a left button and one to three right buttons from a JSON bridge
 * call. It drives the YTWebTopBarManage given through setTopBarManage. Each button's "func" string
 * is sent back through the manager's response callback when the button is tapped. The callback is
 * stored on the manager first, because the click listeners created here read it back with
 * getResponseCallback at click time rather than capturing it.
 */
package com.brinevik.mobile.biz.h5.plugin.topbar;

import android.app.Activity;
import android.view.View;

import com.brinevik.mobile.biz.h5.container.YTWebTopBarManage;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTH5BaseTopbarPulgin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左右两侧文字或者icon 中间文字 界面
 */
public class InitPageTitlePlugin extends YTH5BaseTopbarPulgin {
	
	private YTWebTopBarManage topBarManage;

	public void setTopBarManage(YTWebTopBarManage topBarManage) {
		this.topBarManage = topBarManage;
	}

	public InitPageTitlePlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
		super(activity, bridgeClient);
	}

	@Override
	public void execute(String paramStr, final WVJBResponseCallback responseCallback) {
		try {
			// paramStr must be a JSON object string. A missing "title" uses the placeholder text,
			// and a missing button object leaves that side unconfigured.
			JSONObject data = new JSONObject(paramStr);
			String title = data.optString("title", "无标题");
			final JSONObject leftButton = data.optJSONObject("leftButton");
			final JSONObject rightButton = data.optJSONObject("rightButton");
			if (null != topBarManage) {
				topBarManage.setResponseCallback(responseCallback);
				topBarManage.initTopBarTitle(title);
				// The cancel control always finishes the activity, whatever buttons the JSON
				// describes.
				topBarManage.setLeftCancel(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
				if (null != leftButton) {
					boolean exist = leftButton.optBoolean("exist",false);
					final String name = leftButton.optString("name");
					final String func = leftButton.optString("func");
					String icon = leftButton.optString("icon");
					// func and name are stored on the manager even when "exist" is false.
					topBarManage.setLeftJsFunc(func);
					topBarManage.setLeftJsIcon(name);
					if (exist) {
						
						topBarManage.setLeftImg(exist,name, new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// An empty func finishes the activity. "webViewGoBack_ShowClose"
								// reveals the cancel control instead of calling JavaScript, and
								// every other value, including "webViewGoBack", is sent to the
								// response callback.
								if (!func.equals("")) {
									if ("webViewGoBack".equals(func)) {
									}else if ("webViewClose".equals(func)) {
									}
									if ("webViewGoBack_ShowClose".equals(func)) {
										topBarManage.setLeftCancelVisible();
									}else{
										topBarManage.getResponseCallback().onCallback(func);
									}
								}else{
    								  activity.finish();
    							  }
							}
						});
						
					}else{
						// A false or missing "exist" hides the left image and attaches no
						// listener.
						topBarManage.setLeftImg(exist, null,null);
					}
				}
				if (null != rightButton) {
					boolean exist = rightButton.optBoolean("exist",false);
					String name = rightButton.optString("name");
					final String func = rightButton.optString("func");
					String icon = rightButton.optString("icon");
					if (exist) {
						topBarManage.setRightImg(exist);
						// 设置3个Image
						boolean flagJpeg = name.endsWith(".jpeg");
						boolean flagPng = name.endsWith(".png");
						if (flagJpeg) {
							topBarManage.setRightImgOrTv(true, "icon");
							
							// A name without "^" is one image. For example, "scan.jpeg" with func
							// "doScan" sends "doScan" when tapped.
							if (!name.contains("^")) {
								topBarManage.setRightIvOne(true, name, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										topBarManage.getResponseCallback().onCallback(func);
									}
								});
								
							}else{
								// Names and funcs split on "^" are paired by index. "a.png^b.png"
								// with func "f1" has no second func, so tapping b does nothing.
								final String[] nameArr = name.split("\\^");
								final String[]  funcArr =  func.split("\\^");
								for (int i = 0; i < nameArr.length; i++) {
									final int index = i;
									topBarManage.setRightIvTwoOrThree(i,true, nameArr[i], new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (index < funcArr.length) {
												topBarManage.getResponseCallback().onCallback(funcArr[index]);
											}
										}
									});
								}
							}
							// Returning here keeps the text-button handling below from running on
							// an image name.
							return;
						}else if (flagPng) {
							topBarManage.setRightImgOrTv(true, "icon");
							if (!name.contains("^")) {
								topBarManage.setRightIvOne(true, name, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										topBarManage.getResponseCallback().onCallback(func);
									}
								});
								
							}else{
								// The images use the same index pairing as the .jpeg branch, so a
								// name without a matching func has a silent tap.
								final String[] nameArr = name.split("\\^");
								final String[]  funcArr =  func.split("\\^");
								for (int i = 0; i < nameArr.length; i++) {
									final int index = i;
									topBarManage.setRightIvTwoOrThree(i,true, nameArr[i], new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (index < funcArr.length) {
												topBarManage.getResponseCallback().onCallback(funcArr[index]);
											}
										}
									});
								}
							}
							return;
							//添加
						}else if (name.equals("zjrcu_add")) {
							topBarManage.setRightImgOrTv(true, "icon");
						}else{
							topBarManage.setRightImgOrTv(true, "name");
						}
						// In text mode, "A^B" with func "f1^f2" gives two labels, and tapping B
						// sends "f2". A single label with an empty func does nothing when tapped.
						if (!name.contains("^")) {
							if (name.equals("zjrcu_add")) {
								topBarManage.setRightIvAdd(true, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										topBarManage.getResponseCallback().onCallback(func);
									}
								});
							}else{
								topBarManage.setRightTvOne(true, name, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!func.equals("")) {
											topBarManage.getResponseCallback().onCallback(func);
										}
									}
								});
							}
						}else{
							final String[] nameArr = name.split("\\^");
							final String[]  funcArr =  func.split("\\^");
							for (int i = 0; i < nameArr.length; i++) {
								final int index = i;
								topBarManage.setRightTvTwoOrThree(i, true, nameArr[i], new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (index < funcArr.length) {
											topBarManage.getResponseCallback().onCallback(funcArr[index]);
										}
									}
								});
							}
						}
					}else{
						// A false or missing "exist" hides the right button area.
						topBarManage.setRightImg(exist);
					}
				}
			}
		} catch (JSONException e) {
			// As in the network plugin, only parsing can throw, so a malformed paramStr is logged
			// and the bar is left unchanged.
			Logs.e("Exception", e.getMessage(), e);
		}
	}
}
