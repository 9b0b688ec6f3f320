// Stand-in for com.msl.textmodule.TextActivity (the separate text-editing module, not available).
// A plain editor: it shows the text it is given in an edit field; Done returns RESULT_OK with every
// extra it received and "text" replaced by the field's content. Back cancels.
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextActivity extends Activity {

    EditText textField;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textField = new EditText(this);
        textField.setText(extras.getString("text", ""));
        doneButton = new Button(this);
        doneButton.setText("Done");
        layout.addView(textField);
        layout.addView(doneButton);
        setContentView(layout);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle(extras);
                result.putString("text", textField.getText().toString());
                Intent data = new Intent();
                data.putExtras(result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
