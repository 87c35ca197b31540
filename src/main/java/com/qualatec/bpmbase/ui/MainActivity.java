/*
 * Hosts a web application in a WebView and gives its pages native services through a JavaScript
 * bridge: file choosing, attachment download and reopening, upload of edited documents, device
 * info and Bluetooth LE access. Startup takes the address from the launching intent, then from
 * stored preferences, and falls back to a scan screen whose result arrives under request code 1;
 * loadPage then configures the WebView and loads that address. A file chooser parks its
 * ValueCallback in fileCallback or filesCallback, and onActivityResult, the source dialog's cancel
 * button or onRestart must answer it once and clear it. Uploaded files go back into the page as
 * Base64 through upFile, and the page reports the outcome through the bridge's upFileRlt. A
 * connectivity receiver, registered only between onResume and onPause, blocks the UI with a dialog
 * while offline and, while showLoading is set, reloads the page when the network returns.
 */
package com.qualatec.bpmbase.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.bpm.hnlt.R;
import com.qualatec.bpmbase.PathUtil;
import com.qualatec.bpmbase.UpdateManager;
import com.qualatec.bpmbase.util.DeviceInfo;
import com.qualatec.bpmbase.util.DialogUtil;
import com.qualatec.bpmbase.util.Logger;
import com.qualatec.bpmbase.util.PrefsUtil;
import com.qualatec.bpmbase.util.ScreenUtil;
import com.qualatec.bpmbase.util.StringCodec;

import sdk.login.core.AppManager;
import sdk.common.util.DateFormatter;
import network.http.HttpClient;
import network.http.request.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：WebView主界面
 **/
public class MainActivity extends BaseActivity {
	
	/**
	 * Preference key under which the bridge stores the login string the page hands over and later
	 * reads back.
	 */
	private static final String KEY_LOGIN_INFO_STR = "login_info_str";
	/**
	 * Preference key for a saved start address; loadStartAddress reads it only when the launching
	 * intent carries no address.
	 */
	private static final String KEY_BPM_ADDRESS = "bpm_address";
	
	private static final String HEADER_COOKIE = "Cookie";
	
	/**
	 * Non-null only while registered, so onPause and onDestroy can both unregister without doing
	 * it twice.
	 */
	private BroadcastReceiver networkReceiver;
	WebView webView;
	/**
	 * Pending chooser callback for the Uri[] path (onShowFileChooser); at most one of the two
	 * callbacks is expected to be pending, and each is set to null once answered.
	 */
	ValueCallback<Uri[]> filesCallback;
	/**
	 * Pending single-Uri callback for the openFileChooser path used by older WebViews.
	 */
	ValueCallback<Uri> fileCallback;

	String address;
	private ProgressBar progressBar;
	boolean progressHidden = false;
	/**
	 * When true, loadPage runs an update check and shows a loading dialog, and a restored network
	 * connection triggers a page reload.
	 */
	boolean showLoading = true;
	private RelativeLayout titleLayout;
	private AlertDialog dialog;
	/**
	 * Time of the last back press that showed the exit hint; a second press within 2000 ms exits.
	 */
	private long lastBackPressTime;
	/**
	 * Captured from the WebView settings in loadPage and reported by getMobileInfo, so it stays
	 * null until a page has been loaded.
	 */
	private String userAgent;

	public static Uri getImageContentUri(Context context, File f) {
		String filePath = f.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		
		// The cursor is closed on both branches before any return, so a matching row and a miss
		// both release it.
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (f.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		} else {
			return null;
		}
	}

	/**
	 * api>=21后Uri[]的类型回调
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleChooserResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the chooser request (code 100) with a pending Uri[] callback is handled; anything
		// else leaves filesCallback untouched.
		if (requestCode != 100 || this.filesCallback == null) {
			return;
		}
		// Stays null when the user backs out or no intent comes back, which is how the WebView
		// learns that nothing was chosen.
		Uri[] results = null;
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multi-select returns its items in ClipData; each item's URI is copied in order into
			// the result array.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// A data string, when present, replaces the clip list with a single-element array, so
			// it takes precedence over ClipData.
			if (dataString != null) {
				results = new Uri[]{Uri.parse(dataString)};
			}
		}
		// The callback is answered once and cleared so a later chooser starts with no stale
		// callback.
		filesCallback.onReceiveValue(results);
		filesCallback = null;
	}

	/**
	 * Sends a whole file to the page: the bytes are Base64-encoded and passed as the argument of
	 * the page's upFile function; the loading dialog stays up until the page calls upFileRlt on
	 * the bridge.
	 */
	private void uploadFile(final File file) {
		showLoadingDialog("正在上传...");
		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is sized from file.length(), so the whole file is held in memory at once.
			byte[] buffer = new byte[(int) file.length()];
			in.read(buffer);

			// NO_WRAP keeps the Base64 text on one line, which the single-quoted JavaScript string
			// literal needs.
			String res = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:upFile('" + res + "')");
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("上传失败,请重试");
		}
	}

	/**
	 * Repeats the "please save first" prompt until the file's MD5 differs from the one taken when
	 * this prompt was shown, then moves to confirmOnlineEdit; each repeat takes a fresh baseline
	 * hash.
	 */
	private void confirmReupload(final String fileNum,
								 final String type, final File file) {
		final String fileMd5 = FileOpenUtil.md5Of(file);
		DialogUtil.showConfirmDialog(MainActivity.this,
				"提示", "您编辑的" + type + "没有保存，烦请您保存后再点击“继续”按钮",
				"继续", (dialog, which) -> {
					if (Objects.equals(fileMd5, FileOpenUtil.md5Of(file))) {
						Logger.logDebug("MD5相同");

						// 仍未保存，再次提示
						confirmReupload(fileNum, type, file);
					} else {
						Logger.logDebug("开始上传");

						// 上传文件
						confirmOnlineEdit(fileNum, type, file);
					}
				});
	}

	/**
	 * Event 0 shows the bar at progress p, events 1 and 2 hide it, and any other value does
	 * nothing; the work is posted to the UI thread because callers include bridge methods that
	 * JavaScript invokes off that thread.
	 */
	final void updateProgress(int event, int p) {
		runOnUiThread(() -> {
			switch (event) {
				case 0:
					MainActivity.this.progressBar.setVisibility(View.VISIBLE);
					MainActivity.this.progressBar.setProgress(p);
					break;
				case 1:
				case 2:
					MainActivity.this.progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void openFile(File file) {
		FileOpenUtil.openFile(MainActivity.this, file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * Compares canonical paths so that ".." segments or links cannot escape dirPath; the appended
	 * separator keeps a sibling such as /docs2/a from matching base /docs.
	 */
	private static boolean isInsideDir(String dirPath, File file) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Example: base /sd/document and target /sd/document/a.doc gives prefix /sd/document/,
			// which matches; target /sd/documentX/a.doc does not.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 确认编辑上传
	 */
	void confirmEditedUpload(final String fileNum,
			final String type, final File file) {
		// The MD5 is taken when the prompt appears; if it is unchanged when the user taps upload,
		// the file was not saved after editing and the user is sent to the save-first prompt.
		final String fileMd5 = FileOpenUtil.md5Of(file);
		DialogUtil.showConfirmDialogWithNegative(MainActivity.this,
				"提示",
				"烦请确认已完成对" + type + "的编辑并已保存，点击“上传”按钮将已编辑的内容保存到服务器，点击“取消”按钮将丢弃已编辑的内容",
				"上传", (dialog, which) -> {
					if (Objects.equals(fileMd5, FileOpenUtil.md5Of(file))) {
						Logger.logDebug("MD5相同");

						// 文件未改动，提示先保存
						confirmReupload(fileNum, type, file);
					} else {
						Logger.logDebug("开始上传");

						// 上传文件
						confirmOnlineEdit(fileNum, type, file);
					}
				},
				"取消", null);
	}

	/**
	 * 下载附件
	 * @param url
	 * @param fileNum
	 * @param contentDisposition
	 */
	private void downloadAttachment(String url, String fileNum, String contentDisposition) {
		// The name comes from the Content-Disposition header; the +10 offset skips filename=" and
		// the length-1 end drops the closing quote, then the text is URL-decoded as UTF-8.
		String fileName;
		
		try {
			// A header without "filename" is treated like any other parse failure: the user sees
			// an error and nothing is downloaded.
			if (!contentDisposition.contains("filename")) {
				throw new IllegalArgumentException(contentDisposition);
			}
			// 兼容中文
			fileName = URLDecoder.decode(contentDisposition.substring(
					contentDisposition.indexOf("filename") + 10,
					contentDisposition.length() - 1), "UTF-8");
		} catch (Exception e) {
			showMessage("解析错误，下载失败");
			return;
		}
		
		showLoadingDialog("正在下载...");
		
		// The file number is inserted before the extension so downloads of different records do
		// not collide, e.g. header attachment; filename="a%20b.doc" with fileNum 42 gives "a
		// b.doc" and is saved as "a b42.doc"; a name without a dot gets "42" as a prefix instead.
		String saveName = fileNum + fileName;
		if (fileName.contains(".")) {
			saveName = fileName.substring(0, fileName.lastIndexOf(".")) + fileNum + fileName.substring(fileName.lastIndexOf("."));
		}
		
		String dirPath = PathUtil.getDirPath("/document/");
		String filePath = dirPath + saveName;
		File file = new File(filePath);
		// The decoded name comes from the server, so the resolved path is rejected if it leaves
		// the document directory.
		if (!isInsideDir(dirPath, file)) {
			dismissProgressDialog();
			showMessage("解析错误，下载失败");
			return;
		}
		// An already downloaded copy is opened instead of fetched again; if opening throws, the
		// copy is deleted and the download goes ahead.
		if (file.exists()) {
			try {
				openFile(file);
				dismissProgressDialog();
				return;
			} catch (Exception e) {
				file.delete();
			}
		}
		
		// The WebView's cookies for this URL are forwarded so the request carries the page's
		// session.
		String cookie = CookieManager.getInstance().getCookie(url);

		HttpRequest request = new HttpRequest(url);
		request.setFollowRedirect(true);
		request.addHeader(HEADER_COOKIE, cookie);
		// No retries, and a 300000 ms (five minute) timeout to allow large attachments.
		request.setRetryCount(0);
		request.setTimeout(300000);
		request.setSavePath(filePath);
		
		HttpClient.getInstance().send(request, new AttachmentCallback(MainActivity.this));
	}

	/**
	 * 确认在线编辑
	 */
	private void confirmOnlineEdit(String fileNum, String type, final File file) {
		// Whole minutes since the file was last written, rounded down by integer division: a save
		// 90 seconds ago gives 1 and triggers the confirmation, 59 seconds gives 0 and uploads at
		// once.
		long minutes = (System.currentTimeMillis() - file.lastModified()) / 1000 / 60;

		if (minutes >= 1) {
			DateFormatter.format(new Date(file.lastModified()), "HH:mm:ss");
			DialogUtil.showConfirmDialog(this,
					"提示", "您在线编辑的" + type + "是" + minutes + "分钟前保存的，如果确认最终编辑内容已保存请点击“继续”按钮。",
					"继续", (dialog, which) -> {
						Logger.logDebug("开始上传");
						uploadFile(file);
					});
		} else {
			uploadFile(file);
		}
		
	}

	/**
	 * 加载启动地址
	 * @return
	 */
	final boolean loadStartAddress() {
		// An address passed in the "result" extra wins and is not checked further.
		address = getIntent().getStringExtra("result");

		if (!TextUtils.isEmpty(address)) {
			return true;
		}

		// Otherwise the saved address is used, with a built-in default when none is stored; the
		// return value tells onCreate whether the scanner must be opened.
		address = PrefsUtil.getStringOrDefault(MainActivity.this,
				KEY_BPM_ADDRESS, "http://203.0.113.10:8060/bpm/page?wf_num=P_AppCommonOA_AppIndex" +
						"##hostName:示例单位" +
						"##appHud:1##BpmFlag:1");
		return !TextUtils.isEmpty(address);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 加载页面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	final void loadPage() {
		// Without an address neither the WebView nor the bridge is set up.
		if (TextUtils.isEmpty(address)) {
			// 没有启动地址，直接返回不执行后续操作
			return;
		}

		if (showLoading) {
			UpdateManager.getInstance().checkUpdate(
					MainActivity.this,
					address,
					false,
					() -> {
					});
		}

		WebSettings settings = webView.getSettings();
		// Passwords, form data and the HTTP cache are all turned off, so every load goes to the
		// network.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		// 开启database storage API功能
		settings.setDatabaseEnabled(true);
		// The app-private "database" directory holds the geolocation database used by the
		// permission prompt in ChromeClient.
		String cacheDirPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// 设置定位的数据库路径
		settings.setGeolocationDatabasePath(cacheDirPath);
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		// 开启DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 缩放操作
		settings.setSupportZoom(true);
		// 隐藏原生的缩放控件
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Read after the settings are applied and before any page loads, so getMobileInfo reports
		// the WebView's default agent string.
		userAgent = settings.getUserAgentString();

		webView.setWebChromeClient(new ChromeClient());
		webView.setDownloadListener(new DownloadHandler());
		// Exposes the bridge's @JavascriptInterface methods to page scripts under this name; it
		// must be added before loadUrl for the first page to see it.
		webView.addJavascriptInterface(new JsBridge(MainActivity.this), "QualatecBPM");
		webView.setWebViewClient(new PageWebViewClient(MainActivity.this));
		webView.loadUrl(address);
		if (showLoading) {
			showLoadingDialog("正在加载...");
		}
	}

	@Override
	protected void initView() {
		webView = findViewById(R.id.web_view);
		progressBar = findViewById(R.id.pb);
		titleLayout = findViewById(R.id.rl_title_layout);
		findViewById(R.id.ll_close).setOnClickListener(v -> finishSelf());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * 列表选择图像回调
	 */
	private GalleryFinal.OnHanlderResultCallback galleryListener = new ImagePickCallback(MainActivity.this);

	/**
	 * Request codes handed to the gallery library; results arrive through galleryListener rather
	 * than through onActivityResult.
	 */
	private final int REQUEST_CAMERA = 11;
	private final int REQUEST_ALBUM = 12;

	/**
	 * 选择图片来源
	 */
	public void showImageSourceDialog(final boolean isMultiple) {
		// 提供选择的图片来源
		Dialog listDialog = DialogUtil.showListDialog(
				MainActivity.this,
				"请选择图片来源",
				new String[]{"拍照", "从相册选择", "选文件"},
				(dialog, which) -> {
					if (which == 0) {
						GalleryFinal.openCamera(REQUEST_CAMERA, new FunctionConfig.Builder().build(),
								galleryListener);
					} else if (which == 1) {
						if (isMultiple) {
							FunctionConfig.Builder config = new FunctionConfig.Builder();
							config.setMutiSelectMaxSize(9);
							GalleryFinal.openGalleryMuti(REQUEST_ALBUM, config.build(), galleryListener);
						} else {
							GalleryFinal.openGallerySingle(REQUEST_ALBUM, new FunctionConfig.Builder().build(),
									galleryListener);
						}
					} else if (which == 2) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(intent, 111);
					}
				},
				"取消",
				(dialog, which) -> {
					// 取消时回传空结果
					if (filesCallback != null) {
						// Answering with Uri.EMPTY releases the WebView's pending chooser so the
						// page can open it again.
						filesCallback.onReceiveValue(new Uri[] { Uri.EMPTY });
						filesCallback = null;
					} else {
						if (fileCallback != null) {
							fileCallback
									.onReceiveValue(Uri.EMPTY);
							fileCallback = null;
						}
					}
				});

		// Outside taps and the back key are both disabled, so the dialog only closes through a
		// choice or the cancel button, both of which answer the pending callback.
		listDialog.setCancelable(false);
		listDialog.setCanceledOnTouchOutside(false);
	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Listens for the system connectivity broadcast; NetworkChangeReceiver checks the current
		// network state each time it fires.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, intentFilter);
	}

	/**
	 * 下载文件
	 * @param fileName
	 * @param type
     * @param url
     */
	public void downloadFile(String fileName, String type, String url) {
		String dirPath = PathUtil.getDirPath("/document/");
		File file = new File(dirPath + fileName);
		if (!isInsideDir(dirPath, file)) {
			Logger.logDebug("文件名无效：" + fileName);
			return;
		}
		if (file.exists()) {
			file.delete();
		}

		HttpRequest request = new HttpRequest(url);
		// Resumable with overwrite, no retries, a 300000 ms overall timeout and a 60000 ms read
		// timeout; completion is handled by FileDownloadCallback with the file name and type.
		request.setResumable(true);
		request.setCacheable(false);
		request.setOverwrite(true);
		request.setRetryCount(0);
		request.setTimeout(300000);
		request.setReadTimeout(60000);
		request.setSavePath(dirPath + fileName);

		HttpClient.getInstance().download(request, new FileDownloadCallback(MainActivity.this,
				fileName, type));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes: 111 generic file picker, 100 chooser, 1 scanner; a successful result
		// under any other code, such as the Bluetooth enable request 1000, is ignored here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 111) {
				// A missing intent throws here and is swallowed, leaving the callback pending
				// until onRestart answers it.
				try {
					Uri result = intent.getData();
					if (result != null) {
						if (filesCallback != null) {
							filesCallback.onReceiveValue(new Uri[] { result });
							filesCallback = null;
						} else if (fileCallback != null) {
							fileCallback.onReceiveValue(result);
							fileCallback = null;
						}
					}
				} catch (Exception e) {
					// no-op
				}
			} else if (requestCode == 100) {
				if (fileCallback == null && filesCallback == null) {
					return;
				}
				// A null intent yields a null Uri for the single-file callback.
				Uri result = intent == null ? null : intent.getData();
				if (filesCallback != null) {
					handleChooserResult(requestCode, resultCode, intent);
				} else if (fileCallback != null) {
					fileCallback.onReceiveValue(result);
					fileCallback = null;
				}
			} else if (requestCode == 1) {
				// 扫一扫
				if (intent != null && intent.getExtras() != null) {
					// The scanner's "result" extra becomes the new start address and is loaded at
					// once.
					address = intent.getExtras().getString("result");
					loadPage();
				}
			}
		} else {
			// Any non-OK result, whichever request it belongs to, answers the pending chooser with
			// an empty result so the page is not left waiting.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(Uri.EMPTY);
				fileCallback = null;
			}
			if (filesCallback != null) {
				filesCallback.onReceiveValue(new Uri[] { Uri.EMPTY });
				filesCallback = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only at its start does the double-press exit
		// apply.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
				Toast.makeText(MainActivity.this, "再按一次返回键,可直接退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finishSelf();
				// Exit also kills the process, so nothing from this app keeps running afterwards.
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A "packageName" extra selects the login path: the title bar is shown and loading waits
		// for LoginResultCallback; otherwise the address is resolved locally or obtained by
		// scanning.
		String packageName = getIntent().getStringExtra("packageName");
		if (!TextUtils.isEmpty(packageName)) {
			titleLayout.setVisibility(View.VISIBLE);
			showLoadingDialog("正在加载...");

			AppManager.getInstance().init(MainActivity.this);
			AppManager.getInstance().setLoginCallback(
					new LoginResultCallback(MainActivity.this));
		} else {
			// 隐藏标题
			titleLayout.setVisibility(View.GONE);

			if (!loadStartAddress()) {
				// 打开扫一扫
				openScanner();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Registration normally ends in onPause; this check covers the case where the receiver is
		// still registered.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 在可能随后到达的onActivityResult之后再回传空结果
		webView.post(() -> {
			if (fileCallback != null) {
				fileCallback.onReceiveValue(Uri.EMPTY);
				fileCallback = null;
			}
			if (filesCallback != null) {
				filesCallback.onReceiveValue(new Uri[] { Uri.EMPTY });
				filesCallback = null;
			}
		});
	}

	@Override
	protected void onResume() {
		// Registered on every resume and removed on every pause, so the offline dialog and reload
		// logic only act while the screen is in the foreground.
		registerNetworkReceiver();
		super.onResume();
	}

	public void openScanner() {
		Intent intent = new Intent(MainActivity.this, ScanActivity.class);
		// The scanned address comes back through onActivityResult under request code 1.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Methods exposed to page scripts; they are called off the UI thread, which is why dialog work
	 * is posted through runOnUiThread. Bluetooth state is kept per bridge instance: the adapter is
	 * looked up lazily and at most one GATT connection is held in gatt.
	 */
	class JsBridge extends BaseJsBridge {

		private BluetoothAdapter bluetoothAdapter;
		private BluetoothGatt gatt;
		private final BroadcastReceiver foundReceiver = new FoundDeviceReceiver(this);
		/**
		 * Tracks registration of foundReceiver so stopDiscovery unregisters it only once and only
		 * after startDiscovery registered it.
		 */
		private boolean foundReceiverRegistered;
		ScanCallback scanCallback = new DeviceScanCallback(this);

		JsBridge(MainActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void showProgressDialog(final String message) {
			runOnUiThread(() -> showLoadingDialog(message));
		}
		
		@JavascriptInterface
		public void closeProgressDialog() {
			runOnUiThread(MainActivity.this::dismissProgressDialog);
		}

		@JavascriptInterface
		public void showToast(String message) {
			Toast toast;
			// Null or empty messages are replaced with a fixed "parameter error" toast.
			if (message != null && message.length() > 0) {
				toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
			} else {
				toast = Toast.makeText(MainActivity.this, "参数错误", Toast.LENGTH_LONG);
			}
			toast.show();
		}

		@JavascriptInterface
		public void storageLoginInfoStr(String loginInfoStr) {
			if (loginInfoStr != null && loginInfoStr.length() > 0) {
				PrefsUtil.putString(MainActivity.this, KEY_LOGIN_INFO_STR,
						loginInfoStr);
			}
		}

		@JavascriptInterface
		public String getLoginInfoStr() {
			return PrefsUtil.getString(MainActivity.this, KEY_LOGIN_INFO_STR);
		}

		@JavascriptInterface
		public void editFile(String filenum, String path) {
			Logger.logDebug("文件名：" + filenum + "下载地址：" + path);
			// The two-argument form uses a fixed document type label for the download.
			downloadFile(filenum, "正文原稿", path);
		}

		@JavascriptInterface
		public void editFile(String filenum, String type, String path) {
			Logger.logDebug("文件名：" + filenum + "下载地址：" + path);
			downloadFile(filenum, type, path);
		}

		@JavascriptInterface
		public void marketDownload(String packageId) {
			if (packageId != null && packageId.length() > 0) {
				// Builds a store URI for the package and opens it with the ACTION_VIEW path of
				// startIntent.
				startIntent("market://details?id=" + packageId);
			} else {
				Toast.makeText(MainActivity.this, "参数错误", Toast.LENGTH_LONG)
						.show();
			}
		}

		@JavascriptInterface
		public void startIntent(String uri) {
			if (uri != null && uri.length() > 0) {
				Uri u = Uri.parse(uri);
				Intent intent = new Intent(Intent.ACTION_VIEW, u);
				startActivity(intent);
			} else {
				Toast.makeText(MainActivity.this, "参数错误", Toast.LENGTH_LONG)
						.show();
			}
		}

		@JavascriptInterface
		public boolean isAppAvilible(String packageName) {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			List<PackageInfo> packageInfos = packageManager
					.getInstalledPackages(0);

			List<String> packageNames = new ArrayList<>();

			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					packageNames.add(packageInfos.get(i).packageName);
				}
			}

			return packageNames.contains(packageName);
		}

		@JavascriptInterface
		public String getMobileInfo() {
			// Returns a JSON object with device id, model, OS version, screen size and user agent,
			// or null if building the JSON fails.
			String info = null;

			try {
				JSONObject obj = new JSONObject();

				obj.put("deviceId", DeviceInfo.getAndroidId());
				obj.put("deviceModel", DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel());
				obj.put("systemVersion", "Android " + DeviceInfo.getVersionRelease());
				obj.put("screenWH", ScreenUtil.getScreenWidth() + "x" + ScreenUtil
						.getScreenHeight());
				obj.put("userAgent", userAgent);

				info = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return info;
		}
		
		@JavascriptInterface
		public void startScan() {
			// The LE scanner needs API 21 or later; on older devices, or with Bluetooth missing or
			// off, the call does nothing.
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled() &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
			}
		}
		
		@JavascriptInterface
		public void stopScan() {
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled() &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
			}
		}
		
		@JavascriptInterface
		public boolean isBluetoothAvilible() {
			// Looks up the default adapter once and caches it; a device without Bluetooth keeps
			// returning false.
			if (bluetoothAdapter == null) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			
			return bluetoothAdapter != null;
		}
		
		@JavascriptInterface
		public boolean isBluetoothEnable() {
			if (isBluetoothAvilible()) {
				return bluetoothAdapter.isEnabled();
			}
			
			return false;
		}
		
		@JavascriptInterface
		public void requestBluetoothEnable() {
			if (isBluetoothAvilible() && !bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The user's answer arrives in onActivityResult under request code 1000.
				startActivityForResult(enableBtIntent, 1000);
			}
		}
		
		@JavascriptInterface
		public String getBluetoothBonded() {
			// Returns a JSON array of {name, address} for bonded devices, and an empty array when
			// Bluetooth is missing or off.
			JSONArray ja = new JSONArray();
			
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled()) {
				Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
				if (bondedDevices.size() > 0) {
					// 存在已经配对过的蓝牙设备
					for (BluetoothDevice device : bondedDevices) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("name", device.getName());
							jsonObject.put("address", device.getAddress());
							ja.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return ja.toString();
		}
		
		@JavascriptInterface
		public void upFileRlt(int code, String msg) {
			Logger.logDebug("上传结果code：" + code + "结果msg：" + msg);
			
			// Ends an upload started by uploadFile: hides the progress bar, closes the loading
			// dialog and shows the page's message.
			updateProgress(1, 0);
			
			runOnUiThread(MainActivity.this::dismissProgressDialog);
			
			showToast(msg);
		}
		
		@JavascriptInterface
		public void startDiscovery() {
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled()) {
				// Register for broadcasts when a device is discovered
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				// Discovered devices are delivered to FoundDeviceReceiver until stopDiscovery
				// unregisters it.
				registerReceiver(foundReceiver, filter);
				foundReceiverRegistered = true;
				bluetoothAdapter.startDiscovery();
			}
		}
		
		@JavascriptInterface
		public void stopDiscovery() {
			// Don't forget to unregister the ACTION_FOUND receiver.
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.cancelDiscovery();
				if (foundReceiverRegistered) {
					unregisterReceiver(foundReceiver);
					foundReceiverRegistered = false;
				}
			}
		}
		
		@JavascriptInterface
		public void connectDevice(String address) {
			if (isBluetoothAvilible() && bluetoothAdapter.isEnabled()) {
				// Any previous connection is closed before connecting, so only one GATT client is
				// open; connection events go to BluetoothCallback.
				BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
				if (gatt != null) {
					gatt.close();
				}
				gatt = remoteDevice.connectGatt(MainActivity.this, false, new BluetoothCallback(this));
			}
		}
		
		@JavascriptInterface
		public void disConnectDevice() {
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
			}
		}

		@JavascriptInterface
		public String getBLEDeviceServices() {
			// Returns a JSON array of {serviceId, characteristicIds} for whatever services the
			// current connection reports, or an empty array without a connection.
			JSONArray ja = new JSONArray();
			
			if (gatt != null) {
				List<BluetoothGattService> services = gatt.getServices();

				for (BluetoothGattService service : services) {
					try {
						JSONObject obj = new JSONObject();
						obj.put("serviceId", service.getUuid());
						JSONArray characteristicIds = new JSONArray();

						for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
							characteristicIds.put(characteristic.getUuid());
						}

						obj.put("characteristicIds", characteristicIds);

						ja.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return ja.toString();
		}
		
		@JavascriptInterface
		public void writeBLECharacteristicValue(String serviceId, String characteristicId,
												byte[] values) {
			if (gatt != null) {
				// UUID.fromString throws on a malformed id; an unknown service is skipped
				// silently.
				BluetoothGattService service = gatt.getService(UUID.fromString(serviceId));
				
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service
							.getCharacteristic(UUID.fromString(characteristicId));
					characteristic.setValue(values);
					gatt.writeCharacteristic(characteristic);
				}
			}
		}
		
		@JavascriptInterface
		public void writeBLECharacteristicEnValue(String serviceId, String characteristicId,
													String values) {
			if (gatt != null) {
				BluetoothGattService service = gatt.getService(UUID.fromString(serviceId));
				
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service
							.getCharacteristic(UUID.fromString(characteristicId));
					// The string is decoded first, then ISO-8859-1 maps each char from 0 to 255 to
					// exactly one byte, so the bytes written equal the decoded char codes.
					values = StringCodec.decode(values);
					try {
						characteristic.setValue(values.getBytes("ISO-8859-1"));
						gatt.writeCharacteristic(characteristic);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@JavascriptInterface
		public void notifyBLECharacteristicValueChange(String serviceId, String characteristicId) {
			if (gatt != null) {
				BluetoothGattService service = gatt.getService(UUID.fromString(serviceId));
				
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service
							.getCharacteristic(UUID.fromString(characteristicId));
					// Local notification is enabled first; only if that succeeds is
					// ENABLE_NOTIFICATION_VALUE written to every descriptor of the characteristic
					// so the device starts sending.
					boolean flag = gatt.setCharacteristicNotification(characteristic, true);
					
					if (flag) {
						List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
						if (descriptors != null && descriptors.size() > 0) {
							for (BluetoothGattDescriptor descriptor : descriptors) {
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								gatt.writeDescriptor(descriptor);
							}
						}
					}
				}
			}
		}
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Maps page progress to the bar: 100 or more hides it, 11 to 99 shows that value, 10
			// or less shows 0; nothing changes while progressHidden is set.
			if (newProgress >= 100 && !progressHidden) {
				updateProgress(1, 0);
			} else if (newProgress > 10 && newProgress < 100 && !progressHidden) {
				updateProgress(0, newProgress);
			} else if (newProgress <= 10 && !progressHidden){
				updateProgress(0, 0);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		/**
		 * api 21 (LOLLIPOP) 替代openFileChooser
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true takes ownership of the callback, which must later be answered through
			// the dialog, onActivityResult or onRestart.
			filesCallback = filePathCallback;
			showImageSourceDialog(true);
			return true;
		}

		/**
		 * The openFileChooser overloads are not overrides; older WebViews look them up by
		 * signature, and each stores a single-Uri callback and opens the single-image dialog.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			fileCallback = uploadFile;
			showImageSourceDialog(false);
		}

		public void openFileChooser(ValueCallback uploadFile,
				String acceptType) {
			fileCallback = uploadFile;
			showImageSourceDialog(false);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType, String capture) {
			fileCallback = uploadFile;
			showImageSourceDialog(false);
		}

		/**
		 * JS弹窗
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, final String message,
				JsResult result) {
			// A native dialog replaces the browser alert; the back key is consumed by the key
			// listener and the dialog cannot be cancelled, so only its button closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setNegativeButton("确定", null);
			builder.setOnKeyListener((dialog, keyCode, event) -> {
				Log.v("onJsAlert", "keyCode==" + keyCode + "event="
						+ event);
				return true;
			});
			builder.setCancelable(false);
			builder.create().show();
			// The result is confirmed right away, so page script continues without waiting for the
			// user to dismiss the dialog.
			result.confirm();
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Every origin is granted location access, and the grant is not kept (retain=false).
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	private class DownloadHandler implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Takes the text after "filenum=" up to the next "&", e.g. "...?filenum=42&x=1" gives
			// "42"; a URL without "filenum" makes substring(-1) throw, and a random UUID is used
			// instead.
			String fileNum;
			
			try {
				fileNum = url.substring(url.indexOf("filenum"));
				if (fileNum.contains("filenum")) {
					fileNum = fileNum.substring(8, fileNum.length());
				}
				if (fileNum.contains("&")) {
					fileNum = fileNum.substring(0, fileNum.indexOf("&"));
				}
			} catch (Exception e) {
				fileNum = UUID.randomUUID().toString();
			}
			
			downloadAttachment(url, fileNum, contentDisposition);
		}
	}

	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The current network state is read here rather than taken from the intent extras.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = null;
				if (connectivityManager != null) {
					networkInfo = connectivityManager.getActiveNetworkInfo();
				}
				if (networkInfo == null || !networkInfo.isAvailable()) {
					// Any earlier notice is closed first so only one dialog is tracked in the
					// dialog field.
					dismissDialog();
					// 无网络
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							MainActivity.this);
					dialogBuilder.setTitle("提示");
					dialogBuilder
							.setMessage(
									"对不起，您当前网络不通（4G或WIFI未连网）或不稳定，无法继续使用本应用！连网稳定后本提示将自动消失，烦请您耐心等待，谢谢。")
							.setCancelable(false);
					// Not cancellable, so the dialog stays until a later broadcast reports a
					// working network and closes it.
					dialog = dialogBuilder.show();
				} else {
					// With showLoading off the notice is closed but the page is not reloaded.
					if (!showLoading) {
						dismissDialog();
						return;
					}
					networkInfo.getType();
					dismissDialog();
					loadPage();
				}
			}
		}
	}
}
