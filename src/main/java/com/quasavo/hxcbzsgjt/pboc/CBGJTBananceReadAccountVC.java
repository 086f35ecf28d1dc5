/*
 * Shows the account balance and available balance returned by the inquiry, along with the card
 * data, all from the object received as transaction object 0. The only exit is the return button,
 * which goes to the home screen.
 */
package com.quasavo.hxcbzsgjt.pboc;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGJTBananceReadAccountVC extends CBTransBaseActivity {
	private CBGJTBalanceObject tran;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		tran = (CBGJTBalanceObject) getTranObject(0);
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		// Same card layout as the PIN screen, but without the electronic cash balance.
		if (tran.cardType == 1) {
			this.createCardWithTitle("磁条卡信息", 1);
			this.createLabelFieldWithTitle("主账号", 1,
					1, tran.pan, null, null);
		} else {
			this.createCardWithTitle("IC卡信息", 1);
			this.createLabelFieldWithTitle("主账号", 1,
					1, tran.pan, null, null);
			this.createLabelFieldWithTitle("姓名", 2,
					1, tran.holderName, null, null);
		}

		this.createCardWithTitle(null, 2);
		// Both amounts are formatted by CBMoney.convertFromDouble and sit in card 2 under tags 5
		// and 6.
		this.createLabelFieldWithTitle("账户余额", 5,
				2,
				CBMoney.convertFromDouble(tran.accountBalance), "元", null);
		this.createLabelFieldWithTitle("可用余额",
				6, 2,
				CBMoney.convertFromDouble(tran.accountAvailableBalance), "元",
				null);

		this.setCardTitleWidthWithTag(1, dpToPx(90));
		this.setCardTitleWidthWithTag(2, dpToPx(150));
		this.setCardUnitWidthWithTag(2, dpToPx(30));

		this.createButtonWithTitle("返回", 21,
				CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next();
					}
				});

		this.setTitleText("余额查询");
		// Back navigation is turned off, so the return button is the only way out.
		canGoBack = false;
		this.refreshPage();
	}

	private void next() {
		this.homeBarButtonClicked();
	}

}
