package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

/**
 * Serializable. One payee (收款) transaction: the payer's card, the payee details from the host and
 * the step to resume after an interruption. balance may be null until assigned.
 */
public class CBGJTPayeeObject implements Serializable
{
	public enum CBGJTPayeeRecoverAction {
		CBGJTRecoverAction_Nothing,
		CBGJTRecoverAction_Reverse,
		CBGJTRecoverAction_WriteConfirm,
		CBGJTRecoverAction_PayeeInAccount,
		CBGJTRecoverAction_IcDetail,
	};

	public int cardType;					///< 卡类型: 1 磁条卡, 其它 IC卡
	public String pan;						///< 付款卡主账号
	public String holderName;				///< 持卡人姓名
	public String idType;					///< 证件类型
	public String idNo;						///< 证件号码
	public String panSeqNo;					///< 卡序列号
	public String track2;					///< 二磁道数据
	public String track3;					///< 三磁道数据
	public String field55;					///< 55域 (IC卡数据)

	public Double balance;					///< 电子现金余额

	public String payeeCardNo;				///< 收款账号
	public String payeeHolderName;			///< 收款户名
	public String tranKey;					///< 交易密钥 (36位: 终端号8 + 商户号后8 + 时间14 + 流水号6)
	public String tranInfo;					///< 交易信息
	public String payeeAmount;				///< 转账金额 (输入的文字, 元)
	public int payeeDay;					///< 入账天数
	public double realFee;					///< 手续费 (主机应答为分, 复制到交易后为元)

	public String pinBlock;					///< 密码块
	public String payeeField55;				///< 主机下发的55域 (写卡脚本)
	public String cardOutField55;			///< 写卡后卡片返回的55域
	public boolean icScript;				///< 写卡脚本是否已执行

	/**
	 * Null by default, so readers must handle null separately from CBGJTRecoverAction_Nothing.
	 */
	public CBGJTPayeeRecoverAction recoverAction; ///< 异常时 恢复操作与动作

	/**
	 * The card type sent to the host: 1 for an IC card (any cardType but 1), 0 for a magnetic
	 * stripe card.
	 */
	public int getPayeeCardType() {
		return cardType != 1 ? 1 : 0;
	}
};
