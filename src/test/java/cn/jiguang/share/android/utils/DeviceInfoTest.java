/*
 * Robolectric tests for DeviceInfo, which builds a device and app profile. setUp changes the app's
 * live package info (signature, version, install time) and clears the instance's init flag. Each
 * test then sets permissions, the telephony device id, the secure Android ID, system properties or
 * storage state, and calls init. It then checks what the accessors, toMap, toJson and toString
 * report. The soleId test also pins down how soleId falls back when values are empty.
 */
package cn.jiguang.share.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/**
	 * The expected profile keys in the order toString must list them. Its length, 23, is also the
	 * expected size of both toMap and toJson.
	 */
	private static final String[] FIELDS = { "appname", "pkgname", "signature", "osRelease", "model", "baseband", "device",
			"width", "height", "android_id", "imei", "mac_address", "netType", "versionCode", "versionName", "uuid", "soleId",
			"os", "osVersion", "timezone", "language", "installTime", "firstStartTime" };

	private Application app;
	private DeviceInfo info;
	/**
	 * A fixed signature lets the test work out the expected MD5 digest itself.
	 */
	private Signature signature = new Signature("30820122a1b2c3d4");

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PackageInfo packageInfo = packageInfo();
		packageInfo.signatures = new Signature[] { signature };
		packageInfo.versionName = "1.0.0-0123456789abcdefghijklmnopqrstuvwxyz";
		packageInfo.versionCode = 42;
		packageInfo.firstInstallTime = 1234567L;
		info = DeviceInfo.getInstance();
		// The init flag is cleared so that the next init collects the profile again. The tests
		// below clear it again before each repeated init.
		info.setInit(false);
	}

	private PackageInfo packageInfo() {
		// Returns the package manager's own mutable PackageInfo, so changes made to it are seen by
		// code that later queries the package.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	/**
	 * Marks the permission both as requested and granted in the package info and as granted at
	 * runtime.
	 */
	private void grant(String permission) {
		PackageInfo packageInfo = packageInfo();
		packageInfo.requestedPermissions = new String[] { permission };
		packageInfo.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		shadowOf(app).grantPermissions(permission);
	}

	private void setDeviceId(String deviceId) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	@Test
	public void initCollectsTheProfile() throws Exception {
		// A null context must leave the profile uninitialized.
		info.init(null);
		assertFalse(info.isInit());

		grant(Manifest.permission.READ_PHONE_STATE);
		setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The baseband is expected to come from this system property.
		ShadowSystemProperties.override("gsm.version.baseband", "M8994F-2.6.42.5.03");
		info.init(app);

		assertTrue(info.isInit());
		PackageManager pm = app.getPackageManager();
		assertEquals(pm.getApplicationLabel(app.getApplicationInfo()).toString(), info.getAppname());
		assertEquals(app.getPackageName(), info.getPkgname());
		// The expected signature is the MD5 of the signature's character form as ASCII.
		// BigInteger(1, ...) reads the digest as positive, and %032x pads it back to 32 hex digits
		// when it has leading zeros.
		byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toCharsString().getBytes("US-ASCII"));
		assertEquals(String.format("%032x", new java.math.BigInteger(1, digest)), info.getSignature());
		// The versionName is expected to be cut to 30 characters: "1.0.0-" (6) plus ten digits
		// plus "abcdefghijklmn" (14).
		assertEquals("1.0.0-0123456789abcdefghijklmn", info.getVersionName());
		assertEquals(42, info.getVersionCode());
		// installTime is firstInstallTime written as a decimal string.
		assertEquals("1234567", info.getInstallTime());
		assertEquals("android", info.getOs());
		assertEquals(Build.VERSION.RELEASE, info.getOsRelease());
		assertEquals(Build.VERSION.SDK_INT + "", info.getOsVersion());
		assertEquals(Build.MODEL, info.getModel());
		assertEquals(Build.DEVICE, info.getDevice());
		assertEquals("M8994F-2.6.42.5.03", info.getBaseband());
		assertEquals("9774d56d682e549c", info.getAndroid_id());
		assertEquals("356938035643809", info.getImei());
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.getWidth());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, info.getHeight());
		// The time zone is expected as its short standard-time name, with daylight saving ignored.
		assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), info.getTimezone());
		assertEquals(Locale.getDefault().getLanguage(), info.getLanguage());
	}

	@Test
	public void soleIdIsTheFirstNonEmptyOfMacImeiAndroidIdAndUuid() {
		grant(Manifest.permission.READ_PHONE_STATE);
		setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		info.init(app);
		String mac = info.getMac_address();
		// The MAC address may be empty under Robolectric, so the expected value falls back in
		// order. If the MAC is empty and the IMEI is set, soleId is "356938035643809".
		assertEquals(TextUtils.isEmpty(mac) ? "356938035643809" : mac, info.getSoleId());

		// With no device id the IMEI is empty, so the Android ID comes next.
		setDeviceId(null);
		info.setInit(false);
		info.init(app);
		assertEquals(TextUtils.isEmpty(mac) ? "9774d56d682e549c" : mac, info.getSoleId());

		// An empty Android ID leaves the generated UUID as the last fallback.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		info.setInit(false);
		info.init(app);
		assertEquals(TextUtils.isEmpty(mac) ? info.getUuid() : mac, info.getSoleId());
	}

	@Test
	public void uuidAndFirstStartTimeAreMadeOnceAndReadBack() {
		info.init(app);
		String uuid = info.getUuid();
		String firstStartTime = info.getFirstStartTime();
		assertFalse(TextUtils.isEmpty(uuid));
		assertFalse(TextUtils.isEmpty(firstStartTime));
		assertNotEquals(uuid, firstStartTime);

		// Clearing the in-memory values and re-running init must return the same UUID and first
		// start time. So both must be stored and read back rather than made again.
		info.setUuid(null);
		info.setFirstStartTime(null);
		info.setInit(false);
		info.init(app);
		assertEquals(uuid, info.getUuid());
		assertEquals(firstStartTime, info.getFirstStartTime());
	}

	@Test
	public void toStringListsEachFieldUnderItsLabel() {
		info.init(app);
		Map<String, String> map = info.toMap();
		StringBuilder expected = new StringBuilder();
		for (String field : FIELDS) {
			// The separator ", " goes only between entries, giving "appname=..., pkgname=...".
			expected.append(expected.length() == 0 ? "" : ", ").append(field).append('=').append(map.get(field));
		}
		assertEquals(expected.toString(), info.toString());
	}

	@Test
	public void toMapAndToJsonHoldTheProfile() throws Exception {
		info.init(app);
		Map<String, String> map = info.toMap();
		JSONObject json = info.toJson();
		// Numeric fields such as width and versionCode appear as decimal strings in both the map
		// and the JSON.
		assertEquals(FIELDS.length, map.size());
		assertEquals(info.getPkgname(), map.get("pkgname"));
		assertEquals(info.getSignature(), map.get("signature"));
		assertEquals(info.getWidth() + "", map.get("width"));
		assertEquals(info.getVersionCode() + "", map.get("versionCode"));
		assertEquals(info.getUuid(), map.get("uuid"));
		assertEquals(info.getFirstStartTime(), map.get("firstStartTime"));
		assertEquals(FIELDS.length, json.length());
		assertEquals(info.getPkgname(), json.getString("pkgname"));
		assertEquals(info.getHeight() + "", json.getString("height"));
		assertEquals(info.getSoleId(), json.getString("soleId"));
	}

	@Test
	public void getImeiNeedsReadPhoneState() {
		setDeviceId("356938035643809");
		// Without READ_PHONE_STATE the IMEI is reported as an empty string, not the device id.
		assertEquals("", DeviceInfo.getImei(app));
		grant(Manifest.permission.READ_PHONE_STATE);
		assertEquals("356938035643809", DeviceInfo.getImei(app));

		// The telephony shadow now refuses, so init must record an empty IMEI even though the
		// permission is granted.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		info.init(app);
		assertEquals("", info.getImei());
	}

	@Test
	public void checkPermissionFollowsTheRuntimeGrant() {
		info.init(app);
		assertFalse(info.checkPermission(Manifest.permission.CAMERA));
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(info.checkPermission(Manifest.permission.CAMERA));
	}

	@Test
	public void sdcardIsUsableOnlyWhenMountedAndWritable() {
		info.init(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Being mounted alone is not enough: WRITE_EXTERNAL_STORAGE is also required, and
		// unmounting makes it false again.
		assertFalse(info.getSdcardState());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(info.getSdcardState());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(info.getSdcardState());
		// The path is reported whatever the mount state.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), info.getSdcardPath());
	}

	@Test
	public void filterSpecialCharacterKeepsLettersAndDigitsOfAnyScript() {
		// Spaces, hyphen, underscore, "!" and the newline are dropped, while Latin, CJK and
		// Arabic-Indic characters are kept. Both null and "" give "".
		assertEquals("Ab1中文٣", DeviceInfo.filterSpecialCharacter("A b-1_中文!٣\n"));
		assertEquals("", DeviceInfo.filterSpecialCharacter(null));
		assertEquals("", DeviceInfo.filterSpecialCharacter(""));
	}

	@Test
	public void commitStringStoresTheValue() {
		info.init(app);
		info.commitString("channel", "store");
		// The value must be readable at once through the same SharedPreferences that DeviceInfo
		// exposes.
		assertEquals("store", info.getmSharedPreferences().getString("channel", null));
	}

}
