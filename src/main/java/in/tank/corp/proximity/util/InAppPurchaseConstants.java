/*
 * Plain static flags, false until something sets them and shared by every class in the process;
 * the tests reset them after each run.
 */
package in.tank.corp.proximity.util;

/**
 * What the user has bought. MainActivity restores mIsPremium from the "agc_premium" preference and
 * PremiumUserActivity sets it after a purchase. The other flags guard one premium gesture each.
 */
public class InAppPurchaseConstants {

    public static boolean mIsPremium = false;
    public static boolean mIsSilentCall = false;
    public static boolean mIsSpeakerPhone = false;
    public static boolean mIsAlarm = false;
    public static boolean mIsRam = false;
}
