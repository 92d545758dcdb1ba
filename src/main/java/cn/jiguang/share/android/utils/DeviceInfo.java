package cn.jiguang.share.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jiguang.share.android.net.ReflectHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

	private static DeviceInfo instance;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * app名字
	 */
	private String appname;
	/**
	 * 包名
	 */
	private String pkgname;
	/**
	 * 签名
	 */
	private String signature;
	/**
	 * 手机系统版本。
	 */
	private String osRelease;
	/**
	 * 手机产品型号。
	 */
	private String model;
	/**
	 * 手机无线电的软件版本号。
	 */
	private String baseband;
	/**
	 * 设备名称。
	 */
	private String device;
	/**
	 * android 唯一标识符，恢复出厂后会变化。
	 */
	private String androidId;
	/**
	 * imei设备唯一标识符。
	 */
	private String imei;
	/**
	 * 无线Mac地址。
	 */
	private String macAddress;
	/**
	 * 手机网络类型
	 */
	private String netType;
	/**
	 * 屏幕宽，像素
	 */
	private int width;
	/**
	 * 屏幕高 像素
	 */
	private int height;
	/**
	 * app versionCode.
	 */
	private int versionCode;
	/**
	 * app versionName.
	 */
	private String versionName;
	/**
	 * sdk生成的唯一标识符，每次安装生成一个新的。
	 */
	private String uuid;
	
	/**
	 * 首个非空的标识：mac、imei、android id 或 uuid。
	 */
	private String soleId;
	/**
	 * 操作系统标识。
	 */
	private String os;
	/**
	 * 操作系统版本号，sdk int.
	 */
	private String osVersion;
	
	/**
	 * 时区
	 */
	private String timezone;
	
	/**
	 * 语言
	 */
	private String language;
	
	private String installTime;
	
	private String firstStartTime;

	private transient AtomicBoolean initialized = new AtomicBoolean(false);

	private DeviceInfo() {
	}

	public void init(Context context) {
		if (initialized.get() || context == null) {
			return;
		}
		this.context = context;
		this.prefs = context.getSharedPreferences(strings[3], Context.MODE_PRIVATE);
		uuid = prefs.getString(strings[43], "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			commitString(strings[43], uuid);
		}
		firstStartTime = prefs.getString(strings[44], "");
		if (TextUtils.isEmpty(firstStartTime)) {
			firstStartTime = System.currentTimeMillis() + "";
			commitString(strings[44], firstStartTime);
		}
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		if (applicationInfo != null) {
			appname = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
		}
		loadPackageInfo(context);
		imei = getImei(context);
		macAddress = readMacAddress(context, "");
		String signstr = loadSignature(context);
		if (!TextUtils.isEmpty(signstr)) {
			signature = md5(signstr);
		}
		pkgname = context.getPackageName();
		osRelease = Build.VERSION.RELEASE;
		language = context.getResources().getConfiguration().locale.getLanguage();
		timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		osVersion = Build.VERSION.SDK_INT + "";
		os = strings[46];
		model = Build.MODEL;
		device = Build.DEVICE;
		baseband = invokeStringMethod(context, strings[47], strings[42]);
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), strings[45]);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm != null) {
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		soleId = pickIdentifier();
		initialized.set(true);
	}

	public boolean isInit() {
		return initialized.get();
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	private static ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(strings[3], strings[34], e);
			applicationInfo = null;
		}
		return applicationInfo;
	}

	private String pickIdentifier() {
		if (!TextUtils.isEmpty(macAddress)) {
			return macAddress;
		} else if (!TextUtils.isEmpty(imei)) {
			return imei;
		} else if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		return uuid;
	}

	private static String invokeStringMethod(Context context, String key, String defaultValue) {
		try {
			Class<?> targetClass = context.getClassLoader().loadClass(strings[40]);
			return (String) targetClass.getMethod(strings[41], new Class[] { String.class, String.class }).invoke(targetClass, new Object[] { key, defaultValue });
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e2) {
			return defaultValue;
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(strings[30]);
			char[] chars = text.toCharArray();
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			byte[] digest = messageDigest.digest(bytes);
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				int value = digest[i] & 255;
				if (value < 16) {
					stringBuffer.append("0");
				}
				stringBuffer.append(Integer.toHexString(value));
			}
			return stringBuffer.toString();
		} catch (Exception e) {
			Log.d(strings[3], strings[29]);
			return "";
		}
	}

	private static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private static String readMacAddress(Context context, String str) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (hasPermission(context, strings[39])) {
				try {
					String macAddress = ((WifiManager) context.getSystemService(strings[38])).getConnectionInfo().getMacAddress();
					if (!TextUtils.isEmpty(macAddress)) {
						str = macAddress;
					}
				} catch (Exception e) {
				}
			}
		} else {
			String firstLine = "";
			Process process = null;
			InputStreamReader inputStreamReader = null;
			LineNumberReader lineNumberReader = null;
			try {
				process = Runtime.getRuntime().exec(strings[37]);
				inputStreamReader = new InputStreamReader(process.getInputStream());
				lineNumberReader = new LineNumberReader(inputStreamReader);
				str = lineNumberReader.readLine();
				if (!TextUtils.isEmpty(str)) {
					firstLine = str.trim();
				}
				str = firstLine;
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				if (lineNumberReader != null) {
					try {
						lineNumberReader.close();
					} catch (IOException e3) {
						e3.printStackTrace();
					}
				}
			} catch (Exception e4) {
				e4.printStackTrace();
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e5) {
						e5.printStackTrace();
					}
				}
				if (lineNumberReader != null) {
					try {
						lineNumberReader.close();
					} catch (IOException e6) {
						e6.printStackTrace();
					}
				}
				str = firstLine;
			} catch (Throwable th) {
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e7) {
						e7.printStackTrace();
					}
				}
				if (lineNumberReader != null) {
					try {
						lineNumberReader.close();
					} catch (IOException e8) {
						e8.printStackTrace();
					}
				}
				throw th;
			} finally {
				if (process != null) {
					process.destroy();
				}
			}
		}
		return str;
	}

	private void loadPackageInfo(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			installTime = packageInfo.firstInstallTime +"";
			if (versionName.length() > 30) {
				versionName = versionName.substring(0, 30);
			}
		} catch (Exception e) {
			Logger.d(strings[3], strings[36]);
		}
	}

	private String loadSignature(Context context) {
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo packageInfo : installedPackages) {
			if (packageInfo.packageName.equals(context.getPackageName())) {
				return packageInfo.signatures[0].toCharsString();
			}
		}
		return null;
	}

	private static boolean hasPhoneStatePermission(Context context) {
		return hasPermission(context, strings[35]);
	}

	public static String filterSpecialCharacter(String str) {
		return TextUtils.isEmpty(str) ? "" : Pattern.compile(strings[1]).matcher(str).replaceAll("");
	}

	public static String getImei(Context context) {
		if (!hasPhoneStatePermission(context)) {
			return "";
		}
		try {
			String deviceId = ((TelephonyManager) context.getSystemService(strings[0])).getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getAndroid_id() {
		return androidId;
	}

	public String getAppname() {
		return appname;
	}

	public String getBaseband() {
		return baseband;
	}

	public String getDevice() {
		return device;
	}

	public String getFirstStartTime() {
		return firstStartTime;
	}

	public int getHeight() {
		return height;
	}

	public String getImei() {
		return imei;
	}

	public String getInstallTime() {
		return installTime;
	}

	public String getLanguage() {
		return language;
	}

	public String getMac_address() {
		return macAddress;
	}

	public String getModel() {
		return model;
	}

	public String getNetType() {
		return netType;
	}

	public String getOs() {
		return os;
	}

	public String getOsRelease() {
		return osRelease;
	}

	public String getOsVersion() {
		return osVersion;
	}


	public String getPkgname() {
		return pkgname;
	}


	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public boolean getSdcardState() {
		boolean usable = false;
		try {
			if (checkPermission(strings[4])) {
				if (strings[5].equals(Environment.getExternalStorageState())) {
					usable = true;
				}
			}
		} catch (Throwable th) {
			Logger.w(strings[3], strings[2] + th.getMessage());
		}
		return usable;
	}

	public String getSignature() {
		return signature;
	}

	public String getSoleId() {
		return soleId;
	}


	public String getTimezone() {
		return timezone;
	}

	public String getUuid() {
		return uuid;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getWidth() {
		return width;
	}

	public void setAndroid_id(String str) {
		androidId = str;
	}

	public void setAppname(String str) {
		appname = str;
	}

	public void setBaseband(String str) {
		baseband = str;
	}

	public void setDevice(String str) {
		device = str;
	}

	public void setFirstStartTime(String str) {
		firstStartTime = str;
	}

	public void setHeight(int i) {
		height = i;
	}

	public void setImei(String str) {
		imei = str;
	}

	public void setInit(boolean z) {
		initialized.set(z);
	}

	public void setInstallTime(String str) {
		installTime = str;
	}

	public void setLanguage(String str) {
		language = str;
	}

	public void setMac_address(String str) {
		macAddress = str;
	}

	public void setModel(String str) {
		model = str;
	}

	public void setNetType(String str) {
		netType = str;
	}

	public void setOs(String str) {
		os = str;
	}

	public void setOsRelease(String str) {
		osRelease = str;
	}

	public void setOsVersion(String str) {
		osVersion = str;
	}


	public void setPkgname(String str) {
		pkgname = str;
	}


	public void setSignature(String str) {
		signature = str;
	}

	public void setSoleId(String str) {
		soleId = str;
	}


	public SharedPreferences getmSharedPreferences() {
		return prefs;
	}

	public void setmSharedPreferences(SharedPreferences sharedPreferences) {
		prefs = sharedPreferences;
	}

	public void setTimezone(String str) {
		timezone = str;
	}

	public void setUuid(String str) {
		uuid = str;
	}

	public void setVersionCode(int i) {
		versionCode = i;
	}

	public void setVersionName(String str) {
		versionName = str;
	}

	public void setWidth(int i) {
		width = i;
	}

	@Override
	public String toString() {
		return strings[11] + appname + strings[6] + pkgname + strings[25] + signature + strings[20] + osRelease + strings[14] + model + strings[19] + baseband + strings[8] + device + strings[16] + width + strings[15] + height + strings[12] + androidId + strings[18] + imei + strings[21] + macAddress + strings[10] + netType + strings[27] + versionCode + strings[17] + versionName + strings[9] + uuid + strings[24] + soleId + strings[7] + os + strings[13] + osVersion + strings[22] + timezone + strings[28] + language + strings[26] + installTime + strings[23] + firstStartTime;
	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<>();
		map.put("appname", appname);
		map.put("pkgname", pkgname);
		map.put("signature", signature);
		map.put("osRelease", osRelease);
		map.put("model", model);
		map.put("baseband", baseband);
		map.put("device", device);
		map.put("width", width + "");
		map.put("height", height + "");
		map.put("android_id", androidId);
		map.put("imei", imei);
		map.put("mac_address", macAddress);
		map.put("netType", netType);
		map.put("versionCode", versionCode + "");
		map.put("versionName", versionName);
		map.put("uuid", uuid);
		map.put("soleId", soleId);
		map.put("os", os);
		map.put("osVersion", osVersion);
		map.put("timezone", timezone);
		map.put("language", language);
		map.put("installTime", installTime);
		map.put("firstStartTime", firstStartTime);
		return map;
	}

	public JSONObject toJson() {
		return new JSONObject(toMap());
	}

	public void commitString(String key, String value) {
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, value);
			edit.apply();
		}
	}

	public boolean checkPermission(String permission) {
		int permissionState;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				ReflectHelper.loadClass(strings[33]);
				Integer result = (Integer) ReflectHelper.invokeMethod(context, strings[32], new Object[]{permission});
				if (result == null) {
					permissionState = PackageManager.PERMISSION_DENIED;
				} else {
					permissionState = result.intValue();
				}
			} catch (Throwable th) {
				Logger.d(strings[3], strings[31] + th.getMessage());
				permissionState = PackageManager.PERMISSION_DENIED;
			}
		} else {
			permissionState = context.getPackageManager().checkPermission(permission, getPkgname());
		}
		return permissionState == PackageManager.PERMISSION_GRANTED;
	}

	private static final String[] strings;

	// XOR-encoded string table
	static {
		String[] encoded = {
				"L*I0r", "g\u001cz.lp?z.lr&[\u0003", "\u007f#Hyc\u001c0C?s\u001c6N;7O&E?eXbU*vH'\u001c~", "x'P7tY\u000bH8x", "],B,xU&\u0008.rN/O-dU-Hp@n\u000br\u001bHy\u001ar\u001bEr\u0003j\u0001Dh\rt\u001fPy", "Q-S0cY&", "\u0010bV5pR#K;*", "\u0010bI-*",
				"\u0010bB;aU!Cc", "\u0010bS+~X\u007f", "\u0010bH;ch;V;*", "]2V0vQ'\u001b", "\u0010bG0sN-O:HU&\u001b", "\u0010bI-AY0U7xR\u007f", "\u0010bK1sY.\u001b", "\u0010bN;~[*Rc",
				"\u0010bQ7sH*\u001b", "\u0010bP;eO+I0Y]/Cc", "\u0010bO3rU\u007f", "\u0010bD?dY G0s\u0001", "\u0010bI-EY.C?dY\u007f", "\u0010bK?tc#B:eY1Uc", "\u0010bR7zY8I0r\u0001", "\u0010b@7eO6u*vN6r7zY\u007f",
				"\u0010bU1{Y\u000bBc", "\u0010bU7pR#R+eY\u007f", "\u0010bO0dH#J2CU/Cc", "\u0010bP;eO+I0TS&Cc", "\u0010bJ?y[7G9r\u0001", "\u007f#Hyc\u001c/G5r\u001c6N;7Q&\u0013~xZbR6r\u001c1O9y]6S,r", "q\u0006\u0013", "_*C=|l'T3~O1O1y\u001c$G7{Y&\u001c~",
				"_*C=|o'J8GY0K7dO+I0", "],B,xU&\u0008=xR6C0c\u0012\u0001I0cY:R", "}2V2~_#R7xR\u000bH8x\u001c,I*7Z-S0s", "],B,xU&\u0008.rN/O-dU-HpEy\u0003b\u0001Gt\rh\u001bHo\u0016g\nR", "\u007f#Hyc\u001c0C?s\u001c6N;7l#E5v['o0qS", "_#R~8O;UqtP#U-8R'Rq`P#Hn8]&B,rO1", "K+@7", "],B,xU&\u0008.rN/O-dU-HpV\u007f\u0001c\rDc\u0015o\u0018^c\u0011r\u001fCy",
				"],B,xU&\u00081d\u0012\u0011_-cY/v,xL'T*~Y1", "['R", "I,M0xK,", "I7O:", "Z+T-cc1R?eH\u001dR7zY", "],B,xU&y7s", "],B,xU&", "[1KpaY0U7xRlD?dY G0s"
		};
		String[] strArr = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strArr[i] = decodeString(encoded[i]);
		}
		strings = strArr;
	}

	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// the first character is always processed before the length is checked
		do {
			char key;
			switch (index % 5) {
				case 0:
					key = '<';
					break;
				case 1:
					key = 'B';
					break;
				case 2:
					key = '&';
					break;
				case 3:
					key = '^';
					break;
				default:
					key = '\u0017';
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
