package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

/**
 * Serializable. The card read over the iCR and the account balances from the host. Every Double
 * may be null until assigned.
 */
public class CBPbocTranObject implements Serializable
{
	public String pan;						///< 主账号
	public String holderName;				///< 持卡人姓名
	public String idNo;						///< 证件号码
	public String panSeqNo;					///< 卡序列号
	public String track2;					///< 二磁道数据
	public String field55;					///< 55域 (IC卡数据)

	public Double balance;					///< 电子现金余额 (主机应答中为账户余额)
	public Double accountBalance;			///< 账户余额
	public Double accountAvailableBalance;	///< 账户可用余额
}
