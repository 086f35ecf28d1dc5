/*
 * Shows the details of a successful payee transaction and prints a receipt each time the view
 * appears and whenever reprint is pressed. print builds the receipt from slices of tranKey, the
 * business name and number fetched over JNI, and the masked card numbers and name. The first copy
 * adds a signature line and a stub footer. Once the printer accepts it, a fresh Timer waits
 * SECOND_PRINT_DELAY, then its task posts message 1 to handler on the main thread, which prints
 * the plain text again. secondPrintText carries that text from print to the task.
 */
package com.quasavo.hxcbzsgjt.payee;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Success screen that prints a receipt whenever it appears and on reprint. A second copy follows
 * after SECOND_PRINT_DELAY.
 */
public class CBGJTPayeeWriteCardOK extends CBTransBaseActivity {

	public CBGJTPayeeObject tran;
	/**
	 * The delay in milliseconds passed to Timer.schedule before the second copy is printed.
	 */
	private int SECOND_PRINT_DELAY = 5000; // 生成一个时间值
	/**
	 * Set only after the first copy prints successfully, and read later from the timer thread.
	 */
	private String secondPrintText;//第二次打印的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		tran = (CBGJTPayeeObject) getTranObject(0);
		if (tran != null) {
			createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

			createErrorWithTitle("收款成功", 1, null);
			createCardWithTitle("付款信息", 2);
			createLabelFieldWithTitle("付款账号", 21, 2, tran.pan, null, null);
			createLabelFieldWithTitle("付款金额", 22, 2, tran.payeeAmount, "元", null);
			createLabelFieldWithTitle("手续费", 23, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
			createCardWithTitle("收款信息", 3);
			createLabelFieldWithTitle("收款账号", 31, 3, tran.payeeCardNo, null, null);
			createLabelFieldWithTitle("收款账户名", 32, 3, tran.payeeHolderName, null, null);

			createButtonWithTitle("确认", 41, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
				public void onClick(View v) {
					homeBarButtonClicked();
				}
			});
			createButtonWithTitle("重新打印", 51, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
				public void onClick(View v) {
					print();
				}
			});

			canGoBack = false;
			setCardTitleWidthWithTag(2, dpToPx(90));
			setCardTitleWidthWithTag(3, dpToPx(90));

			setTitleText("收款");
			refreshPage();
		}
	}

	@Override
	protected void viewAppear() {
		super.viewAppear();
		print();
	}

	private void print() {
		// tranKey is sliced by position, so it must be at least 36 characters long: 0-8 is the
		// terminal, 16-30 is the date and time, and 30-36 is the serial number. For example,
		// digits YYYYMMDDhhmmss at positions 16-29 become "YYYY/MM/DD hh:mm:ss".
		String tranTerminal = tran.tranKey.substring(0, 8);
		String tranTime = tran.tranKey.substring(16, 20) + "/" + tran.tranKey.substring(20, 22) + "/" + tran.tranKey.substring(22, 24) + " " + tran.tranKey.substring(24, 26) + ":"
				+ tran.tranKey.substring(26, 28) + ":" + tran.tranKey.substring(28, 30);
		String tranNum = tran.tranKey.substring(30, 36);

		HXCBCommonString businessName = new HXCBCommonString();
		String printBusinessName = "商户名:";
		int ret = HXCBCommonJNI.share().transGetBusinessName(businessName);
		if (ret == 0) {
			printBusinessName += businessName.value;
		}
		// Breaks the name into lines of 12 characters, and drops one break when the length is an
		// exact multiple of 12 so there is no empty last line. Each inserted newline shifts later
		// cuts by one, hence (i+1)*12+i. For length 30, count is 2: the cuts fall at 12 and 25,
		// giving lines of 12, 12 and 6 characters. For length 24, count is 1.
		int  count = printBusinessName.length()/12;
		if (printBusinessName.length()%12 == 0) {
			count -= 1;
		}
		for (int i=0; i<count; i++) {
			String head = printBusinessName.substring(0, (i+1)*12+i);
			String tail = printBusinessName.substring((i+1)*12+i);
			printBusinessName = head + "\n" + tail;
		}

		HXCBCommonString businessNum = new HXCBCommonString();
		String printBusinessNum = "商户编号:";
		// When the JNI call returns non-zero, the label is printed without a value.
		if (HXCBCommonJNI.share().transGetBusinessNum(businessNum) == 0) {
			printBusinessNum += businessNum.value;
		}

		String printTranTerminal = "终端编号:" + tranTerminal;
		String printTranTime = "日期时间:\n" + tranTime;
		String printTranPayCardNo = "付款卡号:\n" + CBGlobal.getEncCardNo(tran.pan);
		String printTranNum = "交易流水号:" + tranNum;
		// The amount string is parsed and printed with Double's formatting, so "100" prints as
		// "100.0".
		String printTranAmount = "交易金额:￥" + Double.valueOf(tran.payeeAmount);
		String printTranRealFee = "交易手续费:￥" + CBMoney.convertFromDouble(tran.realFee);
		String printTranPayeeCardNo = "收款账号:\n" + CBGlobal.getEncCardNo(tran.payeeCardNo);
		String printTranPayeeHolderName = "收款户名:" + CBGlobal.getEncPayeeName(tran.payeeHolderName);

		final String printText = "广发管家通终端\n" + printBusinessName + "\n" + printBusinessNum + "\n" + printTranTerminal + "\n" + printTranTime + "\n" + printTranPayCardNo
				+ "\n" + printTranNum + "\n" + printTranAmount + "\n" + printTranRealFee + "\n" + printTranPayeeCardNo + "\n" + printTranPayeeHolderName + "\n";
		startIndicatorWithMessage("正在打印");
		// Only this first copy gets the signature line and the stub footer; the delayed copy uses
		// printText alone.
		mCBTrans.reqPinpadPrint("", printText + "持卡人签名 _____________\n\n" + "** 商  户  存  根 **\n", new CBTransRequest.TransListenerNew() {
			public void transReqResult(int ret, Object object, HXCBCommonError error, ArrayList<Object> array) {
				if (ret == 0) {
					startIndicatorWithMessage("等待打印商户存根");
					secondPrintText = printText;
					// 定时器执行后即被取消，每次打印都需新建定时器和任务
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					task = newSecondPrintTask();
					timer.schedule(task, SECOND_PRINT_DELAY);
				} else {
					// When the first copy fails, no second copy is scheduled.
					stopIndicator();
					showAlertWithMessage(error.localizedErrorMessage());
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				stopIndicator();
				// The indicator is stopped in either case, but an empty text skips the second
				// print.
				if (((String) msg.obj).length() > 0) {
					mCBTrans.reqPinpadPrint("", (String) msg.obj, new CBTransRequest.TransListenerNew() {
						public void transReqResult(int ret, Object object, HXCBCommonError error, ArrayList<Object> array) {
							if (ret != 0) {
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					});
				}
			}
			super.handleMessage(msg);
		}
	};
	Timer timer;
	/**
	 * This initial task is replaced by print before any timer schedules it.
	 */
	TimerTask task = newSecondPrintTask();

	private TimerTask newSecondPrintTask() {
		return new TimerTask() {
			@Override
			public void run() {// 重写run方法
				Message message = new Message();
				message.what = 1;
				message.obj = secondPrintText;
				handler.sendMessage(message);
				// Cancels whichever Timer the field holds at run time, which ends that timer's
				// thread after its single run.
				timer.cancel();
			}
		};
	}

}
