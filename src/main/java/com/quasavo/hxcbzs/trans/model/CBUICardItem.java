/*
 * Describes one row of a card-style form page: its kind from CBUICardItemType, its position, an
 * integer tag and the display flags a page reads when drawing it. Subclasses such as
 * CBUICardItemEditBox add the data for one kind of row, while the enums here give the choices
 * shared by rows, buttons, edit boxes and notes.
 */
package com.quasavo.hxcbzs.trans.model;

import android.view.View;

public class CBUICardItem
{
	public enum CBUIButtonType {
		CBUIButtonType_OK,
		CBUIButtonType_Cancel,
	};

	public enum CBUICardItemType {
		CBUICardItemType_SuccessMessage, 		///< message		: 成功
		CBUICardItemType_ErrorMessage,   		///< message 		: 错误
		CBUICardItemType_AlertMessage,  		///< message 		: 警告
		CBUICardItemType_NoteMessage,    		///< message 		: 提示
		CBUICardItemType_Header,	  			///< header		: 头文件
		CBUICardItemType_Label,	    			///< lable			: 标签
		CBUICardItemType_EditBox,	  			///< editBox    	: 编辑框
		CBUICardItemType_CheckBox,	 			///< checkBox
		CBUICardItemType_Button,	 			///< button 		: 按钮	
		CBUICardItemType_Image,		 			///< image			: 图片
		CBUICardItemType_Custom,					///< 自定样式
	};
	
	public enum CBUICardItemAccessoryType {
		CBUICardItemAccessory_None,
		CBUICardItemAccessory_DisclosureIndicator,
	};
	
	public enum CBUIEditBoxType {
		CBUIEditBox_Normal,			    		///< 普通文本
		CBUIEditBox_Amount,			    		///< 金额
		CBUIEditBox_Amount_Number,		    	///< 金额编辑数字
		CBUIEditBox_Number,			    		///< 数字
		CBUIEditBox_CardNumber,			    	///< 卡号
		CBUIEditBox_Password,			    	///< 密码
		CBUIEditBox_Phone,			    		///< 手机号
		CBUIEditBox_DigitPassword,			    ///< 数字密码
		CBUIEditBox_DigitPassword_Pinpad,       ///< 数字密码(密码键盘)
		CBUIEditBox_Verification,				///< 验证码
		CBUIEditBox_DateTimePicker,				///< 日期呵时间选择
		CBUIEditBox_DatePicker,						///< 日期选择
		CBUIEditBox_TimePicker,						///< 时间选择
		CBUIEditBox_ListView,						///< ListView选择
		CBUIEditBox_SignlePicker,					///< SingleItem选择

	};
	
	public static enum CBUINoteStyle {
		CBUINoteStyle_Normal,
		CBUINoteStyle_Alert,
	};
	
	/**
	 * Row and section position; as an inner class, each instance belongs to the item that creates
	 * it in indexPath.
	 */
	public class NSIndexPath {
		public int row;
		public int section;
	}
	
	public NSIndexPath indexPath = new NSIndexPath();
	public CBUICardItemType type;
	public int tag;
	/**
	 * Holds any extra object attached to the row; its type is not fixed here.
	 */
	public Object objectHolder;
	public int cardTag;
	
	public boolean hidden;
	public boolean separateLine;
	public float deltaHeight;
	public boolean emphasised;
	public CBUICardItemAccessoryType accessoryType;
    public View.OnClickListener selectAction;
	
	/**
	 * Sets type and tag and fixes the defaults: separating line shown, no extra height, no
	 * accessory and no click action, while hidden and emphasised keep the Java default of false.
	 */
	public  CBUICardItem(int tag, CBUICardItemType type)
	{
		this.type = type;
		this.tag = tag;
		separateLine = true;
		deltaHeight = 0;
		accessoryType = CBUICardItemAccessoryType.CBUICardItemAccessory_None;
		selectAction = null;
	}
}
