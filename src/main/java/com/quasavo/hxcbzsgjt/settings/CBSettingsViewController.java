/*
 * Builds the settings page as one card of rows, placed by tag: 1 for the version label, 2 for
 * update checking, 3 for password change and 4 for contact. Each tappable row is marked with a
 * disclosure indicator, and its tag is tied to a click listener that calls a private handler.
 * Those handlers either open another page through push or send the user to the app store.
 */
package com.quasavo.hxcbzsgjt.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBSettingsViewController extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tableview);
		
		setTitleText("设置");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);
		
		
		createCardWithTitle(null, 1);
		createLabelFieldWithTitle("版本号", 1, 1, getVersionNum(), null, null);
		
		createLabelFieldWithTitle("检测新版本", 2, 1, null, null, null);
		setAccessoryTypeWithTag(2, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadLatestVersion();
			}			
		});
		
		// In demo mode the password row (tag 3) is never created, so the card shows only tags 1, 2
		// and 4.
		if (CBGlobal.isAppDemo == false)
		{
			createLabelFieldWithTitle("修改用户密码", 3, 1, null, null, null);
			setAccessoryTypeWithTag(3, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePassword();
				}			
			});
		}
		
		createLabelFieldWithTitle("联系我们", 4, 1, null, null, null);
		setAccessoryTypeWithTag(4, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactUs();
			}			
		});
		
		canGoHome = false;
		refreshPage();
	}
	
	private void contactUs()
	{
		push(CBSettingsContactUsVC.class);
	}

	/**
	 * Compares the installed version name with the latest version stored in preferences. If
	 * nothing is stored, or the two match ignoring case (for example "2.1" and "2.1"), it only
	 * shows an alert. Otherwise it opens the store page for this package.
	 */
	private void downloadLatestVersion()
	{
		// get current version
		String version_current = getVersionNum();

		// get latest version
		String version_latest = HXCBCommonJNI.share().prefsGetString( CBGlobal.PREF_LATEST_VERSION, "");

		// compare
		if (version_latest.length() == 0 || version_latest.equalsIgnoreCase(version_current))
		{
			showAlertWithMessage( "当前版本已经是最新版本了。" );
			return;
		}
		else
		{
			try
			{
				PackageManager manager = getPackageManager();
			    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			    
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String appid = info.packageName;
				System.out.println("appid = " + appid);
				intent.setData(Uri.parse(String.format("market://details?id=%s", appid)));
				startActivity(intent);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}		
		}
	}	
	
	private void changePassword()
	{
		// If sessionIsValid returns false, the tap does nothing here.
		if (sessionIsValid())
		{
			push(CBChangePasswordVC.class);
		}
	}
	
    /**
     * Reads versionName for this app's own package. If the lookup throws, it returns an empty
     * string, which then appears as the version label.
     */
    public String getVersionNum()
    {
        // get current version
		String versionCurrent = "";

        try {
        	PackageManager manager = getPackageManager();
		    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		    versionCurrent = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            return versionCurrent;
        }

        return versionCurrent;
    }
}
