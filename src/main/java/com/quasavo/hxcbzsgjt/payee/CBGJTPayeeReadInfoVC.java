/*
 * Shows the card details already in tran with an amount box, and on confirm asks the server for
 * the payee details for that pan and amount. A successful reply is merged into tran, which is then
 * serialized and pushed to CBGJTPayeePinpadVC. The amount is tracked through valueChangedWithTag
 * and is not read from the box on submit.
 */
package com.quasavo.hxcbzsgjt.payee;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

public class CBGJTPayeeReadInfoVC extends CBTransBaseActivity {
    public CBGJTPayeeObject tran;

    /**
     * Text of amount box 11, updated on each change; it stays "" until the user types.
     */
    private String amount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        // init
        tran = (CBGJTPayeeObject) getTranObject(0);
        if (tran != null) {
            // ui
            createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

            // Card type 1 shows only the pan; any other type also shows the holder name and, on a
            // second card, the electronic cash balance.
            if (tran.cardType == 1) {
                createCardWithTitle("磁条卡信息", 1);
                createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
            } else {
                createCardWithTitle("IC卡信息", 1);
                createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
                createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);

                createCardWithTitle(null, 2);
                createLabelFieldWithTitle("电子现金余额", 5, 2, CBMoney.convertFromDouble(tran.balance), "元", null);
                setEmphasisedWithTag(5, true);
            }

            createCardWithTitle(null, 3);
            createEditBoxWithTitle("转账金额", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Amount_Number, 3, "请输入金额", null, null);
            setEmphasisedWithTag(11, true);

            createButtonWithTitle("确认", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
                public void onClick(View v) {
                    next();
                }
            });

            setCardTitleWidthWithTag(1, dpToPx(90));
            setCardTitleWidthWithTag(2, dpToPx(110));
            setCardUnitWidthWithTag(2, dpToPx(30));
            setCardTitleWidthWithTag(3, dpToPx(90));

            setTitleText("收款");
            refreshPage();
        }
    }

    private void next() {
        stopEditing();

        if (checkValidation()) {
            startIndicatorWithMessage("付款请求");
            // Passes the pan and the amount converted with scale 100, with the fixed argument 10.
            mCBTrans.reqTransGJTGetPayeeInfo(CBBusinessUtil.getUserSessionUserId(), tran.pan, CBMoney.convertScaleFromString(amount, 100), 10, new CBTransRequest.TransListenerNew() {
                public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {
                    stopIndicator();
                    if (status == 0) {
                        // A success reply that is not a CBGJTPayeeObject leaves the page as it is,
                        // with the indicator stopped.
                        if (object instanceof CBGJTPayeeObject) {
                            CBGJTPayeeObject payeeObject = (CBGJTPayeeObject) object;
                            tran.payeeCardNo = payeeObject.payeeCardNo;
                            // The holder name is trimmed before the next page shows it.
                            tran.payeeHolderName = payeeObject.payeeHolderName.trim();
                            tran.tranKey = payeeObject.tranKey;
                            tran.payeeDay = payeeObject.payeeDay;
                            // realFee from the reply is divided by 100, so 250 becomes 2.5 on
                            // tran.
                            tran.realFee = payeeObject.realFee / 100.0d;
                            // Stores the entered text as it is; the pinpad page later parses it to
                            // total the order.
                            tran.payeeAmount = amount;
                            push(CBGJTPayeePinpadVC.class, CBGlobal.objectToString(tran));
                        }
                    } else {
                        handleError(error);
                    }
                }
            });

        }
    }

    private boolean checkValidation() {
        boolean result = true;
        // An empty or zero amount such as "0.00" fails; a valid amount resets the note to normal
        // style.
        if (amount.length() == 0 || Double.valueOf(amount) == 0) {
            setEditBoxWithTag(11, "请输入金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
            result = false;
        } else {
            setEditBoxWithTag(11, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
        }

        return result;
    }

    @Override
    protected void valueChangedWithTag(int viewTag, String value) {

        // Only box 11 feeds amount; changes to any other tag are ignored.
        if (viewTag == 11) // 转账金额宿主变量
        {
            amount = value;
        }
    }
}
