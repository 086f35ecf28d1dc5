/*
 * Builds a settings-style contact page with one card that shows an email address and a phone
 * number, followed by a greeting note. The greeting is personalized with a business name taken
 * from the native layer through the shared JNI instance, or from a saved preference when the
 * native layer gives none.
 */
package com.quasavo.hxcbzsgjt.settings;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBSettingsContactUsVC extends CBTransBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tableview);
		
		setTitleText("联系我们");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);		
		
		createCardWithTitle("联系我们", 1);
		createLabelFieldWithTitle("邮箱地址", 1, 1, "contact@mail.example", null, null);
		createLabelFieldWithTitle("联系电话", 2, 1, "0000-12345678", null, null);
		
		HXCBCommonString businessName = new HXCBCommonString();
		HXCBCommonJNI.share().transGetBusinessName(businessName);
		// A non-empty name from the native layer is saved under "BusinessName" so later visits can
		// reuse it. A null or empty name falls back to that saved value, or to "用户" if nothing was
		// ever saved.
		if (businessName.value != null && businessName.value.length() != 0)
			HXCBCommonJNI.share().prefsSetString("BusinessName", businessName.value);
		else
			businessName.value = HXCBCommonJNI.share().prefsGetString("BusinessName", "用户");
		createNoteWithTitle(null, 10, "亲爱的" + businessName.value + "您好，感谢您使用管家通App，在使用过程中遇到任何问题，我们都会尽心尽力地帮助您解决，欢迎通过上面的方式与我们取得联系。");
				
		canGoHome = false;
		refreshPage();
	}
}
