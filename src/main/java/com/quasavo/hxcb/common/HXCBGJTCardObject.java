package com.quasavo.hxcb.common;

/**
 * What the M36 or the iCR read from a card. balance is the IC electronic cash balance and is null
 * for a magnetic stripe card.
 */
public class HXCBGJTCardObject {
	public int cardType;                ///< 卡类型: 1 磁条卡, 2 IC卡
	public String pan;                  ///< 主账号
	public String holderName = "";      ///< 持卡人姓名, 卡上没有时为 "", 不为 null
	public String idType;               ///< 证件类型
	public String idNo;                 ///< 证件号码
	public String panSeqNo;             ///< 卡序列号
	public String track2;               ///< 二磁道数据
	public String track3;               ///< 三磁道数据
	public String field55;              ///< 55域 (IC卡数据)
	public Double balance;              ///< 电子现金余额, 磁条卡为 null
}
