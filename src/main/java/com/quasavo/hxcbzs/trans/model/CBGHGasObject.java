package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

/**
 * Serializable. Amounts, volumes and prices are boxed Doubles, so any of them may be null until
 * assigned.
 */
public class CBGHGasObject implements Serializable
{
	public enum CBGHGasRecoverAction {
		CBGHGasRecoverAction_Nothing,
		CBGHGasRecoverAction_Reverse,
		CBGHGasRecoverAction_WriteConfirm,
	};
 
	public String tranLineId;			///< 交易流水号,用于记录交易
	public String tranKey;				///< 交易析秘钥
	public String userId;				///< 会话的用户Id
	public String accountId;			///< 账户Id
	public String orderId;				///< 订单Id
	public String busiLineId;			///< 业务流水编号(交易密钥)
	public String orderDesc;			///< 订单说明
	public Double orderAmount;			///< 订单金额
	public Double maxPurchase;		    ///< 最大购气量
	
	public String userName;			    ///< 客户名称
	public String userType;			    ///< 用户类型
	public Double balance;			    ///< 预付费余额
	public Double newBalance;           ///< 写卡后的余额
	
	public Double volume;			    ///< 预存气量
	public Double realVolume;           ///< 实际买气量
	public Double amount;			    ///< 预存金额
	public Double realAmount;           ///< 实际购气金额
	public Double price;			    ///< 气价
	public Double realFee;              ///< 气费（银行金额）
	
	public String payCardId;			      ///< 支付卡号
	public String payCheckCode;			      ///< (支付)检查号
	public String paySysRefId;			      ///< (支付)参考号
	public String orderTime;			      ///< 订单时间
	
	/**
	 * Null by default, so readers must handle null separately from CBGHGasRecoverAction_Nothing.
	 */
	public CBGHGasRecoverAction recoverAction; ///< 异常时 恢复操作与动作
};
