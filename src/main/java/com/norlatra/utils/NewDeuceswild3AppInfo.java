/*
 * Collects device, app, locale and telephony details into one JSON object for registration.
 * newDeuceswild3CreateInstance stores the singleton. newDeuceswild3InitSysInfo rebuilds the object
 * on every call and returns its text. newDeuceswild3GetRegisterInfo returns the stored text, or
 * null before the first init. The device_id entry comes from NewDeuceswild3AndroidIDManager.
 */
package com.norlatra.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norlatra.NewDeuceswild3AppActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeuceswild3AppInfo {
    private static NewDeuceswild3AppInfo instance;
    private NewDeuceswild3AppActivity context;
    private JSONObject sysinfo;

    private NewDeuceswild3AppInfo(NewDeuceswild3AppActivity activity) {
        this.context = activity;
    }

    public static NewDeuceswild3AppInfo newDeuceswild3CreateInstance(NewDeuceswild3AppActivity activity) {
        instance = new NewDeuceswild3AppInfo(activity);
        return instance;
    }

    public static NewDeuceswild3AppInfo newDeuceswild3GetInstance() {
        return instance;
    }

    public String newDeuceswild3GetAppVersion() {
        try {
            // Returns the integer versionCode as text, for example "42". The "000000" fallback is
            // used only when the package lookup fails.
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "000000";
        }
    }

    private String newDeuceswild3GetPhoneTypeString(int phoneType) {
        String phoneTypeStr;
        // TelephonyManager's NONE, GSM, CDMA and SIP phone types get their names. Any other value
        // is returned as its number, for example "7".
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneTypeStr = "NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeStr = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeStr = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeStr = "SIP";
                break;
            default:
                phoneTypeStr = String.valueOf(phoneType);
        }
        return phoneTypeStr;
    }

    public String newDeuceswild3GetRegisterInfo() {
        // The field is read once into a local, so the null check, the lock and the serialization
        // all use the same object even if init replaces sysinfo meanwhile.
        JSONObject info = this.sysinfo;
        if (info == null) {
            return null;
        }
        synchronized (info) {
            return info.toString();
        }
    }

    public String newDeuceswild3InitSysInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String SIMSerialNo = "";
            String phoneNumber = "";
            String strIMEI = "";
            String softwareVersion = "";
            // Without READ_PHONE_STATE, or where Android 10 and later refuse them even with it, the
            // SIM serial, IMEI and software version stay empty strings. phone_number is always empty.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // On Android 10 and later these calls can throw SecurityException even with
                    // the permission. The catch keeps the other fields being filled, with these
                    // left empty.
                    SIMSerialNo = telephonyManager.getSimSerialNumber();
                    strIMEI = telephonyManager.getDeviceId();
                    softwareVersion = telephonyManager.getDeviceSoftwareVersion();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            String operatorName = telephonyManager.getNetworkOperatorName();
            String simCountryCode = telephonyManager.getSimCountryIso();
            String simOperatorName = telephonyManager.getSimOperatorName();

            // The phone type is stored as a name, such as "GSM", or as a bare number for unnamed
            // types.
            String phoneTypeStr = newDeuceswild3GetPhoneTypeString(telephonyManager.getPhoneType());
            String language = this.newDeuceswild3GetPreferredLanguage();
            String networkCountryCode = telephonyManager.getNetworkCountryIso();

            // A new object is assigned before the puts. If a put throws, the entries added so far
            // remain and are still logged and returned.
            this.sysinfo = new JSONObject();
            this.sysinfo.put("manufacturer", Build.MANUFACTURER); //Manufacturer
            this.sysinfo.put("model", Build.MODEL); //Model
            this.sysinfo.put("product", Build.PRODUCT);
            this.sysinfo.put("language", language);
            this.sysinfo.put("package_name", this.context.getPackageName());
            this.sysinfo.put("version", this.newDeuceswild3GetAppVersion());
            this.sysinfo.put("source", "acmegames_gp");
            // The persisted identifier gets a "udid_" prefix, for example "udid_" followed by the
            // UUID string.
            this.sysinfo.put("device_id", "udid_" + newDeuceswild3GetDeviceID());
            this.sysinfo.put("imei", strIMEI);
            // This country comes from the default locale, apart from the SIM and network country
            // codes read from TelephonyManager.
            this.sysinfo.put("country", Locale.getDefault().getCountry());
            this.sysinfo.put("phone_number", phoneNumber);
            this.sysinfo.put("software_version", softwareVersion);
            this.sysinfo.put("oper_name", operatorName);
            this.sysinfo.put("sim_country_code", simCountryCode);
            this.sysinfo.put("sim_operator", simOperatorName);
            this.sysinfo.put("sim_serial_no", SIMSerialNo);
            this.sysinfo.put("phone_type", phoneTypeStr);
            this.sysinfo.put("network_country_code", networkCountryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Register INFO",sysinfo.toString());

        return this.sysinfo.toString();
    }

    private static String newDeuceswild3GetDeviceID() {
        return NewDeuceswild3AndroidIDManager.newDeuceswild3GetID();
    }

    public String newDeuceswild3GetPreferredLanguage() {
        // Returns the language code of the default locale, for example "en".
        return Locale.getDefault().getLanguage();
    }

}
