package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

/**
 * Serializable. The card read by the M36 for a balance query, and the balances the host replied.
 * Every Double may be null until assigned.
 */
public class CBGJTBalanceObject implements Serializable
{
	public int cardType;					///< 卡类型: 1 磁条卡, 其它 IC卡
	public String pan;						///< 主账号
	public String holderName;				///< 持卡人姓名
	public String idType;					///< 证件类型
	public String idNo;						///< 证件号码
	public String panSeqNo;					///< 卡序列号
	public String track2;					///< 二磁道数据
	public String track3;					///< 三磁道数据
	public String field55;					///< 55域 (IC卡数据)

	public Double balance;					///< 电子现金余额
	public Double accountBalance;			///< 账户余额
	public Double accountAvailableBalance;	///< 账户可用余额

	/**
	 * The card type sent to the host: 1 for an IC card (any cardType but 1), 0 for a magnetic
	 * stripe card.
	 */
	public int getPayeeCardType() {
		return cardType != 1 ? 1 : 0;
	}
}
