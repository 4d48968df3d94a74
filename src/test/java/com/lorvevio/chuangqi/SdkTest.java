/*
 * Robolectric tests for GameApiHelper's SDK calls and for DeviceUtils' reports to the login
 * server. Login answers arrive on another thread and reach Lua through the bridge log, so the
 * tests poll with GameHarness.waitFor. The login server runs once per JVM and keeps every request
 * body by path, so counts taken from it include requests made by earlier tests. SDK state is read
 * and reset through ReflectionHelpers on QYManager, OasSDKHelper and GameApiHelper's statics.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.api.OasSDKHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.utils.LogUtil;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import loginserver.LoginServer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 to 10, 16 and 17: login, logout, role reports, pay, exit, device report, first start. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	@After
	public void tearDown() {
		// Routes requests to login-main.example through the proxy again, so the excluded host set
		// in the login test does not affect later tests.
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * Waits until Lua has received something on this handler, then parses the first text as JSON.
	 */
	private static JSONObject loginAnswer(final int handler) throws Exception {
		GameHarness.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !GameHarness.luaCalls(handler).isEmpty();
			}
		});
		return new JSONObject(GameHarness.luaCalls(handler).get(0));
	}

	private static String guestId() {
		// The guest id the SDK holds after login, which the login answer must carry as sid.
		return ReflectionHelpers.getField(QYManager.getInstace(), "mGuestId");
	}

	@Test
	public void loginAnswerReachesLuaFromTheMainOrTheBackupHost() throws Exception {
		GameHarness.startGame();
		// Handler 7 logs in through the main host; handler 8 logs in after the main host has been
		// cut off from the login server.
		for (int handler : new int[] {7, 8}) {
			if (handler == 8) {
				// the main host is not sent through the stand-in, so its request fails
				System.setProperty("http.nonProxyHosts", "login-main.example");
			}
			GameApiHelper.setLoginCallbackHandler(handler);
			GameApiHelper.login();
			JSONObject answer = loginAnswer(handler);
			assertEquals(guestId(), answer.getString("sid"));
			assertEquals(0, answer.getInt("code"));
			// The null checkLogin result is logged only in the round where the main host fails,
			// yet both rounds deliver the same answer.
			assertEquals(handler == 8, GameHarness.logged("Chuanqi", "checkLogin result: null"));
		}
	}

	@Test
	public void loginAnswerIsKeptUntilAHandlerIsSet() throws Exception {
		GameHarness.startGame();
		// Handler 0 means no Lua function is set, so the answer must be kept in mretLoginStr
		// instead of being sent.
		ReflectionHelpers.setStaticField(GameApiHelper.class, "mLoginCallbackHandler", 0);
		GameApiHelper.login();
		GameHarness.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getStaticField(GameApiHelper.class, "mretLoginStr") != null;
			}
		});
		GameApiHelper.setLoginCallbackHandler(9);
		// Setting the handler delivers the kept answer at once and clears it, so it is not sent
		// twice.
		assertEquals(guestId(), loginAnswer(9).getString("sid"));
		assertNull(ReflectionHelpers.getStaticField(GameApiHelper.class, "mretLoginStr"));
	}

	@Test
	public void loginBeforeSdkInitWaitsForIt() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		// With the SDK marked as not initialised, login must only be remembered; no login call may
		// reach the SDK yet.
		ReflectionHelpers.setField(OasSDKHelper.getInstance(), "isInited", false);
		GameApiHelper.setLoginCallbackHandler(10);
		GameApiHelper.login();
		assertFalse(GameHarness.logged(LogUtil.TAG, "login"));
		OasSDKHelper.getInstance().init(activity);
		assertEquals(guestId(), loginAnswer(10).getString("sid"));
		// the flag is never cleared: later tests start without a pending login
		ReflectionHelpers.setField(OasSDKHelper.getInstance(), "islogin", false);

		// a login asked for before GameApiHelper knows of the init is made once it does
		ReflectionHelpers.setStaticField(GameApiHelper.class, "mInited", false);
		// Resetting both flags makes login wait for GameApiHelper's own init as well as the SDK's.
		ReflectionHelpers.setField(OasSDKHelper.getInstance(), "isInited", false);
		GameApiHelper.setLoginCallbackHandler(11);
		GameApiHelper.login();
		OasSDKHelper.getInstance().init(activity);
		assertEquals(guestId(), loginAnswer(11).getString("sid"));
	}

	@Test
	public void logoutCallsLuaAndTheSdk() throws Exception {
		GameHarness.startGame();
		GameApiHelper.setLogoutCallbackHandler(5);
		GameApiHelper.logout();
		// Lua receives an empty text on logout, and the SDK is told as well.
		assertEquals("", GameHarness.luaCalls(5).get(0));
		assertTrue(GameHarness.logged(LogUtil.TAG, "logout"));
	}

	private static Object reported(String field) {
		// Reads a field of the role report that QYManager last received.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(QYManager.getInstace(), "mRoleInfos"), field);
	}

	@Test
	public void roleReports() throws Exception {
		GameHarness.startGame();
		GameApiHelper.setRoleData("r1", "张三", "12", "s1", "一区");
		// setRoleData only stores the role for later use; it must not send a report.
		assertNull(ReflectionHelpers.getField(QYManager.getInstace(), "mRoleInfos"));

		GameApiHelper.setCreateRole("r2", "李四", "s2", "二区", "1700000000");
		assertEquals(0, reported("infoType"));
		assertEquals("r2", reported("roleId"));
		// A new role is always reported at level 1, whatever the game passes.
		assertEquals("1", reported("roleLevel"));
		assertEquals("李四", reported("roleName"));
		assertEquals("s2", reported("serverId"));
		assertEquals("二区", reported("serverName"));
		assertEquals("1700000000", reported("createRoleTime"));

		GameApiHelper.setEnterServerData("r2", "李四", "5", "s2", "二区", "战士", "", "0", "1700000100");
		// Report types run 0 for create, 1 for entering a server and 2 for a level-up; each report
		// updates the level.
		assertEquals(1, reported("infoType"));
		assertEquals("5", reported("roleLevel"));

		GameApiHelper.setLevelUpgrade("r2", "李四", "6", "s2", "二区", "战士", "", "0", "1700000200");
		assertEquals(2, reported("infoType"));
		assertEquals("6", reported("roleLevel"));
		assertEquals("1700000200", reported("roleUpLevelTime"));
	}

	@Test
	public void payMakesAnOrder() throws Exception {
		GameHarness.startGame();
		GameApiHelper.setRoleData("r1", "张三", "12", "s1", "一区");
		long before = System.currentTimeMillis();
		// setRoleData must come first, since the order takes its role id and name from it.
		GameApiHelper.pay(650, "60元宝", 3, 1, "1001,s1,r1,extra", 0);
		Object order = ReflectionHelpers.getField(QYManager.getInstace(), "mPayInfo");
		// An amount of 650 ends as money 6, a whole number with the remaining 50 dropped.
		assertEquals(6, (int) ReflectionHelpers.getField(order, "money"));
		assertEquals("r1", ReflectionHelpers.getField(order, "roleId"));
		assertEquals("张三", ReflectionHelpers.getField(order, "roleName"));
		// Only the first three comma parts are kept: 1001,s1,r1,extra becomes 1001,s1,r1.
		assertEquals("1001,s1,r1", ReflectionHelpers.getField(order, "callBackStr"));
		assertEquals("3", ReflectionHelpers.getField(order, "productId"));
		assertEquals("60元宝", ReflectionHelpers.getField(order, "productName"));
		long orderId = Long.parseLong((String) ReflectionHelpers.getField(order, "cpOrderId"));
		// The order id is the time in milliseconds when pay ran, so it lies between the two clock
		// readings.
		assertTrue(orderId >= before && orderId <= System.currentTimeMillis());
		// Under the test SDK the payment ends with the failed-or-left message in the log.
		assertTrue(GameHarness.logged("SDKHelper", "支付失败或者退出支付页面"));
	}

	@Test
	public void exitAndBackEndTheGame() throws Exception {
		for (final boolean back : new boolean[] {false, true}) {
			// The log is cleared each round, so the checks below see only this round's SDK calls.
			ShadowLog.clear();
			final AppActivity activity = GameHarness.startGame().get();
			Integer status = GameHarness.exitStatus(new Runnable() {
				@Override
				public void run() {
					if (back) {
						activity.onBackPressed();
					} else {
						GameApiHelper.exit(3);
					}
				}
			});
			// Both exit(3) and Back end with System.exit(0); the status asked for is 0 in both
			// cases.
			assertEquals(Integer.valueOf(0), status);
			assertTrue(GameHarness.logged(LogUtil.TAG, "sdkExit"));
			assertTrue(GameHarness.logged(LogUtil.TAG, "sdkDestroy"));
			assertTrue(activity.isFinishing());
			// Besides exiting, the activity must finish and the process must be killed.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		}
	}

	/**
	 * Turns a form-encoded body into a map; each pair must contain an equals sign, and only the
	 * first one splits, so a value may contain more.
	 */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	/**
	 * Waits until the server has at least count bodies for this path, then returns all of them in
	 * arrival order.
	 */
	private static List<String> posted(final String name, final int count) throws Exception {
		GameHarness.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return GameHarness.loginServer().getBodies(name).size() >= count;
			}
		});
		return GameHarness.loginServer().getBodies(name);
	}

	@Test
	public void deviceReportIsSigned() throws Exception {
		GameHarness.startGame();
		DeviceUtils.postDeviceData();
		Map<String, String> f = form(posted("appInit.html", 1).get(0));
		assertEquals("7119", f.get("channel"));
		assertEquals(DeviceUtils.getDeviceId(), f.get("devno"));
		assertEquals(DeviceUtils.getDeviceModel(), f.get("phone_model"));
		assertEquals("android", f.get("type"));
		assertEquals("0", f.get("sub_id"));
		assertTrue(new JSONObject(f.get("devsource")).has("androidid"));
		// The signed text joins the fields in key order, channel through type, and appends the key
		// with no separator; sub_id is sent but not signed.
		String signed = "channel=" + f.get("channel") + "&devno=" + f.get("devno") + "&devsource=" + f.get("devsource")
				+ "&nname=" + f.get("nname") + "&ntype=" + f.get("ntype") + "&phone_model=" + f.get("phone_model")
				+ "&type=android" + "YOUR_SIGN_KEY";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
		// %032x keeps leading zeros, so the digest is always 32 lower-case hex digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), f.get("sign"));
	}

	@Test
	public void firstStartEventIsPostedOncePerInstall() throws Exception {
		LoginServer server = GameHarness.loginServer();
		// Earlier tests in this JVM may have posted already, so only posts after this count are
		// this test's.
		int before = server.getBodies("logAppEvent").size();
		GameHarness.startGame();
		Map<String, String> f = form(posted("logAppEvent", before + 1).get(before));
		// The event is keyed by the random device id, not by getDeviceId.
		assertEquals(DeviceUtils.getDeviceIdWithRandom(), f.get("dev_key"));
		assertEquals("enter", f.get("evt"));
		assertEquals("7119", f.get("channel"));

		GameHarness.startGame();
		// A second start must add no event; the half-second wait gives a stray post time to
		// arrive.
		Thread.sleep(500);
		assertEquals(before + 1, server.getBodies("logAppEvent").size());
	}
}
