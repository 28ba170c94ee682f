/*
 * Shows one podcast's name and image on a detail screen, taking both from the "name" and "image"
 * extras of the launching intent. Glide loads the image and shows the logo placeholder until it
 * arrives.
 */
package com.taldetec.walktalkradio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class PodcastImageClicked extends AppCompatActivity {

    TextView textView;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_image_clicked);

        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.tvName);

        final Intent intent = getIntent();
        // Without any extras the views keep whatever the layout gives them.
        if (intent.getExtras() != null) {
            String name = intent.getStringExtra("name");
            String image = intent.getStringExtra("image");

            textView.setText(name);

            //setting imageview
            Glide.with(PodcastImageClicked.this).load(image).placeholder(R.drawable.logo_bg)
                    .into(imageView);

        }

    }
}
