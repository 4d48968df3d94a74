/*
 * Robolectric tests for DeviceUtils, the app update path and the crash handler. Most tests first
 * start the game through GameHarness, so the activity and SDK exist before the utilities are
 * called. Events that DeviceUtils sends to Lua are read back from the bridge's log with
 * GameHarness.luaCalls. Some tests replace the JVM's default uncaught-exception handler to catch
 * errors raised on background threads.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.ZwCrashHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 14, 15 and 18 to 24: update, device id, battery, network, memory, facts, clipboard, ping, crash log. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * The Robolectric application, shared by the preference, file, permission and system-service
	 * lookups below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void updateDownloadsAndRefusesAnUnsignedApk() throws Exception {
		// Port 0 lets the system pick a free port; the update URL is built from whichever port it
		// picked.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The server answers every path with 3000 zero bytes, which is not a signed APK,
				// so the update must end in its failure dialog.
				byte[] apk = new byte[3000];
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		server.start();
		try {
			// External storage is reported as mounted, so the check at the end shows the file was
			// not put there even though it could have been.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			GameHarness.startGame();
			GameApiHelper.updateApp("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
			final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The download runs off the main thread; waiting until a newer alert dialog replaces
			// the progress dialog marks its end.
			GameHarness.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != progress;
				}
			});
			AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("下载失败，请稍后再试", shadowOf(failed).getMessage().toString());
			assertFalse(progress.isShowing());
			// The 3000-byte body ends with both the maximum and the progress at 3, so the dialog
			// counts in units larger than bytes.
			assertEquals(3, progress.getMax());
			assertEquals(3, progress.getProgress());
			// the download is kept where no other app can write, and the refused file is gone
			assertFalse(new File(Environment.getExternalStorageDirectory(), "txsc").exists());
			assertFalse(new File(app.getFilesDir(), "update.apk").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void updateWithAPageUrlOpensIt() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		GameApiHelper.updateApp("https://www.example.com/download.html");
		GameHarness.assertOpened(activity, "https://www.example.com/download.html");
	}

	@Test
	public void deviceIdIsSha1AndStable() {
		String id = DeviceUtils.getDeviceId();
		// Forty upper-case hex digits are the 20 bytes of a SHA-1 digest; a second call must give
		// the same text.
		assertTrue(id, id.matches("[0-9A-F]{40}"));
		assertEquals(id, DeviceUtils.getDeviceId());
	}

	@Test
	public void randomDeviceIdIsKeptInPreferencesAndFile() throws Exception {
		// Two places keep the random id: the postGameStartStep preferences and a hidden file on
		// external storage, which can be used only with storage permission.
		File sign = new File(Environment.getExternalStorageDirectory(), "Android/data/.random.sign");
		SharedPreferences prefs = app.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
		// without the storage permissions the id is kept in the preferences alone
		String id = DeviceUtils.getDeviceIdWithRandom();
		assertTrue(id, id.matches("[0-9A-F]{40}"));
		assertEquals(id, DeviceUtils.getDeviceIdWithRandom());
		assertFalse(sign.exists());
		// with them, an empty file gets a new id, and the file gives it back once the preferences are cleared
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Clearing the preferences first forces getDeviceIdWithRandom to look at the file, which
		// is present but empty.
		prefs.edit().clear().commit();
		sign.getParentFile().mkdirs();
		sign.createNewFile();
		id = DeviceUtils.getDeviceIdWithRandom();
		// The empty file was filled with the new id, so the file now holds it.
		assertTrue(sign.length() > 0);
		prefs.edit().clear().commit();
		// With the preferences cleared again, the id can come only from the file, and it must
		// match.
		assertEquals(id, DeviceUtils.getDeviceIdWithRandom());
	}

	@Test
	public void pingWithoutThePingProgramEndsQuietly() throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// Any exception that escapes a background thread lands in this list instead of ending the
		// run.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		// these machines have no /system/bin/ping, so starting it fails
		DeviceUtils.getPingValue("localhost");
		// Gives a thread started by getPingValue time to fail before the list is checked.
		Thread.sleep(1000);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void batteryChangesReachLua() throws Exception {
		GameHarness.startGame();
		DeviceUtils.setBatteryLevelListener(11);
		DeviceUtils.setBatteryStatusListener(12);
		// Level 40 of scale 50 must reach Lua as 80 per cent; the second broadcast, 10 of 100, as
		// 10.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		// Runs the queued broadcast so the receiver sends to Lua before the next one is posted.
		ShadowLooper.idleMainLooper();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100)
				.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("{\"per\":80}", "{\"per\":10}"), GameHarness.luaCalls(11));
		// Charging reaches Lua as status 2 and discharging as 1; these are the values the script
		// receives, not the BatteryManager constants.
		assertEquals(List.of("{\"status\":2}", "{\"status\":1}"), GameHarness.luaCalls(12));
	}

	@Test
	public void networkChangesReachLua() throws Exception {
		GameHarness.startGame();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		DeviceUtils.setNetworkTypeListener(13);
		// Each type is made the active network in turn and announced with a broadcast; the
		// expected Lua texts map Wi-Fi to 1, mobile to 2 and Ethernet to 0.
		int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
		for (int type : types) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowLooper.idleMainLooper();
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network getAPNType gives 0, yet the broadcast below must reach Lua as
		// type 3.
		assertEquals(0, DeviceUtils.getAPNType());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("{\"type\":1}", "{\"type\":2}", "{\"type\":0}", "{\"type\":3}"), GameHarness.luaCalls(13));
	}

	@Test
	public void memoryInMegabytes() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 512 MiB free and 2048 MiB total in bytes must come back as 512 and 2048, so the results
		// are in megabytes.
		info.availMem = 512L * 1024 * 1024;
		info.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(512, DeviceUtils.getFreeMemory());
		assertEquals(2048, DeviceUtils.getTotalMemory());
	}

	@Test
	public void deviceFacts() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		ShadowBuild.setModel("MI 8");
		AppActivity activity = GameHarness.startGame().get();
		// The manufacturer and the model are joined by one space.
		assertEquals("Xiaomi MI 8", DeviceUtils.getDeviceModel());
		assertEquals(Build.VERSION.RELEASE, DeviceUtils.getOSVersion());
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// The screen size is width and height joined by an underscore, e.g. 1080_1920.
		assertEquals(size.x + "_" + size.y, DeviceUtils.getDeviceScreen());
		int statusBar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Compared with the system status_bar_height dimension read from the activity's resources.
		assertEquals(activity.getResources().getDimensionPixelSize(statusBar), DeviceUtils.getSpecialPhonePoint());
		long now = Long.parseLong(DeviceUtils.getDeviceSystemTime());
		// The system time is in milliseconds, as text; five seconds of slack allow for a slow run.
		assertTrue(Math.abs(now - System.currentTimeMillis()) < 5000);
		// MD5 is given as 32 lower-case hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.stringToMD5("abc"));
	}

	@Test
	public void clipboardGivesTheTextBack() throws Exception {
		GameHarness.startGame();
		// Before anything is copied the clipboard gives back an empty string, not null.
		assertEquals("", DeviceUtils.getCopyStr());
		DeviceUtils.copyStr("邀请码 A1B2");
		assertEquals("邀请码 A1B2", DeviceUtils.getCopyStr());
	}

	@Test
	public void crashLogIsWrittenOnlyWhenOpenThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before init, so init records this list-filling handler as the one it passes
		// crashes to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		ZwCrashHandler.getInstance().init(app);
		FilenameFilter logs = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("crash_") && name.endsWith(".log");
			}
		};
		// The switch is off first, then on; the crash log count must go from 0 to 1.
		for (final boolean open : new boolean[] {false, true}) {
			DeviceUtils.setZwCrashInfoLogIsOpen(open);
			Thread crashing = new Thread(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("崩溃 " + open);
				}
			});
			crashing.start();
			// The uncaught-exception handlers run on the crashing thread before it ends, so after
			// join the log is written and the exception has been passed on.
			crashing.join();
			assertEquals("崩溃 " + open, handedOn.get(handedOn.size() - 1).getMessage());
			assertEquals(open ? 1 : 0, app.getFilesDir().listFiles(logs).length);
		}
		String log = new String(Files.readAllBytes(app.getFilesDir().listFiles(logs)[0].toPath()), "UTF-8");
		assertTrue(log.contains("IllegalStateException: 崩溃 true"));
		assertTrue(log.contains(DeviceUtils.getDeviceModel()));
		// The version name of the app under test is 1.0.0, so the report carries it.
		assertTrue(log.contains("1.0.0"));
	}
}
