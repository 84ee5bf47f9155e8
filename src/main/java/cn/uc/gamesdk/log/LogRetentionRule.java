package cn.uc.gamesdk.log;

/**
 * 保存日志类型与天数的对应关系.
 *@see LogWriter
 */
class LogRetentionRule {
	/**
	 * Fields are set once in the constructor and never changed afterwards.
	 */
	private LogKind kind;
	private int retentionDays;
	/**
	 * The SD card directory is cleaned for every rule; this flag only adds the internal-storage
	 * directory.
	 */
	private boolean keepInternal;
	
	/**
	 * 日志保存规则.
	 * @param kind 日志类型.
	 * @param retentionDays 日志保存的天数.
	 * @param keepInternal true表示同时清理内部存储中的过期日志.false表示只清理SD卡中的日志.
	 */
	public LogRetentionRule(LogKind kind, int retentionDays, boolean keepInternal)
	{
		this.kind = kind;
		this.retentionDays = retentionDays;
		this.keepInternal = keepInternal;
	}
	
	/**
	 * 获取日志类型信息
	 * @return 日志类型信息
	 */
	public LogKind getKind()
	{
		return this.kind;
	}
	
	/**
	 * 获取日志保持的天数.
	 * @return 日志保持的天数.
	 */
	public int getRetentionDays()
	{
		return this.retentionDays;
	}
	
	/**
	 * 是否也要处理内部存储上的日志.
	 * @return true需要，false不需要.
	 */
	public boolean isKeepInternal()
	{
		return this.keepInternal;
	}
}
