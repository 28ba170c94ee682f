/*
 * Shows a grid of podcasts from resource arrays, an episode list filled by the Ftp task, and
 * record and send buttons for listener feedback. The FTP tasks report back through the static
 * completeUpload overloads, which reach the screen only through mainActivity, so that field is set
 * before Ftp starts. The record button toggles a MediaRecorder. Sending hands the recording to an
 * FtpTask, whose result arrives as 1 or 2.
 */
package com.taldetec.walktalkradio;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    // the open screen, for the ftp tasks' static callbacks
    static MainActivity mainActivity;

    // episode list of the podcast folder
    ListView listView;

    // recorder of the listener's feedback, null when not recording
    MediaRecorder mediaRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before the Ftp task below is started, so that its result finds this screen.
        mainActivity = this;

        // The request is asynchronous, so onCreate carries on without waiting for the user's
        // answer.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        final String[] images = getResources().getStringArray(R.array.podcast_images);
        final String[] names = getResources().getStringArray(R.array.podcast_names);

        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new GridviewAdapter(this, images, names));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, PodcastImageClicked.class);
                // Both arrays are indexed by the tapped position, so the two arrays must line up:
                // tapping the second cell sends names[1] and images[1].
                intent.putExtra("name", names[position]);
                intent.putExtra("image", images[position]);
                startActivity(intent);
            }
        });

        listView = findViewById(R.id.listView);
        new Ftp().execute(getString(R.string.podcast_folder));

        findViewById(R.id.record_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null recorder means idle. The first tap starts a recording, and the second
                // stops it, frees the recorder and clears the field for the next round.
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        });

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //FtpTask renames the recording to its time stamped name before the upload
                FtpTask ftpTask = new FtpTask();
                // The path is read from the new task's field, so that field must already be set
                // once FtpTask is constructed.
                ftpTask.execute(ftpTask.timestampedFile.getAbsolutePath());
            }
        });
    }

    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Every recording goes to this one fixed path, so each recording replaces the previous
        // one.
        mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WalkTalkRadioListenerFeedback.m4a");
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //episode names listed by Ftp, shown on the UI thread
    public static void completeUpload(final ArrayList<String> titles) {
        // Read once, so the runnable uses the same activity even if the static field changes
        // meanwhile.
        final MainActivity activity = mainActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
            }
        });
    }

    //FtpTask's result: 1 sent, 2 failed
    public static void completeUpload(int uploadint) {
        // Any value other than 1 gives the failure text.
        Toast.makeText(mainActivity, uploadint == 1 ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_LONG).show();
    }
}
