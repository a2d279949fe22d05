/*
 * Builds a lookup table from the text labels of app screens and controls to statistics code
 * strings. The single static map starts empty and is filled only when initPageCodes runs, so that
 * call must come before any lookup. A label that was never put here gets null from the map. Most
 * keys are literal Chinese labels, some joined from a page and a control with '/' or hyphens. One
 * block takes both label and code from IMallStatistics constants. Several codes are shared by more
 * than one label, so the table maps one way only, from label to code.
 */
package cn.garmevio.statistics;

import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and one static method, so callers use it through the class without
 * creating an instance.
 */
public class TJCode
{
	/**
	 * Public, static and not final, so any code can read it, replace it or add entries. It is
	 * empty until initPageCodes fills it. Keys and values are both strings, so a caller that needs
	 * the code as a number must parse it itself.
	 */
	public static Map<String, String> pageCodes = new HashMap<String, String>();

	/**
	 * Puts every label and code pair into the shared map, one put per line. A later put with an
	 * equal key replaces the earlier value. A second call therefore leaves each literal pair as it
	 * was, with no duplicates. The method returns nothing and does not check whether the map
	 * already holds entries.
	 */
	public static void initPageCodes()
	{
		// -------首页
		pageCodes.put("首页", "1200001");
		// Sub-keys write the page first, then '/', then the control. The map treats the whole
		// thing as one plain string, so a lookup must match every character, including the
		// separator.
		pageCodes.put("首页/点击首页推荐模板", "1200002");
		pageCodes.put("首页/点击更多模板按钮", "1200003");
		pageCodes.put("选图界面", "1200061");
		pageCodes.put("拼图制作", "1200062");
		// Codes are not put in numeric order: the back button takes 1200103 and the save button
		// 1200102. Insertion order has no effect on lookups, and HashMap iteration does not follow
		// it either.
		pageCodes.put("拼图制作/左上角返回按钮", "1200103");
		pageCodes.put("拼图制作/右上角保存按钮", "1200102");
		pageCodes.put("拼图制作/底部换模板按钮", "1200063");
		pageCodes.put("拼图制作/底部换底色按钮", "1200064");
		
		// The text-editing keys go one level deeper than the lines above them, with the button
		// name added after a second '/'.
		pageCodes.put("拼图制作/进入编辑文字", "1200100");
		pageCodes.put("拼图制作/进入编辑文字/点击修改样式按钮", "1200101");

		// The save screen opens a new prefix. Its add-text button gets 1200105, separate from the
		// text-editing codes used while making a puzzle.
		pageCodes.put("保存界面", "1200104");
		pageCodes.put("保存界面/底部添加文字按钮", "1200105");
		// 分享部分
		pageCodes.put("保存界面/底部分享按钮", "1200106");
		// Each share target has two keys: one for the tap and one ending in '-成功' for success, the
		// latter holding the next code. For WeChat that is 1200107 for the tap and 1200108 for
		// success, and the pattern runs through instagram at 1200117 and 1200118.
		pageCodes.put("保存界面/底部分享按钮/分享到微信", "1200107");
		pageCodes.put("保存界面/底部分享按钮/分享到微信-成功", "1200108");
		pageCodes.put("保存界面/底部分享按钮/分享到朋友圈", "1200109");
		pageCodes.put("保存界面/底部分享按钮/分享到朋友圈-成功", "1200110");
		pageCodes.put("保存界面/底部分享按钮/分享到qq空间", "1200111");
		pageCodes.put("保存界面/底部分享按钮/分享到qq空间-成功", "1200112");
		pageCodes.put("保存界面/底部分享按钮/分享到新浪", "1200113");
		pageCodes.put("保存界面/底部分享按钮/分享到新浪-成功", "1200114");
		pageCodes.put("保存界面/底部分享按钮/分享到poco", "1200115");
		pageCodes.put("保存界面/底部分享按钮/分享到poco-成功", "1200116");
		pageCodes.put("保存界面/底部分享按钮/分享到instagram", "1200117");
		pageCodes.put("保存界面/底部分享按钮/分享到instagram-成功", "1200118");

		// The template screen and the about page come back to short top-level prefixes. Their
		// codes, 1200066 and 1200004, fall between values already used above.
		pageCodes.put("选模板界面", "1200066");
		pageCodes.put("选模板界面/解锁便签分类", "1200067");
		pageCodes.put("关于", "1200004");
		pageCodes.put("关于/分享给好友", "1200005");
		pageCodes.put("关于/分享给好友/成功分享", "1200065");
		// 1200006 is put again later under the settings feedback key, so both labels resolve to
		// the same code.
		pageCodes.put("关于/问题反馈", "1200006");
		//进入成功解锁界面
		pageCodes.put("成功解锁", "1200120");
		
		//==========选图界面从外部接口进入:
		//======poco相机过来-APP互推用的id值
		pageCodes.put("APP互推/从poco相机过来", "1200146");
		// For the poco camera source, save and share sit under their own '/' segment after the
		// source label.
		pageCodes.put("APP互推/从poco相机过来/保存", "1200148");
		pageCodes.put("APP互推/从poco相机过来/分享", "1200149");
		//======美人相机过来
		pageCodes.put("APP互推/从美人相机过来", "1200147");
		// For this source the save and share keys have no '/' before 保存 and 分享. A lookup has to
		// use exactly these strings; the poco-style form with a slash finds nothing.
		pageCodes.put("APP互推/从美人相机过来保存", "1200150");
		pageCodes.put("APP互推/从美人相机过来分享", "1200151");
		

		//======精彩推荐界面
		pageCodes.put("精彩推荐界面", "1200152");

		
		// The plaza and login keys pick up at 1200492, a jump from the values above. The map puts
		// no limit on the range or order of codes.
		pageCodes.put("首页/广场", "1200492");

		pageCodes.put("首页/登录", "1200493");
		pageCodes.put("首页/登录/创建账号", "1200494");
		pageCodes.put("首页/登录/忘记密码", "1200495");
		pageCodes.put("首页/登录/手机号登录", "1200496");
		pageCodes.put("首页/登录/微信登录", "1200497");
		pageCodes.put("首页/登录/微博登录", "1200498");
		
		// The personal-info keys form one block from 1200501 to 1200508. The points key 1200504
		// here is reused later by the points entry key.
		pageCodes.put("首页/个人信息/头像", "1200501");
		pageCodes.put("首页/个人信息/昵称", "1200502");
		pageCodes.put("首页/个人信息/修改密码", "1200503");
		pageCodes.put("首页/个人信息/积分", "1200504");
		pageCodes.put("首页/个人信息/地区", "1200505");
		pageCodes.put("首页/个人信息/性别", "1200506");
		pageCodes.put("首页/个人信息/生日", "1200507");
		pageCodes.put("首页/个人信息/云相册", "1200508");

		//==========进入首页云相册=============camroll
		pageCodes.put("首页/个人信息/云相册/上传照片", "1200509");
		// 1200509, put by the upload key just above, is put again later for the album inner-page
		// upload. A lookup by either label gives the same code.
		pageCodes.put("首页/个人信息/云相册/保存到本地", "1200510");
		pageCodes.put("首页/个人信息/云相册/删除照片", "1200511");
		pageCodes.put("首页/个人信息/云相册/设置", "1200512");
		pageCodes.put("首页/个人信息/云相册/选择", "1200513");

		//文字翻译页
		//==========首页模板分类的文本翻译=============pintuning
		//==========1.点击返回
		pageCodes.put("首页/模板/文字翻译", "1200584");
		// Back, English and Chinese on the translation page take 1200588, 1200590 and 1200591. The
		// select action, put a few lines below, takes 1200589.
		pageCodes.put("首页/模板/文字翻译/返回", "1200588");
		pageCodes.put("首页/模板/文字翻译/英", "1200590");
		pageCodes.put("首页/模板/文字翻译/中", "1200591");
		//==========2.点击选用
		pageCodes.put("首页/模板/文字翻译/选用", "1200589");
		
		//==========3.点击模板编辑界面的文字下拉菜单----修改文字的样式
		pageCodes.put("首页/模板/编辑文字/修改文字样式/字体", "1200585");
		// These style keys sit under 首页/模板/编辑文字. They differ from 拼图制作/进入编辑文字/点击修改样式按钮 (1200101),
		// so the two editing paths log different codes.
		pageCodes.put("首页/模板/编辑文字/修改文字样式/颜色", "1200586");
		pageCodes.put("首页/模板/编辑文字/修改文字样式/字号", "1200587");

		
		//==========1.点击朋友圈和好评解锁=============pintuning
		pageCodes.put("模板解锁/朋友圈和好评解锁", "1200625");
		//==========2.点击积分免解锁
		pageCodes.put("模板解锁/积分免解锁", "1200626");

		//==========个人中心--->>>我的积分
		pageCodes.put("首页/个人信息/我的积分入口", "1270458");
		// The points entry and points explanation use codes starting 1270, outside the 1200xxx and
		// 1201xxx ranges used almost everywhere else.
		pageCodes.put("首页/个人信息/积分说明", "1270459");
		
		//----新建相册
		pageCodes.put("新建相册/首页新建相册", "1200598");
		// The label in parentheses uses full-width （ and ）. A key typed with ASCII parentheses is
		// a different string and would not be found.
		pageCodes.put("新建相册/返回（相册创建页）", "1200599");
		pageCodes.put("新建相册/创建（相册创建页）", "1200600");
		pageCodes.put("新建相册/快速创建标题", "1200601");	
		
		//----上传照片
		pageCodes.put("相册内页/上传照片", "1200509");
		
		//----长按多选
		pageCodes.put("相册内页/长按多选", "1200605");
		
		//----多选
		pageCodes.put("相册内页/多选", "1200604");
		
		//=======保存至本地
		pageCodes.put("相册内页/保存至本地（多选）", "1200608");
		
		//=======移动（多选）
		pageCodes.put("相册内页/移动（多选）", "1200606");
		
		//=======删除（多选）
		pageCodes.put("相册内页/删除（多选）", "1200607");
		
		//=======相册重命名
		pageCodes.put("相册内页/相册重命名", "1200609");
		//=======删除相册
		pageCodes.put("相册内页/删除相册", "1200611");
				
		//1.保存到本地
		pageCodes.put("照片详情/保存到本地", "1200608");
		//2.移动
		pageCodes.put("照片详情/移动", "1200616");
		//3.删除
		pageCodes.put("照片详情/删除", "1200607");
		
		//======相册删除
		//点击取消
		pageCodes.put("相册删除/取消（第一次弹框）", "1200644");
		//点击确认
		pageCodes.put("相册删除/确认删除（提示框）", "1200612");
		//删除相册
		pageCodes.put("相册删除/删除相册（提示框）", "1200613");
		//点击取消
		pageCodes.put("相册删除/取消（第二次弹框）", "1200614");
		
		//设置
		pageCodes.put("设置/设置", "1200512");
		
		//=-----传输列表
		//等待传输点击
		pageCodes.put("传输列表/等待传输列点击", "1200619");
		//传输bar取消
		pageCodes.put("传输列表/取消（蜂窝网络上传）", "1200620");
		//传输bar确认
		pageCodes.put("传输列表/确认（蜂窝网络上传）", "1200621");
		//正在上传bar
		pageCodes.put("传输列表/正在上传bar", "1200622");
		//等待传输bar
		pageCodes.put("传输列表/等待传输bar", "1200623");
		//传输失败bar
		pageCodes.put("传输列表/传输失败bar", "1200624");
		//进入传输列表
		pageCodes.put("传输列表/传输列表", "1200617");
		
		//=-----WIFI传输按钮开关
		pageCodes.put("WIFI传输开关/WIFI传输", "1200618");
		
	
		//选模板页面埋点
		//简约页
		pageCodes.put("选模板界面----简约", "1200757");
		//便签页
		pageCodes.put("选模板界面----便签", "1200758");
		//封面
		pageCodes.put("选模板界面----封面", "1200759");
		//名片
		pageCodes.put("选模板界面----名片", "1200760");
		//拼接
		pageCodes.put("选模板界面----拼接", "1200761");
		//进入长图
		pageCodes.put("长图入口", "1200978");
		//明信片
		pageCodes.put("选模板界面----明信片", "1200762");
		//最爱
		pageCodes.put("选模板界面----最爱", "1200763");
		//历史
		pageCodes.put("选模板界面----历史", "1200764");
		//素材库
		pageCodes.put("选模板界面----素材库", "1200765");
		//素材库-9:16
		pageCodes.put("选模板界面----素材库----9:16素材", "1200766");
		//素材库-1:1
		pageCodes.put("选模板界面----素材库----1:1素材", "1200767");

		// Material-library keys chain page, tab and item with '----', not '/'. For example, the
		// portrait postcard item is 选模板界面----素材库----明信片竖图素材.
		pageCodes.put("选模板界面----素材库----明信片竖图素材", "1200802");
		pageCodes.put("选模板界面----素材库----明信片横图素材", "1200803");
		
//个人信息
		//我的资料
		pageCodes.put("个人信息----我的资料", "1200768");
		//历史下载
		
		//进入历史下载
		pageCodes.put("个人信息----历史下载", "1200770");
		//下载全部
		pageCodes.put("个人信息----历史下载----下载全部", "1200772");
		//返回
		pageCodes.put("个人信息----历史下载----返回", "1200800");
		//素材库入口
		pageCodes.put("个人信息----素材库", "1200592");
		//草稿箱
		pageCodes.put("个人信息----草稿箱", "1200771");
		//玩转简拼
		pageCodes.put("个人信息----玩转简拼", "1200774");
//玩转简拼
		//进入
		pageCodes.put("玩转简拼入口", "1200773");
//通用设置
		//通用设置进入
		pageCodes.put("通用设置入口", "1200593");
//左上个人中心
		//进入
		pageCodes.put("左上个人中心菜单入口", "1202104");
		
//添加
		pageCodes.put("添加入口", "1200775");

		// The add-menu codes run from 1200776 to 1200786 but are put out of order. Save signature
		// (1200785) is put before back (1200784).
		pageCodes.put("添加----添加文本", "1200776");
		pageCodes.put("添加----点击编辑文本", "1200778");
		pageCodes.put("添加----删除文本", "1200779");
		pageCodes.put("添加----添加签名", "1200777");
		pageCodes.put("添加----点击编辑签名", "1200780");
		pageCodes.put("添加----编辑签名----签名颜色", "1200781");
		pageCodes.put("添加----编辑签名----历史签名", "1200782");
		pageCodes.put("添加----编辑签名----橡皮擦", "1200783");
		pageCodes.put("添加----编辑签名----保存签名", "1200785");
		pageCodes.put("添加----编辑签名----返回", "1200784");
		pageCodes.put("添加----删除签名", "1200786");

//设置	
		pageCodes.put("设置----修改密码", "1200503");	
		// The password key on the line above reuses 1200503 from 首页/个人信息/修改密码.
		pageCodes.put("设置----手机号码", "1200594");
		pageCodes.put("设置----自动美化", "1200789");
		pageCodes.put("设置----清除缓存", "1200790");
		pageCodes.put("设置----重置", "1200791");
		pageCodes.put("设置----给个好评", "1200795");
		// Shares 1200006 with 关于/问题反馈.
		pageCodes.put("设置----问题反馈", "1200006");
		pageCodes.put("设置----返回", "1200801");
//Popup
		pageCodes.put("Popup----了解详情", "1200797");
		// The popup keys use the same '----' form, with Popup as the ASCII prefix.
		pageCodes.put("Popup----立即更新", "1200798");
		pageCodes.put("Popup----跳过", "1200799");

		//标签相关
		//输入标签
		
		pageCodes.put("标签入口", "1200959");
		
		// From here many keys are bare labels with no page prefix, such as 品牌 or 样式一. Every caller
		// that looks up one of these strings gets the same code, whatever screen it is on.
		pageCodes.put("输入标签", "1200960");
		
		//保存标签
		pageCodes.put("保存标签", "1200961");
		
		//左右变换标签
		pageCodes.put("左右变换标签", "1200962");
		
		//长按标签
		pageCodes.put("长按标签", "1200963");
		
		//删除标签
		pageCodes.put("删除标签按钮", "1200964");
		//编辑标签
		pageCodes.put("编辑标签按钮", "1200965");
		
		//品牌
		pageCodes.put("品牌", "1200968");
		//地点
		pageCodes.put("地点", "1200969");
		//人物
		pageCodes.put("人物", "1200970");
		//价格
		pageCodes.put("价格", "1200971");
		//天气
		pageCodes.put("天气", "1200972");
		//自定义
		pageCodes.put("自定义", "1200973");

		//样式一
		pageCodes.put("样式一", "1200974");
		//样式二
		pageCodes.put("样式二", "1200975");
		//样式三
		pageCodes.put("样式三", "1200976");
		//样式四		
		pageCodes.put("样式四", "1200977");
		
		// Add-page and remove-page take 1200979 and 1200980, neighbours of the 长图入口 code 1200978
		// put earlier.
		pageCodes.put("加页按钮", "1200979");
		pageCodes.put("减页按钮", "1200980");
		
		pageCodes.put("切换通用模板", "1200983");
		pageCodes.put("向上移", "1200981");
		pageCodes.put("向下移", "1200982");
		
		pageCodes.put("左上返回按钮", "1200984");
		pageCodes.put("返回首页", "1201003");
		pageCodes.put("头像(个人资料)", "1201001");
		
		pageCodes.put("展开日历", "1200994");
		pageCodes.put("收起日历", "1200995");
		pageCodes.put("上一月", "1200996");
		pageCodes.put("下一月", "1200997");
		pageCodes.put("创建作品入口", "1200998");
		// This bare 草稿箱 key gives 1200999. The prefixed 个人信息----草稿箱 key gives 1200771. The prefix
		// alone decides which code a lookup returns.
		pageCodes.put("草稿箱", "1200999");
		pageCodes.put("其他菜单", "1201000");
		
		pageCodes.put("上传至Timeline", "1201002");
		
		
		// Work-detail keys use three hyphens, not the four used elsewhere, so a lookup must copy
		// the separator exactly.
		pageCodes.put("作品详情---返回至Timeline首页", "1201018");
		pageCodes.put("作品详情---参加活动", "1201026");
		pageCodes.put("作品详情---分享作品", "1201019");
		pageCodes.put("作品详情---下载作品", "1201024");
		pageCodes.put("作品详情---删除作品", "1201025");
		pageCodes.put("作品详情---分享至朋友圈", "1201020");
		pageCodes.put("作品详情---分享至微信好友", "1201021");
		pageCodes.put("作品详情---分享至QQ空间", "1201022");
		pageCodes.put("作品详情---分享至新浪微博", "1201023");
		
		// These parentheses are ASCII, unlike the full-width ones in the album-creation keys.
		pageCodes.put("分享至在一起(Timeline详情页)", "1201106");
		
		pageCodes.put("首页左上角返回按钮", "1200992");
		pageCodes.put("分享按钮", "1200985");
		
		// These bare share keys (1200986 to 1200991) are separate from the 作品详情--- share keys
		// above. For example, sharing to Moments gives 1200986 here and 1201020 from work detail.
		pageCodes.put("分享至微信朋友圈", "1200986");
		pageCodes.put("分享至微信好友", "1200987");
		pageCodes.put("分享至新浪微博", "1200988");
		pageCodes.put("分享至QQ空间", "1200989");
		pageCodes.put("复制链接", "1200990");
		pageCodes.put("取消分享", "1200991");
		
		
		// Saving to drafts and saving to local storage get consecutive codes, 1201031 and 1201032.
		pageCodes.put("保存至草稿箱", "1201031");
		pageCodes.put("保存至本地", "1201032");
		
		
		// The save-page pair for 在一起 is tap 1201104 and success 1201105. The Timeline detail page
		// has its own code, 1201106.
		pageCodes.put("分享到在一起(保存页)", "1201104");
		pageCodes.put("分享到在一起成功(保存页)", "1201105");
		
		// 任务大厅首页点击记录
		pageCodes.put("任务大厅首页----任务记录","1201156");
		// 任务大厅首页点击返回
		pageCodes.put("任务大厅首页----返回（离开任务大厅）","1201157");
		
		// 任务详情页点击领取任务
		pageCodes.put("任务详情页----领取任务","1201158");
		// 任务详情页点击返回
		pageCodes.put("任务详情页----返回（离开任务详情）","1201159");
		// 任务详情页点击分享微信好友
		pageCodes.put("任务详情页----分享微信","1201160");
		// 任务详情页点击分享微信朋友圈
		pageCodes.put("任务详情页----分享朋友圈","1201161");
		// 任务详情页点击分享微博
		pageCodes.put("任务详情页----分享微博","1201162");
		// 任务详情页点击分享QQ
		pageCodes.put("任务详情页----分享QQ","1201163");
		// 任务详情页点击分享短信
		pageCodes.put("任务详情页----分享短信","1201164");
		// 任务详情页点击分享面对面
		pageCodes.put("任务详情页----分享面对面","1201165");
		// 任务记录页点击记录项
		pageCodes.put("任务记录页----点击记录项", "1201166");
		// 钱包首页点击余额
		pageCodes.put("钱包首页----余额", "1201167");
		// 钱包首页点击提现账号
		pageCodes.put("钱包首页----提现账号", "1201168");
		// 钱包首页点击广告1
		pageCodes.put("钱包首页----广告1", "1201169");
		// 钱包首页点击广告2
		pageCodes.put("钱包首页----广告2", "1201170");
		// 钱包首页点击更多
		pageCodes.put("钱包首页----更多", "1201171");
		// 钱包首页更多点击账单记录
		pageCodes.put("钱包首页----更多----账单记录", "1201172");
		// 钱包首页更多点击帮助说明
		pageCodes.put("钱包首页----更多----帮助说明", "1201173");
		// 钱包首页更多点击取消
		pageCodes.put("钱包首页----更多----取消", "1201174");
		// 余额页点击提现到支付宝
		pageCodes.put("余额----提现到支付宝", "1201175");
		// 余额页点击提现到支付宝-立即绑定
		pageCodes.put("余额----提现到支付宝----立即绑定", "1201176");
		// 余额页点击提现到支付宝-取消
		pageCodes.put("余额----提现到支付宝----取消", "1201177");
		// 余额提现页点击提现
		pageCodes.put("余额----提现页----提现", "1201178");
		// 余额提现页点击全部提现
		pageCodes.put("余额----提现页----全部提现", "1201179");
		// 余额提现页点击离开提现页
		pageCodes.put("余额----提现页----离开提现页", "1201180");
		// 添加支付宝账号页点击添加支付宝账号
		pageCodes.put("绑定提现账号流程----添加支付宝账号", "1201181");
		// 添加支付宝账号页点击获取验证码
		pageCodes.put("绑定提现账号流程----获取验证码", "1201182");
		// 添加支付宝账号页点击获取验证码-下一步
		pageCodes.put("绑定提现账号流程----获取验证码----下一步", "1201183");
		// 添加支付宝账号页点击验证手机返回
		pageCodes.put("绑定提现账号流程----验证手机返回", "1201184");
		// 添加支付宝账号页点击资料提交
		pageCodes.put("绑定提现账号流程----资料提交", "1201185");
		// 添加支付宝账号页点击返回（离开绑定资料页）
		pageCodes.put("绑定提现账号流程----返回（离开绑定资料页）", "1201186");
		// 滤镜入口
		pageCodes.put("滤镜入口", "1202105");
		// 点击“无”滤镜
		pageCodes.put("选择滤镜“无”", "1202106");
		// 点击“√”保存滤镜
		pageCodes.put("点击“√”保存滤镜", "1202107");
		// 滤镜 BROWN
		pageCodes.put("BROWN滤镜", "1202112");
		// 滤镜 ANGEL
		pageCodes.put("ANGEL滤镜", "1202113");
		// 滤镜 MIST
		pageCodes.put("MIST滤镜", "1202114");
		// 滤镜 FANTASY
		pageCodes.put("FANTASY滤镜", "1202115");
		// 滤镜 SUMMER
		pageCodes.put("SUMMER滤镜", "1202116");
		// 滤镜 PEACHY
		pageCodes.put("PEACHY滤镜", "1202117");
		// 滤镜 ICE
		pageCodes.put("ICE滤镜", "1202118");
		// 滤镜 GREEN
		pageCodes.put("GREEN滤镜", "1202119");
		// 滤镜 SWEETY
		pageCodes.put("SWEETY滤镜", "1202120");
		// 滤镜 FOODIE
		pageCodes.put("FOODIE滤镜", "1202121");
		// 滤镜 YUMMY
		pageCodes.put("YUMMY滤镜", "1202122");
		// 滤镜 FREEDOM
		pageCodes.put("FREEDOM滤镜", "1202123");
		// 滤镜 SUNSET
		pageCodes.put("SUNSET滤镜", "1202124");
		// 滤镜 QUIETLY
		pageCodes.put("QUIETLY滤镜", "1202125");
		// 滤镜 VINTAGE
		pageCodes.put("VINTAGE滤镜", "1202126");
		// 滤镜FILM
		pageCodes.put("FILM滤镜", "1202127");
		// 滤镜ART
		pageCodes.put("ART滤镜", "1202128");
		// 滤镜ROSEHIP
		pageCodes.put("ROSEHIP滤镜", "1202129");
		// 滤镜WARMTH
		pageCodes.put("WARMTH滤镜", "1202130");
		// 滤镜HOLIDAY
		pageCodes.put("HOLIDAY滤镜", "1202131");
		
		// The '/' inside 图片/视频 is part of the label, not a page separator, so keys cannot be split
		// on '/' to recover a page and a control. 1201733 is put again later under 更换图片/视频入口.
		pageCodes.put("更换图片/视频", "1201733");
		pageCodes.put("放大视频/图片按钮", "1202108");
		pageCodes.put("缩小视频/图片按钮", "1202109");
		pageCodes.put("", "");
		pageCodes.put("", "");
		pageCodes.put("", "");
		pageCodes.put("", "");

		// From here both the label and the code come from IMallStatistics constants, so their
		// values depend on that library. If a label equals a key put above, this later put
		// replaces the earlier code.
		pageCodes.put(IMallStatistics.STAT_LABEL_POINTS_DETAIL, IMallStatistics.STAT_ID_POINTS_DETAIL);
		pageCodes.put(IMallStatistics.STAT_LABEL_POINTS_WELFARE, IMallStatistics.STAT_ID_POINTS_WELFARE);
		pageCodes.put(IMallStatistics.STAT_LABEL_HOME_TOTAL, IMallStatistics.STAT_ID_HOME_TOTAL);
		pageCodes.put(IMallStatistics.STAT_LABEL_POINTS_RULE, IMallStatistics.STAT_ID_POINTS_RULE);
		pageCodes.put(IMallStatistics.STAT_LABEL_HOME_ORDER, IMallStatistics.STAT_ID_HOME_ORDER);
		pageCodes.put(IMallStatistics.STAT_LABEL_HOME_SERVICE_AGREEMENT, IMallStatistics.STAT_ID_HOME_SERVICE_AGREEMENT);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE, IMallStatistics.STAT_ID_TOPIC_SHARE);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_MOMENTS, IMallStatistics.STAT_ID_TOPIC_SHARE_MOMENTS);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_WECHAT, IMallStatistics.STAT_ID_TOPIC_SHARE_WECHAT);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_WEIBO, IMallStatistics.STAT_ID_TOPIC_SHARE_WEIBO);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_QZONE, IMallStatistics.STAT_ID_TOPIC_SHARE_QZONE);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_QQ, IMallStatistics.STAT_ID_TOPIC_SHARE_QQ);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_FACEBOOK, IMallStatistics.STAT_ID_TOPIC_SHARE_FACEBOOK);
		
		// -----------------字母大写部分
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_SHARE_SMS, IMallStatistics.STAT_ID_TOPIC_SHARE_SMS);
		// Buy and add-to-bag follow the topic share entries, and the goods entries repeat the same
		// set of share targets.
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_BUY, IMallStatistics.STAT_ID_TOPIC_BUY);
		pageCodes.put(IMallStatistics.STAT_LABEL_TOPIC_BAG, IMallStatistics.STAT_ID_TOPIC_BAG);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE, IMallStatistics.STAT_ID_GOODS_SHARE);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_MOMENTS, IMallStatistics.STAT_ID_GOODS_SHARE_MOMENTS);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_WECHAT, IMallStatistics.STAT_ID_GOODS_SHARE_WECHAT);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_WEIBO, IMallStatistics.STAT_ID_GOODS_SHARE_WEIBO);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_QZONE, IMallStatistics.STAT_ID_GOODS_SHARE_QZONE);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_QQ, IMallStatistics.STAT_ID_GOODS_SHARE_QQ);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_FACEBOOK, IMallStatistics.STAT_ID_GOODS_SHARE_FACEBOOK);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_SHARE_SMS, IMallStatistics.STAT_ID_GOODS_SHARE_SMS);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_ADD_TO_BAG, IMallStatistics.STAT_ID_GOODS_ADD_TO_BAG);
		pageCodes.put(IMallStatistics.STAT_LABEL_GOODS_BUY_NOW, IMallStatistics.STAT_ID_GOODS_BUY_NOW);
				
		// ------------------字母小写部分
		pageCodes.put(IMallStatistics.STAT_LABEL_BAG_CHECKOUT, IMallStatistics.STAT_ID_BAG_CHECKOUT);
		// The bag and order entries follow the same label-to-id pairing. Each put uses the
		// matching STAT_LABEL and STAT_ID constant of one name.
		pageCodes.put(IMallStatistics.STAT_LABEL_BAG_SELECT_ALL, IMallStatistics.STAT_ID_BAG_SELECT_ALL);
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_ADDRESS, IMallStatistics.STAT_ID_ORDER_ADDRESS);
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_USE_POINTS, IMallStatistics.STAT_ID_ORDER_USE_POINTS);
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_USE_BALANCE, IMallStatistics.STAT_ID_ORDER_USE_BALANCE);
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_ALIPAY, IMallStatistics.STAT_ID_ORDER_ALIPAY);
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_YIWANGTONG, IMallStatistics.STAT_ID_ORDER_YIWANGTONG);
		// After the submit entry the method goes back to literal keys. The points entry reuses
		// 1200504, and the timeline share keys come in tap and success pairs, such as 1201219 and
		// 1201223 for 在一起.
		pageCodes.put(IMallStatistics.STAT_LABEL_ORDER_SUBMIT, IMallStatistics.STAT_ID_ORDER_SUBMIT);
		//=========钱包入口
		pageCodes.put("钱包入口", "1201244");
		//=========任务大厅入口
		pageCodes.put("任务大厅入口", "1200595");
		//=========积分入口
		pageCodes.put("积分入口", "1200504");
		
		// 点击timeline分享至在一起
		pageCodes.put("timeline分享至在一起","1201219");
		// 点击timeline分享至在一起成功
		pageCodes.put("timeline分享至在一起成功","1201223");
		// 点击timeline分享至朋友圈
		pageCodes.put("timeline分享至朋友圈","1201221");
		// 点击timeline分享至朋友圈成功
		pageCodes.put("timeline分享至朋友圈成功","1201225");
		// 点击timeline分享至微信好友
		pageCodes.put("timeline分享至微信好友","1201222");
		// 点击timeline分享至微信好友成功
		pageCodes.put("timeline分享至微信好友成功","1201226");
		// 点击timeline分享至微博
		pageCodes.put("timeline分享至微博","1201220");
		// 点击timeline分享至微博成功
		pageCodes.put("timeline分享至微博成功","1201227");
		// 点击timeline分享至QQ空间
		pageCodes.put("timeline分享至QQ空间","1201218");
		// 点击timeline分享至QQ空间成功
		pageCodes.put("timeline分享至QQ空间成功","1201224");
		
		//选视频模板入口
		pageCodes.put("选视频模板入口","1201712");
		//长按视频模板
		pageCodes.put("长按视频模板","1201765");
		//		   ---长按删除模板----
		pageCodes.put("长按删除模板","1201766");
		//		   ---长按添加至最爱----
		pageCodes.put("长按添加至最爱","1201767");
		
		//进入录视频
		pageCodes.put("录视频入口","1201713");
		//调用印象入口
		pageCodes.put("调用印象入口","1201714");
		//调用印象入口---立即拍照
		pageCodes.put("调用印象入口--立即拍照","1201715");
		//调用印象入口---立即下载
		pageCodes.put("调用印象入口--立即下载","1201716");
		//调用美人相机入口
		pageCodes.put("调用美人相机入口","1201717");
		//调用美人相机入口---立即拍照
		pageCodes.put("调用美人相机入口--立即拍照","1201718");
		//调用美人相机入口---立即下载
		pageCodes.put("调用美人相机入口--立即下载","1201719");
		//右上角取消选图按钮
		pageCodes.put("右上角取消选图按钮","1201720");
		//查看大图按钮
		pageCodes.put("查看大图按钮","1201721");
		//右下角“下一步”按钮
		pageCodes.put("右下角“下一步”按钮","1201722");
		//移动视频裁剪框
		pageCodes.put("移动视频裁剪框","1201724");
		//播放视频
		pageCodes.put("播放视频","1201725");
		//返回（返回至选图界面）
		pageCodes.put("返回（返回至选图界面）","1201726");
		//完成裁剪按钮
		pageCodes.put("完成裁剪按钮","1201727");
		//更换模板入口
		pageCodes.put("更换模板入口","1201729");
		//编辑音乐入口
		pageCodes.put("编辑音乐入口","1201730");
		//预览视频入口
		pageCodes.put("预览视频入口","1201731");
		//移动视频
		pageCodes.put("移动视频","1201732");	
		//更换图片/视频入口
		pageCodes.put("更换图片/视频入口","1201733");
		//更换图片/视频界面--"下一步"按钮
		pageCodes.put("更换图片/视频界面--“下一步”按钮","1201734");
		//原声开关入口
		pageCodes.put("原声开关入口","1201735");
		//原声开关--关
		pageCodes.put("原声开关--关","1201736");
		//原声开关--开
		pageCodes.put("原声开关--开","1201737");
		//预览返回按钮（返回编辑界面）
		pageCodes.put("预览返回按钮（返回编辑界面）","1201740");
		//保存视频按钮
		pageCodes.put("保存视频按钮","1201741");
		//保存返回（返回至编辑界面）
		pageCodes.put("保存返回（返回至编辑界面）","1201745");
		//保存本地失败
		pageCodes.put("保存本地失败","1201746");
		//保存本地成功
		pageCodes.put("保存本地成功","1201747");
		//点击中间播放视频按钮
		pageCodes.put("点击中间播放视频按钮","1201748");
		//右上角返回主页入口
		pageCodes.put("右上角返回主页入口","1201749");
		//选择“无”音乐效果
		pageCodes.put("选择“无”音乐效果","1201750");
		
		//音乐库挂件下载：
		pageCodes.put("下载音乐","1201751");
		//音乐挂件下载成功：
		pageCodes.put("下载音乐成功","1201752");
		//音乐挂件下载失败：
		pageCodes.put("下载音乐失败","1201753");
		//进入iTunes/本地音乐列表：
		pageCodes.put("iTunes/本地音乐入口","1201754");
		//移动音乐裁剪框：
		pageCodes.put("移动音乐裁剪框","1201756");
		//选中iTune/本地音乐：
		pageCodes.put("成功选中某一首iTounes/本地音乐","1201755");
		
		//进入剪裁界面
		pageCodes.put("裁剪音乐入口","1201757");
		//完成裁剪：
		pageCodes.put("完成裁剪音乐","1201758");
	}

}
