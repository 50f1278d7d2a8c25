package hari.app.apex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The screen after group_sms_multi: it receives the picked sections and shows how many there are
 * and their IDs.
 */
public class student_det extends AppCompatActivity
{
    String classes;
    String lang;

    /**
     * A missing extra shows as the word null in the details text, because string concatenation
     * prints null that way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_det);
        classes = getIntent().getStringExtra("classes");
        lang = getIntent().getStringExtra("lang");
        // class_count is sent as a string.
        String class_count = getIntent().getStringExtra("class_count");
        ((TextView) findViewById(R.id.details)).setText(class_count + " class(es): " + getIntent().getStringExtra("classesID"));
    }
}
