/*
 * Application subclass that, on start, stores its context and screen density in static fields,
 * hands an OkHttp client to the image loader, starts JPush with logging tied to debugEnabled,
 * prepares MessageCodec tag sets, creates the storage folder and registers callbacks that keep
 * ActivityStack in step with live activities. The public static fields hold session state shared
 * across screens, such as the logged-in user's XmlData, credentials, bank card and the order being
 * paid. The static helpers read appContext, so they need onCreate to have run first.
 */
package jy.telvaro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import jy.telvaro.activity.LoginActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.ImageUtils2;

import okhttp3.OkHttpClient;

/**
 * TelvaRo application singleton.
 * 
 * <p>
 * Holds global application state and configuration.
 * </p>
 * 
 */
public class TelvaRo extends Application {
	private static TelvaRo instance;
	/**
	 * 应用上下文 application context
	 */
	public static Context appContext;
	/**
	 * 当前登录用户数据 user Data
	 */
	public static XmlData userData;
	/**
	 * 屏幕密度scaled pixel density.
	 */
	public static float screenDensity;
	/**
	 * rootUrl
	 */
	public static String apiUrl = "https://front.mall.example/inlet!deal.ac";
	/**
	 * true:log,Debug mode
	 */
	public static boolean debugEnabled = false;
	/**
	 * 登录Token
	 */
	public static String sessionToken = "";
	/**
	 * 登录账号
	 */
	public static String accountName = "";
	public static String accountPassword = "";
	/**
	 * 手机号码
	 */
	public static String phoneNumber = "";
	/**
	 * 数据分页列表，默认长度
	 */
	public static String defaultPageSize = "40";
	/**
	 * 用户昵称
	 */
	public static String nickname = "";
	/**
	 * 订单列表分页长度
	 */
	public static String orderPageSize = "10";
	/**
	 * 已经绑定的银行卡卡号
	 */
	public static String cardNumber = "";
	public static String bankName = "";
	/**
	 * 分页列表长度
	 */
	public static String listPageSize = "10";
	/**
	 * 分页列表长度
	 */
	public static String rowPageSize = "10";

	/**
	 * true:login ,default false
	 */
	public static boolean loggedIn = false;
	public static String pendingJumpUrl = null;
	/**
	 * search keyword
	 */
	public static String searchKeyword = "";
	public static String status = "0";
	public static String tradeType = "01";
	public static String flag = "0";
	/**
	 * 正在支付的订单号与金额
	 */
	public static String payOrderId;
	public static String payOrderAmt;

	/**
	 * 存储路径 storageDir
	 */
	public static final String storageDir = Environment.getExternalStorageDirectory().getPath() + "/jy/telvaro/";

	/**
	 * 获取屏幕密度可缩放像素密度
	 * 
	 * @param dp
	 *            转换密度
	 * @return 可缩放像素密度
	 */
	public static int dpToPx(float dp) {
		// Rounds to the nearest pixel: with density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
		// truncated to 21.
		return (int) (appContext.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public static synchronized TelvaRo getInstance() {
		// Once onCreate has run, instance and appContext are both set and the stored object is
		// returned.
		if (instance == null || appContext == null) {
			instance = new TelvaRo();
			appContext = instance.getApplicationContext();
		}
		return instance;
	}

	/**
	 * debug模式情况下才输出 for debug only, 长字符串按300字符分段输出
	 * 
	 * @param strings
	 */
	public static void logDebug(String... strings) {
		if (debugEnabled) {
			for (String s : strings) {
				if (s.length() > 300) {
					// Long strings go out in 300-character pieces: a 650-character string loops i
					// = 0, 1, 2 and logs 0-300, 300-600 and 600-650, with the last end clamped to
					// the length.
					for (int i = 0; i <= s.length() / 300; i++) {
						int end = (i + 1) * 300;
						String output = s.substring(i * 300,
								end > s.length() ? s.length() : end);
						Log.d("JLiBom=====>", output);
					}
				} else {
					Log.d("JLiBom=====>", s);
				}
			}
		}
	}

	/**
	 * 判断用户是否已登录, 未登录时跳转到登录页
	 * 
	 * @return
	 */
	public static boolean checkLogin() {
		// Logged-in state is judged only by userData being non-null, not by loggedIn or
		// sessionToken; when it is null, LoginActivity is opened with extra data = 1 and false is
		// returned.
		if (userData == null) {
			Intent intent = new Intent();
			intent.setClass(appContext, LoginActivity.class);
			intent.putExtra("data", 1);
			appContext.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取用户ID
	 * 
	 * @return userID
	 */
	public static String getLoginUserId() {
		return userData == null ? null : userData.getValue("userId");
	}

	/**
	 * 获取屏幕大小宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		Display dis = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;
		// API 13 and later read the width through getSize into a Point; older versions use the
		// deprecated Display.getWidth.
		if (Build.VERSION.SDK_INT >= 13) {
			Point p = new Point();
			dis.getSize(p);
			width = p.x;
		} else {
			width = dis.getWidth();
		}
		return width;
	}

	/**
	 * 初始化HTTP客户端
	 *
	 */
	private void initHttpClient() {
		// The client is only passed to the image loader setup and is not stored anywhere else.
		OkHttpClient client = new OkHttpClient();
		ImageUtils2.initImageLoader(this, client);
	}

	private void registerActivityCallbacks() {
		// Only created and destroyed are handled: each created activity is pushed and each
		// destroyed one removed, so ActivityStack mirrors what is alive; the other callbacks do
		// nothing.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				ActivityStack.getInstance().push(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				ActivityStack.getInstance().remove(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

		});
	}

	/**
	 * Initialize the application
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// instance and appContext are set before anything else so the static helpers can use them
		// from here on.
		instance = this;
		appContext = getApplicationContext();
		screenDensity = getResources().getDisplayMetrics().density;
		initHttpClient();
		JPushInterface.init(this); // 初始化 JPush
		JPushInterface.setDebugMode(debugEnabled); // 设置日志开关
		MessageCodec.initTagSets();
		// storageDir is built from external storage when the class loads; mkdirs is only attempted
		// when the folder is missing, and its result is not checked.
		File storageDirectory = new File(storageDir);
		if (!storageDirectory.exists()) {
			storageDirectory.mkdirs();
		}

		registerActivityCallbacks();
	}

}
