package com.quasavo.hxcb.common;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN. The real class is the Java face of the terminal's native library, which drives the M36
 * card reader/pinpad/printer and the iCR card reader over Bluetooth and talks to the bank host.
 * None of these can be had here, so this class plays all of them in memory: a plain working
 * terminal that computes every reply from what it is given and from the data it holds (a few host
 * accounts, one logon user, the merchant). Nothing survives the process.
 *
 * The person's side of the devices is set by a run or a test: insertCard, keyPin,
 * setHostReachable; printed() shows what the printer printed. Every public method is synchronized:
 * the app's request thread and the test thread both use it. Tests reset {@code instance} to null
 * by reflection for a fresh terminal.
 *
 * The trans* methods follow the native style: out objects are filled, error.ret/errorCode are set,
 * and ret is returned (0 on success). Host requests check the link first (-103), then that userId
 * is the user's id (-109/38), except logon.
 */
public class HXCBCommonJNI {
	private static HXCBCommonJNI instance;

	public static synchronized HXCBCommonJNI share() {
		if (instance == null) {
			instance = new HXCBCommonJNI();
		}
		return instance;
	}

	// ---- the terminal and the merchant ----
	private static final String TERMINAL_ID = "10000001";
	private static final String MERCHANT_NUM = "123456789012345";
	private static final String MERCHANT_NAME = "广州测试商户有限公司";
	private static final String MERCHANT_ACCOUNT = "6214830000009999";
	private static final String LATEST_VERSION = "1.0.1";
	/** The terminal's PIN working key (hex). The stand-in makes clear format-0 blocks. */
	private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String CARD_EXPIRY = "3012";
	private static final int MAX_WRONG_PINS = 3;

	private static final class Account {
		final String pan;
		final String holderName;
		final String idNo;
		final String panSeqNo;
		final boolean ic;
		final boolean supported;
		final String pin;
		long balanceCents;
		long availableCents;
		final long ecashCents;
		int wrongPins;
		int atc;

		Account(String pan, String holderName, String idNo, String panSeqNo, boolean ic, boolean supported,
				String pin, long balanceCents, long availableCents, long ecashCents) {
			this.pan = pan;
			this.holderName = holderName;
			this.idNo = idNo;
			this.panSeqNo = panSeqNo;
			this.ic = ic;
			this.supported = supported;
			this.pin = pin;
			this.balanceCents = balanceCents;
			this.availableCents = availableCents;
			this.ecashCents = ecashCents;
		}
	}

	/** A payee transaction the host keeps under its tranKey. */
	private static final class PendingTran {
		final String pan;
		final long amountCents;
		final long feeCents;
		boolean done;
		boolean reversed;

		PendingTran(String pan, long amountCents, long feeCents) {
			this.pan = pan;
			this.amountCents = amountCents;
			this.feeCents = feeCents;
		}
	}

	// ---- the host ----
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, PendingTran> trans = new HashMap<String, PendingTran>();
	private final String userMobile = "13800138000";
	private final String userId = "U0001";
	private String userPassword = "abc123";
	private long merchantCents = 0;
	private int serial = 0;
	private boolean hostReachable = true;

	// ---- the devices and the phone ----
	private String cardPan;
	private String keyedPin;
	private final List<String> printed = new ArrayList<String>();
	private final Map<String, byte[]> prefs = new HashMap<String, byte[]>();
	private int userType;
	private int pinPadMode;
	private int connectDevice;

	private HXCBCommonJNI() {
		addAccount(new Account("6214830000000001", "张三", "440101199001011234", "001", true, true,
				"123456", 500000, 480000, 10000));
		addAccount(new Account("6214830000000002", "李四", null, null, false, true,
				"654321", 120050, 120050, 0));
		// A credit card: readable, but the host supports it for nothing.
		addAccount(new Account("6225880000000003", "王五", "440101198505055678", "001", true, false,
				"888888", 300000, 300000, 5000));
	}

	private void addAccount(Account account) {
		accounts.put(account.pan, account);
	}

	// =====================================================================
	// The person's side, set by a run or a test
	// =====================================================================

	/**
	 * Puts the card of the host account with that number into the reader (the M36 and the iCR read
	 * the same slot); null takes it out. A number the host doesn't hold reads as a magnetic stripe
	 * card without a holder name.
	 */
	public synchronized void insertCard(String pan) {
		cardPan = pan;
	}

	/**
	 * The PIN the person keys on the M36 at the pinpad entries from now on. Null (the start) means
	 * the entry is cancelled.
	 */
	public synchronized void keyPin(String pin) {
		keyedPin = pin;
	}

	/** Every text the printer printed, in order (a copy). */
	public synchronized List<String> printed() {
		return new ArrayList<String>(printed);
	}

	/** True at first; false makes every host request fail with -103. */
	public synchronized void setHostReachable(boolean reachable) {
		hostReachable = reachable;
	}

	// =====================================================================
	// Terminal settings and preferences
	// =====================================================================

	public synchronized String getPinKey() {
		return PIN_KEY;
	}

	/** Key diversification data: the terminal id and the merchant number's last 8 digits. */
	public synchronized String getKeyDiv() {
		return TERMINAL_ID + MERCHANT_NUM.substring(MERCHANT_NUM.length() - 8);
	}

	public synchronized int transUserType(int type) {
		userType = type;
		return 0;
	}

	public synchronized int transPinPadMode(int mode) {
		pinPadMode = mode;
		return 0;
	}

	public synchronized int transConnectDevice(int device) {
		connectDevice = device;
		return 0;
	}

	/** Null when absent. */
	public synchronized byte[] prefsGetData(String key) {
		byte[] data = prefs.get(key);
		return data == null ? null : data.clone();
	}

	public synchronized void prefsSetData(String key, byte[] data) {
		if (data == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, data.clone());
		}
	}

	public synchronized void prefsRemove(String key) {
		prefs.remove(key);
	}

	public synchronized String prefsGetString(String key, String def) {
		byte[] data = prefs.get(key);
		return data == null ? def : new String(data, StandardCharsets.UTF_8);
	}

	public synchronized void prefsSetString(String key, String value) {
		prefsSetData(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized int transGetBusinessName(HXCBCommonString name) {
		if (name == null) {
			return -102;
		}
		name.value = MERCHANT_NAME;
		return 0;
	}

	public synchronized int transGetBusinessNum(HXCBCommonString num) {
		if (num == null) {
			return -102;
		}
		num.value = MERCHANT_NUM;
		return 0;
	}

	// =====================================================================
	// PIN blocks
	// =====================================================================

	/**
	 * ISO 9564 format-0 pin block as 16 upper-case hex chars: the PIN field ("0", the length, the
	 * digits, 'F' padding) XOR the PAN field ("0000" and the 12 rightmost PAN digits before the
	 * check digit). Null when pin or pan is null, or either is not digits (a PIN of 4 to 12). The
	 * stand-in leaves the block clear: workingKey and keyDiv are not applied.
	 */
	public synchronized String calcPinBlock(String workingKey, String keyDiv, String pan, String pin) {
		String panField = panField(pan);
		if (panField == null || pin == null || pin.length() < 4 || pin.length() > 12 || !isDigits(pin)) {
			return null;
		}
		StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		return xorHex(pinField.toString(), panField);
	}

	/** The PIN in a format-0 block made with this pan, or null when the block is not one. */
	private static String pinFromBlock(String pan, String pinBlock) {
		String panField = panField(pan);
		if (panField == null || pinBlock == null || pinBlock.length() != 16) {
			return null;
		}
		String pinField = xorHex(pinBlock, panField);
		if (pinField == null || pinField.charAt(0) != '0') {
			return null;
		}
		int length = Character.digit(pinField.charAt(1), 16);
		if (length < 4 || length > 12) {
			return null;
		}
		String pin = pinField.substring(2, 2 + length);
		for (int i = 2 + length; i < 16; i++) {
			if (pinField.charAt(i) != 'F') {
				return null;
			}
		}
		return isDigits(pin) ? pin : null;
	}

	private static String panField(String pan) {
		if (pan == null || pan.length() < 2 || !isDigits(pan)) {
			return null;
		}
		String digits = "000000000000" + pan.substring(0, pan.length() - 1);
		return "0000" + digits.substring(digits.length() - 12);
	}

	private static String xorHex(String a, String b) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			int x = Character.digit(a.charAt(i), 16);
			int y = Character.digit(b.charAt(i), 16);
			if (x < 0 || y < 0) {
				return null;
			}
			result.append(Character.toUpperCase(Character.forDigit(x ^ y, 16)));
		}
		return result.toString();
	}

	private static boolean isDigits(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return false;
			}
		}
		return text.length() > 0;
	}

	// =====================================================================
	// The devices: M36 reader, pinpad and printer, iCR reader
	// =====================================================================

	/** The iCR link: always there. */
	public synchronized int transICRWaitConnect(int seconds, HXCBCommonError error) {
		return ok(error);
	}

	/** The M36 reads the card in the slot: -111 when there is none. */
	public synchronized int transReadCardInfo(int cardTypes, int seconds, HXCBGJTCardObject card, HXCBCommonError error) {
		if (cardPan == null) {
			return fail(error, error.HXCBZSTrans_NoCard, 0);
		}
		readCard(card);
		return ok(error);
	}

	/** The iCR reads the chip: -111 with no card, -201/2 for a stripe card (no chip detected). */
	public synchronized int transPbocReadInfo(HXCBGJTCardObject card, HXCBCommonError error) {
		if (cardPan == null) {
			return fail(error, error.HXCBZSTrans_NoCard, 0);
		}
		Account account = accounts.get(cardPan);
		if (account == null || !account.ic) {
			return fail(error, error.HXCBZSTrans_Pboc_Fail, error.HXPBOC_HIGH_NO_CARD);
		}
		readCard(card);
		return ok(error);
	}

	private void readCard(HXCBGJTCardObject card) {
		Account account = accounts.get(cardPan);
		card.pan = cardPan;
		if (account == null || !account.ic) {
			card.cardType = 1;
			card.holderName = "";
			card.track2 = cardPan + "=" + CARD_EXPIRY + "101" + "00000";
			card.track3 = "99" + cardPan + "=156" + "0000000000" + CARD_EXPIRY;
			return;
		}
		account.atc++;
		card.cardType = 2;
		card.holderName = account.holderName;
		card.idType = "00";
		card.idNo = account.idNo;
		card.panSeqNo = account.panSeqNo;
		card.track2 = cardPan + "=" + CARD_EXPIRY + "201" + "00000";
		card.field55 = tlv("5A", cardPan + (cardPan.length() % 2 == 0 ? "" : "F"))
				+ tlv("5F34", account.panSeqNo.substring(account.panSeqNo.length() - 2))
				+ tlv("9F36", String.format(Locale.US, "%04X", account.atc & 0xFFFF));
		card.balance = BigDecimal.valueOf(account.ecashCents, 2).doubleValue();
	}

	private static String tlv(String tag, String valueHex) {
		return tag + String.format(Locale.US, "%02X", valueHex.length() / 2) + valueHex;
	}

	/**
	 * The person keys keyedPin on the M36. Cancelled (null) or of another length than pinLength:
	 * -204/2 (invalid input). The options and the amount shown are the device's business.
	 */
	public synchronized int transPinpadInputPinblock(int option1, int option2, int option3, int option4,
			int amountCents, String pan, int pinLength, int seconds, HXCBCommonString pinBlock, HXCBCommonError error) {
		if (panField(pan) == null) {
			return fail(error, error.HXCBZSTrans_Param_Error, 0);
		}
		if (keyedPin == null || keyedPin.length() != pinLength) {
			return fail(error, error.HXCBZSTrans_M36_Fail, 2);
		}
		String block = calcPinBlock(getPinKey(), getKeyDiv(), pan, keyedPin);
		if (block == null) {
			return fail(error, error.HXCBZSTrans_M36_Fail, 2);
		}
		pinBlock.value = block;
		return ok(error);
	}

	/** The text goes to printed() (after the header, when there is one); no card is needed. */
	public synchronized int transPrint(String header, String text, HXCBCommonError error) {
		if (text == null) {
			return fail(error, error.HXCBZSTrans_Param_Error, 0);
		}
		printed.add(header == null || header.length() == 0 ? text : header + text);
		return ok(error);
	}

	/** Writes the host's script to the IC card and returns what the card answers. */
	public synchronized int transWriteCard(String userId, String payeeField55, HXCBCommonString cardOutField55,
			HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		if (cardPan == null) {
			return fail(error, error.HXCBZSTrans_NoCard, 0);
		}
		Account account = accounts.get(cardPan);
		if (account == null || !account.ic) {
			return fail(error, error.HXCBZSTrans_WriteCard_Fail, 0);
		}
		String script = payeeField55 == null ? "" : payeeField55;
		cardOutField55.value = tlv("5A", cardPan + (cardPan.length() % 2 == 0 ? "" : "F"))
				+ tlv("9F5B", "20" + String.format(Locale.US, "%08X", script.hashCode()));
		return ok(error);
	}

	// =====================================================================
	// The bank host
	// =====================================================================

	public synchronized int transOnlinePre(HXCBCommonError error) {
		if (!hostReachable) {
			return fail(error, error.HXCBZSTrans_Connect_Fail, 0);
		}
		return ok(error);
	}

	public synchronized int transLogon(String mobile, String password, HXCBCommonString outUserId,
			HXCBCommonString latestVersion, HXCBCommonError error) {
		if (!hostReachable) {
			return fail(error, error.HXCBZSTrans_Connect_Fail, 0);
		}
		if (!userMobile.equals(mobile)) {
			return fail(error, error.HXCBZSTrans_Wrong_Mobile, 0);
		}
		if (!userPassword.equals(password)) {
			return fail(error, error.HXCBZSTrans_Wrong_Password, 0);
		}
		outUserId.value = userId;
		latestVersion.value = LATEST_VERSION;
		return ok(error);
	}

	public synchronized int transChangePassword(String userId, String oldPassword, String newPassword,
			HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		if (!userPassword.equals(oldPassword)) {
			return fail(error, error.HXCBZSTrans_Wrong_Password, 0);
		}
		if (newPassword == null || newPassword.length() == 0) {
			return fail(error, error.HXCBZSTrans_Param_Error, 0);
		}
		userPassword = newPassword;
		return ok(error);
	}

	/** Account balances (yuan texts) for the card, once the pin block is right. */
	public synchronized int transGJTBalance(String userId, int payeeCardType, String pan, String panSeqNo,
			String track2, String track3, String field55, String pinBlock, HXCBCommonString balance,
			HXCBCommonString availableBalance, HXCBCommonError error) {
		return balance(userId, pan, pinBlock, balance, availableBalance, error);
	}

	/** The same query for a card read over the iCR. */
	public synchronized int transPbocBalance(String userId, String pan, String panSeqNo, String track2,
			String field55, String pinBlock, HXCBCommonString balance, HXCBCommonString availableBalance,
			HXCBCommonError error) {
		return balance(userId, pan, pinBlock, balance, availableBalance, error);
	}

	private int balance(String userId, String pan, String pinBlock, HXCBCommonString balance,
			HXCBCommonString availableBalance, HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		Account account = usableAccount(pan, error);
		if (account == null) {
			return error.ret;
		}
		String pin = pinFromBlock(pan, pinBlock);
		if (pin == null || !pin.equals(account.pin)) {
			account.wrongPins++;
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, account.wrongPins >= MAX_WRONG_PINS ? 44 : 34);
		}
		account.wrongPins = 0;
		balance.value = yuan(account.balanceCents);
		availableBalance.value = yuan(account.availableCents);
		return ok(error);
	}

	/**
	 * Opens a payee transaction for amountCents from the card: fee 0.3% rounded, at least 200
	 * cents (a text in cents), entry in payeeDay days, and the tranKey the host keeps it under.
	 * Refused with host code 45 when the card's available balance is below amount and fee.
	 */
	public synchronized int transGJTGetPayeeInfo(String userId, String pan, long amountCents, int timeout,
			HXCBCommonString payeeCardNo, HXCBCommonString payeeHolderName, HXCBCommonString tranKey,
			HXCBCommonString payeeDay, HXCBCommonString feeCents, HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		if (amountCents <= 0) {
			return fail(error, error.HXCBZSTrans_Param_Error, 0);
		}
		Account account = usableAccount(pan, error);
		if (account == null) {
			return error.ret;
		}
		long fee = Math.max(200, (amountCents * 3 + 500) / 1000);
		if (account.availableCents < amountCents + fee) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 45);
		}
		serial = serial % 999999 + 1;
		String key = TERMINAL_ID + MERCHANT_NUM.substring(MERCHANT_NUM.length() - 8)
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%06d", serial);
		trans.put(key, new PendingTran(pan, amountCents, fee));
		payeeCardNo.value = MERCHANT_ACCOUNT;
		payeeHolderName.value = MERCHANT_NAME;
		tranKey.value = key;
		payeeDay.value = "1";
		feeCents.value = String.valueOf(fee);
		return ok(error);
	}

	/** The transfer: amount and fee move from the payer's account to the merchant. */
	public synchronized int transGJTPayee(String userId, String tranKey, String tranInfo, int mode,
			HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		PendingTran tran = tranKey == null ? null : trans.get(tranKey);
		if (tran == null || tran.reversed) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 39);
		}
		if (tran.done) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 93);
		}
		Account account = accounts.get(tran.pan);
		long total = tran.amountCents + tran.feeCents;
		if (account == null || account.availableCents < total) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 45);
		}
		account.balanceCents -= total;
		account.availableCents -= total;
		merchantCents += total;
		tran.done = true;
		return ok(error);
	}

	/** The reversal: a done transfer is undone; the transaction is marked reversed either way. */
	public synchronized int transGJTPayReverse(String userId, int payeeCardType, String pan, int mode,
			String panSeqNo, String track2, String track3, String pinBlock, String field55, String tranKey,
			String tranInfo, HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		if (tranKey == null || tranKey.length() == 0) {
			return fail(error, error.HXCBZSTrans_Param_Error, 0);
		}
		PendingTran tran = trans.get(tranKey);
		if (tran == null) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 39);
		}
		if (tran.done && !tran.reversed) {
			Account account = accounts.get(tran.pan);
			long total = tran.amountCents + tran.feeCents;
			if (account != null) {
				account.balanceCents += total;
				account.availableCents += total;
			}
			merchantCents -= total;
		}
		tran.reversed = true;
		return ok(error);
	}

	/** The IC transaction detail, accepted for any transaction the host knows. */
	public synchronized int transICDetail(String userId, String pan, int mode, String panSeqNo,
			String cardOutField55, String tranKey, HXCBCommonError error) {
		if (checkHost(userId, error) != 0) {
			return error.ret;
		}
		if (tranKey == null || !trans.containsKey(tranKey)) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 39);
		}
		return ok(error);
	}

	// ---- host helpers ----

	private int checkHost(String userId, HXCBCommonError error) {
		if (!hostReachable) {
			return fail(error, error.HXCBZSTrans_Connect_Fail, 0);
		}
		if (!this.userId.equals(userId)) {
			return fail(error, error.HXCBZSTrans_Host_Process_Fail, 38);
		}
		return ok(error);
	}

	/** The account of pan if the host serves it: else null with -109/40, 43 or 44 set. */
	private Account usableAccount(String pan, HXCBCommonError error) {
		Account account = pan == null ? null : accounts.get(pan);
		if (account == null) {
			fail(error, error.HXCBZSTrans_Host_Process_Fail, 40);
		} else if (!account.supported) {
			fail(error, error.HXCBZSTrans_Host_Process_Fail, 43);
		} else if (account.wrongPins >= MAX_WRONG_PINS) {
			fail(error, error.HXCBZSTrans_Host_Process_Fail, 44);
		} else {
			return account;
		}
		return null;
	}

	private static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static int fail(HXCBCommonError error, int ret, int errorCode) {
		error.ret = ret;
		error.errorCode = errorCode;
		return ret;
	}

	private static int ok(HXCBCommonError error) {
		error.ret = 0;
		error.errorCode = 0;
		return 0;
	}
}
