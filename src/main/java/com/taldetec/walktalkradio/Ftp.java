/*
 * Fetches a directory listing from the FTP server in the background and hands the file names,
 * newest first, to MainActivity. doInBackground takes the directory name as its only argument. It
 * connects on port 21, logs in, switches to passive mode and lists "/" plus that name. It then
 * sorts the entries by timestamp, reverses them and passes the list to
 * MainActivity.completeUpload. Failures are only printed, and the client is returned either way.
 */
package com.taldetec.walktalkradio;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Ftp extends AsyncTask<String, String , FTPClient> {

    // list of files on ftp server in arraylist
    ArrayList<String> listItems = new ArrayList<String>();

    // arrayadapter to show servers list in listview
    ArrayAdapter<String> adapter;

    // current file on ftp server
    FTPFile mFTPFile;

    // address of the ftp servers, this machine's when the property walktalkradio.ftp.host says so
    static final String HOST = System.getProperty("walktalkradio.ftp.host", "203.0.113.10");

    @Override
    protected FTPClient doInBackground(String... filename) {

        String Dir = filename[0];

        FTPClient mFTPClient = new FTPClient();

        try {


            mFTPClient.connect(HOST, 21);
            mFTPClient.login("PODCAST_FTP_USER", "PODCAST_FTP_PASSWORD");
            mFTPClient.enterLocalPassiveMode();

            ArrayList mArrayTitles = new ArrayList();
            FTPFile[] files = mFTPClient.listFiles("/" + Dir);

            //sorting on date time based on time stamp
            Arrays.sort(files, new Comparator<FTPFile>() {
                @Override
                public int compare(FTPFile f1, FTPFile f2) {

                    // Sorts oldest first by modification time in milliseconds, so files stamped 1,
                    // 3, 2 become 1, 2, 3, and the reverse below turns that into 3, 2, 1.
                    return Long.valueOf(f1.getTimestamp().getTimeInMillis()).compareTo(f2.getTimestamp().getTimeInMillis());


                }
            });

            for (int i = 0; i < files.length; i++) {

                Log.d("CONNECT", "File i need is  " + files[i].getName());

                // Recovers the name's raw bytes as the control connection decoded them with
                // ISO-8859-1, the library's default, and decodes them again as UTF-8 so non-ASCII
                // names display correctly.
                mArrayTitles.add(new String(files[i].getName().getBytes("ISO-8859-1"), "UTF-8"));
             }

            Collections.reverse(mArrayTitles);
            MainActivity.completeUpload(mArrayTitles);
            mFTPClient.disconnect();
        }catch (Exception e) {
            e.printStackTrace();

        }
        return mFTPClient;
    }

    private void setListAdapter(ArrayAdapter<String> aListItem) {


    }
}
