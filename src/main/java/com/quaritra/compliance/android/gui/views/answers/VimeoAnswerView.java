package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.activities.VimeoActivity;
import com.quaritra.compliance.android.structures.VimeoVideo;
import com.quaritra.compliance.android.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Displays a Vimeo video.
 * <p/>
 * On creating the view we fire an async task that tries to obtain the cached Vimeo oEmbed. If not found we proceed to
 * querying Vimeo oEmbed. On completing the http load, the vimeo video is cached, then we also try to download and
 * cache the thumbnail locally.
 */
public class VimeoAnswerView extends AnswerView {

    private static final String EMBED_URL = "http://vimeo.com/api/oembed.json?url=http%3A//vimeo.com/";
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView textView;

    //store here the loaded video
    private VimeoVideo video;

    /**
     * Default constructor
     * <p/>
     * Used to create the progress bar, image view and error text view
     */
    public VimeoAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
            final AuditBundle bundle) {
        super(context, answer, question, bundle);
        //create UI elements
        this.progressBar = new ProgressBar(context);
        this.imageView = new ImageView(context);
        this.textView = new TextView(context);
    }

    @Override
    protected View createView() {
        //our main container
        final LinearLayout layout = new LinearLayout(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //add the progressbar
        layout.addView(progressBar, params);

        //hide the image view on startup
        imageView.setVisibility(View.GONE);
        //clicking image, will start the Vimeo activity
        imageView.setOnClickListener(listener);
        //add image view to the layout
        layout.addView(imageView, params);

        //set error message and don't display it on startup
        textView.setText(R.string.performAuditScreenUnableToLoadVimeoVideo);
        textView.setVisibility(View.GONE);
        //add text view to the layout
        layout.addView(textView, params);

        //execute task to load video if not already present locally
        new LoadEmbedTask().executeOnExecutor(CmoApplication.getInstance().getNetBackgroundExecutor());

        return layout;
    }

    /**
     * Starts a {@link VimeoActivity} displaying the selected movie
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VimeoActivity.startActivity(v.getContext(), video.videoId);
        }
    };

    @Override
    public void applyReadOnly() {
    }

    @Override
    public void resetValue() {
        //not necessary
    }

    /**
     * Loads the Vimeo oEmbed for this answer vimeo id
     */
    private class LoadEmbedTask extends AsyncTask<Void, Void, Bitmap> {

        //where we store everything Vimeo
        private final File vimeo;
        //where we store the thumbnails; may be null
        private final File thumbnails;

        public LoadEmbedTask() {
            //get Vimeo path
            vimeo = StorageService.getInstance().getVimeoDir();
            //if is not null append thumbnails folder
            thumbnails = vimeo == null ? null : new File(vimeo.getPath() + "/" + "thumbnails");
            //create the thumbnails directory
            StorageService.getInstance().createIfNotExists(thumbnails);
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            //try to load the Vimeo oEmbed from cache
            video = loadVideoFromCache(getCachedVimeoVideoFile());
            //result
            Bitmap bitmap = null;
            if (video == null) {
                //create new video
                video = new VimeoVideo();
                //set video id
                video.videoId = answer.answerText;
                try {
                    //load Vimeo oEmbed page to String
                    final String json = NetUtils.loadPage(EMBED_URL + video.videoId);

                    //process result
                    if (json == null) {
                        //notify that was not able to load content
                        return null;
                    } else {
                        //create json
                        final JSONObject jsonObject = new JSONObject(json);
                        //load it
                        parseJson(jsonObject);
                    }
                    //cache the Vimeo oEmbed response
                    saveVideoToCache(getCachedVimeoVideoFile(), video);
                    //try and load the thumbnail
                    final File image = getCachedThumbnailFile();
                    if (image != null) {
                        NetUtils.downloadFile(video.thumbnailUrl, image);
                        //create the thumbnail bitmap
                        bitmap = BitmapFactory.decodeFile(image.getPath());
                    }
                } catch (JSONException e) {
                    Timber.tag(CmoApplication.TAG).w(
                            "malformed JSON Vimeo oEmbed for video id " + answer.getAnswerValue());
                    e.printStackTrace();
                } catch (IOException e) {
                    Timber.tag(CmoApplication.TAG).w(
                            "unable to load page Vimeo oEmbed for video id " + answer.getAnswerValue());
                    e.printStackTrace();
                }
            } else {
                //load it from disk
                final File image = getCachedThumbnailFile();
                if (image != null) {
                    bitmap = BitmapFactory.decodeFile(image.getPath());
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            //if we got content, load image in image view
            if (bitmap == null) {
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                //hide progress bar
                progressBar.setVisibility(View.GONE);
                //set bitmap
                imageView.setImageBitmap(bitmap);
                //show image view
                imageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * @return File representing Vimeo oEmbed cache of this video. May be null if there's no storage
         * available
         */
        private File getCachedVimeoVideoFile() {
            if (vimeo == null) {
                return null;
            }
            final File file = new File(vimeo.getPath() + "/" + answer.answerText);
            return isInsideFolder(vimeo, file) ? file : null;
        }

        /**
         * @param base folder the file has to reside in
         * @param file file to check
         * @return true if the file resolves to a location below the given folder
         */
        private boolean isInsideFolder(final File base, final File file) {
            try {
                final String basePath = base.getCanonicalPath();
                final String filePath = file.getCanonicalPath();
                return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * @return File representing the cached thumbnail for this video; may be null if folder is not available
         */
        private File getCachedThumbnailFile() {
            if (thumbnails == null || vimeo == null) {
                return null;
            }
            final File file = new File(thumbnails.getPath() + NetUtils.getFileName(video.thumbnailUrl));
            return isInsideFolder(vimeo, file) ? file : null;
        }

        /**
         * Deserializes a Vimeo video object
         *
         * @param file file
         * @return deserialized object or null on error/not found/if null passed
         */
        private VimeoVideo loadVideoFromCache(final File file) {
            Object cached = null;
            //if file is null or not existing return null
            if (file != null && file.exists()) {
                //streams
                FileInputStream fis = null;
                ObjectInputStream ois = null;

                //de-serialize the object
                try {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    cached = ois.readObject();
                } catch (Exception e) {
                    Timber.tag(CmoApplication.TAG).w(
                            "error loading cached video " + answer.getAnswerValue());
                    e.printStackTrace();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return (VimeoVideo) cached;
        }

        /**
         * Caches the given video on the given file location
         *
         * @param file  file
         * @param _video video
         */
        private void saveVideoToCache(final File file, final VimeoVideo _video) {
            //file null or already exists
            if (file == null) {
                return;
            } else if (file.exists()) {
                file.delete();
            }
            //streams
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            //serialize the video
            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(_video);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                //close the object stream first so its buffered data reaches the file
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Populates the cached video with information from the json
         *
         * @param json json
         * @throws JSONException JSONException
         */
        private void parseJson(final JSONObject json) throws JSONException {
            video.title = json.getString("title");
            video.description = json.getString("description");
            video.html = json.getString("html");
            video.thumbnailUrl = json.getString("thumbnail_url");
            video.width = json.getInt("width");
            video.height = json.getInt("height");
            video.thumbnailWidth = json.getInt("thumbnail_width");
            video.thumbnailHeight = json.getInt("thumbnail_height");
            video.duration = json.getInt("duration");
        }
    }

}
