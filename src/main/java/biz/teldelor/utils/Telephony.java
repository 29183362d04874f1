/*
 * Static helpers that read SIM and device details through the TelephonyManager and PackageManager
 * obtained from the given Context. No state is kept; each call looks up the system service again.
 * getSimOperator collapses missing values into "000", which Pricepoints checks to decide whether
 * to send an operator.
 */
package biz.teldelor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class Telephony {
    public static int getSimStatus(Context context){
        TelephonyManager tm = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();
    }
    public static String getSimOperator(Context context){
        TelephonyManager tm = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator=tm.getSimOperator();
        // Null and empty both become "000", so callers test a single value.
        if (operator==null)
            operator="000";
        else if (operator.equals(""))
            operator="000";
        return operator;
    }
    public static boolean isPhone(Context context){
        PackageManager pm= context.getPackageManager();
        // True when the device declares telephony support, whether or not a SIM is present.
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
    public static boolean isSimReady(Context context){
        // Any state other than SIM_STATE_READY, such as absent or locked, gives false.
        if (getSimStatus(context)==TelephonyManager.SIM_STATE_READY) return true;
        else return false;
    }
    public static String getImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returned unchanged, so a null from the platform reaches the caller.
        return telephonyManager.getDeviceId();
    }
    public static String getMsisdn(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }
}
