/*
 * Wraps each terminal-library call in a TransJob and hands it to submit. submit runs the job on
 * one daemon worker thread with a fresh HXCBCommonError and extras list, then posts the outcome to
 * the main Looper. The worker runs one job at a time and main-thread posts run in posting order,
 * so replies come back in the order the requests were made. Where the library fills
 * HXCBCommonString out parameters, the job turns them into model objects, converting money texts
 * with CBMoney.
 */
package com.quasavo.hxcbzs.main;

import android.os.Handler;
import android.os.Looper;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The requests to the devices and the bank host. Each one runs its HXCBCommonJNI call on a single
 * background thread (the devices are one serial link, so requests run one at a time in the order
 * made), then calls the listener on the main thread. The listener always gets the request's own
 * HXCBCommonError (ret 0 on success).
 */
public class CBTransRequest {
	/**
	 * Created lazily by getInstance, so one worker thread serves the whole process.
	 */
	private static CBTransRequest instance = null;

	/**
	 * A single-thread executor: one job runs at a time, and later jobs queue behind a slow device
	 * call.
	 */
	private final ExecutorService worker;

	public interface TransListener {
		void transReqResult(boolean isSuccess, Object param, HXCBCommonError error);
	}

	/**
	 * status is 0 on success, else error.ret. extras is a new list, empty unless the request says.
	 */
	public interface TransListenerNew {
		void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras);
	}

	/**
	 * One request's work on the background thread: the JNI call fills error and the job returns the
	 * object for the listener.
	 */
	private interface TransJob {
		Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras);
	}

	private CBTransRequest() {
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "CBTransRequest");
				// A daemon thread, so the idle worker does not keep the JVM from exiting.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * synchronized so that two threads calling at the same moment cannot build two instances with
	 * two workers.
	 */
	public static synchronized CBTransRequest getInstance() {
		if (instance == null) {
			instance = new CBTransRequest();
		}
		return instance;
	}

	/**
	 * Runs job on the worker thread and reports to whichever listener is given, on the main thread.
	 */
	private void submit(final TransJob job, final TransListener listener, final TransListenerNew listenerNew) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Each job gets its own error and extras list, so one request's results never leak
				// into the next.
				final HXCBCommonError error = new HXCBCommonError();
				final ArrayList<Object> extras = new ArrayList<Object>();
				// HXCBCommonJNI.share() is fetched on the worker thread, where the blocking
				// library call runs.
				final Object object = job.run(HXCBCommonJNI.share(), error, extras);
				// The result is handed to the main thread; object, error and extras are read there
				// only after the job has finished.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// If both listeners are given, both are called; each public method passes
						// exactly one and leaves the other null.
						if (listener != null) {
							// The old listener gets success as error.ret == 0 and never sees
							// extras.
							listener.transReqResult(error.ret == 0, object, error);
						}
						if (listenerNew != null) {
							listenerNew.transReqResult(error.ret, object, error, extras);
						}
					}
				});
			}
		});
	}

	/** 检查主机连接 */
	public void reqTransOnlinePre(TransListener listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				jni.transOnlinePre(error);
				return null;
			}
		}, listener, null);
	}

	/** 等待读卡器连接 */
	public void reqTransICRWaitConnect(final int seconds, TransListener listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				// seconds is passed straight to the library; while this call waits, every request
				// queued after it waits too.
				jni.transICRWaitConnect(seconds, error);
				return null;
			}
		}, listener, null);
	}

	/** iCR 读IC卡信息 -> CBPbocTranObject (balance 为电子现金余额) */
	public void reqTransPbocReadInfo(TransListener listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBGJTCardObject card = new HXCBGJTCardObject();
				// A nonzero library return gives a null object. Only the fields copied below reach
				// the listener, so cardType, idType and track3 are dropped.
				if (jni.transPbocReadInfo(card, error) != 0) {
					return null;
				}
				CBPbocTranObject tran = new CBPbocTranObject();
				tran.pan = card.pan;
				tran.holderName = card.holderName;
				tran.idNo = card.idNo;
				tran.panSeqNo = card.panSeqNo;
				tran.track2 = card.track2;
				tran.field55 = card.field55;
				tran.balance = card.balance;
				return tran;
			}
		}, listener, null);
	}

	/** 账户余额查询 -> CBPbocTranObject (balance 为账户余额, accountAvailableBalance 为可用余额) */
	public void reqTransPbocBalance(final String userId, final String pan, final String panSeqNo,
			final String track2, final String field55, final String pinBlock, TransListener listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString balance = new HXCBCommonString();
				HXCBCommonString available = new HXCBCommonString();
				// The two out-parameter texts are read only when the call returns 0.
				if (jni.transPbocBalance(userId, pan, panSeqNo, track2, field55, pinBlock, balance, available,
						error) != 0) {
					return null;
				}
				CBPbocTranObject tran = new CBPbocTranObject();
				tran.pan = pan;
				// Null or unparseable text becomes 0 here: "123.45" gives 123.45, and null gives
				// 0.
				tran.balance = CBMoney.convertFromString(balance.value);
				// balance and accountBalance carry the same account balance.
				tran.accountBalance = tran.balance;
				tran.accountAvailableBalance = CBMoney.convertFromString(available.value);
				return tran;
			}
		}, listener, null);
	}

	/** M36 读卡 (刷磁条卡或插IC卡) -> HXCBGJTCardObject */
	public void reqTransReadCardInfo(final int cardTypes, final int seconds, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBGJTCardObject card = new HXCBGJTCardObject();
				// The library's return value is ignored and the card is always returned. On
				// failure the listener gets a partly filled card whose holderName is "", so it
				// must check status first.
				jni.transReadCardInfo(cardTypes, seconds, card, error);
				return card;
			}
		}, null, listener);
	}

	/** 收款信息 -> CBGJTPayeeObject (payeeCardNo, payeeHolderName, tranKey, payeeDay, realFee 单位为分) */
	public void reqTransGJTGetPayeeInfo(final String userId, final String pan, final long amountCents,
			final int timeout, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString payeeCardNo = new HXCBCommonString();
				HXCBCommonString payeeHolderName = new HXCBCommonString();
				HXCBCommonString tranKey = new HXCBCommonString();
				HXCBCommonString payeeDay = new HXCBCommonString();
				HXCBCommonString feeCents = new HXCBCommonString();
				// Five out-parameter texts, all read only if the call returns 0.
				if (jni.transGJTGetPayeeInfo(userId, pan, amountCents, timeout, payeeCardNo, payeeHolderName,
						tranKey, payeeDay, feeCents, error) != 0) {
					return null;
				}
				CBGJTPayeeObject payee = new CBGJTPayeeObject();
				payee.pan = pan;
				payee.payeeCardNo = payeeCardNo.value;
				payee.payeeHolderName = payeeHolderName.value == null ? "" : payeeHolderName.value;
				payee.tranKey = tranKey.value;
				// The payeeDay text is rounded half up to a whole number: "3" gives 3, "2.5" gives
				// 3, and null or unparseable text gives 0.
				payee.payeeDay = (int) CBMoney.convertScaleFromString(payeeDay.value, 1);
				// The fee text is parsed as a plain number with no scaling, so "150" yields a
				// realFee of 150.0.
				payee.realFee = CBMoney.convertFromString(feeCents.value);
				return payee;
			}
		}, null, listener);
	}

	/** M36 密码键盘输入密码 -> 密码块 (String); amountCents 为 -1 时不显示金额 */
	public void reqPinpadInputPinblock(final int option1, final int option2, final int option3, final int option4,
			final int amountCents, final String pan, final int pinLength, final int seconds,
			TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString pinBlock = new HXCBCommonString();
				jni.transPinpadInputPinblock(option1, option2, option3, option4, amountCents, pan, pinLength,
						seconds, pinBlock, error);
				// Returns whatever the library left in pinBlock, or null if it set nothing, even
				// on failure; status decides whether the value is usable.
				return pinBlock.value;
			}
		}, null, listener);
	}

	/** M36 打印 */
	public void reqPinpadPrint(final String header, final String text, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				// header and text go to the library as given; nothing comes back except the error.
				jni.transPrint(header, text, error);
				return null;
			}
		}, null, listener);
	}

	/** 账户余额查询 -> CBGJTBalanceObject (accountBalance, accountAvailableBalance) */
	public void reqTransGJTBalance(final String userId, final int payeeCardType, final String pan,
			final String panSeqNo, final String track2, final String track3, final String field55,
			final String pinBlock, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString balance = new HXCBCommonString();
				HXCBCommonString available = new HXCBCommonString();
				// Same shape as reqTransPbocBalance, but it also passes the card type and track3,
				// uses the GJT library call and returns only the two balances.
				if (jni.transGJTBalance(userId, payeeCardType, pan, panSeqNo, track2, track3, field55, pinBlock,
						balance, available, error) != 0) {
					return null;
				}
				CBGJTBalanceObject tran = new CBGJTBalanceObject();
				tran.accountBalance = CBMoney.convertFromString(balance.value);
				tran.accountAvailableBalance = CBMoney.convertFromString(available.value);
				return tran;
			}
		}, null, listener);
	}

	/** 冲正 (取消收款交易) */
	public void reqTransGJTPayReverse(final String userId, final int payeeCardType, final String pan,
			final int mode, final String panSeqNo, final String track2, final String track3, final String pinBlock,
			final String field55, final String tranKey, final String tranInfo, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				// The listener gets a null object here, so only the error tells the outcome.
				jni.transGJTPayReverse(userId, payeeCardType, pan, mode, panSeqNo, track2, track3, pinBlock,
						field55, tranKey, tranInfo, error);
				return null;
			}
		}, null, listener);
	}

	/** 转账入商户账户 */
	public void reqTransGJTPayee(final String userId, final String tranKey, final String tranInfo, final int mode,
			TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				jni.transGJTPayee(userId, tranKey, tranInfo, mode, error);
				return null;
			}
		}, null, listener);
	}

	/** IC卡交易明细上送 */
	public void reqTransICDetail(final String userId, final String pan, final int mode, final String panSeqNo,
			final String cardOutField55, final String tranKey, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				jni.transICDetail(userId, pan, mode, panSeqNo, cardOutField55, tranKey, error);
				return null;
			}
		}, null, listener);
	}

	/** 写卡 -> 卡片返回的55域 (String) */
	public void reqTransWriteCard(final String userId, final String payeeField55, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString cardOutField55 = new HXCBCommonString();
				// Returns the card's field 55 reply as the library filled it, or null if the
				// library left it unset.
				jni.transWriteCard(userId, payeeField55, cardOutField55, error);
				return cardOutField55.value;
			}
		}, null, listener);
	}

	/** 登录 -> 用户Id (String); extras 中为主机告知的最新版本号 (String) */
	public void reqTransLogon(final String mobile, final String password, TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				HXCBCommonString userId = new HXCBCommonString();
				HXCBCommonString latestVersion = new HXCBCommonString();
				// On a nonzero return nothing is added to extras and the object is null.
				if (jni.transLogon(mobile, password, userId, latestVersion, error) != 0) {
					return null;
				}
				// The only extra is the host's latest version, with "" in place of null; the logon
				// screen reads it with extras.get(0).
				extras.add(latestVersion.value == null ? "" : latestVersion.value);
				return userId.value;
			}
		}, null, listener);
	}

	/** 修改用户密码 */
	public void reqTransChangePassword(final String userId, final String oldPassword, final String newPassword,
			TransListenerNew listener) {
		submit(new TransJob() {
			@Override
			public Object run(HXCBCommonJNI jni, HXCBCommonError error, ArrayList<Object> extras) {
				// userId is passed as given; the password screen takes it from the logon session.
				jni.transChangePassword(userId, oldPassword, newPassword, error);
				return null;
			}
		}, null, listener);
	}
}
