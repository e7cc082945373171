/*
 * Collects the server addresses the app requests, as public static strings that any code can read
 * or reassign at runtime, since none is final. Most use plain HTTP, while login, password change,
 * password recovery and the notice-days query use HTTPS. Callers read these fields directly rather
 * than building addresses themselves, so one edit here changes every request that uses that field.
 */
package com.telroria.zm.wszj.tool;

/**
 * Some fields hold identical addresses: the nickname, avatar, identity and name-card updates share
 * one, and GETAUTHCODE repeats HUOQUYANZHENGMA_URL. Each is still its own field, so changing one
 * leaves its twins unchanged.
 */
public class MyUrl {
	public static String GUANGGAO_URL = "http://api.example/appGetPhotoList";
	public static String GETPHONE = "http://api.example/appGetContact";
	/**
	 * Unlike the others, this ends with a slash, so it reads as a prefix rather than a complete
	 * request address.
	 */
	public static String IMAGE_URL = "http://api.example/pic/";
	// 求购信息
	public static String QIUGOUXINXI_URL = "http://api.example/appGetNList";
	// 发布求购
	public static String FABUQIUGOU_URL = "http://api.example/appAddNeed";
	// 求购详情
	public static String QIUGOUXIANGQING_URL = "http://api.example/appGetNeed";
	// 求购举报
	public static String QIUGOUJUBAO_URL = "http://api.example/appReport";
	// 求购收藏
	public static String QIUGOUSHOUCANG_URL = "http://api.example/appAddKeep";
	// 求购搜索
	public static String QIUGOUSOUSUO_URL = "http://api.example/appSearchNeed";

	// 供应信息
	public static String GONGYING_URL = "http://api.example/appGetSList";
	// 进入供应发布界面
	public static String JINRUFABUGONGYING_URL = "http://api.example/appGetUTList";
	// 发布供应
	public static String FABUGONGYING_URL = "http://api.example/appAddSupply";
	// 供应详情
	public static String GONGYINGXIANGQING_URL = "http://api.example/appGetSupply";
	// 供应详情图文
	public static String GONGYINGXIANGQINGTUWEN_URL = "http://api.example/appAddOtherSupplyInfo";
	// 供应搜索
	public static String GONGYINGSOUSUO_URL = "http://api.example/appSearchSupply";

	// 获取公告天数
	public static String HUOQUTIANSHU = "https://api.example/appTimePeriod";

	// 登陆
	public static String DENGLU_URL = "https://api.example/appLogin";
	// 修改昵称
	public static String XIUGAINICHENG_URL = "http://api.example/appUpdateUser";
	// 修改头像
	public static String XIUGAITOUXIANG_URL = "http://api.example/appUpdateUser";
	// 修改密码
	public static String XIUGAIMIMA_URL = "https://api.example/appModifyPassword";
	// 获取验证码
	public static String HUOQUYANZHENGMA_URL = "http://api.example/appVerificationCode";
	// 密码找回
	public static String MIMAZHAOHUI_URL = "https://api.example/appPasswordRecovery";
	// 身份验证
	public static String SHENFENYANZHENG_URL = "http://api.example/appUpdateUser";
	// 名片验证
	public static String MINGPIANYANZHENG_URL = "http://api.example/appUpdateUser";

	// 我的收藏
	public static String WODESHOUCANG_URL = "http://api.example/appGetKeepList";
	// 取消收藏
	public static String QUXIAOSHOUCANG_URL = "http://api.example/appDeleteKeep";
	// 我的发布-求购
	public static String WODEFABUQIUGOU_URL = "http://api.example/appGetNeedListByUser";
	// 我的发布-求购删除
	public static String WODEFABUQIUGOUSHANCHU_URL = "http://api.example/appDeleteNeed";
	// 我的发布-供应
	public static String WODEFABUGONGYING_URL = "http://api.example/appGetSupplyListByUser";
	// 我的发布-供应删除
	public static String WODEFABUGONGYINGSHANCHU_URL = "http://api.example/appDeleteSupply";
	// 进入报价页
	public static String JINRUBAOJIAYE_URL = "http://api.example/appGetOfferPage";
	// 报价
	public static String BAOJIA_URL = "http://api.example/appAddOffer";
	// 报价列表
	public static String BAOJIALIEBIAO_URL = "http://api.example/appGetOfferList";
	// 报价详情
	public static String BAOJIAXIANGQING_URL = "http://api.example/appGetOffer";
	// 他的发布
	public static String TADEFABU_URL = "http://api.example/appGetFabuListByUser";
	//找到了
	public static String ZHAODAOLE_URL = "http://api.example/appUpNeed";

	//获取验证码
	public static String GETAUTHCODE = "http://api.example/appVerificationCode";

	public static String USERLIST_URL = "http://api.example/appGetFriend";

}
