/*
 * Lets the user make a new passcode by answering the saved security question. The question is read
 * from Preferences and shown; the button compares the typed text with the saved answer. An empty
 * field and a wrong answer each set an error on the input layout and leave the screen open. A
 * right answer opens DialerActivity with both "ChangePasscode" and "fromFirstTime" set and closes
 * this screen.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Opened from the dialer by 123456789. It shows the saved security question; the saved answer
 * (compared ignoring case) opens the dialer in passcode-change mode to create a new passcode.
 */
public class ForgetPasscodeActivity extends AppCompatActivity {

    /**
     * The answer field; read on each button tap, not when the screen opens.
     */
    private TextInputEditText txtbx_forget_answer;
    /**
     * Wrapper layout that shows the empty and wrong errors under the field.
     */
    private TextInputLayout txt_input_forget_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passcode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.screen_forget_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        TextView txt_forget_question = findViewById(R.id.txt_forget_question);
        txt_input_forget_answer = findViewById(R.id.txt_input_forget_answer);
        txtbx_forget_answer = findViewById(R.id.txtbx_forget_answer);
        MaterialButton btn_forget_passcode = findViewById(R.id.btn_forget_passcode);

        // Shown as saved; nothing here checks that a question exists.
        txt_forget_question.setText(Preferences.getsecurityquestion(getApplicationContext()));

        btn_forget_passcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getText() may be null, which is treated as an empty answer.
                String answer = txtbx_forget_answer.getText() == null ? "" : txtbx_forget_answer.getText().toString();
                // An empty answer is rejected before the saved answer is read, so a blank field
                // never matches.
                if (answer.equalsIgnoreCase("")) {
                    txt_input_forget_answer.setError(getString(R.string.screen_forget_empty));
                } else if (answer.equalsIgnoreCase(Preferences.getsecurityanswer(getApplicationContext()))) {
                    // The dialer then asks for a new passcode twice, saves it and closes.
                    Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                    intent.putExtra("ChangePasscode", true);
                    // Both extras are true here; the dialer reads them to enter its
                    // passcode-change flow.
                    intent.putExtra("fromFirstTime", true);
                    startActivity(intent);
                    // Closing this screen means back from the dialer does not return to the
                    // question.
                    finish();
                } else {
                    // A wrong answer only sets the error; the field keeps its text for another
                    // try.
                    txt_input_forget_answer.setError(getString(R.string.screen_forget_wrong));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without a result, back to the dialer.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
