/*
 * Self-update: start shows a cancelable progress dialog and downloads an APK on a worker thread
 * into the app's files folder as update.apk. The file is kept only if its signature set equals the
 * installed app's; then the package installer is launched. Download failure or cancel posts a
 * message dialog back to the main thread whose button finishes the activity and ends the process.
 * The worker and the dialog's Cancel button share the canceled flag and the dialog field.
 */
package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
	private static UpdateManager mInstance;
	/**
	 * Volatile so that the worker thread sees Cancel, which is set on the main thread, at its next
	 * chunk.
	 */
	private volatile boolean canceled = false;
	/**
	 * The first getInstance call must come from the main thread: the Handler binds to that
	 * thread's looper, and the failure dialogs are posted through it.
	 */
	private Handler mHandler;
	private ProgressDialog mUpdateProgressDialog;
	private Context mContext;
	private UpdateManager() {
		mHandler = new Handler();
	}

	public static UpdateManager getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateManager();
		}
		return mInstance;
	}

	/**
	 * Must be called on the UI thread, because showDownDialog creates and shows the dialog before
	 * the worker starts.
	 */
	public void start(Context context,final String url) {
		mContext = context;
		showDownDialog();
		new Thread() {
			@Override
			public void run() {
				int result = downAPK(url);
				// downAPK returns 1 when verified, 0 on failure and 2 on cancel. Only 1 installs;
				// the other two end the app after their message.
				if (1 == result) {
					installAPK();
				} else if (result == 0) {
					mHandler.post(new Runnable() {
						public void run() {
							if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
								mUpdateProgressDialog.dismiss();
							}
							new AlertDialog.Builder(mContext).setMessage("下载失败，请稍后再试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mContext instanceof Activity)
										((Activity) mContext).finish();
									System.exit(0);
								}
							}).show();
						}
					});
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
								mUpdateProgressDialog.dismiss();
							}
							new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setMessage("更新失败，即将退出应用").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mContext instanceof Activity)
										((Activity) mContext).finish();
									System.exit(0);
								}
							}).show();
						}
					});
				}
			}
		}.start();
	}

	private int downAPK(String gameUrl) {
		// Without mounted external storage, nothing is downloaded and the result is 0.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Kept in the app's own files folder, which other apps can't write, so the file that is
			// verified is the one that is installed.
			String savePath = mContext.getFilesDir().getPath() + "/";
			File file = new File(savePath);

			if (!file.exists()) {
				file.mkdirs();
			}
			HttpGet httpGet = new HttpGet(gameUrl);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Any status other than 200, and any exception, falls through to return 0.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inputStream = httpEntity.getContent();
					// Read once: Cancel clears the field on the main thread.
					ProgressDialog progress = mUpdateProgressDialog;
					if (progress != null && progress.isShowing()) {
						// The max is in KB rounded up. For example, 2,500,000 bytes gives 2441.4,
						// so the max is 2442. An unknown length of -1 gives a max of 0.
						progress.setMax((int) Math.ceil(httpEntity
								.getContentLength() / 1024.0));
					}
					FileOutputStream outputStream = new FileOutputStream(savePath + "update.apk");
					int len = 0;
					long total = 0;
					byte[] buffer = new byte[8192];
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
						total += len;
						if (progress != null && progress.isShowing()) {
							// The bytes read so far, in KB rounded up, so the bar reaches its max
							// only with the last chunk.
							progress.setProgress((int) Math.ceil(total / 1024.0));
						}
						// Cancel is checked after each 8 KB chunk is written. It returns 2 and
						// leaves the partial file in place.
						if (canceled) {
							outputStream.close();
							httpGet.abort();
							return 2;
						}
					}
					outputStream.close();
					inputStream.close();
					File apkFile = new File(savePath + "update.apk");
					// On a signature mismatch the file is deleted and the result is 0.
					if (!hasInstalledSignature(apkFile)) {
						apkFile.delete();
						return 0;
					}
					// Before Android 7 the installer reads the file by its path.
					apkFile.setReadable(true, false);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Compares signatures as sets, so their order doesn't matter. An archive that can't be parsed,
	 * missing or empty signatures, or no installed package all give false.
	 */
	private boolean hasInstalledSignature(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showDownDialog() {
		mUpdateProgressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
		mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpdateProgressDialog.setTitle(null);
		mUpdateProgressDialog.setMessage("正在下载中，请稍候...");
		// Moves the progress back to zero by subtracting its current value.
		mUpdateProgressDialog.incrementProgressBy(-mUpdateProgressDialog.getProgress());
		// The back key can't close the dialog; only the Cancel button sets canceled.
		mUpdateProgressDialog.setCancelable(false);
		mUpdateProgressDialog.setIndeterminate(false);
		mUpdateProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				canceled = true;
				dialog.dismiss();
				// The worker stops its progress updates once the dialog is no longer showing.
				mUpdateProgressDialog = null;
			}
		});
		mUpdateProgressDialog.show();
	}

	private void installAPK() {
		// This path must match the savePath plus "update.apk" that downAPK writes.
		File apkfile = new File(mContext.getFilesDir().getPath() + "/update.apk");
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// From Android 7 a file:// uri can't leave the app, so the file is shared through the provider.
		Uri data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile)
				: Uri.fromFile(apkfile);
		// Lets the installer read the content uri that the provider hands out.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 执行的数据类型
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
