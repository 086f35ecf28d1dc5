/*
 * Shows a bank card's account number, holder name and ID number, then its account and available
 * balances formatted by CBMoney, on a read-only page. The data comes from the transaction object
 * that CBPbocReadInfoVC serializes and pushes, and the only button goes to the home page.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

/// 银行卡账户余额显示
public class CBPbocReadAccountVC extends CBTransBaseActivity {

	private CBPbocTranObject tran;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		// Index 0 is the single string CBPbocReadInfoVC passes to push, already holding the
		// balances it copied from the query result.
		tran = getPbocTranObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		createCardWithTitle("银行卡信息", 1);
		createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
		createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);
		createLabelFieldWithTitle("证件号码", 3, 1, tran.idNo, null, null);

		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("账户余额", 5, 2, CBMoney
				.convertFromDouble(tran.accountBalance), "元", null);
		createLabelFieldWithTitle("可用余额", 6, 2, CBMoney
				.convertFromDouble(tran.accountAvailableBalance), "元", null);

		// Title and unit widths are set per card tag, so cards 1 and 2 line up with 110 dp of
		// title width.
		setCardTitleWidthWithTag(1, dpToPx(110));
		setCardTitleWidthWithTag(2, dpToPx(110));
		setCardUnitWidthWithTag(2, dpToPx(30));

		createButtonWithTitle("返回", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
					public void onClick(View v) {
						next();
					}
				});
		
		setTitleText("银行卡查询");
		canGoBack = false;
		refreshPage();
	}

	private void next() {
		homeBarButtonClicked();
	}
}
