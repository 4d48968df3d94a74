/*
 * Sets itself up through init as the process-wide uncaught-exception handler, and remembers
 * whichever handler was installed before it. On a crash it can write a report to a new file: the
 * time, device model, OS version, app version and stack trace. Writing the report depends on the
 * DeviceUtils switch. Either way the exception is then passed to the remembered handler, so the
 * usual crash handling still follows.
 */
package com.lorvevio.chuangqi.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler. With the crash log switched on (DeviceUtils), it writes the
 * crash to a log file in the app's files folder, then hands the exception on to the previous
 * handler.
 */
public class ZwCrashHandler implements Thread.UncaughtExceptionHandler {

	private static ZwCrashHandler mInstance = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized ZwCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new ZwCrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a second init from storing this handler as its own predecessor,
		// which would make uncaughtException call itself without end.
		if (handler != this) {
			mDefaultHandler = handler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (DeviceUtils.getZwCrashInfoLogIsOpen()) {
			saveCrashInfo(ex);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Stays empty if the package lookup throws, so the report is still written.
		String version = "";
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		String info = "time: " + time + "\nmodel: " + DeviceUtils.getDeviceModel()
				+ "\nos: " + DeviceUtils.getOSVersion() + "\nversion: " + version + "\n" + trace;
		// The millisecond timestamp in the name gives each crash its own file, e.g.
		// crash_1700000000000.log.
		File file = new File(mContext.getFilesDir(), "crash_" + System.currentTimeMillis() + ".log");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(info.getBytes("UTF-8"));
			out.close();
			Log.e("chuanqi", "崩溃日志已保存 " + file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
