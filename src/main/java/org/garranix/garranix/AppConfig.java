/*
 * Holds app-wide settings as mutable static fields on an enum with no constants, so it can never
 * be instantiated.
 */
package org.garranix.garranix;

enum AppConfig
{
    ;

    //************** App Info ***************
    public static String Dev_Email = "studio@mail.example";
    public static boolean sendEmailToUS = true;
    public static boolean MyKetMoreGames = true;

    /******Modes*******/
    public static int activeLayout = 1;
    /******Modes*******/

    //************** Ads Control Info
    public static boolean showTapsellVideoAds = false;
    public static String adApiHost = "http://ads.example/AdApi";
    /**
     * Computed once when the class is initialized, so reassigning adApiHost later leaves this and
     * adApiUrl unchanged.
     */
    public static String smallBannerLink = adApiHost + "/small.gif";
    public static String adApiUrl = adApiHost + "/api.php";


}
