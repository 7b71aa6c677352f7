/*
 * Lets the user write a note, add ready-made phrases by tapping their rows, and hand the text back
 * to the caller. onCreate gives one listener to six views, onClick routes each tap by view id, and
 * addPhrase copies a row's label into the shared EditText.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

/**
 * 捎话: a note to the dealers. A quick phrase is added to the note; finishing answers 301 with
 * "takeMsg".
 */
public class TakeMessageActivity extends Activity implements View.OnClickListener {

	private EditText edit_takeMsg;

	@Override
	protected void onResume() {
		super.onResume();
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takemessage);
		edit_takeMsg = (EditText) findViewById(R.id.edit_takeMsg);
		int[] ids = { R.id.btn_back, R.id.btn_finish, R.id.layout_addMesGift,
				R.id.layout_addMsgHurry, R.id.layout_addMsgMoney, R.id.layout_addMsgGet };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private void addPhrase(int textId) {
		// append always adds at the end of the text, not at the cursor, so tapping the same row
		// twice adds its phrase twice.
		edit_takeMsg.append(((TextView) findViewById(textId)).getText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_finish:
			// The back path never calls setResult, so only this button hands the note back; an
			// empty note still comes back as an empty string.
			setResult(301, new Intent().putExtra("takeMsg", edit_takeMsg.getText().toString()));
			finish();
			break;
		case R.id.layout_addMesGift:
			addPhrase(R.id.text_addMesGift);
			break;
		case R.id.layout_addMsgHurry:
			addPhrase(R.id.text_addMsgHurry);
			break;
		case R.id.layout_addMsgMoney:
			addPhrase(R.id.text_addMsgMoney);
			break;
		case R.id.layout_addMsgGet:
			addPhrase(R.id.text_addMsgGet);
			break;
		default:
			break;
		}
	}
}
