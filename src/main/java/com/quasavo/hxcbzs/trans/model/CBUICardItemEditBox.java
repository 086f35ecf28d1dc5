/*
 * An edit-box row that adds to CBUICardItem the input's title, kind, placeholder, unit, note and
 * current value, plus pin-pad key data and list choices for picker kinds. Both public constructors
 * fix the row type to CBUICardItemType_EditBox.
 */
package com.quasavo.hxcbzs.trans.model;

import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

public class CBUICardItemEditBox extends CBUICardItem {
	public String title;
	public String placeHolder;
	public CBUIEditBoxType editType; 
	public String value;
	public String unit;
	public String note;
	public CBUINoteStyle noteStyle;
    public boolean encrypted;

    // 密码键盘相关数据
    public String pinpadWorkingKey;
    public String pinpadKeyDiv;
    /**
     * Holds the pin block for this input; CBPbocReadInfoVC reads it back before it sends a balance
     * query.
     */
    public String pinpadPinblock;
    public String pinpadPan;
    
    //密码长度
    public int fixedLength = 0;
    
    public EditText editText;
    public TextWatcher mTextWatcher = null;
    
  //设置 列表框数据
    public List<String> singleArray;
    public int selectIndex = 0;
	
	private CBUICardItemEditBox(int tag, CBUICardItemType type)
	{
	       super(tag, type);
	}
	
	public CBUICardItemEditBox(int tag, String title, CBUIEditBoxType editType, String placeHolder, String unit, String note)
    {
       super(tag, CBUICardItemType.CBUICardItemType_EditBox);
       this.title = title;
       this.editType = editType;
       this.placeHolder = placeHolder;
       this.unit = unit;
       this.note = note;

       encrypted = false;
    }

   /**
    * Same as the six-argument constructor but also sets the note style, which that one leaves
    * null.
    */
   public CBUICardItemEditBox(int tag, String title, CBUIEditBoxType editType, String placeHolder, String unit, String note, CBUINoteStyle noteStyle)
    {
        super(tag, CBUICardItemType.CBUICardItemType_EditBox);
	   this.title = title;
	   this.editType = editType;
	   this.placeHolder = placeHolder;
	   this.unit = unit;
	   this.note = note;
	   this.noteStyle = noteStyle;
	
	   encrypted = false;
	}
	
}
