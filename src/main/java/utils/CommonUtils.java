package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Patterns;

import androidx.core.os.ConfigurationCompat;

import application.MyApplication;

import bean.CameraBean;

import camera.CameraManager;

import com.selmelin.MrCam.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: language, files, time, text checks and adding a camera.
 */
public class CommonUtils {

    /**
     * Names of the choices saved as "language_set". Index 0 follows the phone's language, the
     * others are the languages the app has resources for, in the order of lanLocales.
     */
    public static String[] lanStrings = {"Follow system / 跟随系统", "English", "简体中文"};
    private static final Locale[] lanLocales = {null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE};

    /**
     * Applies the saved language to the given context's resources, the application's resources and
     * the default locale, so isChinese and later string lookups follow it.
     */
    public static void setAppLanguage(Context context) {
        int index = SPUtils.getSPUtil(context).getInt("language_set", 0);
        Locale locale = index == 0 ? ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0) : lanLocales[index];
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Reads the whole stream as UTF-8 text, trimmed, and closes it.
     */
    public static String getString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Alarm types are 2 motion, 4 sound and 6 PIR; any other code gets the general name.
     */
    public static String getAlarmTypeText(int alarmType) {
        Context context = MyApplication.getContext();
        switch (alarmType) {
            case 2:
                return context.getString(R.string.alarmTypeMotion);
            case 4:
                return context.getString(R.string.alarmTypeSound);
            case 6:
                return context.getString(R.string.alarmTypePir);
            default:
                return context.getString(R.string.alarmTypeOther);
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * The device's directory in the app's external files directory (the internal one when there is
     * none), created if missing, without a trailing slash.
     */
    public static String getSavePath(Context context, String deviceId) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, deviceId);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTimeString(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void deleteDirectory(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String MD5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean isContainsLetter(String text) {
        return text.matches(".*[a-zA-Z].*");
    }

    /**
     * The connected Wi-Fi network's name without quotes, or "" when there is none.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * visitor marks a camera shared from another phone, which is added as a visitor. Returns
     * CameraManager.addCamera's result: 0 added, -1 already in the list.
     */
    public static int addCamera(String name, String did, String user, String pwd, boolean visitor) {
        CameraBean cameraBean = new CameraBean();
        cameraBean.setDeviceName(name);
        cameraBean.setDeviceID(did);
        cameraBean.setDeviceUser(user);
        cameraBean.setDevicePwd(pwd);
        cameraBean.setVisitor(visitor);
        return CameraManager.getInstance().addCamera(cameraBean);
    }

    public static boolean isNumeric(String text) {
        return text.matches("[0-9]+");
    }

    public static boolean isChar(String text) {
        return text.matches("[a-zA-Z]+");
    }

    public static boolean isEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static String Base64DecodeToString(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Seconds since the epoch; 0 for a null date, which stringToDate gives for text it cannot
     * parse.
     */
    public static long getEpochSeconds(Date date) {
        if (date == null) {
            return 0;
        }
        return date.getTime() / 1000;
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The device gives its zone in seconds with the sign flipped: -28800 is "GMT+08:00".
     */
    public static String tzToGMT(int tz) {
        int offset = -tz;
        String sign = offset >= 0 ? "+" : "-";
        offset = Math.abs(offset);
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, offset / 3600, offset % 3600 / 60);
    }

    /**
     * Removes repeated entries in place, keeping the first of each in order.
     */
    public static void removeDuplicate(List<String> list) {
        LinkedHashSet<String> set = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(set);
    }
}
