/*
 * Checks shared rules directly, without screens. It covers how HXCBCommonError turns a ret and
 * code into a text, the CBMoney conversions, how CBGlobal saves and reads back a payee record, and
 * how card numbers and payee names are masked for receipts.
 */
package com.quasavo.hxcbzgjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject.CBGJTPayeeRecoverAction;

import org.junit.Test;

/** The rules the screens share: error texts, money conversions, saved records and receipt masking. */
public class RulesTest extends AppTest {
	/**
	 * Builds an error from a ret, a code and an optional text, and returns its localized message.
	 */
	private static String message(int ret, int code, String text) {
		HXCBCommonError error = new HXCBCommonError();
		error.ret = ret;
		error.errorCode = code;
		error.errorMessage = text;
		return error.localizedErrorMessage();
	}

	@Test
	public void errorTexts() {
		// ret 0 means success, so there is no text.
		assertEquals("", message(0, 34, null));
		assertEquals("密码错误", message(-109, 34, null));
		assertEquals("会话已失效，请重新登录", message(-109, 38, null));
		// Host codes without their own text fall back to a generic message that includes the code.
		assertEquals("后台系统处理失败(返回码:50)，请稍候重试或与银行联系。", message(-109, 50, null));
		assertEquals("未插卡", message(-111, 0, null));
		assertEquals("无法连接服务端，请检查网络", message(-103, 0, null));
		assertEquals("未检测到卡", message(-201, 2, null));
		assertEquals("访问IC卡失败，其他错误", message(-201, 8, null));
		// For -204/-1 the error's own text is used, and an empty one becomes 未知错误.
		assertEquals("读卡超时", message(-204, -1, "读卡超时"));
		assertEquals("未知错误", message(-204, -1, ""));
		assertEquals("无效输入", message(-204, 2, null));
		assertEquals("其他错误", message(-204, 99, null));
		assertEquals("ICR连接断开", message(-200, 1, null));
		assertEquals("未知状态", message(-200, 6, null));
		assertEquals("打印机未连接或缺纸", message(-205, 1, null));
		assertEquals("打印机错误", message(-205, 3, null));
		assertEquals("密码无效", message(-122, 0, null));
		// Timeouts and processing failures show their code in the message.
		assertEquals("超时(错误码:5)，请稍候重试。", message(-104, 5, "超时"));
		assertEquals("处理失败(错误码:0)，请稍候重试。", message(-102, 0, null));
	}

	@Test
	public void moneyConversions() {
		assertEquals("0.00", CBMoney.convertFromDouble(null));
		// The double 1.005 is stored just below 1.005, so getting 1.01 requires rounding by its
		// decimal form.
		assertEquals("1.01", CBMoney.convertFromDouble(1.005));
		assertEquals("3.00", CBMoney.convertFromDouble(3.0));
		// Leading spaces are ignored, and text that is not a number gives 0.
		assertEquals(1003.5, CBMoney.convertFromString(" 1003.50"), 0);
		assertEquals(0, CBMoney.convertFromString("abc"), 0);
		assertEquals(1234, CBMoney.convertScaleFromString("12.34", 100));
		// The value is scaled by 100 to a long, so "50.5" gives 5050 cents and an empty text gives
		// 0.
		assertEquals(5050, CBMoney.convertScaleFromString("50.5", 100));
		assertEquals(0, CBMoney.convertScaleFromString("", 100));
	}

	@Test
	public void savedRecordsAndMasking() {
		// Text that is not a saved record, and null, both read back as null.
		assertNull(CBGlobal.stringToObject("not a record"));
		assertNull(CBGlobal.stringToObject(null));
		CBGJTPayeeObject tran = new CBGJTPayeeObject();
		tran.pan = IC_CARD;
		tran.payeeAmount = "50.5";
		tran.realFee = 2.0;
		tran.recoverAction = CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail;
		CBGJTPayeeObject back = (CBGJTPayeeObject) CBGlobal.stringToObject(CBGlobal.objectToString(tran));
		assertEquals(IC_CARD, back.pan);
		assertEquals("50.5", back.payeeAmount);
		assertEquals(2.0, back.realFee, 0);
		assertEquals(CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail, back.recoverAction);

		// 16 digits keep the first 6 and last 4. An 8-digit number keeps only its last 4.
		assertEquals("621483******0001", CBGlobal.getEncCardNo(IC_CARD));
		assertEquals("****5678", CBGlobal.getEncCardNo("12345678"));
		assertEquals("", CBGlobal.getEncCardNo(null));
		// Every character but the last is starred, so a one-character name stays as it is.
		assertEquals("**司", CBGlobal.getEncPayeeName("某公司"));
		assertEquals("三", CBGlobal.getEncPayeeName("三"));
		assertEquals("", CBGlobal.getEncPayeeName(null));
	}
}
