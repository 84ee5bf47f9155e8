/*
 * Holds the client's fixed interface text as static tables of menu labels, tab names, attribute
 * and currency names, hints, login messages and recharge descriptions, next to a few numeric
 * constants. The only work done is field initialisation. Static tables are built once when the
 * class initialises. The instance fields, including the about text built from the version property
 * and Game.version, are built each time a subclass object is constructed, because the class is
 * abstract. Several tables overlap or run in parallel, so their order and length tie them
 * together.
 */
package app.ui;

public abstract class Texts {
	/**
	 * Public, static and not final, so any code can reassign these bytes or the array elements,
	 * and every user sees the change because there is a single shared copy.
	 */
	public static byte byteValueA = 20;
	public static byte byteValueB = 24;
	public static byte[] byteValues = new byte[] { 11, 98 };
	/**
	 * Unlike the surrounding fields these two are per-instance, so each subclass object starts
	 * with its own copy at 42 and 49, and they cannot be read through the class name alone.
	 */
	public short offsetA = 42;
	public short offsetB = 49;

	/**
	 * Final on an array field fixes only the reference, so the six elements here, like those of
	 * every final table below, can still be overwritten in place.
	 */
	public static final String[] resourceKeys = { "", "stips", "mainmenu",
			"err", "set", "qgdb_164" };

	/**
	 * Six entries, the same count as resourceKeys; every value fits in the low 24 bits, so the top
	 * byte is zero.
	 */
	public static final int[] colorValues = { 0xffffff,
			0xffffff, 0x2cdc09, 0xce0ef6, 0xe8cf00,
			0xff1a03 };
	/**
	 * Both hex literals have the top bit set, so Java stores them as negative ints; any comparison
	 * must use these same signed values.
	 */
	public final static int[] intValues = new int[] { 0xAFCFBD60, 0xAFDDB7A0 };
	/**
	 * Rows differ in length: two classes, two genders, then one-entry rows for hair style and hair
	 * colour, so no row can be assumed to hold two options.
	 */
	public static final String[][] characterOptions = new String[][] {
			new String[] { "侠士", "术士" }, new String[] { "男", "女" },
			new String[] { "发型" }, new String[] { "发色" } };
	public static final String[] traitLabels = new String[] { "特性", "发展",
			"背景" };
	public static String[] confirmCancelLabels = new String[] { "确定", "取消" };
	/**
	 * Same two labels as confirmCancelLabels in reverse order, so index 0 means cancel here and
	 * confirm there; using one array in place of the other flips the meaning of a chosen index.
	 */
	public static String[] cancelConfirmLabels = new String[] { "取消", "确定" };
	/**
	 * Same order as the class names in characterOptions[0]: the first text describes the
	 * close-range physical class, the second the ranged spell class.
	 */
	public static final String[] classDescriptions = new String[] {
			"重视物理攻击的近战肉搏职业。防御和生存能力强，但是爆发力较弱。",
			"重视术法攻击的远程职业。术法伤害高，爆发力强，但是防御力较低。" };
	public static String[] startMenuItems = new String[] { "新手注册", "继续游戏",
			"登录注册", "登陆游戏", "游戏帮助", "修复游戏", "账号服务", "关于我们", "退出游戏" };
	public static String[] chatChannelTags = new String[] { "综", "世", "阵",
			"帮", "队", "区", "私", "系" };
	public static String[] guildTags = new String[] { "[宗]", "[世]", "[友]",
			"[区]", "[队]", "[私]", "[阵]", "[帮]", "[区]", "[系]" };
	public static String[] playerInfoTabs = new String[] { "概况", "货币", "属性",
			"战斗", "称号", "荣誉", "状态" };
	public static String[] profileTabs = new String[] { "概况", "属性", "详情",
			"荣誉" };
	/**
	 * Twenty-two names: positions 0 to 8 repeat basicAttributeNames in order, and positions 12 to
	 * 15 repeat combatAttributeNames, so editing either shorter list alone makes them disagree.
	 */
	public static String[] attributeNames = new String[] { "生命", "内力", "力量",
			"体质", "术法", "感知", "命中", "回避", "运气", "最大精力", "最大生命", "最大魔法",
			"外功攻击力", "外功防御力", "内功攻击力", "内功防御力", "命中率", "回避率", "暴击率",
			"移动速度", "生命恢复速度", "魔法恢复速度" };
	public static String[] basicAttributeNames = new String[] { "生命", "内力",
			"力量", "体质", "术法", "感知", "命中", "回避", "运气" };
	public static String[] combatAttributeNames = { "外功攻击力", "外功防御力",
			"内功攻击力", "内功防御力" };
	/**
	 * Two halves of five in the same element order, damage at 0–4 and resistance at 5–9, so
	 * resistance for element i sits at i + 5; for example, 冰伤害 at 0 pairs with 冰抗性 at 5.
	 */
	public static String[] elementNames = new String[] { "冰伤害", "火伤害",
			"雷伤害", "灵伤害", "影伤害", "冰抗性", "火抗性", "雷抗性", "灵抗性", "影抗性" };
	public static String[] talentNames = new String[] { "武 术", "灵 力", "悟 性",
			"炼 术", "魅 力" };
	public static String[] armorTypes = new String[] { "布甲", "轻甲", "重甲" };
	public static String[] itemCategories = new String[] { "装", "药", "材", "杂",
			"灵" };
	/**
	 * Each label carries its one-based position, so index 3 reads "4 天材地宝"; inserting an entry
	 * means renumbering every later label by hand, and shopTabs and settingsItems follow the same
	 * rule.
	 */
	public static String[] shopCategories = new String[] { "1 热卖商品",
			"2 促销商品", "3 日常用品", "4 天材地宝", "5 法宝骑宠", "6 婚庆结义", "7 限量商品" };
	public static String[] shopTabs = new String[] { "1 天空商城", "2 工资商城",
			"3 充值" };
	public static String[] settingsItems = new String[] { "1 自动推荐配置",
			"2 屏蔽其他玩家", "3 关闭聊天滚动", "4 较高画面质量", "5 显示缩略地图",
			"6 加速文字显示", "7 其他玩家名字", "8 切换对话按钮" };
	public static String[] tradeActions = new String[] { "我要买", "我要卖",
			"我已竞价", "我正在卖" };
	public static String[] auctionTabs = new String[] { "搜索", "竞价", "出售" };
	/**
	 * Eleven names; currencyHints holds ten texts in a different order, so an index here does not
	 * select the matching hint there.
	 */
	public static String[] currencyNames = new String[] { "金", "侠义值",
			"荣誉值", "修仙值", "善恶值", "工资", "帮贡", "代币", "魔晶", "灵魄", "天空币" };
	public static String[] skillStorageActions = new String[] { "取出技能",
			"存入仓库", "查看详情", "保存更改" };
	public static String[] titleActions = new String[] { "装配称号", "卸载称号",
			"查看详情", "保存更改" };
	public static String[] backActions = new String[] { "查看详情", "返回" };
	public static String[] pointResetActions = new String[] { "保存加点", "重置加点" };
	public static String[] socialActions = new String[] { "查看", "悄悄话", "加好友",
			"邀请入帮", "交易", "进入商店", "组队", "切磋", "邮件", "举报" };
	public static String[] exitActions = new String[] { "返回人物选择", "退出游戏" };
	public static String[] feedActions = new String[] { "设置饲料", "停止自动喂食" };
	public static String[] mountActions = new String[] { "复活坐骑", "坐骑属性",
			"坐骑技能", "坐骑灵穴", "上马", "下马", "培养", "重生", "放生", "坐骑进化",
			"进化说明", "扩展坐骑栏", "吸收宠物", "材料喂养", "饲料喂养", "自动喂食", "升级技能",
			"学习技能", "技能详情", "遗忘技能" };
	public static String[] equipActions = new String[] { "选择", "查看", "装配",
			"卸下", "属性升级", "丢弃", "等级还原", "法宝继承" };
	public static String[] upgradeActions = new String[] { "升级", "升级说明" };
	public static String artifactDescription = "法宝属性等级越高属性越强，每次升级一定能提升法宝经验值，但只有一定概率能够直接升级。";
	public static String[] treasureSelectActions = new String[] { "选择法宝",
			"确定继承" };
	public static String[] guildApplyActions = new String[] { "查看详情", "申请加入",
			"发起城战" };
	public static String[] guildMenuActions = new String[] { "申请加入", "申请列表",
			"成员列表", "上周贡献", "本周贡献", "帮会决策", "退出帮会", "修改公告", "修改宣言",
			"审批帮战", "等级管理", "工资管理", "解散帮会", "取消解散", "返回" };
	public static String[] onOffLabels = new String[] { "开启", "关闭" };
	public static String[] guildMemberActions = new String[] { "查看详情",
			"允许申请", "拒绝申请", "私聊", "加好友", "组队", "邮件", "提升职务", "降低职务", "移交帮主",
			"工资调控", "开除帮籍", "返回" };
	public static String[] donationActions = new String[] { "捐献物品", "捐献金钱",
			"查看详情" };
	public static String[] shortcutActions = new String[] { "查看详情", "设置快捷键",
			"遗忘技能" };
	public static String[] settingsActions = new String[] { "设置", "保存快捷栏" };
	public static String[] configActions = new String[] { "设置", "查看详情", "删除",
			"保存设置" };
	public static String[] teamInviteActions = new String[] { "接受并传送",
			"接受并寻路", "接受不寻路" };
	/**
	 * teamInviteActions without its first, teleporting option; the other two keep their order, so
	 * index 0 here equals index 1 there.
	 */
	public static String[] teamAcceptActions = new String[] { "接受并寻路",
			"接受不寻路" };
	public static String[] inventoryActions = new String[] { "查看物品", "选择物品",
			"完成任务" };
	public static String[] questActions = new String[] { "选择", "详情", "放弃" };
	public static String[] questPanelActions = new String[] { "传送", "寻路",
			"详情", "放弃任务" };
	public static String[] travelOptions = new String[] { "寻路", "传送", "详情" };
	public static String[] bagActions = new String[] { "装备", "使用", "选择",
			"查看", "丢弃", "全部使用", "打包邮寄", "整理", "添至快捷栏", "添至聊天", "修复碎裂",
			"移动", "培养元魂", "背包扩容", "摆摊", "分解" };
	public static String[] battleActions = new String[] { "报名参战", "上场战报",
			"本场信息", "帮助" };
	public static String[] repairActions = new String[] { "修理", "修理身上全部",
			"修理全部", "查看" };
	public static String[] tradeMenuActions = new String[] { "购买", "卖出", "淘宝",
			"查看", "移动", "整理", "卖出全部白装", "卖出全部绿装", "卖出全部紫装" };
	public static String[] equipInheritActions = new String[] { "选择装备",
			"确定继承" };
	public static String[] artifactInheritActions = new String[] { "选择神器",
			"确定继承" };
	public static String[] confirmActions = new String[] { "确定强化", "确定炼化",
			"确定开孔", "确定镶嵌", "设置幸运符", "取消幸运符" };
	public static String[] synthesisActions = new String[] { "合成物品-绑定材料优先",
			"合成非绑定物品", "详细" };
	public static String[] craftActions = new String[] { "打造绑定装备(不可交易)",
			"打造非绑定装备(可交易)", "详细" };
	public static String[] synthesisMenuActions = new String[] { "开始合成", "详细" };
	public static String[] craftMenuActions = new String[] { "开始打造", "详细" };
	public static String[] tradeSlotActions = new String[] { "选至交易栏",
			"从交易栏撤销", "详情", "修改金钱", "锁定交易", "取消锁定", "确定交易" };
	public static String[] shopActions = new String[] { "上架", "下架", "改价",
			"查看", "开业", "修改店名", "购买", "销售记录", "收摊" };
	public static String[] viewTravelActions = new String[] { "查看", "传送" };
	public static String[] warehouseActions = new String[] { "移出仓库", "移进仓库",
			"存入金钱", "取出金钱", "详情", "移动", "整理仓库", "整理背包", "丢弃", "仓库扩容" };
	public static String[] partActions = new String[] { "查看", "卸下", "选择",
			"修复碎裂", "返回" };
	public static String[] equipViewActions = new String[] { "查看装备", "查看坐骑",
			"查看法宝", "查看帮会技能" };
	public static String[] putDownActions = new String[] { "放下", "取消移动" };
	public static String[] relationTabs = new String[] { "好友", "黑名单", "仇敌" };
	public static String[] friendActions = new String[] { "私聊", "寄信", "组队",
			"邀请入帮", "删除好友", "新增好友", "加为好友", "查看详情", "拉黑名单", "删除仇人" };
	public static String[] addRemoveActions = new String[] { "添加", "删除" };
	public static String[] addActions = new String[] { "添加" };
	public static String[] teamMemberActions = new String[] { "开除", "移交队长",
			"查看", "退出队伍", "解散队伍" };
	public static String featureClosedMessage = "该功能暂时还没有开放！";
	public static String channelClosedMessage = "此频道尚未开通！";
	public static String[] channelMenuItems = { "频道发言", "查看物品", "查看任务",
			"查看摊位", "私聊", "查看详情", "加好友", "组队", "邮件", "邀请入会", "黑名单", "举报",
			"聊天设置" };
	public static String[] learnViewActions = new String[] { "学习", "查看" };
	public static String[] transportBackActions = new String[] { "传送", "返回" };
	public static String[] mailActions = new String[] { "更多", "回复", "添加好友",
			"写邮件", "收附件", "查看附件", "退回邮件", "删除", "删除已读", "收藏邮件", "取消收藏" };
	public static String[] mailEditActions = new String[] { "发送邮件", "修改收信人",
			"修改标题", "修改内容", "修改附件", "修改金币", "修改金币价格", "修改天空币价格" };
	public static String[] loginActions = new String[] { "进入游戏", "删除", "返回" };
	/**
	 * Same two labels as onlineOfflineLabels but a separate array, so replacing an element in one
	 * leaves the other unchanged.
	 */
	public static String[] onlineStatusLabels = new String[] { "在线", "离线" };
	public static String[] pathBackActions = new String[] { "寻路", "返回" };
	public static String[] dungeonActions = new String[] { "创建副本", "进入副本",
			"查看详情" };
	public static String[] auctionMenuActions = new String[] { "一口买下",
			"竞价购买", "查看详情", "重新搜索", "出售物品", "撤销出售" };
	public static String[] territoryActions = new String[] { "购买领地", "更换风格" };
	public static String[] buildActions = new String[] { "建造", "升级" };
	public static String[] sceneActions = new String[] { "子场景", "传送", "寻路",
			"查看详情", "搜索", "我的位置" };
	public static String[] saveSlotActions = new String[] { "取出存档",
			"新建存档", "修改名字", "删除存档" };
	public static String[] refineActions = new String[] { "铸魂", "精炼", "进阶",
			"安装", "卸下", "查看", "继承" };
	public static String[] soulActions = new String[] { "铸魂", "设置完美符",
			"取消完美符" };
	public static String[] rewardActions = new String[] { "查看详情", "领取奖励",
			"查看奖励", "查看物品详情", "返回" };
	public static String[] onlineOfflineLabels = new String[] { "在线", "离线" };
	/**
	 * Twelve slots; the ring label appears at both 8 and 11, so those two slots can only be told
	 * apart by position.
	 */
	public static String[] equipmentSlotNames = new String[] { "披肩", "头盔",
			"胸甲", "护身符", "武器", "护手", "腰带", "护腿", "戒指", "鞋子", "时装", "戒指" };
	/**
	 * Only positions 1 to 7 hold category names; 0, 8 and 9 hold their own index as text, and 10
	 * holds the catch-all 其他.
	 */
	public static String[] craftCategoryNames = new String[] { "0", "裁缝",
			"皮革", "锻造", "食品加工", "制药", "宝石", "材料", "8", "9", "其他" };
	/**
	 * The nine basic names plus 精力 at position 9, where attributeNames has 最大精力 instead.
	 */
	public static final String[] fullAttributeNames = new String[] { "生命",
			"内力", "力量", "体质", "术法", "感知", "命中", "回避", "运气", "精力" };
	/**
	 * Entry 0 is the reconnect notice and entries 1 to 9 are the login steps in sequence, so a
	 * one-based step count lines up with the index.
	 */
	public static final String[] loginProgressMessages = new String[] {
			"网络连接失败，正在自动重连...", "连接网络", "获取服务器列表", "加载必要资源", "获取角色信息",
			"登陆角色", "下载场景资源", "构建游戏世界", "下载NPC资源", "保存资源" };
	public static final String[] loginTipMessages = new String[] {
			"在游戏中请妥善保管自己的游戏账号",
			"傲世天下OL向您保证永久免费，请放心游戏",
			"连接速度和网络环境有关，请耐心等候",
			"如果不能正常进入游戏，请拨打客服10000000000",
			"傲世天下客服不会以任何形式索取玩家的游戏账号！" };
	/**
	 * From here on the tables are package-private, readable only inside app.ui. The seven amounts
	 * run parallel to rechargeCardDescriptions; for example, index 4 holds 100 and that entry
	 * describes the 100元 card.
	 */
	static final int[] rechargeAmounts = new int[] { 10, 20, 30, 50, 100, 300,
			500 };
	/**
	 * In every text the bonus wages are half the coins and the guild share a fifth, both rounded
	 * down; for example, 206 coins give 103 and 41 (206 / 5 = 41.2). The coin rate climbs from 10
	 * per yuan at 10元 to 11 per yuan from 100元 on.
	 */
	static final String[] rechargeCardDescriptions = new String[] {
			"10元充值卡：\n得到100天空币，获赠50工资，所属帮会增加20工资。",
			"20元充值卡：\n得到206天空币，获赠103工资，所属帮会增加41工资。",
			"30元充值卡：\n得到312天空币，获赠156工资，所属帮会增加62工资。",
			"50元充值卡：\n得到525天空币，获赠262工资，所属帮会增加105工资。",
			"100元充值卡：\n得到1100天空币，获赠550工资，所属帮会增加220工资。",
			"300元充值卡：\n得到3300天空币，获赠1650工资，所属帮会增加660工资。",
			"500元充值卡：\n得到5500天空币，获赠2750工资，所属帮会增加1100工资。" };
	static final String[] characterInfoHints = new String[] { "您的姓名",
			"您现在的职业",
			"每次转生继承一定比例转生前属性,10次以内每次转生能得到自由属性点",
			"您的等级,等级越高,属性总值越多",
			"您的经验值百分比,当达到100%就会升级",
			"你所属阵营,敌对阵营的玩家可能会攻击你,新手会受到保护",
			"你所在帮会,帮会是你的归属,加入帮会参与建城能得到很多好处",
			"您在帮会内的职务,可以通过同帮会内职务更高的玩家提升,最高为帮主",
			"您的性别,只有男女之分", "和您有婚姻关系的另一个玩家的名字" };
	static final String[] currencyHints = new String[] {
			"通过充值获得的货币,可以用来购买天空商城的强大道具",
			"充值返还,参与活动和帮会等途径能得到工资,用来购买工资商城的道具",
			"通过做任务,打怪获得的游戏币,可以在游戏内流通",
			"金币若达到上限则超过的部分会消失.请注意您的金币上限",
			"在仙界农场劳动可以获得魔晶，魔晶用于购买法宝和坐骑相关的道具，用魔晶购买的物品都是不绑定的",
			"参加各种活动可以获得灵魄，灵魄用于购买法宝和坐骑相关的道具，用灵魄购买的物品都是绑定的",
			"参与战场,完成任务,打败敌人等方法能得到荣誉,用于兑换官职和经验",
			"强化装备时需要消耗的货币,可以通过购买商城的修仙符获得",
			"完成副本任务获得的道具,可以用来兑换一些道具",
			"做帮会任务和帮会副本等方式获得的货币,可以用来兑换帮会各种重要道具和技能", };
	/**
	 * Entries 0 to 8 follow basicAttributeNames one for one; for example, index 2 (力量) gives 5
	 * 外功攻击力 per point. Entry 9 describes free points and has no name counterpart.
	 */
	static final String[] attributeHints = new String[] {
			"每1点生命提升50点实际生命值上限,生命值越大越利于生存",
			"每1点内力提升50点实际内力值上限,内力值会在每次施放技能的时候消耗",
			"每1点力量提升5点外功攻击力,能增加外功对敌人的伤害,物理攻击职业主属性",
			"每1点体质提升3点外功防御力,能减少外功对自己的伤害",
			"每1点术法提升5点内功攻击力,能增加内功对敌人的伤害,术法攻击职业主属性",
			"每1点感知提升3点内功防御力,能减少内功对自己的伤害",
			"每1点命中提升命中率0.01%,能增加打中敌人的成功率",
			"每1点回避提升回避率0.01%，能减少敌人打中自己的概率",
			"每1点运气提升暴击率0.005%，能提高打出大伤害数字的几率",
			"您可以手动分配的可加点数,可以分配到任何属性上去。每次转生都能获得可加点数.转生次数越高,可加点数总量越多" };
	static final String[] combatStatHints = new String[] { "当前生命和最大生命,当前生命为0则会死亡",
			"当前内力和最大内力,内力太少会不能使用技能",
			"用外功攻击的伤害能力,即物理攻击力", "对外功攻击的抵抗能力,即物理防御力",
			"用内功攻击的伤害能力,即法术攻击力", "对内功攻击的抵抗能力,即法术防御力",
			"攻击打中敌人的概率,命中率越高则打中敌人的可能性越大",
			"闪避敌人攻击的概率,回避率越高则闪避攻击的可能性越高",
			"攻击时产生暴击的概率,暴击时所产生的伤害较大",
			"减少被暴击的概率,数值越大,被暴击概率 越低",
			"暴击时造成额外伤害的倍率,此项越高则暴击时产生的伤害越大",
			"减少被暴击时受到的伤害,数值越大,被暴击后受到的伤害越小",
			"在地图中行走的速度,受坐骑和技能等影响",
			"被攻击时可以将受到的伤害反弹给对方的概率",
			"反弹成功时将受到的伤害数值反弹给对方的百分比",
			"被攻击时产生减少自己受到伤害的概率",
			"拆招成功时将受到的伤害数值减少的百分比",
			"当被攻击时,能有多少概率强制减少对方的攻击伤害,只有当对应减伤比率属性大于0时有效",
			"当强制减伤判定成功,能强制减少的对方的伤害百分比",
			"攻击时忽视被攻击者外功防御的数值", "攻击时忽视被攻击者内功防御的数值",
			"每次攻击附加的火元素属性伤害", "每次攻击附加的冰元素属性伤害",
			"每次攻击附加的雷元素属性伤害", "每次攻击附加的灵元素属性伤害",
			"每次攻击附加的暗元素属性伤害", "对火元素属性伤害的抵抗能力",
			"对冰元素属性伤害的抵抗能力", "对雷元素属性伤害的抵抗能力",
			"对灵元素属性伤害的抵抗能力", "对暗元素属性伤害的抵抗能力" };
	static final String[] honorHints = new String[] {
			"参与战场,完成特定任务,打败敌人等方法能得到荣誉,用于兑换官职和经验",
			"官职越高,使用等量荣誉兑换经验获得的经验值就越多", "杀死玩家的总数量,杀人多代表着你与人战斗经常处于上风",
			"被玩家杀死的次数,次数多说明被人欺负的很惨" };
	/**
	 * accountHints holds six texts in this same order; for example, index 2 sets the secondary
	 * password and its hint states the 6 to 12 character rule.
	 */
	static final String[] accountActions = new String[] { "修改账号密码",
			"重置账号密码", "设定高级密码", "绑定有效证件", "冻结帐号", "解冻帐号" };
	static final String[] accountHints = new String[] {
			"修改游戏帐号密码需要游戏帐号，旧有密码。",
			"重置帐号密码需要游戏帐号、高级密码。帐号没有设定高级密码的情况下无法使用此功能。",
			"高级密码由6-12位数字或字母组成。高级密码用于重置帐号密码、绑定身份证件、冻结帐号、解绑帐号。请谨慎设定高级密码并不要透露给其他人，若遗忘高级密码请联系客服人员。",
			"绑定有效证件需要填写有效的身份证、军官证、学生证的号码及高级密码。绑定有效证件可用于找回高级密码、帐号密码。请尽量不要填写无效证件号码，否则将无法实现找回密码及变更绑定证件等功能。若需变更，请联系客服人员。",
			"冻结帐号之后该帐号将不再可登陆游戏。冻结帐号需要提供绑定证件号码。",
			"若您的帐号处于冻结中，可以通过此功能解除冻结，解绑后帐号可正常登陆。解绑帐号需要绑定的证件号码。" };
	static final String[] materialPointNames = new String[] { "帮贡", "绿材料点数",
			"紫材料点数", "金材料点数", "红材料点数" };
	static final String[] customerServiceInfo = new String[] {
			"客服信息:", "邮件:service@studio.example", "手机:10000000000", "" };
	/**
	 * Twenty-three labels; the array is final but its elements are not, so any class in app.ui can
	 * still replace a label in place.
	 */
	static final String[] emoteNames = new String[] { "泪奔", "好怕怕",
			"大爱", "馋", "暴怒", "委屈", "闭嘴", "囧", "拜拜", "不屑", "笑", "怒了", "无语",
			"困暴了", "花痴", "赞", "成交", "哦耶", "OK", "剁死你", "心碎", "亲亲", "求挂机" };
	// About text: game name, version and support contacts
	public final String serverInfo = new StringBuffer(
			"傲世天下OL\nV")
			.append(ByteUtil
					.getSystemProperty("MIDlet-Version"))
			.append(".")
			.append(Game.version)
			.append(
					"（版本号）\n示例游戏工作室 ©版权所有\n\n客服信息：\n邮件：service@studio.example\n手机：10000000000\n\n")
			.toString();
}
