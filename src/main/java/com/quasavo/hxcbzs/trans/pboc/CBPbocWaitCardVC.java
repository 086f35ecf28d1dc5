/*
 * Asks the user to connect the iCR reader and insert a bank card, then on the next button runs
 * three requests in a chain: online preparation, waiting for the reader connection, and reading
 * the card. Each step starts only from the success callback of the one before, and one busy
 * indicator runs through all of them, its message changing for the read. Any failure stops the
 * indicator and passes the error to handleError; a successful read pushes CBPbocReadInfoVC with
 * the serialized card object.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBPbocWaitCardVC extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		setTitleText("银行卡查询");
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
					public void onClick(View v) {
						next();
					}
				});

		createNoteWithTitle(
				"注意事项",
				2,
				"1、请将\u2f3f机蓝\u2f5b打开,并与iCR配对 。\n"
						+ "2、请将银行卡插\u2f0a到iCR读卡器，请注意IC芯\u2f5a面应朝上。\n" + "3、准备好后请按继续按钮。");

		refreshPage();
	}

	// 检测 iCR 连接后读取银行卡信息
	private void readPbocCard() {
		startIndicatorWithMessage("正在检测iCR");
		mCBTrans.reqTransOnlinePre(new CBTransRequest.TransListener() {

			@Override
			public void transReqResult(boolean isSuccess, Object param, HXCBCommonError error) {
              if (isSuccess) {
            	   // Waits for the reader with the argument 10; the indicator started above stays
            	   // up during the wait.
            	   mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
            		   @Override
            		   public void transReqResult(boolean isSuccess, Object param, HXCBCommonError error) {
                           if (isSuccess) {
                                   startIndicatorWithMessage("正在读取银行卡信息");

			                       mCBTrans.reqTransPbocReadInfo(new CBTransRequest.TransListener() {

				                   @Override
				                   public void transReqResult(boolean isSuccess, Object param, HXCBCommonError error) {
					               stopIndicator();

					              if (isSuccess) {
					                  // A successful result of another type pushes nothing,
					                  // leaving this page in place after the indicator stops.
					                  if (param instanceof CBPbocTranObject) {
						                  push(CBPbocReadInfoVC.class, new String[] { CBGlobal.objectToString(param) });
				                      }
			                      } else {
				                        handleError(error);
			                       }
			                      }
		                         });
                                } else {
                                      stopIndicator();
                                      handleError(error);
                               }
                          }
                   });
              } else {
            	  stopIndicator();
                  handleError(error);
             }
         }
		});
	}

	private void next() {
		// The card is read only while the session is valid.
		if (sessionIsValid()) {
			readPbocCard();
		}
	}
}
