/*
 * Gathers string constants for analytics: numbered label and id pairs, page codes with
 * _Fnn-suffixed codes derived from them, and the event and property names that SensorsStatistics
 * reads to build screen-view and click events. No code runs here, and interface fields are
 * implicitly public static final, so the explicit modifiers change nothing. Changing a value
 * changes what gets sent, while every reference by name still compiles.
 */
package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

public interface IMHStatistics
{
	/**
	 * Each eventLabelNN is a Chinese description of a page and an action, paired with the
	 * eventIdNN of the same number, a seven-digit numeric string; numbering follows declaration,
	 * not id order, since eventId01 is 1202074 while eventId04 is 1201159.
	 */
	public static final String eventLabel01="任务详情页----分享任务（微博）";
	public static final String eventId01="1202074";
	public static final String eventLabel02="任务详情页----分享任务（短信）";
	public static final String eventId02="1202075";
	public static final String eventLabel03="任务详情页---上传凭证";
	public static final String eventId03="1202076";
	/**
	 * Labels 04 to 10 record leaving the task detail page and its six share targets, with ids
	 * 1201159 to 1201165 in an unbroken run.
	 */
	public static final String eventLabel04="任务详情页----返回（离开任务详情）";
	public static final String eventId04="1201159";
	public static final String eventLabel05="任务详情页----分享微信";
	public static final String eventId05="1201160";
	public static final String eventLabel06="任务详情页----分享朋友圈";
	public static final String eventId06="1201161";
	public static final String eventLabel07="任务详情页----分享微博";
	public static final String eventId07="1201162";
	public static final String eventLabel08="任务详情页----分享QQ";
	public static final String eventId08="1201163";
	public static final String eventLabel09="任务详情页----分享短信";
	public static final String eventId09="1201164";
	public static final String eventLabel10="任务详情页----分享面对面";
	public static final String eventId10="1201165";
	/**
	 * Labels 11 to 13 move to the task record page and the wallet home page; the wallet run of ids
	 * continues at label 40 with 1201169.
	 */
	public static final String eventLabel11="任务记录页----点击记录项";
	public static final String eventId11="1201166";
	public static final String eventLabel12="钱包首页----余额";
	public static final String eventId12="1201167";
	public static final String eventLabel13="钱包首页----提现账号";
	public static final String eventId13="1201168";

	/**
	 * Labels 14 to 17 cover the task hall entry, its record link, leaving the hall and claiming a
	 * task; ids 1201155 to 1201158 are the lowest here, and 04 to 13 continue that run.
	 */
	public static final String eventLabel14="任务大厅任务入口---任务详情页";
	public static final String eventId14="1201155";
	public static final String eventLabel15="任务大厅首页----任务记录";
	public static final String eventId15="1201156";
	public static final String eventLabel16="任务大厅首页----返回（离开任务大厅）";
	public static final String eventId16="1201157";
	public static final String eventLabel17="任务详情页----领取任务";
	public static final String eventId17="1201158";

	/**
	 * Labels 18 to 22 are the task detail page's invite and go-complete buttons per task type; 18
	 * to 20 use 1201230 to 1201232, apart from the other runs, and 21 and 22 use 1202068 and
	 * 1202069.
	 */
	public static final String eventLabel18="任务详情页----邀请分享（参与任务）";
	public static final String eventId18="1201230";
	public static final String eventLabel19="任务详情页----去完成（互动任务）";
	public static final String eventId19="1201231";
	public static final String eventLabel20="任务详情页----去完成（广告任务）";
	public static final String eventId20="1201232";
	public static final String eventLabel21="任务详情页----去完成（CPA）";
	public static final String eventId21="1202068";
	public static final String eventLabel22="任务详情页----去完成（商城任务）";
	public static final String eventId22="1202069";
	/**
	 * Labels 23 to 26 and then 01 to 03 share one id run, 1202070 to 1202076: sharing the task to
	 * WeChat, Moments, QQ, Qzone, Weibo and SMS, then uploading proof.
	 */
	public static final String eventLabel23="任务详情页----分享任务（微信）";
	public static final String eventId23="1202070";
	public static final String eventLabel24="任务详情页----分享任务（朋友圈）";
	public static final String eventId24="1202071";
	public static final String eventLabel25="任务详情页----分享任务（QQ）";
	public static final String eventId25="1202072";
	public static final String eventLabel26="任务详情页----分享任务（QQ空间）";
	public static final String eventId26="1202073";

	/**
	 * Labels 27 to 31, together with 52, describe binding a withdrawal account: requesting a code,
	 * moving on, going back from phone verification, submitting details and leaving; 52's id
	 * 1201181 sits just before 27's 1201182.
	 */
	public static final String eventLabel27="绑定提现账号流程----获取验证码";
	public static final String eventId27="1201182";

	public static final String eventLabel28="绑定提现账号流程----获取验证码----下一步";
	public static final String eventId28="1201183";
	public static final String eventLabel29="绑定提现账号流程----验证手机返回";
	public static final String eventId29="1201184";
	public static final String eventLabel30="绑定提现账号流程----资料提交";
	public static final String eventId30="1201185";
	public static final String eventLabel31="绑定提现账号流程----返回（离开绑定资料页）";
	public static final String eventId31="1201186";

    /**
     * Labels 32 to 39 have no eventId partner and name whole pages only: task hall, task detail,
     * task records, wallet home, balance, withdrawal, withdrawal account and the binding flow.
     */
    public static final String eventLabel32="任务大厅首页";
    public static final String eventLabel33="任务详情页";
    public static final String eventLabel34="任务记录页";
    public static final String eventLabel35="钱包首页";
    public static final String eventLabel36="余额页面";
    public static final String eventLabel37="提现页";
    public static final String eventLabel38="提现账号";
    public static final String eventLabel39="绑定提现账号流程";


    /**
     * Page codes join P210_B01 with M, P and L segments; a constant whose name ends in Fnn holds
     * its page code plus _Fnn, so a changed page code needs its derived codes changed too. The M84
     * P01 page has seven of these, F00 to F06.
     */
    public static final String pageM84P01L1="P210_B01_M84_P01_L1";
		public static final String pageM84P01L1F00="P210_B01_M84_P01_L1_F00";
		public static final String pageM84P01L1F01="P210_B01_M84_P01_L1_F01";
		public static final String pageM84P01L1F02="P210_B01_M84_P01_L1_F02";
		public static final String pageM84P01L1F03="P210_B01_M84_P01_L1_F03";
		public static final String pageM84P01L1F04="P210_B01_M84_P01_L1_F04";
		public static final String pageM84P01L1F05="P210_B01_M84_P01_L1_F05";
		public static final String pageM84P01L1F06="P210_B01_M84_P01_L1_F06";


	/**
	 * Labels 40 to 45 are wallet home clicks on two ads, the More menu and that menu's three
	 * options, with ids 1201169 to 1201174.
	 */
	public static final String eventLabel40="钱包首页----广告1";
	public static final String eventId40="1201169";
	public static final String eventLabel41="钱包首页----广告2";
	public static final String eventId41="1201170";
	public static final String eventLabel42="钱包首页----更多";
	public static final String eventId42="1201171";
	public static final String eventLabel43="钱包首页----更多----账单记录";
	public static final String eventId43="1201172";
	public static final String eventLabel44="钱包首页----更多----帮助说明";
	public static final String eventId44="1201173";
	public static final String eventLabel45="钱包首页----更多----取消";
	public static final String eventId45="1201174";

	/**
	 * Labels 46 to 51 cover withdrawing the balance to Alipay, binding an account when prompted or
	 * cancelling, and the withdrawal page's withdraw, withdraw-all and leave actions; ids continue
	 * to 1201180.
	 */
	public static final String eventLabel46="余额----提现到支付宝";
	public static final String eventId46="1201175";
	public static final String eventLabel47="余额----提现到支付宝----立即绑定";
	public static final String eventId47="1201176";
	public static final String eventLabel48="余额----提现到支付宝----取消";
	public static final String eventId48="1201177";

	public static final String eventLabel49="余额----提现页----提现";
	public static final String eventId49="1201178";
	public static final String eventLabel50="余额----提现页----全部提现";
	public static final String eventId50="1201179";
	public static final String eventLabel51="余额----提现页----离开提现页";
	public static final String eventId51="1201180";

	public static final String eventLabel52="绑定提现账号流程----添加支付宝账号";
	public static final String eventId52="1201181";





    /**
     * M84 pages P10 and P11 carry three and one derived codes; the pages from here through P18 are
     * declared after P01 but before P02 to P09.
     */
    public static final String pageM84P10L1="P210_B01_M84_P10_L1";
		public static final String pageM84P10L1F00="P210_B01_M84_P10_L1_F00";
		public static final String pageM84P10L1F01="P210_B01_M84_P10_L1_F01";
		public static final String pageM84P10L1F02="P210_B01_M84_P10_L1_F02";
	public static final String pageM84P11L1="P210_B01_M84_P11_L1";
		public static final String pageM84P11L1F00="P210_B01_M84_P11_L1_F00";


    public static final String pageM84P12L2="P210_B01_M84_P12_L2";
		public static final String pageM84P12L12F00="P210_B01_M84_P12_L12_F00";
		public static final String pageM84P12L12F01="P210_B01_M84_P12_L12_F01";

	public static final String pageM84P13L121="P210_B01_M84_P13_L121";
		public static final String pageM84P13L121F00="P210_B01_M84_P13_L121_F00";


	public static final String pageM84P14L122="P210_B01_M84_P14_L122";
		public static final String pageM84P14L122F00="P210_B01_M84_P14_L122_F00";



    public static final String pageM84P15L1="P210_B01_M84_P15_L1";
	public static final String pageM84P15L1F00="P210_B01_M84_P15_L1_F00";
	public static final String pageM84P15L1F01="P210_B01_M84_P15_L1_F01";
	public static final String pageM84P15L1F02="P210_B01_M84_P15_L1_F02";
    public static final String pageM84P16L11="P210_B01_M84_P16_L11";
	public static final String pageM84P16L11F01="P210_B01_M84_P16_L11_F01";
	public static final String pageM84P16L11F00="P210_B01_M84_P16_L11_F00";
    public static final String pageM84P17L111="P210_B01_M84_P17_L111";
	public static final String pageM84P17L111F00="P210_B01_M84_P17_L111_F00";
	public static final String pageM84P18L12="P210_B01_M84_P18_L12";
	public static final String pageM84P18L12F00="P210_B01_M84_P18_L12_F00";


	/**
	 * M85 P01 starts here with F01 only; its F02 and F03 are declared further down, after the
	 * event names.
	 */
	public static final String pageM85P01L1="P210_B01_M85_P01_L1";
		public static final String pageM85P01L1F01="P210_B01_M85_P01_L1_F01";
	/**
	 * pageM84P18L1 and pageM84P18L12 are separate constants whose values differ only in the final
	 * L segment, so choose by full name.
	 */
	public static final String pageM84P18L1="P210_B01_M84_P18_L1";
		public static final String pageM84P18L1F00="P210_B01_M84_P18_L1_F00";
	/**
	 * M84 pages P02 to P09 follow, each with its derived codes; P03 starts at F03, having no F00
	 * to F02.
	 */
	public static final String pageM84P02L1="P210_B01_M84_P02_L1";
		public static final String pageM84P02L1F00="P210_B01_M84_P02_L1_F00";
		public static final String pageM84P02L1F01="P210_B01_M84_P02_L1_F01";
	public static final String pageM84P03L1="P210_B01_M84_P03_L1";
		public static final String pageM84P03L1F03="P210_B01_M84_P03_L1_F03";
		public static final String pageM84P03L1F04="P210_B01_M84_P03_L1_F04";
		public static final String pageM84P03L1F05="P210_B01_M84_P03_L1_F05";
	public static final String pageM84P04L1="P210_B01_M84_P04_L1";
		public static final String pageM84P04L1F00="P210_B01_M84_P04_L1_F00";
	public static final String pageM84P05L2="P210_B01_M84_P05_L2";
		public static final String pageM84P05L2F00="P210_B01_M84_P05_L2_F00";
	public static final String pageM84P06L2="P210_B01_M84_P06_L2";
		public static final String pageM84P06L2F00="P210_B01_M84_P06_L2_F00";
		public static final String pageM84P06L2F01="P210_B01_M84_P06_L2_F01";
	public static final String pageM84P07L1="P210_B01_M84_P07_L1";
		public static final String pageM84P07L1F00="P210_B01_M84_P07_L1_F00";
		public static final String pageM84P07L1F01="P210_B01_M84_P07_L1_F01";
		public static final String pageM84P07L1F02="P210_B01_M84_P07_L1_F02";
	public static final String pageM84P08L1="P210_B01_M84_P08_L1";
		public static final String pageM84P08L1F00="P210_B01_M84_P08_L1_F00";
		public static final String pageM84P08L1F01="P210_B01_M84_P08_L1_F01";
	public static final String pageM84P09L1="P210_B01_M84_P09_L1";
		public static final String pageM84P09L1F00="P210_B01_M84_P09_L1_F00";
		public static final String pageM84P09L1F01="P210_B01_M84_P09_L1_F01";
	/**
	 * M85 pages P09 and P10 carry two and one derived codes.
	 */
	public static final String pageM85P09L11="P210_B01_M85_P09_L11";
		public static final String pageM85P09L11F00="P210_B01_M85_P09_L11_F00";
		public static final String pageM85P09L11F01="P210_B01_M85_P09_L11_F01";
	public static final String pageM85P10L111="P210_B01_M85_P10_L111";
		public static final String pageM85P10L111F00="P210_B01_M85_P10_L111_F00";

	/**
	 * SensorsStatistics.trackScreenView sends viewScreenEvent with the page name under
	 * screenNameKey, and trackElementClick sends clickEvent with the id under elementIdKey; these
	 * $-prefixed values equal those in JaneLoginTjConstant.
	 */
	public static final String viewScreenEvent="$AppViewScreen";
	public static final String clickEvent="$AppClick";

	/**
	 * Lower-case custom event names; track hands whatever name it gets straight to
	 * sendSensorsEvent. loginSigninEvent here is login_signin, while JaneLoginTjConstant's
	 * constant of the same name is mall_login_signin, so the two report different events.
	 */
	public static final String missionShareEvent="mission_share";
	public static final String missionThemeClickEvent="mission_theme_click";
	public static final String takeMissionEvent="take_mission";
	public static final String loginSigninEvent="login_signin";
	public static final String missionSurfEvent="mission_surf";
	public static final String couponClickEvent="coupon_click";
	/**
	 * sendSensorsEvent copies map keys into the JSONObject unchanged, so these strings become the
	 * property names.
	 */
	public static final String screenNameKey= "$screen_name";
	public static final String elementIdKey= "$element_id";

	public static final String pageM85P01L1F012="P210_B01_M85_P01_L1_F01";

		public static final String pageM85P01L1F02="P210_B01_M85_P01_L1_F02";
		public static final String pageM85P01L1F03="P210_B01_M85_P01_L1_F03";
	/**
	 * M85 page P02 has F01 to F04 and no F00.
	 */
	public static final String pageM85P02L1="P210_B01_M85_P02_L1";

		public static final String pageM85P02L1F01="P210_B01_M85_P02_L1_F01";
		public static final String pageM85P02L1F02="P210_B01_M85_P02_L1_F02";
		public static final String pageM85P02L1F03="P210_B01_M85_P02_L1_F03";
		public static final String pageM85P02L1F04="P210_B01_M85_P02_L1_F04";
	/**
	 * M85 pages P03 to P08 close the file, each followed by its derived codes; P06 starts at F01.
	 */
	public static final String pageM85P03L11="P210_B01_M85_P03_L11";

		public static final String pageM85P03L11F00="P210_B01_M85_P03_L11_F00";
		public static final String pageM85P03L11F01="P210_B01_M85_P03_L11_F01";


	public static final String pageM85P04L12="P210_B01_M85_P04_L12";
		public static final String pageM85P04L12F00="P210_B01_M85_P04_L12_F00";
		public static final String pageM85P04L12F01="P210_B01_M85_P04_L12_F01";
		public static final String pageM85P04L12F02="P210_B01_M85_P04_L12_F02";


	public static final String pageM85P05L2="P210_B01_M85_P05_L2";

		public static final String pageM85P05L2F00="P210_B01_M85_P05_L2_F00";


	public static final String pageM85P06L21="P210_B01_M85_P06_L21";

		public static final String pageM85P06L21F01="P210_B01_M85_P06_L21_F01";
		public static final String pageM85P06L21F02="P210_B01_M85_P06_L21_F02";


	public static final String pageM85P07L22="P210_B01_M85_P07_L22";

		public static final String pageM85P07L22F00="P210_B01_M85_P07_L22_F00";
		public static final String pageM85P07L22F01="P210_B01_M85_P07_L22_F01";

	public static final String pageM85P08L1="P210_B01_M85_P08_L1";

		public static final String pageM85P08L1F00="P210_B01_M85_P08_L1_F00";
	public static final String pageM85P08L1F01="P210_B01_M85_P08_L1_F01";

}
