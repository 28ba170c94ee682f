/*
 * Uploads a listener feedback recording to the FTP server in the background and reports the
 * outcome to MainActivity. Before uploading, doInBackground renames the fixed-name recording in
 * external storage to a name prefixed with the time the task was created. Every transfer outcome
 * and any exception rename it back, so the recording ends up with its fixed name. The ftp4j upload
 * call blocks while MyTransferListener gets its callbacks and records the result in uploadint.
 * onPostExecute then reads that value on the UI thread and passes 1 for success or 2 otherwise.
 */
package com.taldetec.walktalkradio;

import android.os.AsyncTask;
import android.os.Environment;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class FtpTask extends AsyncTask<String, String , FTPClient> {

    //ftp client object
 FTPClient mFTPClient;

 //date formats
 SimpleDateFormat simpleDateFormat ;

 //date for file suffix
 String dateAsString;

 //file paths for renaming variable current time stamp added
 File oldFile,timestampedFile,timestampedFileCopy;

 //to check if completed in progress or aborted
 int uploadint,i;

 //set variables
    {
        // The pattern runs the year straight into the hour with no separator. It is formatted
        // once, here in the instance initializer when the task is constructed, and not when
        // doInBackground runs.
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyyHH-mm-ss");
        dateAsString = simpleDateFormat.format(new Date());
         oldFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WalkTalkRadioListenerFeedback.m4a");
         timestampedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dateAsString + "WalkTalkRadioListenerFeedback.m4a");
         // A second File for the same timestamped path, used as the source whenever the recording
         // is renamed back to its fixed name.
         timestampedFileCopy = new File(String.valueOf(timestampedFile ));
    }

    @Override
    protected FTPClient doInBackground(String... filename) {

        String Username="FEEDBACK_FTP_USER";

        String Password="FEEDBACK_FTP_PASSWORD";

        // The file sent is whatever path arrives as the first argument; the rename below does not
        // change which file is uploaded.
        File file = new File(filename[0]);

        FTPClient mFTPClient = new FTPClient();

        try {

         //Renaming the files based on the time stamp suffix before uploading to ftp server.

            boolean success = oldFile.renameTo(timestampedFile);

            if (success) {
                System.out.println(timestampedFile);
            }


            // Makes ftp4j send NOOP after 30 seconds of idle control connection, so the server
            // keeps the session open during a long transfer.
            mFTPClient.setAutoNoopTimeout(30000);

            mFTPClient.connect(Ftp.HOST, 21);

            mFTPClient.login(Username, Password);

            // Binary mode keeps the m4a bytes unchanged in transit.
            mFTPClient.setType(FTPClient.TYPE_BINARY);

            mFTPClient.changeDirectory("//");

         //Calling upload method to trigged file upload method

            mFTPClient.upload(file, new MyTransferListener());

            mFTPClient.setPassive(true);

            mFTPClient.noop();




        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, moves the timestamped recording back to its fixed name; if the
            // earlier rename never happened, this rename just returns false.
            timestampedFileCopy.renameTo(oldFile);

        } finally {
            try {
                // disconnect(true) sends QUIT before closing. It runs after success and failure
                // alike, and its own errors are only printed.
                mFTPClient.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFTPClient;
    }


    @Override
    protected void onPostExecute(FTPClient ftpClient) {

        super.onPostExecute(ftpClient);
        // uploadint stays 0 when no transfer callback ran, such as after a connection error, so
        // that case also reports 2. AsyncTask makes the value written during doInBackground
        // visible here.
        if(uploadint ==1)
        {
            MainActivity.completeUpload(1) ;
        }

        else
        {
            MainActivity.completeUpload(2) ;
        }

    }



    //Calling ftp client up load class with listener responsiveness
    class MyTransferListener implements FTPDataTransferListener {
        MyTransferListener()
        {
            //finalize the enclosing task
            try
            {
                FtpTask.this.finalize();

            }

            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }


        public void started() {
            /* Transfer started */
            System.out.println(" Upload Started ...");
        }


        public void transferred(int length) {
            // Yet other length bytes has been transferred since the last time this
            // method was called
            System.out.println(" transferred ..." + length);
        }

        public void completed() {
            // Transfer completed
            System.out.println(" completed ...");
            File renameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WalkTalkRadioListenerFeedback.m4a");
            timestampedFileCopy.renameTo(renameFile);
            // Marks success for onPostExecute; aborted and failed set 2 instead.
            uploadint =1;
        }

        public void aborted() {
            // Transfer aborted
            System.out.println(" aborted ...");
            File renameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WalkTalkRadioListenerFeedback.m4a");
            timestampedFileCopy.renameTo(renameFile);

            uploadint =2;
        }

        public void failed() {
            // Transfer failed
            System.out.println(" failed ...");

            File renameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WalkTalkRadioListenerFeedback.m4a");
            timestampedFileCopy.renameTo(renameFile);
            uploadint =2;
        }

    }

}
