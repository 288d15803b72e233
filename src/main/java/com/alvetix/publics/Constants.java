/*
 * Holds app-wide settings: web service and payment endpoints, remote method names, SMS center
 * numbers, USSD codes, insurance type codes, timing intervals, and map tile and zoom settings. All
 * fields are static. Some are final, and the rest are plain static fields that other code can
 * reassign at run time.
 */
package com.alvetix.publics;

import org.osmdroid.util.GeoPoint;

public class Constants {
    /**
     * 1000 × 60 × 10 = 600,000 ms, ten minutes.
     */
    public static final long BACKGROUND_SERVICE_INTERVAL = 1000 * 60 * 10;
    public static String ApplicationVersion = "1.0";
    public static String ApplicationTicket = "YOUR_APPLICATION_TICKET";
    public static String WebServiceUrl = "https://mobileapp.company.example:16002/PublicServices.svc";
    public static String WebPaymentControlCodeUrl = "https://epay.company.example/payment/controlcode";
    public static String WebPaymentUrl = "https://epay.company.example";
    public static String WebAboutUsUrl = "http://company.example/%D8%A8%DB%8C%D9%85%D9%87-%D8%A7%DB%8C%D8%B1%D8%A7%D9%86-%D8%AF%D8%B1-%DB%8C%DA%A9-%D9%86%DA%AF%D8%A7%D9%87";
    public static String WebContactUsUrl = "http://company.example/%D8%AA%D9%85%D8%A7%D8%B3-%D8%A8%D8%A7-%D9%85%D8%A7";
    public static String AparatVideosUrl = "https://www.norbevex.com/etc/api/videobyuser/username/company.example";
    public static String RioUrl = "https://ikc.shaparak.ir/eshop/Olympic/Manage#!";
    /**
     * Each ServiceMethod constant holds the remote operation name, which can differ from the field
     * name: ServiceMethodGetRate holds "GetPrice". ServiceMethodGetPassengerInfo is not final.
     */
    public static final String ServiceMethodSendMessage = "SendMessage";
    public static final String ServiceMethodGetName = "GetName";
    public static final String ServiceMethodGetOriginality = "GetOriginality";
    public static final String ServiceMethodGetHealthContractList = "GetHealthContractList";
    public static final String ServiceMethodGetRate = "GetPrice";
    public static final String ServiceMethodGetSaalesRate = "GetSaalesPrice";
    public static final String ServiceMethodGetLatestVersion = "GetLatestVersionInfo";
    public static final String ServiceMethodGetLatestVersion2 = "GetLatestVersionInfo2";
    public static final String ServiceMethodGetNewMessages = "GetLatestMessages";
    public static final String ServiceMethodGetLatestNewsInfo = "GetLatestNewsInfo";
    public static final String ServiceMethodRegisterPushToken = "RegisterPushToken";
    public static String ServiceMethodGetPassengerInfo = "GetPassengerInfo";
    public static final String ServiceMethodGetOpenHours = "GetOpenHours";
    public static final String ServiceMethodGetPersonDamages = "GetPersonDamages";
    public static final String ServiceMethodAddPaymentRequest = "AddPaymentRequest";
    public static final String ServiceMethodGetPaymentRequestInfo = "GetPaymentRequestInfo";
    public static final String ServiceMethodGetProfilePayment = "GetProfilePayment";
    public static final String ServiceMethodGetProfile = "GetProfile";
    public static final String ServiceMethodGetHcpTakmiliContracts = "GetHcpTakmiliContracts";
    public static final String ServiceMethodGetHcpTakmiliCovers = "GetHcpTakmiliCovers";
    public static final String ServiceMethodGetInsuredPersonsByContract = "GetInsuredPersonsByContract";
    public static final String ServiceMethodGetHcpTakmiliMoarefiname = "GetHcpTakmiliMoarefiname";
    public static final String ServiceMethodGetHcpRecords = "GetHcpRecords";
    public static final String ServiceMethodCancelPaymentRequest = "CancelPaymentRequest";

    public static final String ServiceMethodRegisterUser = "RegisterUser";
    public static final String ServiceMethodActivateUser = "ActivateUser";

    /**
     * These three hold one number in three written forms, differing only in prefix: plus sign,
     * "00" and none.
     */
    public static final String IIC_SMSCENTER = "+9850001234";
    public static final String IIC_SMSCENTER2 = "009850001234";
    public static final String IIC_SMSCENTER3 = "50001234";

    /**
     * The same three-form pattern for a second number, given here in two forms.
     */
    public static final String IIC_SMSCENTER4 = "50005678";
    public static final String IIC_SMSCENTER5 = "+9850005678";

    public static final String IIC_CALLCENTER = "01234";
    public static final String IIC_USSD_BADANE = "*2";
    public static final String IIC_USSD_OMR = "*1";
    public static final String IIC_USSD_SAALES = "*3";
    public static final String IIC_USSD_BASE = "*770*1234";

    /**
     * Insurance type codes are strings, not ints, so they compare with equals.
     */
    public static final String INSURANCE_TYPE_BADANE = "6";
    public static final String INSURANCE_TYPE_OMR = "1";
    public static final String INSURANCE_TYPE_SAALES = "5";

    public static final long SPLASH_SLEEP_TIME = 2000;
    public static final String ACTIVATION_KEYWORD = "active";
    public static final int NEWS_PAGE_COUNT = 5;

    /**
     * 1000 × 10 = 10,000 ms.
     */
    public static final int GPS_CHECK_INTERVAL = 1000 * 10;
    // 10 second,
    // in milliseconds
    public static final long SERVICEINTERVAL = 1000 * 60 * 60;

    /**
     * The final field is assigned once in the static block below; the array's elements can still
     * be replaced.
     */
    public static final String[] MapTMSUrl;

    static {
        MapTMSUrl = new String[]{"http://gis.company.example/gis/tiles/"};
    }

    /**
     * Tiles are 256 px square, and zoom is bounded from 10 to 15.
     */
    public static final int MapTileSize = 256;
    public static final int MapMaxZoom = 15;
    public static final int MapMinZoom = 10;

    /**
     * osmdroid's GeoPoint takes latitude first, then longitude. The field is not final, so the
     * default center can be replaced at run time.
     */
    public static GeoPoint DefaultCenterPoint = new GeoPoint(35.71, 51.41);

    /**
     * A float, unlike the int bounds MapMaxZoom and MapMinZoom.
     */
    public static final float DEFAULT_ZOOM = 15;
    public static final int ZOOM_DURATION = 350;
    /**
     * 1000 × 20 = 20,000 ms.
     */
    public static final int RECUURSIVE_SERVICE_CALL_INTERVAL = 1000 * 20;
}
