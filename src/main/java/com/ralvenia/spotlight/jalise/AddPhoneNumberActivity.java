/*
 * Phone-number entry screen for registration. It prefills the field with the device's own line
 * number from TelephonyManager, and on the button click checks that the field is not empty,
 * formats the number with CommonStuff, and starts WizardDoingVerificationActivity with the number
 * and the flash-call method as extras.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class AddPhoneNumberActivity extends SubBaseActivity {

    /**
     * Extra keys under which openActivity stores the formatted number and the verification method.
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String INTENT_METHOD = "method";
    public static final String SMS = "sms";
    public static final String FLASHCALL = "flashcall";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerphone);
        final TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        TextView phone = (TextView) findViewById(R.id.registration_phone);
        // getLine1Number can return null or an empty string on many devices, in which case the
        // field just starts empty.
        phone.setText(tMgr.getLine1Number());

    }

    private void openActivity(String phoneNumber, String method){
        Intent intent = new Intent(this, WizardDoingVerificationActivity.class);
        intent.putExtra(INTENT_PHONENUMBER, phoneNumber);
        intent.putExtra(INTENT_METHOD, method);
        startActivity(intent);
    }

    private boolean checkInput(){
        boolean inputIsOk = true;
        // read the phonenumber
        TextView phone = (TextView) findViewById(R.id.registration_phone);
        String phonenumber = phone.getText().toString();
        // Only emptiness is checked; a number made of spaces passes and is left to the formatter.
        if(phonenumber.isEmpty()){
            Toast.makeText(this,"Please input a phone number.",Toast.LENGTH_LONG).show();
            inputIsOk = false;
        }
        return inputIsOk;
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void onButtonClicked(View view) {
        if (checkInput()) {
            // read the phonenumber
            TextView phone = (TextView) findViewById(R.id.registration_phone);
            String phonenumber = phone.getText().toString();
            String properNumber = CommonStuff.getProperFormattedTelephoneNumber(phonenumber);
            // The flash-call method is chosen every time this button is used.
            openActivity(properNumber, FLASHCALL);
        }
    }

    @Override
    public String getContentName() {
        return "Add Phone Number Screen";
    }

    @Override
    public String getContentID() {
        return "activity_03";
    }


}
