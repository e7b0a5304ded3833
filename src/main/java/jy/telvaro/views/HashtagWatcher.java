/*
 * Colours a leading hashtag red in an EditText and reports it to subclasses through
 * onHashtagChanged. beforeTextChanged saves the old text, onTextChanged records whether the text
 * changed and where the cursor is, and afterTextChanged reads both. Its own setText calls re-enter
 * the watcher with equal text, which takes the early-return branch and ends the re-entry.
 */
package jy.telvaro.views;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

public abstract class HashtagWatcher implements TextWatcher {
	int selectionStart = 0;
	String previousText;
	EditText editText;
	boolean changed = false;

	public HashtagWatcher(EditText editText) {
		this.editText = editText;
	}

	public abstract void onHashtagChanged(String hashtag, int position);

	@Override
	public void afterTextChanged(Editable e) {
		if(!changed){
			onHashtagChanged("", selectionStart); 
			return;
		}
		if (e.toString().startsWith("#")) {
			// A negative limit keeps trailing empty pieces. "#tag#rest" splits into "", "tag" and
			// "rest", so the red span runs from 0 to 5 and covers "#tag#". "#tag" alone gives two
			// pieces and stays uncoloured.
			String[] hashtagArray = e.toString().split("#", -2);
			if (hashtagArray.length >= 3) {
				SpannableString hashtagSpannable = new SpannableString(e.toString());
				hashtagSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, hashtagArray[1].length() + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.setText(hashtagSpannable);
				onHashtagChanged(hashtagArray[1], selectionStart);
			} else {
				onHashtagChanged("", selectionStart);
				editText.setText(e.toString());
			}
		} else {
			onHashtagChanged("", selectionStart);
			editText.setText(e.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(previousText.equals(s.toString())){
			changed = false;
		}else{
			changed = true;
		}
		if(changed)
			selectionStart = editText.getSelectionStart();
	}
}
