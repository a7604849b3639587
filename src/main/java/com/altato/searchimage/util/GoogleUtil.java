/*
 * Runs a reverse image search by uploading an image as a multipart POST on a background thread,
 * with redirects turned off. A 302 reply's Location header is the result page, which opens through
 * an ACTION_VIEW intent or, if no activity handles that, in WebViewActivity. The stream overload
 * drives an OnSearchByImageListener through its life cycle: onReady before the upload starts,
 * progress during it, then onSearchByImage or onError, and finally onFinish. It can also show a
 * cancelable progress dialog that aborts the POST. The File overload opens the stream itself and
 * passes a listener that opens the result and closes that stream on cancel, error or finish.
 */
package com.altato.searchimage.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.altato.searchimage.activity.WebViewActivity;
import com.altato.searchimage.http.CustomMultiPartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleUtil {

    /** Where searchByImage uploads the image. */
    public static String searchByImageUploadURL = "https://images.google.com/searchbyimage/upload";

    /**
     * onReady is called on the caller's thread before the upload starts, and onCancel comes from
     * the dialog's cancel listener. Progress, onSearchByImage, onError and onFinish are called
     * from the upload thread.
     */
    public interface OnSearchByImageListener {

        /**
         * after initial success
         * @param inputStream source image inputStream
         * @param httpRequest http entity
         */
        public void onReady(InputStream inputStream, HttpEntityEnclosingRequestBase httpRequest);

        /**
         * Be called when progress value changed
         * @param transferred transferred value
         */
        public void onImageUploadProgress(long transferred);

        /**
         * Be called after success of search by image
         *
         * @param redirectURL redirect url
         */
        public void onSearchByImage(String redirectURL);

        /**
         * Be called when user click cancel button
         */
        public void onCancel();

        /**
         * Be called when finish
         */
        public void onFinish();

        /**
         * Receives either the exception thrown during the request or a generic Exception for a
         * status other than 302. onFinish is still called afterwards.
         */
        public void onError(Exception e);
    }

    /**
     * search by image
     * @param context context
     * @param imageForSearch image files for search
     */
    public static void searchByImage(final Context context,
                                     File imageForSearch) {
        // If the file cannot be opened, the failure is only printed; no request is made and no
        // callback runs.
        try {
            InputStream inputStream = new FileInputStream(imageForSearch);

            // Passing true shows the progress dialog. The file length is narrowed to int because
            // it becomes the dialog's maximum.
            GoogleUtil.searchByImage(context,
                    true,
                    inputStream,
                    (int)imageForSearch.length(),
                    imageForSearch.getName(),
                    new OnSearchByImageListener() {

                        // Holds the stream handed over in onReady so that the cancel, error and
                        // finish callbacks can close it.
                        InputStream inputStream;

                        @Override
                        public void onReady(InputStream inputStream, HttpEntityEnclosingRequestBase httpRequest) {
                            // onReady runs synchronously before the upload thread starts, so this
                            // field is set before any callback can close it.
                            this.inputStream = inputStream;
                        }

                        @Override
                        public void onImageUploadProgress(long transferred) { }

                        @Override
                        public void onSearchByImage(String redirectURL) {
                            try {
                                // Opens the result page in whatever app handles the URL.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();

                                // With no app to handle the URL, the page is shown in the in-app
                                // WebViewActivity, which receives it under the "URL" extra.
                                Intent browserIntent = new Intent(context, WebViewActivity.class);
                                browserIntent.putExtra("URL", redirectURL);
                                context.startActivity(browserIntent);
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                // Several callbacks may close the same stream, for example onError
                                // followed by onFinish, so a failing second close is ignored.
                                inputStream.close();
                            } catch ( Exception e) { }
                        }

                        @Override
                        public void onFinish() {
                            try {
                                inputStream.close();
                            } catch (Exception e) { }
                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                inputStream.close();
                            } catch (Exception e1) { }
                        }
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * search by image
     * @param context context
     * @param showCancelBtn show the cancelable upload progress dialog or not.
     * @param imageInputStream image input stream to be search for
     * @param imageForSearchSIZE byte size of image inputStream
     * @param imageName image inputStream name
     */
    public static void searchByImage(final Context context,
                                     final boolean showCancelBtn,
                                     final InputStream imageInputStream,
                                     final int imageForSearchSIZE,
                                     final String imageName,
                                     final OnSearchByImageListener onSearchByImageListener) {

        // With showCancelBtn false there is no dialog, so no user cancel. Every later use of
        // progressDlg checks for null.
        final ProgressDialog progressDlg;
        if(showCancelBtn == false)
            progressDlg = null;
        else
            progressDlg = new ProgressDialog(context);

        if(progressDlg != null) {
            progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key can cancel, but a touch outside cannot, so the upload stops only when
            // the user clearly asks.
            progressDlg.setCancelable(true);
            progressDlg.setCanceledOnTouchOutside(false);
            // The maximum is the byte size, so the transferred value maps straight onto the bar:
            // for a 200000-byte image, 50000 bytes sent fills a quarter.
            progressDlg.setMax(imageForSearchSIZE);
        }

        final HttpPost httpPost = new HttpPost(searchByImageUploadURL);

        // The value reported by this listener is used as the dialog's absolute progress and is
        // passed to the caller unchanged.
        final CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                new CustomMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long transferred) {

                        if(progressDlg != null)
                            progressDlg.setProgress((int)transferred);

                        if(onSearchByImageListener != null)
                            onSearchByImageListener.onImageUploadProgress(transferred);
                    }
                });

        // No length is given for the stream body; the part carries octet-stream content and
        // imageName as its file name.
        InputStreamBody imageBody = new InputStreamBody(imageInputStream, ContentType.APPLICATION_OCTET_STREAM, imageName);
        multipartContent.addPart("encoded_image", imageBody);
        httpPost.setEntity(multipartContent);

        // The caller gets the stream and the request before anything is sent, so it can keep them
        // to close or abort later.
        if(onSearchByImageListener != null) {
            onSearchByImageListener.onReady(imageInputStream, httpPost);
        }

        if(progressDlg != null) {
            progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Aborting from the dialog stops the request while the upload thread is still
                    // running execute.
                    httpPost.abort();

                    if(onSearchByImageListener != null)
                        onSearchByImageListener.onCancel();
                }
            });

            progressDlg.show();
        }

        // The request runs off the calling thread because Android forbids network access on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each search builds its own client, so nothing is shared between searches.
                    HttpClient client = new DefaultHttpClient();
                    // the result page is read from the redirect location, so redirects are not followed
                    HttpClientParams.setRedirecting(client.getParams(), false);

                    ResponseHandler<String > responseHandler = new ResponseHandler<String>() {
                        @Override
                        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                            int statusCode = response.getStatusLine().getStatusCode();

                            // Only a 302 counts as success; any other status, including 200, goes
                            // to onError.
                            if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                                Header locationHeader = response.getFirstHeader("Location");

                                // A 302 without a Location header throws a NullPointerException
                                // here, which reaches the outer catch and onError.
                                String redirectURL = locationHeader.getValue();

                                if(onSearchByImageListener != null) {
                                    onSearchByImageListener.onSearchByImage(redirectURL);
                                } else {
                                    try {
                                        // Without a listener, the result page opens the same way
                                        // as in the File overload's listener.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL)));
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();

                                        Intent browserIntent = new Intent(context, WebViewActivity.class);
                                        browserIntent.putExtra("URL", redirectURL);
                                        context.startActivity(browserIntent);
                                    }
                                }

                            } else {

                                if(onSearchByImageListener != null)
                                    onSearchByImageListener.onError(new Exception("statusCode != HttpStatus.SC_MOVED_TEMPORARILY"));

                            }
                            // The handler's return value is unused; the outcome is delivered only
                            // through the callbacks.
                            return null;
                        }
                    };
                    // Blocks this thread until the handler above has processed the response.
                    client.execute(httpPost, responseHandler);

                } catch (Exception e) {
                    e.printStackTrace();
                    if(onSearchByImageListener != null)
                        onSearchByImageListener.onError(e);
                }

                // Runs on every path, after success, failure or a user cancel, to release the
                // request's connection.
                httpPost.abort();

                // The dialog is dismissed before onFinish, so the caller sees a closed dialog when
                // it is told the search ended.
                if(progressDlg != null)
                    progressDlg.dismiss();

                // onFinish is always the last callback, whatever the outcome.
                if(onSearchByImageListener != null)
                    onSearchByImageListener.onFinish();
            }
        }).start();
    }
}
