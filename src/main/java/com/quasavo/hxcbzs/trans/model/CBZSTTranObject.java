/*
 * Serializable holder for one card's type, number, balance, amount and issue date.
 */
package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

public class CBZSTTranObject implements Serializable
{
	/** 卡类型 */
	public String cardType;
	public String cardId;
	public Double balance;
	public Double amount;
	public String issueDate;
}
