/*
 * Runs a camera scanning screen that decodes the preview on a handler thread, lets the user switch
 * between scan modes, and routes each decoded result according to how the screen was launched.
 * Every resume sets up the window, flash control and preview surface, then reads the launch intent
 * and applies the saved mode. The mode determines which formats the decode handler looks for, and
 * each switch pushes a new format vector to the handler when one exists. The camera opens only
 * once a surface exists and the screen is not paused, and onPause closes the handler and the
 * camera again. The chosen mode is saved to preferences and read back on the next create.
 */
package com.daltalin.client.android.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.daltalin.client.android.activity.BaseActivity;
import com.daltalin.client.android.activity.ChangeActivity2;
import com.daltalin.client.android.activity.ImageCaptureActivity;
import com.daltalin.client.android.activity.MainCenterActivity;
import com.daltalin.client.android.activity.ManualInputNumberActivity;
import com.daltalin.client.android.activity.more.BrowserActivity;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.config.SpecialCodeType;
import com.daltalin.client.android.scan.camera.CameraManager;
import com.daltalin.client.android.tasks.HandleColorCodeResultTask;
import com.daltalin.client.android.tasks.HandleHcodeResultTask;
import com.daltalin.client.android.tasks.ImageIdentifyTask;
import com.daltalin.client.android.tasks.PostStatisticTask;
import com.daltalin.client.android.tasks.StartImageAndMobileInfoTask;
import com.daltalin.client.android.tasks.UpdateScanResourceTask;
import com.daltalin.client.android.update.bean.ChildRegexBean;
import com.daltalin.client.android.update.bean.DisplayEngineBean;
import com.daltalin.client.android.update.bean.HtmlChildBean;
import com.daltalin.client.android.update.bean.InsteadRegularBean;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.bean.ResBean;
import com.daltalin.client.android.update.bean.ResourceBean;
import com.daltalin.client.android.utils.ActivityStack;
import com.daltalin.client.android.utils.DialogController;
import com.daltalin.client.android.utils.DispalyUtils;
import com.daltalin.client.android.utils.ImageCache;
import com.daltalin.client.android.utils.NetWorkUtils;
import com.daltalin.client.android.x86.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly
 * and hands the decoded results on when a scan is successful.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Log tag used by initCamera when the camera fails to open.
	 */
	private static final String TAG = "CaptureActivity";
	private SharedPreferences mSharedPreferences;
	/**
	 * Decode handler; null until initCamera runs and set back to null in onPause and onDestroy, so
	 * every use checks it first.
	 */
	private CaptureActivityHandler mHandler = null;
	private ViewfinderView viewfinderView;
	private SurfaceView mSurfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; setSurfaceHolder uses it to choose between
	 * opening the camera at once and waiting for the callback.
	 */
	private boolean hasSurface = false;
	/**
	 * Formats the decode handler should look for; each mode setter replaces it with a new vector,
	 * and null means no restriction was given by the launch intent.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private BeepManager beepManager;
	/**
	 * How the screen was launched, set by handleIntent and read by handleDecode to pick internal
	 * or external result handling.
	 */
	private Source source;
	private String sourceUrl;
	private boolean playBeep;
	private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;
	/**
	 * Intent data starting with this prefix is treated as a ZXING_LINK launch.
	 */
	private static final String ZXING_URL = "http://zxing.appspot.com/scan";
	/**
	 * Query parameter whose value becomes returnUrlTemplate for ZXING_LINK launches.
	 */
	private static final String RETURN_URL_PARAM = "ret";

	private LinearLayout changeLayout;
	private ImageView dmImage, myButton, scanHCode, scanImage, helpImage,
			flashButton, moreButton, qrImage, oneImage;
	private TextView changetext, qrcode, onecode, enterImageText;
	private static final String SCAN_CURRENTSTATE = "currentState";
	/**
	 * Scan mode: "qrcode", "onecode", "h", "image" or "dm"; saved under SCAN_CURRENTSTATE and
	 * restored in onCreate.
	 */
	private String currentState;

	private LinearLayout ibCaptureImage;
	private LinearLayout pbCaptureImage;
	private int first_open;

	private boolean bulkMode = false;

	private String returnUrlTemplate;

	/**
	 * isMoreClick and isMyClick are set together by both navigation listeners, so after one
	 * navigation neither button launches another activity.
	 */
	private boolean isMoreClick;
	private boolean isMyClick;
	/**
	 * Whether the torch should be on; initCamera reads it to turn the flash on again after the
	 * camera is reopened on resume.
	 */
	private boolean isFlash;

	/**
	 * Intent data containing both this prefix and PRODUCT_SEARCH_URL_SUFFIX selects
	 * PRODUCT_SEARCH_LINK handling.
	 */
	private static final String PRODUCT_SEARCH_URL_PREFIX = "http://www.google";
	private static final String PRODUCT_SEARCH_URL_SUFFIX = "/m/products/scan";
	/**
	 * Holds the four metadata types added in the static block below; the capacity of 5 is only an
	 * initial size.
	 */
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(
			5);
	static {
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}
	/**
	 * Last resource description passed to showUpdateDialog; the update task started from the
	 * dialog reads it.
	 */
	private DisplayEngineBean displayEngineBean = new DisplayEngineBean();
	private AlertDialog updateAlertDialog;
	/**
	 * Set in onDestroy so showUpdateInfoDialog shows nothing once the screen has been destroyed.
	 */
	private boolean isDestroy = false;
	/**
	 * True from onPause until onResume; surfaceCreated checks it so the camera is not opened while
	 * paused.
	 */
	private boolean isPause = false;
	/**
	 * Set by handleKms and never cleared, unlike isKms, which is recomputed on every resume.
	 */
	private boolean mIsStartFromKMS = false;

	private ImageView heng;
	private ImageView shu;
	private boolean isClickChange = false;
	private boolean isClickDH = false;
	private boolean isClickImage = false;

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while paused or before the camera has been opened.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 设置窗体永远不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// main type is capture page
		setContentView(R.layout.new_capture);
		// Registers the screen so the exit dialog's ActivityStack.finishAll can close it along
		// with the others.
		ActivityStack.addActivity(this, this.getClass().getSimpleName());
		// Camera setup must happen before any CameraManager.get() call made by setFlash or
		// initCamera in onResume.
		CameraManager.init(getApplication());
		beepManager = new BeepManager(this);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to "qrcode" when no mode was saved; onResume applies the value through
		// setScanType.
		currentState = mSharedPreferences.getString(SCAN_CURRENTSTATE, "qrcode");
		initView();
		initEvent();
		// setSpecialChlId runs again in onResume; calling it here hides the flash button before
		// the first frame.
		setSpecialChlId();
		downloadStartImage();
		// Clears the process-wide first-start flag so later creations see it as false.
		if (Globals.isAppFirstStart) {
			Globals.isAppFirstStart = false;
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		dmImage = (ImageView) findViewById(R.id.dm);
		scanHCode = (ImageView) findViewById(R.id.h);
		scanImage = (ImageView) findViewById(R.id.image);
		helpImage = (ImageView) findViewById(R.id.help_image);
		enterImageText = (TextView) findViewById(R.id.image_barcode);
		myButton = (ImageView) findViewById(R.id.capture_mycard_button);
		flashButton = (ImageView) findViewById(R.id.flash_button);
		moreButton = (ImageView) findViewById(R.id.capture_off_more);
		changetext = (TextView) findViewById(R.id.change_title);
		changeLayout = (LinearLayout) findViewById(R.id.change_layout);
		onecode = (TextView) findViewById(R.id.oneCode_title);
		qrcode = (TextView) findViewById(R.id.qrcode_title);
		oneImage = (ImageView) findViewById(R.id.oneImage);
		qrImage = (ImageView) findViewById(R.id.qrImage);
		// Selects the QR tab by default; setScanType in onResume may override this for the
		// restored mode.
		qrcode.setBackgroundResource(R.drawable.barcode_background_selected);
		qrcode.setSelected(true);

	}

	/**
	 * 设置监听事件
	 */
	private void initEvent() {
		dmImage.setOnClickListener(dmImageListener);
		scanHCode.setOnClickListener(hImageListener);
		scanImage.setOnClickListener(ImageListener);
		helpImage.setOnClickListener(helpImageListener);
		myButton.setOnClickListener(myClickListener);
		// The two bottom layouts are looked up here rather than in initView, so initView must run
		// first only for the image views.
		ibCaptureImage = (LinearLayout) findViewById(R.id.switch_scan_button);
		pbCaptureImage = (LinearLayout) findViewById(R.id.image_decode_button);
		moreButton.setOnClickListener(moreClickListener);
		ibCaptureImage.setOnClickListener(captureImageListener);
		pbCaptureImage.setOnClickListener(decodeImageListener);
		enterImageText.setOnClickListener(enterImageClickListener);
		changetext.setOnClickListener(changeImageListener);
		onecode.setOnClickListener(onecodeImageListener);
		qrcode.setOnClickListener(qrcodeImageListener);
	}

	/**
	 * 设置相机框架SurfaceHolder
	 */
	private void setSurfaceHolder() {
		// The holder is fetched on every resume because the camera is reopened each time after
		// onPause closes it.
		SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(mSurfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			mSurfaceHolder.addCallback(this);
			// SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on very old Android versions;
			// newer ones ignore it.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * 设置扫描音效
	 */
	private void setScanSound() {
		// Reloads the beep settings each resume so preference changes made on other screens take
		// effect.
		beepManager.updatePrefs();
		// Beep defaults to on when the preference has never been set.
		playBeep = mSharedPreferences.getBoolean(
				"preferences_play_beep", true);
		// do not play beep sound if the ringer mode is not RINGER_MODE_NORMAL
		if (playBeep) {
			AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Silent and vibrate ringer modes both turn the beep off here.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
		}
	}

	/**
	 * 处理码工具拉起二维码扫描
	 * 
	 * @param intent
	 */
	private void handleKms(Intent intent) {
		// Only the presence of the extra matters, not its value; the result is recomputed on every
		// resume.
		isKms = intent.hasExtra("HandleScanQrcode");
		if (isKms) {
			startFromKms();
			mIsStartFromKMS = true;
		}
	}

	/**
	 * 根据currentSate 状态来设置扫描类型
	 */
	private void setScanType() {
		// The "h" check stands apart from the chain below; "dm" and any other value match no
		// branch, so views and formats stay as handleIntent left them.
		if (currentState != null) {
			if (currentState.equals("h")) {
				helpImage.setVisibility(View.VISIBLE);
				viewfinderView.setVisibility(View.VISIBLE);
				enterImageText.setVisibility(View.GONE);
				qrImage.setVisibility(View.GONE);
				oneImage.setVisibility(View.GONE);
				changeLayout.setVisibility(View.GONE);
				qrcode.setBackgroundResource(R.drawable.barcode_background);
				onecode.setBackgroundResource(R.drawable.barcode_background);
				// Also pushes H_CODE_TYPE to the handler when one exists.
				hcodeSetting();

			}
		}
		if (currentState != null) {
			if (currentState.equals("image")) {
				helpImage.setVisibility(View.VISIBLE);
				viewfinderView.setVisibility(View.GONE);
				qrImage.setVisibility(View.GONE);
				oneImage.setVisibility(View.GONE);
				changeLayout.setVisibility(View.GONE);
				qrcode.setBackgroundResource(R.drawable.barcode_background);
				onecode.setBackgroundResource(R.drawable.barcode_background);
				enterImageText.setVisibility(View.VISIBLE);
				// An empty vector is pushed so the handler stops decoding barcodes in image mode
				// until enterImageClickListener adds IMAGE_SJ_TYPE.
				decodeFormats = new Vector<BarcodeFormat>(1);
				decodeFormats.clear();
				if (mHandler != null) {
					mHandler.setDecodeFormats(decodeFormats);
				}
			} else if (currentState != null) {
				if (currentState.equals("onecode")) {
					helpImage.setVisibility(View.GONE);
					changeLayout.setVisibility(View.GONE);
					qrcode.setBackgroundResource(R.drawable.barcode_background);
					onecode.setBackgroundResource(R.drawable.barcode_background_selected);
					qrcode.setSelected(false);
					onecode.setSelected(true);
					qrImage.setVisibility(View.GONE);
					oneImage.setVisibility(View.VISIBLE);
					viewfinderView.setVisibility(View.GONE);
					enterImageText.setVisibility(View.GONE);
					onecodeSetting();
				} else if (currentState.equals("qrcode")) {
					helpImage.setVisibility(View.GONE);
					qrcode.setBackgroundResource(R.drawable.barcode_background_selected);
					qrcode.setSelected(true);
					changeLayout.setVisibility(View.GONE);
					onecode.setBackgroundResource(R.drawable.barcode_background);
					oneImage.setVisibility(View.GONE);
					qrImage.setVisibility(View.VISIBLE);
					viewfinderView.setVisibility(View.GONE);
					enterImageText.setVisibility(View.GONE);
					qrcodeSetting();

				}
			}
		}

	}

	/**
	 * 根据Intent来获取不同的Action
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// A null intent falls through to the else branch below, which resets source, formats and
		// character set.
		String action = intent == null ? null : intent.getAction();
		String dataString = intent == null ? null : intent.getDataString();
		if (intent != null && action != null) {
			if (action.equals("com.google.zxing.client.android.SCAN")) {
				// Scan the formats the intent requested, and return the result
				// to the calling activity.
				source = Source.NATIVE_APP_INTENT;
				// Formats come from the caller's intent extras; width and height are used only
				// when both extras exist and both are positive, so an extra of 0 leaves the
				// default frame.
				decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);

				if (intent.hasExtra("SCAN_WIDTH")
						&& intent.hasExtra("SCAN_HEIGHT")) {
					int width = intent.getIntExtra("SCAN_WIDTH", 0);
					int height = intent.getIntExtra("SCAN_HEIGHT", 0);
					if (width > 0 && height > 0) {
						CameraManager.get().setManualFramingRect(width, height);
					}
				}

			} else if (dataString != null
					&& dataString.contains(PRODUCT_SEARCH_URL_PREFIX)
					&& dataString.contains(PRODUCT_SEARCH_URL_SUFFIX)) {
				// Scan only products and send the result to mobile Product
				// Search.
				source = Source.PRODUCT_SEARCH_LINK;
				// Only the part before '?' is kept later in handleDecodeExternally, where the
				// decoded text is appended as the q parameter.
				sourceUrl = dataString;
				decodeFormats = DecodeFormatManager.PRODUCT_FORMATS;

			} else if (dataString != null
					&& dataString.startsWith(ZXING_URL)) {
				// Scan formats requested in query string (all formats if none
				// specified).
				// If a return URL is specified, send the results there.
				// Otherwise,
				// handle it ourselves.
				source = Source.ZXING_LINK;
				sourceUrl = dataString;
				Uri inputUri = Uri.parse(sourceUrl);
				// When the ret parameter is absent this is null, and handleDecode then handles the
				// result internally.
				returnUrlTemplate = inputUri.getQueryParameter(RETURN_URL_PARAM);
				decodeFormats = DecodeFormatManager.parseDecodeFormats(inputUri);
			} else {
				// Scan all formats and handle the results ourselves.
				source = Source.NONE;
				decodeFormats = null;
			}
			// Read for every non-null intent with an action, whatever branch matched; a missing
			// extra gives null.
			characterSet = intent.getStringExtra("CHARACTER_SET");
		} else {
			source = Source.NONE;
			decodeFormats = null;
			characterSet = null;
		}
	}

	private void checkIsFirstEnter() {
	}

	/**
	 * 判断当前手机是否支持闪光灯，并且是否有监听事件
	 */
	private void setFlash() {

		// checkFlashPhone returns true on every path, so the outcome depends on
		// Globals.isFlashlightUsed and on whether the camera reports a flash.
		if (!checkFlashPhone()) {
			flashButton.setImageResource(R.drawable.no_flash_light);
			flashButton.setClickable(false);
		} else {
			if (!Globals.isFlashlightUsed) {
				flashButton.setImageResource(R.drawable.no_flash_light);
				flashButton.setClickable(false);
			} else {
				// Only this branch installs the listener; the other branches leave the button
				// inert.
				if (CameraManager.get().chechHasFlash()) {
					flashButton.setOnClickListener(flashClickListener);
				} else {
					flashButton.setClickable(false);
				}
			}
		}
	}

	/**
	 * 检查当前机型是否可以使用闪光灯，目前总是返回true
	 */
	private boolean checkFlashPhone() {
		try {

			// The model name is read by reflection and not used; any exception is swallowed and
			// the method still returns true.
			Field field2 = Build.class.getField("MODEL");
			String str = (String) field2.get(new Build());

		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * 下载开始封面图片
	 */
	private void downloadStartImage() {
		// The start image task runs only when a network is available, otherwise nothing happens.
		if (NetWorkUtils.checkNetWork(this)) {
			StartImageAndMobileInfoTask imageMobileInfoTask = new StartImageAndMobileInfoTask(
					this);
			imageMobileInfoTask.execute();
		}
	}

	/**
	 * 设置是否为特殊chl_id的扫描，如果是特殊chl_id则不显示闪光灯
	 */
	private void setSpecialChlId() {
		// Hides the flash button for two specific channel ids; called from both onCreate and
		// onResume.
		if (Globals.CHLID.equals("store.nearme")
				|| Globals.CHLID.equals("meizumi")) {
			flashButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示更新Dialog
	 * 
	 * @param displayEngineBean
	 */
	public void showUpdateDialog(DisplayEngineBean displayEngineBean) {
		// A null bean is ignored and the stored displayEngineBean is kept.
		if (displayEngineBean != null) {
			this.displayEngineBean = displayEngineBean;
			List<ChildRegexBean> crBeanList = displayEngineBean
					.getChildRegexList();
			List<HtmlChildBean> hcBeanList = displayEngineBean
					.getHtmlChildList();
			List<InsteadRegularBean> irBeanList = displayEngineBean
					.getInsteadRegularList();
			List<RegularContentBean> rcBeanList = displayEngineBean
					.getRegularContentList();
			ResourceBean resourceBean = displayEngineBean.getRes();
			// Starts as an empty list so a missing resource bean counts as empty in the check
			// below.
			List<ResBean> baseResList = new ArrayList<ResBean>();
			if (resourceBean != null) {
				baseResList = resourceBean.getBaseResList();
			}
			// The dialog is shown only when at least one of the five lists has an entry; for
			// example, all lists null except one ResBean in baseResList still shows it.
			if ((crBeanList == null || crBeanList.isEmpty())
					&& (hcBeanList == null || hcBeanList.isEmpty())
					&& (irBeanList == null || irBeanList.isEmpty())
					&& (rcBeanList == null || rcBeanList.isEmpty())
					&& (baseResList == null || baseResList.isEmpty()))
				return;
			showUpdateInfoDialog();
		}
	}

	private boolean isKms = false;



	private void buildTranAnimationEnd() {
		/**
		 * 这里220为要移动的距离，px为单位，转换为dip后使用
		 */
		float des = DispalyUtils.px2dip(CaptureActivity.this,220);
		// Moves the view horizontally by des over 2500 ms; buildTranAnimationStart moves the other
		// view upward by the same amount.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, des,
				0, 0);
		mTranslateAnimation.setDuration(2500);
		shu.setVisibility(View.VISIBLE);
		shu.startAnimation(mTranslateAnimation);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each animation's end hides its view and starts the other, so once either method
				// runs, the two views animate alternately without stopping.
				shu.setVisibility(View.GONE);
				buildTranAnimationStart();

			}
		});

	}

	private void buildTranAnimationStart() {
		float des = DispalyUtils.px2dip(CaptureActivity.this,220);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 0,
				-des);
		mTranslateAnimation.setDuration(2500);
		heng.setVisibility(View.VISIBLE);
		heng.startAnimation(mTranslateAnimation);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				heng.setVisibility(View.GONE);
				buildTranAnimationEnd();

			}
		});

	}

	private LinearLayout ll_flash_button_kms;
	private ImageView iv_flash_button_kms;
	private TextView tv_flash_button_kms;

	/**
	 * 由外部应用拉起扫码时设置界面
	 */
	private void startFromKms() {
		// Shows the external-launch bottom bar in place of the normal input row and bottom bar.
		View mInputScanView = findViewById(R.id.linear_layout);
		LinearLayout mBottom = (LinearLayout) findViewById(R.id.bottom);
		LinearLayout mBottom_kms = (LinearLayout) findViewById(R.id.bottom_kms);
		ll_flash_button_kms = (LinearLayout) findViewById(R.id.ll_flash_button_kms);
		iv_flash_button_kms = (ImageView) findViewById(R.id.iv_flash_button_kms);
		tv_flash_button_kms = (TextView) findViewById(R.id.tv_flash_button_kms);
		LinearLayout mExit = (LinearLayout) findViewById(R.id.exit_kms);
		
		mInputScanView.setVisibility(View.GONE);
		mBottom.setVisibility(View.GONE);
		mBottom_kms.setVisibility(View.VISIBLE);

		// Follows the same checks as setFlash, but drives the label and icon of the
		// external-launch flash control.
		if (!checkFlashPhone()) {
			iv_flash_button_kms.setImageResource(R.drawable.audio_record_open_light);
			tv_flash_button_kms.setText("开灯");
			ll_flash_button_kms.setClickable(false);
		} else {
			if (!Globals.isFlashlightUsed) {
				iv_flash_button_kms.setImageResource(R.drawable.audio_record_open_light);
				tv_flash_button_kms.setText("开灯");
				ll_flash_button_kms.setClickable(false);
			} else {
				if (CameraManager.get().chechHasFlash()) {
					ll_flash_button_kms.setOnClickListener(mFlashClickListener);
				} else {
					ll_flash_button_kms.setClickable(false);
				}
			}
		}

		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the scanner without setting a result.
				finish();
			}
		});
	}

	/**
	 * 调整当前手机屏幕亮度最佳
	 */
	private void setScreenBrightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Applies only to this window, on every resume, and leaves the system brightness setting
		// unchanged.
		lp.screenBrightness = 0.8f; // 0--1
		getWindow().setAttributes(lp);
	}

	/**
	 * Handler scan results
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A null result is ignored, with no beep and no navigation.
		if (rawResult != null) {
			beepManager.playBeepSoundAndVibrate();
			// For an external launch the plain text is returned under the "rawResult" extra and
			// the screen closes, whatever the source.
			if (mIsStartFromKMS) {
				Intent data = new Intent();
				data.putExtra("rawResult", rawResult.getText());
				setResult(RESULT_OK, data);
				finish();
			} else {
				switch (source) {
				case NATIVE_APP_INTENT:
				case PRODUCT_SEARCH_LINK:
					handleDecodeExternally(rawResult, null);
					break;
				case ZXING_LINK:
					// A ZXING_LINK launch without a ret parameter is handled as if the screen had
					// been opened directly.
					if (returnUrlTemplate == null) {
						handleDecodeInternally(rawResult, null);
					} else {
						handleDecodeExternally(rawResult, null);
					}
					break;
				case NONE:
					handleDecodeInternally(rawResult, null);
					break;

				}
			}

		}
	}

	public void handleDecodeImageSj(Bitmap image) {
		// Without a network only a toast is shown and the image is dropped.
		if (!NetWorkUtils.checkNetWork(this)) {
			Toast.makeText(this, "请连接网络！", Toast.LENGTH_SHORT).show();
		} else {
			// The global flag allows one ImageIdentifyTask at a time; isScanImage is cleared so
			// the back key no longer treats image scanning as armed.
			if (!Globals.isScanningImage) {
				decodeFormats = new Vector<BarcodeFormat>(1);
				decodeFormats.clear();
				isScanImage = false;
				Globals.isScanningImage = true;
				ImageIdentifyTask imageIdentifyTask = new ImageIdentifyTask(
						this, image);
				imageIdentifyTask.execute();
			}
		}
	}

	/**
	 * Superimpose a line for 1D or dots for 2D to highlight the key features of
	 * the barcode.
	 * 
	 * @param barcode
	 *            A bitmap of the captured image.
	 * @param rawResult
	 *            The decoded results which contains the points to draw.
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
		// Draws onto the passed bitmap itself, so the bitmap must be mutable.
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_image_border));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			// The border is inset by 2 px on every side, for example 2,2 to 198,98 on a 200 by 100
			// bitmap.
			Rect border = new Rect(2, 2, barcode.getWidth() - 2,
					barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(getResources().getColor(R.color.result_points));
			// Two points, as from a 1D code, give one line; four points for UPC_A or EAN_13 give
			// two lines at the earlier 3 px width; any other count gives 10 px dots.
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1]);
			} else if (points.length == 4
					&& (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A) || rawResult
							.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
				// Hacky special case -- draw two lines, for the barcode and
				// metadata
				drawSwappedLine(canvas, paint, points[0], points[1]);
				drawSwappedLine(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a,
			ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	/**
	 * Draws a line between the two points with their x and y coordinates
	 * swapped.
	 */
	private static void drawSwappedLine(Canvas canvas, Paint paint, ResultPoint a,
			ResultPoint b) {
		// X and Y are swapped for both ends, so a point at (10, 40) is drawn at (40, 10).
		canvas.drawLine(a.getY(), a.getX(), b.getY(), b.getX(), paint);
	}

	private void handleDecodeInternally(Result rawResult, Bitmap barcode) {
		// Passes the decoded text, an empty string and the format name; ChangeActivity2.change()
		// does the routing from there.
		ChangeActivity2 mChangeActivity2 = new ChangeActivity2(this,
				rawResult.getText(), "", rawResult.getBarcodeFormat().getName());
		mChangeActivity2.change();
	}
	
	public void navToHCodeQRResult(String result) {
		// The two false flags differ from handleDecodeSpecialCode, which passes true as the first
		// flag for the same task.
		HandleHcodeResultTask handleHcodeTask = new HandleHcodeResultTask(this,
				result, false, false);
		handleHcodeTask.execute();
	}

	private boolean checkWIFI(String rawText) {
		boolean rawBoolean = false;
		// Only the all-upper or all-lower prefix matches, so "Wifi:..." returns false.
		if (rawText.startsWith("WIFI:") || rawText.startsWith("wifi:")) {
			rawBoolean = true;
		}
		return rawBoolean;
	}

	private static void putExtra(Intent intent, String key, String value) {
		// Null or empty values are left out, so the caller finds no extra rather than an empty
		// one.
		if (value != null && value.length() > 0) {
			intent.putExtra(key, value);
		}
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

	private void handleDecodeExternally(Result rawResult, Bitmap barcode) {
		// The text is URI-encoded once and used by both URL branches; for example "a b" becomes
		// "a%20b".
		String code = Uri.encode(rawResult.getText());
		if (source == Source.NATIVE_APP_INTENT) {
			// The reply reuses the launching intent's action and carries the raw text and format
			// name.
			Intent intent = new Intent(getIntent().getAction());
			putExtra(intent, "SCAN_RESULT", rawResult.getText());
			putExtra(intent, "SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else if (source == Source.PRODUCT_SEARCH_LINK) {
			// For example, "x?foo=1" with decoded text "a b" opens "x?q=a%20b".
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl.split("\\?")[0] + "?q=" + code)));
		} else {
			// Each "{CODE}" in the template is replaced by the encoded text; this branch is
			// reached only for ZXING_LINK with a non-null template.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrlTemplate.replace("{CODE}", code))));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the paused flag before setSurfaceHolder so surfaceCreated, if it fires later,
		// opens the camera.
		isPause = false;
		isClickDH = false;
		isClickChange = false;
		setScreenBrightness();
		setSpecialChlId();
		setFlash();
		setSurfaceHolder();
		Intent intent = getIntent();
		// The intent is read before setScanType, so a saved mode overrides the formats chosen from
		// the intent.
		handleIntent(intent);
		setScanType();
		setScanSound();
		// Runs last, after setFlash, so the external-launch bar's flash control is wired on top of
		// the normal one.
		handleKms(intent);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// The flash is turned on again after each reopen when isFlash was left on before the
			// pause.
			CameraManager.get().openDriver(surfaceHolder);
			if (isFlash) {
				CameraManager.get().openFlash();
			}
			// Creates the handler only once per camera session; onPause sets it to null so the
			// next resume builds a fresh one.
			if (mHandler == null) {
				mHandler = new CaptureActivityHandler(this, decodeFormats,
						characterSet, bulkMode);
			}

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// Any failure to open the camera ends in a dialog that closes the screen.
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializating camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both the OK button and cancelling the dialog finish the screen through FinishListener.
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * NONE covers direct launches and intents whose data matches no known prefix.
	 */
	private enum Source {
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	// --------------------------Listener------------------------------
	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first tap opens the hub screen on its "more" tab and finishes this screen; later
			// taps only swap the icon.
			if (!isMoreClick) {
				isMoreClick = true;
				isMyClick = true;
				moreButton.setImageResource(R.drawable.capture_more_off);
				Intent intent = new Intent(CaptureActivity.this,
						MainCenterActivity.class);
				intent.putExtra("tag", "more");
				startActivity(intent);
				finish();
			} else {
				moreButton.setImageResource(R.drawable.capture_more_on);
			}
		}
	};
	private View.OnClickListener helpImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens a bundled help page in the in-app browser; the "help" extra is passed along
			// with the url and title.
			String url = "file:///android_asset/html/saoma/02_help.html";
			String titleText = "教您一招";
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title_text", titleText);
			intent.putExtra("help", "help");
			intent.setClass(CaptureActivity.this, BrowserActivity.class);
			CaptureActivity.this.startActivity(intent);

		}
	};

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isMyClick) {
				isMoreClick = true;
				isMyClick = true;
				myButton.setImageResource(R.drawable.capture_mycard_off);
				Intent intent = new Intent(CaptureActivity.this,
						MainCenterActivity.class);
				intent.putExtra("tag", "my");
				startActivity(intent);
				finish();
			} else {
				myButton.setImageResource(R.drawable.capture_mycard_on);
			}

		}
	};
	private View.OnClickListener flashClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the torch and the icon together; isFlash is kept so initCamera can restore
			// the torch after a pause.
			if (!isFlash) {
				flashButton.setImageResource(R.drawable.flash_off_background);
				CameraManager.get().openFlash();
				isFlash = true;
			} else {
				flashButton.setImageResource(R.drawable.flash_on_background);
				CameraManager.get().closeFlash();
				isFlash = false;
			}
		}
	};
	/**
	 * Same toggle as flashClickListener, but updates the external-launch bar's icon and text
	 * label.
	 */
	private View.OnClickListener mFlashClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isFlash) {
				iv_flash_button_kms.setImageResource(R.drawable.audio_record_close_light);
				tv_flash_button_kms.setText("关灯");
				CameraManager.get().openFlash();
				isFlash = true;
			} else {
				iv_flash_button_kms.setImageResource(R.drawable.audio_record_open_light);
				tv_flash_button_kms.setText("开灯");
				CameraManager.get().closeFlash();
				isFlash = false;
			}
		}
	};


	private View.OnClickListener captureImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 统计：手工输码
			PostStatisticTask postStatisticTask = new PostStatisticTask(1,
					"扫码页面手工输码", CaptureActivity.this);
			postStatisticTask.execute();

			Intent intent = new Intent(CaptureActivity.this,
					ManualInputNumberActivity.class);
			startActivity(intent);

		}
	};

	private View.OnClickListener dmImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Color-code mode is not handled by setScanType, so after a restart the "dm" mode
			// shows no matching views.
			isClickDH = true;
			currentState = "dm";
			viewfinderView.setVisibility(View.VISIBLE);
			qrImage.setVisibility(View.GONE);
			oneImage.setVisibility(View.GONE);
			changeLayout.setVisibility(View.GONE);
			qrcode.setBackgroundResource(R.drawable.barcode_background);
			onecode.setBackgroundResource(R.drawable.barcode_background);
			colorCodeSetting();

		}
	};

	private View.OnClickListener ImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap in image mode is ignored.
			if (!"image".equals(currentState)) {
				// Only a warning toast is shown off Wi-Fi; the switch to image mode still goes
				// ahead.
				if (!NetWorkUtils.checkWifiNetWork(CaptureActivity.this)) {
					String text = "“图像识别”在非WIFI环境下会产生大量流量，请谨慎操作！";
					Toast.makeText(CaptureActivity.this, text, Toast.LENGTH_LONG).show();
				}
				decodeFormats = new Vector<BarcodeFormat>(1);
				decodeFormats.clear();
				if (mHandler != null) {
					mHandler.setDecodeFormats(decodeFormats);
				}
				isClickImage = true;
				isClickDH = false;
				currentState = "image";
				viewfinderView.setVisibility(View.GONE);
				qrImage.setVisibility(View.GONE);
				oneImage.setVisibility(View.GONE);
				changeLayout.setVisibility(View.GONE);
				qrcode.setBackgroundResource(R.drawable.barcode_background);
				onecode.setBackgroundResource(R.drawable.barcode_background);
				enterImageText.setVisibility(View.VISIBLE);
				helpImage.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener hImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches to "h" mode, shows the viewfinder and pushes H_CODE_TYPE as the only
			// format.
			helpImage.setVisibility(View.VISIBLE);
			isClickDH = true;
			isClickImage = false;
			currentState = "h";
			viewfinderView.setVisibility(View.VISIBLE);
			qrImage.setVisibility(View.GONE);
			oneImage.setVisibility(View.GONE);
			changeLayout.setVisibility(View.GONE);
			qrcode.setBackgroundResource(R.drawable.barcode_background);
			onecode.setBackgroundResource(R.drawable.barcode_background);
			enterImageText.setVisibility(View.GONE);
			hcodeSetting();

		}
	};
	private View.OnClickListener changeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same switch as ImageListener, except it does not set isClickImage or hide
			// changeLayout.
			if (!"image".equals(currentState)) {
				currentState = "image";
				if (!NetWorkUtils.checkWifiNetWork(CaptureActivity.this)) {
					String text = "“图像识别”在非WIFI环境下会产生大量流量，请谨慎操作！";
					Toast.makeText(CaptureActivity.this, text, Toast.LENGTH_LONG).show();
				}
				decodeFormats = new Vector<BarcodeFormat>(1);
				decodeFormats.clear();
				if (mHandler != null) {
					mHandler.setDecodeFormats(decodeFormats);
				}
				viewfinderView.setVisibility(View.GONE);
				qrImage.setVisibility(View.GONE);
				oneImage.setVisibility(View.GONE);
				qrcode.setBackgroundResource(R.drawable.barcode_background);
				onecode.setBackgroundResource(R.drawable.barcode_background);
				enterImageText.setVisibility(View.VISIBLE);
				helpImage.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnClickListener onecodeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			helpImage.setVisibility(View.GONE);
			isClickChange = false;
			currentState = "onecode";
			scanHCode.setPressed(false);
			scanImage.setPressed(false);
			changeLayout.setVisibility(View.GONE);
			qrcode.setBackgroundResource(R.drawable.barcode_background);
			onecode.setBackgroundResource(R.drawable.barcode_background_selected);
			qrcode.setSelected(false);
			onecode.setSelected(true);
			qrImage.setVisibility(View.GONE);
			oneImage.setVisibility(View.VISIBLE);
			viewfinderView.setVisibility(View.GONE);
			enterImageText.setVisibility(View.GONE);
			onecodeSetting();
			// The global flag lets other screens tell that 1D mode was chosen; qrcodeImageListener
			// clears it.
			Globals.isOneCode = true;
		}
	};
	private View.OnClickListener qrcodeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			helpImage.setVisibility(View.GONE);
			isClickChange = false;
			currentState = "qrcode";
			scanHCode.setPressed(false);
			scanImage.setPressed(false);
			changeLayout.setVisibility(View.GONE);
			onecode.setBackgroundResource(R.drawable.barcode_background);
			qrcode.setBackgroundResource(R.drawable.barcode_background_selected);
			qrcode.setSelected(true);
			onecode.setSelected(false);
			qrImage.setVisibility(View.VISIBLE);
			oneImage.setVisibility(View.GONE);
			viewfinderView.setVisibility(View.GONE);
			enterImageText.setVisibility(View.GONE);
			qrcodeSetting();
			Globals.isOneCode = false;
		}
	};
	private View.OnClickListener decodeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 统计：图片解码
			PostStatisticTask postStatisticTask = new PostStatisticTask(2,
					"扫码页面图片解码", CaptureActivity.this);
			postStatisticTask.execute();

			Intent intent = new Intent(CaptureActivity.this,
					ImageCaptureActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Set when image recognition is armed and cleared when handleDecodeImageSj starts a task; the
	 * back key reads it.
	 */
	private boolean isScanImage = false;
	private View.OnClickListener enterImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetWorkUtils.checkNetWork(CaptureActivity.this)) {
				isScanImage = true;
				decodeFormats = new Vector<BarcodeFormat>(1);
				decodeFormats.clear();
				// IMAGE_SJ_TYPE is the only format, so the handler switches to image recognition
				// rather than barcode decoding.
				decodeFormats.add(BarcodeFormat.IMAGE_SJ_TYPE);
				if (mHandler != null) {
					mHandler.setDecodeFormats(decodeFormats);
				}
			} else {
				Toast.makeText(CaptureActivity.this, "请连接网络！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			// Only the values 1 and 2 act; any other button value does nothing.
			switch (which) {
			case 1:
				intent = new Intent(CaptureActivity.this,
						ImageCaptureActivity.class);
				startActivity(intent);
				break;

			case 2:
				dialog.cancel();
				break;
			}

		}
	};

	// 返回键逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When launched with the external-launch extra, every key, including back, gets the
		// default handling.
		if (isKms) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mIsStartFromKMS) {
					finish();
					return true;
				} else {
					if (isScanImage) {
						// Setting this flag makes handleDecodeImageSj start no new
						// ImageIdentifyTask while the exit dialog is up; its cancel button
						// clears it. This applies only after the user has armed image scanning
						// with enterImageClickListener.
						Globals.isScanningImage = true;
					}
					new DialogController(CaptureActivity.this, getResources()
							.getString(R.string.warm_tips), "确定要退出程序吗？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The scan mode is saved here because System.exit ends the
									// process, so the save in onDestroy cannot be relied on.
									ActivityStack.finishAll();
									ImageCache mCache = new ImageCache();
									mCache.recycleImage();
									saveScanTypeToSp();
									finish();
									System.exit(0);
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling lets image recognition run again, but only if it
									// was armed before the dialog opened.
									if (isScanImage) {
										Globals.isScanningImage = false;
									}
								}
							});
					return true;
				}

			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	}

	// ---------------------------Interface-------------------------------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores repeat callbacks; while paused it only records the surface, and the next
		// onResume opens the camera through setSurfaceHolder.
		if (!hasSurface) {
			hasSurface = true;
			if (!isPause) {
				initCamera(holder);
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next resume waits for surfaceCreated rather than using a surface that is
		// gone.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Color-code mode decodes COLOR_CODE only; the new vector replaces the field and is pushed to
	 * the handler when one exists.
	 */
	private void colorCodeSetting() {
		decodeFormats = new Vector<BarcodeFormat>(1);
		decodeFormats.clear();
		decodeFormats.add(BarcodeFormat.COLOR_CODE);
		if (mHandler != null) {
			mHandler.setDecodeFormats(decodeFormats);
		}
	}

	public void handleDecodeSpecialCode(String result, String specialCodeType) {
		// specialCodeType must not be null, since equals is called on it; types other than hcode
		// and colorcode are ignored.
		if (specialCodeType.equals(SpecialCodeType.hcode.toString())) {
			HandleHcodeResultTask handleHcodeTask = new HandleHcodeResultTask(
					this, result, true, false);
			handleHcodeTask.execute();
		} else if (specialCodeType.equals(SpecialCodeType.colorcode.toString())) {
			HandleColorCodeResultTask handleColorCodeTask = new HandleColorCodeResultTask(
					this, result);
			handleColorCodeTask.execute();
		}
	}

	private void hcodeSetting() {
		decodeFormats = new Vector<BarcodeFormat>(1);
		decodeFormats.clear();
		decodeFormats.add(BarcodeFormat.H_CODE_TYPE);
		if (mHandler != null) {
			mHandler.setDecodeFormats(decodeFormats);
		}
	}

	private void onecodeSetting() {
		// Seven 1D formats; capacity 7 fits them exactly.
		decodeFormats = new Vector<BarcodeFormat>(7);
		decodeFormats.clear();
		decodeFormats.add(BarcodeFormat.EAN_13);
		decodeFormats.add(BarcodeFormat.EAN_8);
		decodeFormats.add(BarcodeFormat.UPC_A);
		decodeFormats.add(BarcodeFormat.UPC_E);
		decodeFormats.add(BarcodeFormat.CODE_39);
		decodeFormats.add(BarcodeFormat.CODE_93);
		decodeFormats.add(BarcodeFormat.CODE_128);
		if (mHandler != null) {
			mHandler.setDecodeFormats(decodeFormats);
		}
	}

	/*
	 * 扫描二维码
	 */
	private void qrcodeSetting() {
		// QR mode also accepts DATA_MATRIX, so both 2D symbologies decode here.
		decodeFormats = new Vector<BarcodeFormat>(2);
		decodeFormats.clear();
		decodeFormats.add(BarcodeFormat.QR_CODE);
		decodeFormats.add(BarcodeFormat.DATA_MATRIX);
		if (mHandler != null) {
			mHandler.setDecodeFormats(decodeFormats);
		}
	}

	public void restartPreviewAfterDelay(long delayMS) {
		// Does nothing while paused, because the handler is null then.
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	// 弹出更新资源dialog
	private void showUpdateInfoDialog() {
		// Shown only while the global flag stays true; declining sets it false, so no further
		// prompt appears unless other code sets it true again.
		if (Globals.showUpdateResource) {
			if (!isDestroy) {
				new DialogController(CaptureActivity.this, getResources()
						.getString(R.string.warm_tips), "是否需要更新？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Starts the download with the bean stored by showUpdateDialog and
								// dismisses updateAlertDialog if it is set.
								UpdateScanResourceTask updateScanTask = new UpdateScanResourceTask(
										CaptureActivity.this, displayEngineBean);
								updateScanTask.execute();
								if (updateAlertDialog != null) {
									updateAlertDialog.dismiss();
								}
							}
						},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Globals.showUpdateResource = false;
								if (updateAlertDialog != null) {
									updateAlertDialog.dismiss();
								}
							}
						});
			}
		}
	}

	private void saveScanTypeToSp() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(SCAN_CURRENTSTATE, currentState);
		// commit writes synchronously, so the value is stored before the System.exit call in the
		// exit dialog.
		edit.commit();
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			if (mHandler != null) {
				// Stops the decode thread before the camera closes, so no decode is left running
				// against a closed camera.
				mHandler.quitSynchronously();
				mHandler = null;
			}
			CameraManager.get().closeDriver();
			// Set last, after the handler and camera are closed; surfaceCreated reads it to avoid
			// opening the camera while paused.
			isPause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Set right after super.onDestroy so a late update dialog request is ignored.
			isDestroy = true;
			if (mHandler != null) {
				mHandler.quitSynchronously();
				mHandler = null;
			}
			if (updateAlertDialog != null && updateAlertDialog.isShowing()) {
				updateAlertDialog.dismiss();
			}
			CameraManager.get().closeDriver();
			// Saves the current mode for the next onCreate; an exception thrown earlier in this
			// block skips the save.
			saveScanTypeToSp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
