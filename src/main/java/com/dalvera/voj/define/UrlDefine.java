/*
 * Holds server and endpoint addresses. API, DATA_SERVER and WEB_SERVER are fixed when the class
 * loads, and DebugDefine.DEBUG_MODE chooses between the development and live servers unless the
 * voj.server system property overrides them. Most endpoint constants are built from API, so later
 * changes to DEBUG_MODE or to the property do not reach them.
 */
package com.dalvera.voj.define;

public class UrlDefine
{
    /**
     * The live pair: one server for data, one for the API and web pages.
     */
    public static final String LIVE_DATA_SERVER = "https://data.drivelog.example";
    public static final String LIVE_SERVER = "https://cds.drivelog.example";

    /**
     * The development pair, over plain HTTP.
     */
    public static final String DEV_DATA_SERVER = "http://cds.appmaker.example";
    public static final String DEV_SERVER = "http://203.0.113.10";


    /**
     * The banner endpoints are fixed and follow neither the debug switch nor the override.
     */
    public static final String BANNER_URL = "http://pms.appmaker.example/";
    public static final String GET_BANNERS = BANNER_URL + "api/getBanners.php";

    // 설정 voj.server 가 있으면 이름 붙은 서버 대신 그 주소 (이 기계의 대체 서버)
    public static String host(String named)
    {
        // Returns the voj.server system property when it is set, otherwise the given address; one
        // property replaces every server chosen through here, both API and data.
        return System.getProperty("voj.server", named);
    }

    /**
     * DEBUG_MODE is read at the moment of the call, so the value it holds during class loading is
     * the one the constants keep.
     */
    private static String getServerUrl()
    {
        return host(DebugDefine.DEBUG_MODE ? DEV_SERVER : LIVE_SERVER);
    }

    private static String getDataServerUrl()
    {
        return host(DebugDefine.DEBUG_MODE ? DEV_DATA_SERVER : LIVE_DATA_SERVER);
    }

    /**
     * Evaluated at class load: with DEBUG_MODE false and no property set, this is the live server
     * followed by /api.
     */
    public static final String API = getServerUrl() + "/api";
    public static final String DATA_SERVER = getDataServerUrl();

    public static final String WEB_SERVER = getServerUrl() + "/www";
    public static final String CREATE_EXCEL_FILE = API + "/createExcelFile.php";
    public static final String CREATE_EXCEL_FILE_V2 = API + "/serverCreateExcelFile.php";
    public static final String CREATE_EXCEL_FILE_LIST_TYPE_V2 = API + "/serverCreateExcelFileListType.php";


    /**
     * Both pages are served from WEB_SERVER.
     */
    public static final String GUIDE = WEB_SERVER + "/guide_app.html";
    public static final String FAQ = WEB_SERVER + "/faq.html";

    /**
     * User and account endpoints, each a PHP script under API.
     */
    public static final String GET_USER = API + "/getUser.php";
    public static final String REGIST_USER = API + "/registUser.php";
    public static final String ID_CHECK = API + "/uidDuplicationCheck.php";
    public static final String UN_REGISTER_USER = API + "/unRegistUser.php";
    public static final String LOGIN = API + "/login.php";
    public static final String GET_COMPANYS = API + "/getCompanys.php";
    public static final String GET_STAFF = API + "/getStaff.php";
    public static final String SET_STAFF = API + "/setStaff.php";
    public static final String SET_USER = API + "/setUser.php";
    public static final String SET_CLIENT_KEY = API + "/setClientKey.php";

    /**
     * Operating journal endpoints under API.
     */
    public static final String SET_OPERATING_JOURNAL = API + "/setOperatingJournal.php";
    public static final String GET_OPERATING_JOURNALS = API + "/getOperatingJournals.php";
    public static final String GET_OPERATING_JOURNAL = API + "/getOperatingJournal.php";
    public static final String REMOVE_OPERATING_JOURNAL = API + "/removeOperatingJournal.php";
    public static final String MERGE_OPERATING_JOURNAL = API + "/mergeOperatingJournal.php";
    public static final String SET_DUZON_DATA = API + "/setDuzonData.php";

    public static final String DATA_SYNC = API + "/dataSync.php";

    /**
     * Board endpoints live one level deeper, under API plus /board.
     */
    public static final String SET_BOARD = API + "/board/setBoard.php";
    public static final String GET_BOARD = API + "/board/getBoard.php";
    public static final String GET_BOARDS = API + "/board/getBoards.php";
    public static final String SET_BOARD_COMMENT = API + "/board/setBoardComment.php";
    public static final String REMOVE_BOARD_COMMENT = API + "/board/removeBoardComment.php";
    public static final String REMOVE_BOARD = API + "/board/removeBoard.php";
    public static final String BOARD_GOOD = API + "/board/setBoardGood.php";
    public static final String UPDATE_BOARD_COMMNET = API + "/board/updateBoardComment.php";

    public static final String CHANGE_PASSWORD = API + "/changePassword.php";

    public static final String SET_PROFILE = API + "/setProfile.php";

    /**
     * Fixed addresses that ignore the debug switch and the override.
     */
    public static final String APP_LINK = "http://cds.drivelog.example/appLink.html";
    public static final String APP_LINK_IMAGE = "http://cds.drivelog.example/images/app_thumb_img.png";

    public static final String AUTO_DRIVE_GUIDE = "http://www.taxguide.example/autoDriveGuide.html";

    public static final String SEARCH_PASSWORD = "https://cds.drivelog.example/password/password_lost.html";
    /**
     * A mail address, not a URL.
     */
    public static final String MAIL_ADDRESS = "support@drivelog.example";

    /**
     * Distance endpoints, built on API like the others.
     */
    public static final String SET_HYUNDAI_TOTAL_DISTANCE = API + "/setHyundaiTotalDistance.php";
    public static final String SET_HYUNDAI_DISTANCE = API + "/setHyundaiDistance.php";

    /**
     * A fixed address outside API, unaffected by the switch or the override.
     */
    public static final String CAR_INFO = "http://203.0.113.20/api/carNumberRequest.php";
}
