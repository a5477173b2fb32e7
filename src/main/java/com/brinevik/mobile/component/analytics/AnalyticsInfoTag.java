/*
 * Short key strings that tag the fields of analytics records, event type codes "1" to "7", a date
 * pattern, a preference key name, and a lookup that shortens Android view class names to acronyms.
 * The acronym table is filled once when the class loads. getAcronymName then returns the short
 * form of a simple class name, or the name itself when it is not listed.
 */
package com.brinevik.mobile.component.analytics;

import java.util.HashMap;

/**
 * 埋点字段
 */
public class AnalyticsInfoTag {

    /**
     *上下文关联信息
     */
    //sessionID
    public static final String SESSION_ID = "sid";
    //渠道编号
    public static final String CHANNEL_ID = "ci";
    //银行代号
    public static final String BANK_CODE = "bc";
    //用户ID
    public static final String USER_ID = "uid";
    //用户姓名
    public static final String CUST_NAME = "cne";
    //证件号码
    public static final String ECIF_CUST_NO = "ecn";
    //IP地址
    public static final String IP_ADDR = "ia";

    //时间信息
    //当前时间
    public static final String CURRENT_TIME = "ct";
    //当前时间戳
    public static final String CURRENT_TIME_STRING = "crt";

    //流程信息
    //操作页面id
    public static final String PAGE_ID = "pid";
    //模块编号
    public static final String MODULE_ID = "mid";
    //分享标记
    public static final String SHARE_FLAG = "sf";
    //操作页面片段
    public static final String FORM_PATH = "fp";

    //上下文环境信息
    //设备型号
    public static final String DEVICE_MODEL = "dm";
    //设备连接网络状态
    public static final String NETWORK = "nw";
    //设备连接网络状态名称
    public static final String NETWORK_NAME = "nwn";
    //屏幕分辨率
    public static final String RESOLUTION = "rn";
    //系统版本
    public static final String SYSTEM_VERSION = "sv";
    //设备编号
    public static final String DEVICE_NO = "dn";
    //载波代号
    public static final String CARRIER_NAME = "cn";
    //网络
    public static final String NET_WORK = "nw";
    //坐标
    public static final String GPS = "gps";
    //匹配可疑交易行为规则版本号
    public static final String MSG_VER_NO = "mvn";

    //状态信息
    //签约标识
    public static final String AUTH_TYPE = "at";
    //登录状态
    public static final String LOGIN_STATUS = "lgs";
    //启动编号
    public static final String START_ID = "si";


    /**
     *事件记录字段
     */
    //奔溃日志
    public static final String CRASH_LOG = "csl";
    //奔溃类型
    public static final String CRASH_TYPE = "csp";
    //奔溃时间
    public static final String CRASH_TIME = "ctm";

    //启动持续时间
    public static final String DURING_TIME = "drt";
    /**
     * START_TIME here is only the field key "stt". It is separate from AnalyticsConfig.START_TIME,
     * which holds the actual timestamp.
     */
    public static final String START_TIME = "stt";
    public static final String START_DURATION = "sdt";

    //客户端加载结束时间
    public static final String CLI_LOAD = "cld";
    //请求耗时
    public static final String LOAD_TIME = "ldt";

    //登录、注销开始时间
    public static final String LOGIN_TIME = "lgt";
    public static final String LOGOUT_TIME = "lot";


    public static final String COLLECT_SOURCE = "cs";
    public static final String COLLECT_TYPE = "cct";
    public static final String COLLEC_TEXT = "cet";
    //是否新设备
    public static final String IS_NEW_DEVICE = "ind";
    /**
     * Each key is a short lowercase tag that stands in for a full field name. Two constants with
     * the same value address one field, as NETWORK and NET_WORK both do with "nw".
     */
    public static final String MSG_TYPE = "mt";
    //MSGNO,返回码
    public static final String RTN_CODE = "rc";
    //设备是否越狱
    public static final String IS_JAILBREAK = "ij";
    public static final String MSGNO = "";


    /**
     *事件上传信息
     */
    //事件ID
    public static final String EVENT_ID = "eid";
    //事件类型
    //登录事件
    public static final String EVENT_TYPE_LOGIN = "1";
    //点击事件
    public static final String EVENT_TYPE_OPERATE = "2";
    //启动事件
    public static final String EVENT_TYPE_LAUNCH = "3";
    // 注销事件
    public static final String EVENT_TYPE_LOGOUT = "4";
    //奔溃事件
    public static final String EVENT_TYPE_CRASH = "5";
    //自动埋点事件
    public static final String EVENT_TYPE_AUTO  = "6";
    //H5页面抓取埋点事件
    public static final String EVENT_TYPE_H5PAGE = "7";


    /**
     *点击事件
     */
    //点击事件的索引名称
    public static final String CLICK_VIEW_NAME = "cvn";
    //点击事件的路径
    public static final String CLICK_VIEW_ROUTE = "cvr";
    //点击事件的定位
    public static final String CLICK_VIEW_POSITION = "cvp";
    //点击事件
    public static final String CLICK_VIEW_ID = "cvi";
    //点击的文本
    public static final String CLICK_VIEW_TEXT = "cvt";
    //点击事件所在的页面
    public static final String CLICK_VIEW_PAGE = "cvpp";

    public static final String ENTRANCE_PAGEID = "epd";

    public static final String URL = "url";
    public static final String BUNDLE_VERSION = "bv";

    //格式化时间标签
    public static final String SIMPLE_DATEFORMAT="yyyyMMddHHmmss";
    //第一次启动标签
    public static final String FRIST_START_TAG="YT_APP_FIRST_START";

    /**
     * Maps a view's simple class name to its acronym. Only initAcronymMap adds entries, and
     * nothing in this class removes them once filled.
     */
    private static HashMap<String,String> acronymMap;

    static {
        // Runs at class load, so the map is already filled before getAcronymName can be called.
        initAcronymMap();
    }

    private static void initAcronymMap() {
        if(acronymMap == null) {
            acronymMap = new HashMap<String, String>();
        }
        // Entries are added only when the map is empty, so a repeat call leaves a filled map as it
        // is.
        if(acronymMap.size() <= 0) {
            acronymMap.clear();
            // Keys are exact, case-sensitive simple class names. A subclass that is not listed
            // does not fall back to its parent: "MyButton" stays "MyButton" rather than becoming
            // "btn".
            acronymMap.put("LinearLayout", "ll");
            acronymMap.put("RelativeLayout", "rl");
            acronymMap.put("FrameLayout", "fl");
            acronymMap.put("TableLayout", "tl");
            acronymMap.put("View", "v");
            acronymMap.put("ViewGroup", "vg");
            acronymMap.put("WebView", "wv");
            acronymMap.put("ScrollView", "sv");
            acronymMap.put("HorizontalScrollView", "hsv");
            acronymMap.put("SurfaceView", "sfv");
            acronymMap.put("Button", "btn");
            acronymMap.put("ImageButton", "ib");
            acronymMap.put("TextView", "tv");
            acronymMap.put("EditText", "et");
            acronymMap.put("ImageView", "iv");
            acronymMap.put("ListView", "lv");
            acronymMap.put("ExpandableListView", "elv");
            acronymMap.put("GridView", "gv");
            acronymMap.put("Gallery", "gly");
            acronymMap.put("RadioGroup", "rg");
            acronymMap.put("RadioButton", "rb");
            acronymMap.put("CheckBox", "cb");
            acronymMap.put("ProgressBar", "pb");
            acronymMap.put("SeekBar", "sb");
            acronymMap.put("Spinner", "spr");
            acronymMap.put("TabHost", "th");
            acronymMap.put("ToggleButton", "tbtn");
            acronymMap.put("ViewFlow", "vf");
            acronymMap.put("ViewPager", "vp");
            acronymMap.put("RecyclerView", "rv");
            acronymMap.put("DragGridView", "dgv");
            acronymMap.put("ExplosionField", "ef");
            acronymMap.put("LockPatternView", "lpv");
            acronymMap.put("CustomProgressBar", "ldv");
            acronymMap.put("ShapeLoadingView", "sldv");
            acronymMap.put("ToggleButtonSmart", "tbtns");
            // WheelView and WebView both map to "wv", so the acronym alone does not tell these two
            // views apart.
            acronymMap.put("WheelView", "wv");
            acronymMap.put("EditTextWithDel", "etwd");
            acronymMap.put("JustifyTextView", "jtv");
            acronymMap.put("NonScrollGridView", "nsgv");
            acronymMap.put("NonScrollListView", "nslv");
            acronymMap.put("PullToScrollView", "plv");
            acronymMap.put("ScrollBanner", "scrb");
            acronymMap.put("ScrollerNumberPicker", "scrnp");
            acronymMap.put("XRadioGroup", "xrg");
            acronymMap.put("DrawerLayout", "dl");
        }
    }

    /**
     * Looks up the name under the class lock and refills the map first if it is empty. "Button"
     * gives "btn", an unlisted name such as "CardView" comes back unchanged, and a null name
     * returns null.
     */
    public static String getAcronymName(String name){
        synchronized (AnalyticsInfoTag.class) {
            // In the shown code, the map is only empty before the static initializer has run.
            if(acronymMap == null || acronymMap.size() <= 0) {
                initAcronymMap();
            }
            String acronymStr = acronymMap.get(name);
            if(acronymStr == null) {
                return name;
            }
            return acronymStr ;
        }
    }

}
