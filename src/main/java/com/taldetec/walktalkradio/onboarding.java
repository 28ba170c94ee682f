/*
 * Gates the first launch by reading a marker from the app-private internal file File.txt. When
 * nothing was read, it shows two onboarding screens and then opens MainActivity; otherwise it
 * opens MainActivity at once. The second screen's button writes "MainScreen" to the file, so later
 * launches skip onboarding. In both paths finish() removes this activity, so Back does not return
 * to it.
 */
package com.taldetec.walktalkradio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class onboarding extends AppCompatActivity {

    /**
     * Application context set in onCreate; the second screen's click handler writes the marker
     * through it.
     */
    public static Context jAppContext;
    String readfrmfile;
    private View onboarding1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jAppContext = getApplicationContext();


        readfrmfile = readFromFile(onboarding.this);

        // True when readFromFile hands back the literal it starts with, which happens when
        // File.txt cannot be opened or read. Text that was read comes from a StringBuilder as a
        // new String and takes the else branch.
        if (readfrmfile == "") {

            setContentView(R.layout.onboarding);

            getSupportActionBar().hide();
            ImageButton getstarted = findViewById(R.id.getstarted_btn);
            getstarted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    onboarding1 = inflater.inflate(R.layout.onboarding1, null);
                    setContentView(onboarding1);
                    // onboarding1 reuses the getstarted_btn id, so this finds the button in the
                    // layout that was just set.
                    ImageButton screen1 = findViewById(R.id.getstarted_btn);
                    screen1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String data = "MainScreen";
                            writeToFile(data, jAppContext);
                            Intent intent = new Intent(onboarding.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });
        }
        else{
            Intent intent = new Intent(onboarding.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    private void writeToFile(String data,Context context) {
        try {
            // MODE_PRIVATE replaces any earlier contents and keeps the file private to this app.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("File.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    private String readFromFile(Context context) {
        // Resets the field as well, so the method returns this empty literal whenever opening or
        // reading fails, even partway through.
        readfrmfile = "";
        try {
            InputStream inputStream = context.openFileInput("File.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Lines are joined without separators, so a file holding the lines "Main" and
                    // "Screen" reads back as "MainScreen".
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                readfrmfile = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }
        return readfrmfile;
    }

}
