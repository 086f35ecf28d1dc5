/*
 * Holds the outcome of a transaction step as a pair of codes plus optional text, and turns them
 * into a Chinese message for the user. The ret field picks the failure category from the negative
 * result constants. errorCode is read differently per category: as a host reply code, as one of
 * the PBOC result constants, as a card reader state, or as a device code. sessionExpired and
 * localizedErrorMessage only read the three public fields, so callers set ret, errorCode and
 * errorMessage first and may then call either method in any order.
 */
package com.quasavo.hxcb.common;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class HXCBCommonError {
	//IC卡交易
	public final int HXPBOC_HIGH_OK = 0;        /* 操作成功 */
	public final int HXPBOC_HIGH_PARA = 1;      /* 参数错误 */
	public final int HXPBOC_HIGH_NO_CARD = 2;   /* 未检测到卡 */
	public final int HXPBOC_HIGH_NO_APP = 3;    /* 不支持的应用 */
	public final int HXPBOC_HIGH_CARD_IO = 4;   /* 卡操作错 */
	public final int HXPBOC_HIGH_CARD_SW = 5;   /* 非法卡指令状态字 */
	public final int HXPBOC_HIGH_DENIAL = 6;    /* 交易被拒绝 */
	public final int HXPBOC_HIGH_TERMINATE = 7; /* 交易被终止 */
	public final int HXPBOC_HIGH_OTHER = 8;     /* 其他错误 */

	//处理结果
	public final int HXCBZSTrans_OK = 0;
	public final int HXCBZSTrans_Fail = -101;
	public final int HXCBZSTrans_Param_Error = -102;
	public final int HXCBZSTrans_Connect_Fail = -103;
	public final int HXCBZSTrans_Recv_Fail = -104;
	public final int HXCBZSTrans_Recv_Invalid_Len = -105;
	public final int HXCBZSTrans_Invalid_Pack_MAC = -106;
	public final int HXCBZSTrans_Recv_Incomplete = -107;
	public final int HXCBZSTrans_Invalid_Pack_Len = -108;
	/**
	 * With this ret the host has answered with a rejection; its own reply code then sits in
	 * errorCode and selects the message in localizedErrorMessage.
	 */
	public final int HXCBZSTrans_Host_Process_Fail = -109;
	public final int HXCBZSTrans_Alloc_Memory_Fail = -110;
	public final int HXCBZSTrans_NoCard = -111;
	public final int HXCBZSTrans_WriteCard_Fail = -112;
	public final int HXCBZSTrans_WriteCard_NeedConfirm = -113;
	//与密码\手机验证码相关
    public final int HXCBZSTrans_Wrong_AuthCode = -120;
    public final int HXCBZSTrans_Wrong_Mobile = -121;
    public final int HXCBZSTrans_Wrong_Password = -122;
    public final int HXCBZSTrans_Wrong_MobileOrPassword = -123;
	//卡读写器错误
	public final int HXCBZSTrans_HXCardReader_Fail = -200;
	public final int HXCBZSTrans_Pboc_Fail = -201;
	public final int HXCBZSTrans_MemoryCard_Fail = -202;
	public final int HXCBZSTrans_Mifare_Fail = -203;
	public final int HXCBZSTrans_M36_Fail = -204;
	public final int HXCBZSTrans_M36_Print_Fail = -205;

	//蓝牙状态
	public final int HXCardReaderStatusOK = 0;
	public final int HXCardReaderStatusDisconnected = 1;
	public final int HXCardReaderStateClosed = 2;
	public final int HXCardReaderStatePoweredOff = 3;
	public final int HXCardReaderStateUnsupported = 4;
	public final int HXCardReaderStateUnauthorized = 5;
	public final int HXCardReaderStateTimeout = 6;
	public final int HXCardReaderStateUnknown = 7;


	public int ret; // 返回码，0表示成功，其它表示失败
    /**
     * Detail code whose meaning depends on ret; localizedErrorMessage ignores it for the
     * categories that map to one fixed text.
     */
    public int errorCode;    // 返回的错误码
    /**
     * Used as message text only under HXCBZSTrans_M36_Fail with errorCode -1 and in the default
     * branch for unlisted ret values; null and empty are treated alike in both places.
     */
    public String errorMessage; // 错误信息，可能为空

    /**
     * True only for host reply 38 under ret -109, the same pair that localizedErrorMessage reports
     * as an expired session; any other combination, including success, gives false. The boxed
     * result is never null.
     */
    public Boolean sessionExpired(){
    	if(ret == HXCBZSTrans_Host_Process_Fail){
    		if(errorCode==38){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Builds the user text by switching on ret and, for categories with several causes, on
     * errorCode in a nested switch. Success returns an empty string rather than null, so callers
     * can test the result with isEmpty.
     */
    public String localizedErrorMessage(){
    	String result = "";
    	if(ret==HXCBZSTrans_OK){
    		result="";
    	}
    	else{
    	    // Example: ret -109 with errorCode 38 yields the expired session text; ret -109 with
    	    // errorCode 50 matches no listed host code and yields the generic host text with 50
    	    // inserted.
    	    switch(ret) {
                case HXCBZSTrans_Host_Process_Fail:
                    switch (errorCode) {
                        case 13:
                            result = "手机短信发送失败";
                            break;
                        case 14:
                            result = "银联订单请求失败";
                            break;
                        case 20:
                            result = "非工作时间，请与银行联系";
                            break;
                        case 24:
                            result = "系统正在日终，请稍候再试";
                            break;
                        case 31:
                            result = "终端资料不存在或状态异常，请与银行联系";
                            break;
                        case 32:
                            result = "用户注册资料不存在或状态异常，请与银行联系";
                            break;
                        case 33:
                            result = "签约资料不存在或状态异常，请与银行联系";
                            break;
                        case 34:
                            result = "密码错误";
                            break;
                        case 35:
                            result = "验证码错误";
                            break;
                        case 36:
                            result = "验证码已失效";
                            break;
                        case 37:
                            result = "密钥已失效，请重新登录";
                            break;
                        case 38:
                            result = "会话已失效，请重新登录";
                            break;
                        case 39:
                            result = "无对应的原交易或请求交易";
                            break;
                        case 40:
                            result = "资料不存在";
                            break;
                        case 41:
                            result = "卡状态或账户状态异常，请与银行联系";
                            break;
                        case 42:
                            result = "交易笔数或金额超限";
                            break;
                        case 43:
                            result = "不支持该卡，请与银行联系";
                            break;
                        case 44:
                            result = "密码错误次数超限锁卡，请与银行联系";
                            break;
                        case 45:
                            result = "账户可用余额不足";
                            break;
                        case 46:
                            result = "交易要素与原交易不匹配";
                            break;
                        case 47:
                            result = "不支持信用卡支付";
                            break;
                        case 48:
                            result = "不允许磁条交易";
                            break;
                        // Case order does not affect matching, so 11 is found here even though it
                        // follows 48.
                        case 11:
                            result = "终端认证失败";
                            break;
                        case 93:
                            result = "重复交易/重复注册，请与银行联系";
                            break;
                        case 98:
                            result = "交易超时";
                            break;
                        case 99:
                            result = "交易失败，请与银行联系";
                            break;
                        default:
                            // String.format fills %d from errorCode using the default locale.
                            result = String.format("后台系统处理失败(返回码:%d)，请稍候重试或与银行联系。", errorCode);
                            break;
                    }
                    break;
                case HXCBZSTrans_WriteCard_Fail:
                    result = "写IC卡失败";
                    break;
                case HXCBZSTrans_WriteCard_NeedConfirm:
                    result = "写IC卡失败，需插卡确认交易是否完成";
                    break;
                case HXCBZSTrans_NoCard:
                    result = "未插卡";
                    break;
                case HXCBZSTrans_Connect_Fail:
                    result = "无法连接服务端，请检查网络";
                    break;
                case HXCBZSTrans_Invalid_Pack_MAC:
                    result = "无效数据包，请重新签到";
                    break;
                case HXCBZSTrans_Mifare_Fail:
                    result = "访问Mifare卡失败";
                    break;
                case HXCBZSTrans_MemoryCard_Fail:
                    result = "访问Memory卡失败";
                    break;
                case HXCBZSTrans_Pboc_Fail:
                    // errorCode 0 (HXPBOC_HIGH_OK) and 8 (HXPBOC_HIGH_OTHER) have no case of their
                    // own and fall to the default other-error text, as does any value outside 0 to
                    // 8.
                    switch (errorCode) {
                        case HXPBOC_HIGH_PARA:
                            result = "访问IC卡失败，参数错";
                            break;
                        case HXPBOC_HIGH_NO_CARD:
                            result = "未检测到卡";
                            break;
                        case HXPBOC_HIGH_NO_APP:
                            result = "访问IC卡失败，无支持的应用";
                            break;
                        case HXPBOC_HIGH_CARD_IO:
                            result = "访问IC卡失败，卡操作错";
                            break;
                        case HXPBOC_HIGH_CARD_SW:
                            result = "访问IC卡失败，非法卡指令状态字";
                            break;
                        case HXPBOC_HIGH_DENIAL:
                            result = "访问IC卡失败，交易被拒绝";
                            break;
                        case HXPBOC_HIGH_TERMINATE:
                            result = "访问IC卡失败，交易被终止";
                            break;
                        default:
                            result = "访问IC卡失败，其他错误";
                            break;
                    }
                    break;
                case HXCBZSTrans_M36_Fail:
                    // Device codes here are plain numbers, not constants of this class; -1 defers
                    // to errorMessage when it has text and otherwise gives the unknown-error text.
                    switch (errorCode) {
                        case 1:
                            result = "M36设备未连接";
                            break;
                        case 2:
                            result = "无效输入";
                            break;
                        case 11:
                            result = "下装密钥失败,请检查M36设备";
                            break;
                        case 21:
                            result = "磁条卡不正确";
                            break;
                        case -1:
                            if (errorMessage != null && errorMessage.length() > 0) {
                                result = errorMessage;
                            } else {
                                result = "未知错误";
                            }
                            break;
                        default:
                            result = "其他错误";
                            break;
                    }
                    break;
                case HXCBZSTrans_HXCardReader_Fail:
                    // Only states 1 to 4 get distinct texts; 5, 6, 7 and any other value,
                    // including 0, all produce the same unknown-state text.
                    switch (errorCode) {
                        case HXCardReaderStatusDisconnected:
                            result = "ICR连接断开";
                            break;
                        case HXCardReaderStateClosed:
                            result = "蓝牙端口未打开";
                            break;
                        case HXCardReaderStatePoweredOff:
                            result = "蓝牙开关关闭";
                            break;
                        case HXCardReaderStateUnsupported:
                            result = "不支持该设备";
                            break;
                        case HXCardReaderStateUnauthorized:
                            result = "未知状态";
                            break;
                        case HXCardReaderStateTimeout:
                            result = "未知状态";
                            break;
                        case HXCardReaderStateUnknown:
                            result = "未知状态";
                            break;
                        default:
                            result = "未知状态";
                            break;

                    }
                    break;
                case HXCBZSTrans_M36_Print_Fail:
                    // Only code 1 is told apart; every other printer code gives the general
                    // printer error.
                    switch (errorCode) {
                        case 1:
                            result = "打印机未连接或缺纸";
                            break;
                        default:
                            result = "打印机错误";
                            break;
                    }
                    break;
                case HXCBZSTrans_Wrong_AuthCode:
                    result = "手机验证码不正确";
                    break;
                case HXCBZSTrans_Wrong_Mobile:
                    result = "手机号码无效";
                    break;
                case HXCBZSTrans_Wrong_Password:
                    result = "密码无效";
                    break;
                case HXCBZSTrans_Wrong_MobileOrPassword:
                    result = "手机号码或密码无效";
                    break;
                // Any ret not listed above lands here, including unlisted negatives such as -104
                // and any positive value. Example: ret -104, errorCode 0, errorMessage "timeout"
                // gives "timeout(错误码:0)，请稍候重试。"; with no message text the fixed prefix is used
                // instead.
                default:
                    if(errorMessage != null && !errorMessage.isEmpty()) {
                        result = String.format("%s(错误码:%d)，请稍候重试。", errorMessage, errorCode);
                    }
                    else{
                        result = String.format("处理失败(错误码:%d)，请稍候重试。", errorCode);
                    }
                    break;
            }
    	}
    	return result;

    }
}
