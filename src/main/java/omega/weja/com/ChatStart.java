/*
 * Shows a session-type spinner and a supplier name field; the button opens Chat and passes on the
 * beneficiary this screen received.
 */
package omega.weja.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class ChatStart extends AppCompatActivity {

    Spinner spnChatType;
    EditText txtSupplierName;
    Button btnStartChating;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_start);

        spnChatType = findViewById(R.id.spnChatType);
        // The first entry is a prompt rather than a session type.
        String[] items = new String[] { "Please select session type","Complaint", "Inquiry"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        spnChatType.setAdapter(adapter);
        txtSupplierName = findViewById(R.id.txtSupplierName);
        btnStartChating = findViewById(R.id.btnStartChating);

        btnStartChating.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(ChatStart.this, Chat.class);
                // Only the beneficiary is forwarded; Chat reads the language from preferences
                // itself.
                intent.putExtra("ben", getIntent().getSerializableExtra("ben"));
                // Finishing first takes this screen off the back stack; the start still happens
                // because finish takes effect later.
                finish();
                startActivity(intent);
            }
        });

    }
}
