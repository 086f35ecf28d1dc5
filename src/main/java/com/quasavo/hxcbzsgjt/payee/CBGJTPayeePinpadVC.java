/*
 * Builds a confirmation page from the transfer held in tran, then runs the PIN and server steps in
 * order. Tapping the pinpad box runs devicePinpad, which gets a pin block, masks the box and calls
 * next; next checks the input and calls payeeInAccount. A successful payee request either finishes
 * at once or, for card type 1 whose script has not run, goes through icDetail first, and each
 * finishing path pushes CBGJTPayeeWriteCardOK with tran serialized. Before a server step, tran is
 * written to preferences together with the current recoverAction, and the finishing paths remove
 * that entry.
 */
package com.quasavo.hxcbzsgjt.payee;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

/**
 * Confirmation screen for a payee transfer. It shows payer, payee and fee details, takes the PIN
 * on the external pinpad, and on success makes the transfer, which pushes CBGJTPayeeWriteCardOK with
 * tran serialized when it is done.
 */
public class CBGJTPayeePinpadVC extends CBTransBaseActivity {
    /**
     * Transfer state taken from the first tran object passed to this screen; the page is built
     * from it, and the pin block, recovery step and stored copy all go through it.
     */
    public CBGJTPayeeObject tran;

    /**
     * Masked PIN text; it stays "" until the pinpad returns a block, and checkValidation accepts
     * only exactly 6 characters.
     */
    private String pin = "";
    private String phone;
    /**
     * Pin block read from the edit box in next; it is put on tran only after checkValidation
     * passes.
     */
    private String pinBlock;

    /**
     * Kept so that the failure alert can start the pinpad again on the same view.
     */
    private View currentPinPadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        // ui
        tran = (CBGJTPayeeObject) getTranObject(0);

        // With no tran object the layout is set but no card is built, so the page stays empty.
        if (tran != null) {
            createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Confirmation);

            createCardWithTitle("付款账户信息", 1);
            //判断是磁条卡还是IC卡
            if(tran.cardType == 1)
            {
                // Card type 1 shows only the account number.
                createLabelFieldWithTitle("付款账号", 11, 1, tran.pan, null, null);
            }
            else
            {
                // Any card type but 1 also shows the holder name.
                createLabelFieldWithTitle("付款账号", 11, 1, tran.pan, null, null);
                createLabelFieldWithTitle("姓名", 12, 1, tran.holderName, null, null);
            }


            createCardWithTitle("收款账户信息", 2);
            createLabelFieldWithTitle("收款账号", 21, 2, tran.payeeCardNo, null, null);
            createLabelFieldWithTitle("姓名", 22, 2, tran.payeeHolderName, null, null);

            createCardWithTitle("交易信息", 3);

            createLabelFieldWithTitle("转账金额", 31, 3, tran.payeeAmount, "元", null);
            setEmphasisedWithTag(31, true);
            setSeparateLineWithTag(31, false);

            createLabelFieldWithTitle("手续费", 32, 3, CBMoney.convertFromDouble(tran.realFee), "元", null);
            setSeparateLineWithTag(32, false);

            // The order amount is the transfer amount plus the fee, so payeeAmount "100.00" with
            // realFee 2.5 gives the sum 102.5, which CBMoney then formats.
            createLabelFieldWithTitle("订单金额", 33, 3, CBMoney.convertFromDouble(CBMoney.convertFromString(tran.payeeAmount) + tran.realFee), "元", null);
            setEmphasisedWithTag(33, true);

            createLabelFieldWithTitle("入账时间", 34, 3, tran.payeeDay + "", "天", null);

            phone = "           ";

            createCardWithTitle(null, 5);
            // Tag 51 is the pinpad password box; next and devicePinpad look it up by this tag to
            // read and write the pin block and the masked value.
            createEditBoxWithTitle("请确认收款", 51, CBUICardItem.CBUIEditBoxType.CBUIEditBox_DigitPassword_Pinpad, 5, "请按此处输入密码", null, null);
            createNoteWithTitle(null, 71, "点击密码输入框后请用户在M36设备上输入密码, 提醒用户注意密码安全!");

            createButtonWithTitle("确认", 61, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
                public void onClick(View v) {
                    next();
                }
            });

            // Card tags 1, 2, 3 and 5 all get a 90dp title width so their labels line up.
            setCardTitleWidthWithTag(1, dpToPx(90));
            setCardTitleWidthWithTag(2, dpToPx(90));
            setCardTitleWidthWithTag(3, dpToPx(90));
            setCardTitleWidthWithTag(5, dpToPx(90));

            setTitleText("收款");
            refreshPage();
        }
    }

    /**
     * Copies the pin block captured by devicePinpad from the edit box into the local field. When
     * validation passes, it puts the block on tran and starts the transfer.
     */
    private void next() {
        stopEditing();

        CBUICardItemEditBox cardItem = (CBUICardItemEditBox) getCardItemWithTag(51);
        // The block is read from the card item rather than from the text field, because the field
        // only holds the bullet mask.
        pinBlock = cardItem.pinpadPinblock;

        if (checkValidation()) {
            // Set on tran only here, after validation, so the serialized tran carries a block only
            // once the PIN has been accepted.
            tran.pinBlock = pinBlock;
            payeeInAccount();
        }
    }

    //写卡
    private void writeCard() {
        tran.recoverAction = CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_WriteConfirm;
        saveTranData();

        startIndicatorWithMessage("正在写卡,请不要拔卡");

        mCBTrans.reqTransWriteCard(CBBusinessUtil.getUserSessionUserId(), tran.payeeField55, new CBTransRequest.TransListenerNew() {
            public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {

                if (object != null) {
                    tran.cardOutField55 = (String) object;
                    saveTranData();
                }

                if (status == 0) {
                    deleteTranData();
                    tran.icScript = false;
                    payeeInAccount();
                } else {
                    stopIndicator();
                    deleteTranData();
                    push(CBGJTPayeeWriteCardFail.class, CBGlobal.objectToString(tran), "写卡失败");
                }
            }
        });
    }

    private void saveTranData() {
        HXCBCommonJNI.share().prefsSetData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN, CBGlobal.objectToString(tran).getBytes());
    }

    private void deleteTranData() {
        HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
    }

    private void payeeReverse(final HXCBCommonError payError) {
        tran.recoverAction = CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_Reverse;
        saveTranData();

        startIndicatorWithMessage("交易失败,取消交易");
        mCBTrans.reqTransGJTPayReverse(CBBusinessUtil.getUserSessionUserId(), tran.getPayeeCardType(), tran.pan, 1, tran.panSeqNo, tran.track2, tran.track3, tran.pinBlock, tran.field55, tran.tranKey, tran.tranInfo, new CBTransRequest.TransListenerNew() {
            public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {
                stopIndicator();
                switch (status) {
                    case -109:
                    case 0:
                        deleteTranData();
                        if (payError != null) {
                            showAlertWithMessage("交易取消", null, "继续交易", "取消交易", new UIAlertView.AlertViewInterface() {
                                @Override
                                public void buttonWithIndex(int buttonIndex) {
                                    if (buttonIndex == 0) {
                                        homeBarButtonClicked();
                                    } else if (buttonIndex == 1) {
                                        pop();
                                    }
                                }
                            });

                        }
                        return;
                    default:
                        stopIndicator();
                        push(CBGJTPayeeWriteCardFail.class, CBGlobal.objectToString(tran), "支付失败");
                        return;
                }
            }
        });
    }

    private void payeeInAccount() {

        // The step is saved only when it changes, so a retry from the alert sends the request
        // again without rewriting the stored copy.
        if (tran.recoverAction != CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount) {
            tran.recoverAction = CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount;
            saveTranData();
        }

        startIndicatorWithMessage("交易中");
        // Sends tranKey and tranInfo with the fixed argument 23; status -109 is handled the same
        // way as 0.
        mCBTrans.reqTransGJTPayee(CBBusinessUtil.getUserSessionUserId(), tran.tranKey, tran.tranInfo, 23, new CBTransRequest.TransListenerNew() {
            public void transReqResult(int status, Object object, final HXCBCommonError error, ArrayList<Object> extras) {
                switch (status) {
                    case -109:
                    case 0:
                        // Card type 1 goes on to the IC detail step unless the write script
                        // already ran. Any other card type, or a script that ran, finishes here.
                        //写卡脚本执行过就不再执行
                        if (tran.getPayeeCardType() == 1 && tran.icScript == false)
                        {
                            // The indicator stays up while icDetail starts its own request.
                            icDetail();
                        }
                        else
                        {
                            //到这里交易完成
                            stopIndicator();
                            // The stored copy is removed before leaving, since the transfer has no
                            // step left to run.
                            deleteTranData();
                            push(CBGJTPayeeWriteCardOK.class, CBGlobal.objectToString(tran));
                        }
                        break;
                    default:
                        stopIndicator();
                        // Any other status shows the server's message, and the alert's only button
                        // runs payeeInAccount again with the step already saved.
                        showAlertWithMessage(error.localizedErrorMessage(), null, "重试", null, new UIAlertView.AlertViewInterface() {
                            @Override
                            public void buttonWithIndex(int buttonIndex) {
                                payeeInAccount();
                            }
                        });
                        break;
                }
            }
        });
    }

    private void icDetail() {
        // Same save-on-change rule as payeeInAccount, so retries keep the stored IcDetail step.
        if (tran.recoverAction != CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail) {
            tran.recoverAction = CBGJTPayeeObject.CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail;
            saveTranData();
        }

        startIndicatorWithMessage("交易中");
        // Sends the card-out field 55 data held on tran, with pan and panSeqNo, under the same
        // tranKey.
        mCBTrans.reqTransICDetail(CBBusinessUtil.getUserSessionUserId(), tran.pan, 1, tran.panSeqNo, tran.cardOutField55, tran.tranKey, new CBTransRequest.TransListenerNew() {
            public void transReqResult(int status, Object object, final HXCBCommonError error, ArrayList<Object> extras) {
                switch (status) {
                    case -109:
                    case 0:

                        // On success (0 or -109) the stored copy is removed and the finish screen
                        // gets tran serialized.
                        deleteTranData();
                        push(CBGJTPayeeWriteCardOK.class, CBGlobal.objectToString(tran));

                        break;
                    default:
                        stopIndicator();
                        // Failure shows the server's message, and retry runs icDetail again
                        // without going back through the payee request.
                        showAlertWithMessage(error.localizedErrorMessage(), null, "重试", null, new UIAlertView.AlertViewInterface() {
                            @Override
                            public void buttonWithIndex(int buttonIndex) {
                                icDetail();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * pin starts as "" and is set by devicePinpad(), so before the PIN is taken this check only
     * shows the note.
     */
    private boolean checkValidation() {
        boolean result = true;

        // The first check covers the masked text: anything but 6 characters, such as the initial
        // "", marks box 51 with the alert note.
        if (pin.length() != 6) {
            setEditBoxWithTag(51, "请输入密码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
            result = false;
        } else {
            setEditBoxWithTag(51, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);

            // A 6-character mask with an empty pin block is still rejected with the same note.
            if (pinBlock.length() == 0) {
                setEditBoxWithTag(51, "请输入密码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
                result = false;
            } else {
                setEditBoxWithTag(51, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
            }
        }

        return result;
    }

    @Override
    // 输入密码
    protected void devicePinpad(final View view) {
        currentPinPadView = view;

        final CBUICardItemEditBox cardItem = (CBUICardItemEditBox) getCardItemWithTag(51);
        // Starting again clears the box, pin and stored value, so an old mask cannot pass
        // checkValidation while a new PIN is being taken.
        if (view instanceof EditText) {
            ((EditText) view).setText("");
            pin = "";
            cardItem.value = "";
        }

        startIndicatorWithMessage("输入密码");
        // Asks the pinpad for a pin block over the pan, passing the amount converted with scale
        // 100 as an int; the other arguments are fixed values.
        mCBTrans.reqPinpadInputPinblock(1, 1, 0, 0, (int) CBMoney.convertScaleFromString(tran.payeeAmount, 100), tran.pan, 6, 20, new CBTransRequest.TransListenerNew() {
            public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {
                stopIndicator();

                if (status == 0) {
                    cardItem.pinpadPinblock = (String) object;
                    String mask = "";
                    // The mask is always six bullets whatever the real PIN length is, which is
                    // what lets the 6-character check in checkValidation pass.
                    for (int i = 0; i < 6; ++i) {
                        mask += "•";
                    }
                    ((EditText) view).setText(mask);
                    pin = mask;
                    cardItem.value = mask;

                    // Submission starts as soon as a block comes back, without the user pressing
                    // 确认.
                    next();

                } else {
                    showAlertWithMessage("密码输入无效", null, "重输密码", "取消交易", new UIAlertView.AlertViewInterface() {
                        @Override
                        public void buttonWithIndex(int buttonIndex) {
                            if (buttonIndex == 0) {
                                homeBarButtonClicked();
                            } else if (buttonIndex == 1) {
                                devicePinpad(currentPinPadView);
                            }
                        }
                    });
                }
            }
        });
    }
}
