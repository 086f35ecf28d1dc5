/*
 * Builds transaction screens from a list model kept in two structures: mPage holds cards and lone
 * rows in the order they are shown, and mItems finds any row by tag for the setters. A screen
 * calls createPageWithStyle, then createCardWithTitle before the rows meant for that card, then
 * refreshPage, which removes every view and rebuilds the page from the model each time. Edit boxes
 * write typed text back into their model and report it through valueChangedWithTag. A box bound to
 * a card number also keeps a pin block computed through HXCBCommonJNI. Subclasses override
 * valueChangedWithTag and devicePinpad to react.
 */
package com.quasavo.hxcbzs.uilayer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the transaction screens: a page of cards holding rows (labels and edit boxes), and lone
 * rows between them (buttons, images, notes and messages). Rows are made with the create* calls,
 * changed with the set*WithTag calls and shown by refreshPage. A tag or card that the page lacks
 * is passed over.
 */
public class CBTransBaseActivity extends CBBaseActivity {
	public enum CBTransPageStyle {
		CBTransPageStyle_Normal,
		CBTransPageStyle_Confirmation,
		CBTransPageStyle_Setting,
	};

	/**
	 * A titled group of rows.
	 */
	private static class CBUICard {
		/**
		 * Matched by getCardWithTag, which returns the first card with the tag, so with two cards
		 * of one tag only the first receives rows and widths.
		 */
		int tag;
		String title;
		/**
		 * Widths in pixels for each row's title and unit column; 0, the default, lets the text
		 * wrap instead.
		 */
		int titleWidth;
		int unitWidth;
		/**
		 * Rows in the order added; a hidden row is skipped when drawn but stays in this list.
		 */
		List<CBUICardItem> items = new ArrayList<CBUICardItem>();
	}

	/**
	 * Every row that is not an edit box: label, button, image, note or message.
	 */
	public static class CBUICardItemField extends CBUICardItem {
		public String title;
		public String value;
		public String unit;
		public String note;
		public int imageId;
		public CBUIButtonType buttonType;

		public CBUICardItemField(int tag, CBUICardItemType type) {
			super(tag, type);
		}
	}

	/**
	 * Cards and lone rows in page order.
	 */
	private List<Object> mPage = new ArrayList<Object>();
	/**
	 * Lookup list for getCardItemWithTag: every lone row, plus each card row whose card existed
	 * when the row was added. Both lists are cleared together, or the setters would reach rows of
	 * an earlier page.
	 */
	private List<CBUICardItem> mItems = new ArrayList<CBUICardItem>();

	/**
	 * Starts an empty page; rows created before this call are gone both from the page and from the
	 * tag lookup.
	 */
	protected void createPageWithStyle(CBTransPageStyle style) {
		mPage.clear();
		mItems.clear();
	}

	protected void createCardWithTitle(String title, int cardTag) {
		CBUICard card = new CBUICard();
		card.tag = cardTag;
		card.title = title;
		mPage.add(card);
	}

	private CBUICard getCardWithTag(int cardTag) {
		for (Object entry : mPage) {
			if (entry instanceof CBUICard && ((CBUICard) entry).tag == cardTag) {
				return (CBUICard) entry;
			}
		}
		return null;
	}

	/**
	 * A row whose card tag matches no card yet is dropped: it is neither drawn nor found by tag,
	 * so the card must be created first.
	 */
	private void addItemToCard(CBUICardItem item, int cardTag) {
		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			item.cardTag = cardTag;
			card.items.add(item);
			mItems.add(item);
		}
	}

	/**
	 * Lone rows go straight onto the page after whatever card or row was created last, so their
	 * place depends on call order.
	 */
	private CBUICardItemField addField(int tag, CBUICardItem.CBUICardItemType type,
			String title, String value) {
		CBUICardItemField item = new CBUICardItemField(tag, type);
		item.title = title;
		item.value = value;
		mPage.add(item);
		mItems.add(item);
		return item;
	}

	protected void createLabelFieldWithTitle(String title, int tag, int cardTag,
			String value, String unit, String note) {
		CBUICardItemField item = new CBUICardItemField(tag,
				CBUICardItem.CBUICardItemType.CBUICardItemType_Label);
		item.title = title;
		item.value = value;
		item.unit = unit;
		item.note = note;
		addItemToCard(item, cardTag);
	}

	protected void createEditBoxWithTitle(String title, int tag,
			CBUICardItem.CBUIEditBoxType editType, int cardTag,
			String placeHolder, String unit, String note) {
		addItemToCard(new CBUICardItemEditBox(tag, title, editType, placeHolder,
				unit, note), cardTag);
	}

	protected void createButtonWithTitle(String title, int tag,
			CBUICardItem.CBUIButtonType buttonType, View.OnClickListener listener) {
		CBUICardItemField item = addField(tag,
				CBUICardItem.CBUICardItemType.CBUICardItemType_Button, title, null);
		item.buttonType = buttonType;
		item.selectAction = listener;
	}

	protected void createImageWithImage(int imageId, int tag) {
		addField(tag, CBUICardItem.CBUICardItemType.CBUICardItemType_Image, null,
				null).imageId = imageId;
	}

	protected void createNoteWithTitle(String title, int tag, String text) {
		addField(tag, CBUICardItem.CBUICardItemType.CBUICardItemType_NoteMessage,
				title, text);
	}

	protected void createErrorWithTitle(String title, int tag, String text) {
		addField(tag, CBUICardItem.CBUICardItemType.CBUICardItemType_ErrorMessage,
				title, text);
	}

	/**
	 * Linear search returning the first row with the tag, so rows added later under a repeated tag
	 * are unreachable; null when none matches, which every setter below treats as a no-op.
	 */
	protected CBUICardItem getCardItemWithTag(int tag) {
		for (CBUICardItem item : mItems) {
			if (item.tag == tag) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Like the other model setters here, this changes only the model and takes effect at the next
	 * refreshPage; views already shown are not touched.
	 */
	protected void setEmphasisedWithTag(int tag, boolean emphasised) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item != null) {
			item.emphasised = emphasised;
		}
	}

	protected void setSeparateLineWithTag(int tag, boolean separateLine) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item != null) {
			item.separateLine = separateLine;
		}
	}

	/**
	 * newCardRow attaches the listener to a card row only when the type is the disclosure
	 * indicator.
	 */
	protected void setAccessoryTypeWithTag(int tag,
			CBUICardItem.CBUICardItemAccessoryType type,
			View.OnClickListener listener) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item != null) {
			item.accessoryType = type;
			item.selectAction = listener;
		}
	}

	/**
	 * newCardRow uses the width as a pixel size, so a dp value needs dpToPx first.
	 */
	protected void setCardTitleWidthWithTag(int cardTag, int width) {
		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			card.titleWidth = width;
		}
	}

	protected void setCardUnitWidthWithTag(int cardTag, int width) {
		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			card.unitWidth = width;
		}
	}

	/**
	 * Shows the note under the edit box at once; null or "" clears it.
	 */
	protected void setEditBoxWithTag(int tag, String note,
			CBUICardItem.CBUINoteStyle noteStyle) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			CBUICardItemEditBox box = (CBUICardItemEditBox) item;
			box.note = note;
			box.noteStyle = noteStyle;
			// Updates the note view already on screen through objectHolder; before the page is
			// drawn there is none, and the note appears at the next refresh.
			showNote(box);
		}
	}

	/**
	 * Binds a typed password box to the terminal's keys and the card, and starts a fresh entry.
	 * The pin block of what is typed is kept in pinpadPinblock.
	 */
	protected void setEditBoxWithTag(int tag, String workingKey, String keyDiv,
			String pan) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			CBUICardItemEditBox box = (CBUICardItemEditBox) item;
			box.pinpadWorkingKey = workingKey;
			box.pinpadKeyDiv = keyDiv;
			box.pinpadPan = pan;
			// The old block is cleared along with the text so no block from an earlier entry
			// survives. Only a view that is already built is emptied; otherwise the empty value
			// shows at the next refresh.
			box.pinpadPinblock = null;
			box.value = "";
			if (box.editText != null) {
				box.editText.setText("");
			}
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 12 dp gives 12 × 1.5 + 0.5 = 18.5, cut to 18;
	 * at density 2, 8 dp gives 16.5, cut to 16.
	 */
	protected int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Called on every change of an edit box, and once with its starting value when the page is
	 * built.
	 */
	protected void valueChangedWithTag(int tag, String value) {
	}

	/**
	 * Called when a CBUIEditBox_DigitPassword_Pinpad box is tapped.
	 */
	protected void devicePinpad(View editText) {
	}

	/**
	 * New EditTexts are created on each call, so each edit box reports its current value through
	 * valueChangedWithTag again. Lone entries in mPage are always fields, because addField is the
	 * only path that adds them.
	 */
	protected void refreshPage() {
		LinearLayout page = findViewById(R.id.page);
		page.removeAllViews();
		for (Object entry : mPage) {
			if (entry instanceof CBUICard) {
				addCard(page, (CBUICard) entry);
			} else if (!((CBUICardItem) entry).hidden) {
				page.addView(newLoneRow((CBUICardItemField) entry));
			}
		}
	}

	private TextView newText(String text, int sp, int color) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(color);
		return view;
	}

	/**
	 * The title and the white container are added even when every row is hidden, so such a card
	 * shows as an empty block.
	 */
	private void addCard(LinearLayout page, CBUICard card) {
		if (card.title != null) {
			TextView title = newText(card.title, 14, Color.GRAY);
			title.setPadding(dpToPx(8), dpToPx(12), 0, dpToPx(4));
			page.addView(title);
		}
		LinearLayout cardView = new LinearLayout(this);
		cardView.setOrientation(LinearLayout.VERTICAL);
		cardView.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dpToPx(8);
		page.addView(cardView, params);
		for (CBUICardItem item : card.items) {
			if (item.hidden) {
				continue;
			}
			cardView.addView(newCardRow(card, item));
			if (item.separateLine) {
				View line = new View(this);
				line.setBackgroundColor(Color.LTGRAY);
				// The separator is 1 pixel high, not 1 dp.
				cardView.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}
		}
	}

	private View newCardRow(CBUICard card, final CBUICardItem item) {
		LinearLayout cell = new LinearLayout(this);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		cell.addView(row);

		String title, unit, note;
		View value;
		if (item instanceof CBUICardItemEditBox) {
			CBUICardItemEditBox box = (CBUICardItemEditBox) item;
			title = box.title;
			unit = box.unit;
			note = box.note;
			value = newEditText(box);
		} else {
			CBUICardItemField field = (CBUICardItemField) item;
			title = field.title;
			unit = field.unit;
			note = field.note;
			TextView text = newText(field.value, 16, item.emphasised ? Color.RED
					: Color.BLACK);
			if (item.emphasised) {
				text.setTypeface(Typeface.DEFAULT_BOLD);
			}
			value = text;
		}
		// With a title width of 0 the title wraps its text; the value takes all space left by
		// title and unit through width 0 and weight 1.
		row.addView(newText(title, 16, Color.DKGRAY), card.titleWidth > 0 ? card.titleWidth
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		row.addView(value, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (unit != null) {
			row.addView(newText(unit, 16, Color.DKGRAY), card.unitWidth > 0 ? card.unitWidth
					: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Only rows with the disclosure indicator get a chevron and respond to taps; other card
		// rows get no click listener.
		if (item.accessoryType == CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
			row.addView(newText(">", 16, Color.GRAY));
			cell.setOnClickListener(item.selectAction);
		}

		// A note view is always made. An edit box keeps it in objectHolder so setEditBoxWithTag
		// can change it later. For other rows only a null note hides it, so an empty string still
		// takes a blank line.
		TextView noteView = newText(note, 12, Color.GRAY);
		cell.addView(noteView);
		if (item instanceof CBUICardItemEditBox) {
			item.objectHolder = noteView;
			showNote((CBUICardItemEditBox) item);
		} else {
			noteView.setVisibility(note == null ? View.GONE : View.VISIBLE);
		}
		return cell;
	}

	private void showNote(CBUICardItemEditBox box) {
		if (box.objectHolder instanceof TextView) {
			TextView noteView = (TextView) box.objectHolder;
			noteView.setText(box.note);
			// Alert style turns the note red; any other style, null included, leaves it gray.
			noteView.setTextColor(box.noteStyle == CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert ? Color.RED
					: Color.GRAY);
			noteView.setVisibility(box.note == null || box.note.length() == 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	private EditText newEditText(final CBUICardItemEditBox box) {
		final EditText edit = new EditText(this);
		edit.setHint(box.placeHolder);
		// The starting text is set before the watcher is added, so the watcher does not fire for
		// it; the start is reported by hand at the end instead, with null passed on as an empty
		// string.
		edit.setText(box.value);
		switch (box.editType) {
		case CBUIEditBox_Amount:
		case CBUIEditBox_Amount_Number:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case CBUIEditBox_Number:
		case CBUIEditBox_CardNumber:
		case CBUIEditBox_Verification:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case CBUIEditBox_DigitPassword:
		case CBUIEditBox_DigitPassword_Pinpad:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case CBUIEditBox_Password:
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case CBUIEditBox_Phone:
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		default:
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		if (box.editType == CBUICardItem.CBUIEditBoxType.CBUIEditBox_DigitPassword_Pinpad) {
			// The PIN is keyed on the M36, so this box takes no typing.
			edit.setFocusable(false);
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					devicePinpad(v);
				}
			});
		}
		if (box.emphasised) {
			edit.setTextColor(Color.RED);
			edit.setTypeface(Typeface.DEFAULT_BOLD);
		}
		box.editText = edit;
		box.mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the model in step with the view, so the typed value survives a
				// refreshPage.
				box.value = s.toString();
				// Only a box bound by setEditBoxWithTag to a non-null card number gets a pin
				// block; an emptied box sets it back to null instead of computing a block for no
				// digits.
				if (box.pinpadPan != null) {
					box.pinpadPinblock = box.value.length() == 0 ? null : HXCBCommonJNI
							.share().calcPinBlock(box.pinpadWorkingKey,
									box.pinpadKeyDiv, box.pinpadPan, box.value);
				}
				valueChangedWithTag(box.tag, box.value);
			}
		};
		edit.addTextChangedListener(box.mTextWatcher);
		valueChangedWithTag(box.tag, box.value == null ? "" : box.value);
		return edit;
	}

	private View newLoneRow(final CBUICardItemField item) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dpToPx(12);
		// Button and image rows fill the width with a 12 dp top margin; notes and messages fall to
		// the default branch.
		switch (item.type) {
		case CBUICardItemType_Button: {
			Button button = new Button(this);
			button.setText(item.title);
			button.setLayoutParams(params);
			button.setOnClickListener(item.selectAction);
			return button;
		}
		case CBUICardItemType_Image: {
			ImageView image = new ImageView(this);
			image.setImageResource(item.imageId);
			image.setAdjustViewBounds(true);
			image.setLayoutParams(params);
			return image;
		}
		default: {
			// Notes and messages: a title and a text under it. A message's title stands out.
			boolean message = item.type != CBUICardItem.CBUICardItemType.CBUICardItemType_NoteMessage;
			LinearLayout cell = new LinearLayout(this);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setLayoutParams(params);
			if (item.title != null) {
				// Error message titles are 22 sp and centred, note titles 14 sp and start-aligned;
				// a null title or value is left out.
				TextView title = newText(item.title, message ? 22 : 14, Color.DKGRAY);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setGravity(message ? Gravity.CENTER : Gravity.START);
				cell.addView(title);
			}
			if (item.value != null) {
				cell.addView(newText(item.value, 14, Color.GRAY));
			}
			return cell;
		}
		}
	}
}
