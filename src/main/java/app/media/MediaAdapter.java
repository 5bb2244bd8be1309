/*
 * Recycler view adapter that shows a thumbnail for each file in an array, treating paths ending in
 * .mp4 as video and all others as images. On each bind it reads a cached JPEG thumbnail from the
 * app's external media/thumbnail directory, or builds one, saves it there and shows it. Videos
 * also get their length as HH:MM:SS text. Thumbnails are a third of getThumbSize on each side, and
 * each one gets click and long-click listeners bound to its file.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import util.TextFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * May be null, in which case getItemCount reports zero; positions index straight into this
     * array.
     */
    public final File[] files;

    public MediaAdapter(Context context, File[] files)
    {
        super();
        this.context = context;
        this.files = files;
    }

    /**
     * Output size is the source size times each factor. For example, 1000x500 scaled to 200x200
     * gives factors 0.2 and 0.4, and 500x1000 gives 0.4 and 0.2, so either result is 200x200.
     */
    public static Bitmap scaleBitmap(int targetWidth, int targetHeight, Bitmap source)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleX = (((float) targetWidth)) / (((float) width));
        float scaleY = (((float) targetHeight)) / (((float) height));
        Matrix matrix = new Matrix();
        // The pivot does not change the output size, because createBitmap shifts the mapped bounds
        // back to the origin.
        matrix.setScale(scaleX, scaleY, (width / 2), (height / 2));
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    public static int getThumbSize()
    {
        // The density term is multiplied by zero, so the result is the screen width in pixels
        // minus 3. A 1080-pixel-wide screen gives 1077, which callers divide by 3 to get 359.
        return ((int) ((((float) MainApplication.instance.getResources().getDisplayMetrics().widthPixels)) - (0 * (MainApplication.instance.getResources().getDisplayMetrics().density)) - 3));
    }

    /**
     * Truncates to whole seconds, then splits them into hours, minutes and seconds. For example,
     * 3,725,400 ms is 3725 s, which prints as 01:02:05. Hours are not capped, so lengths over 99
     * hours print with more digits.
     */
    public static String formatDuration(long millis)
    {
        long seconds = (millis / 1000);
        return String.format("%02d:%02d:%02d", Long.valueOf((seconds / 3600)), Long.valueOf(((seconds % 3600) / 60)), Long.valueOf(((seconds % 3600) % 60)));
    }

    /**
     * Replaces any existing file and writes a JPEG at quality 50. Failures are only printed, and
     * leave no file behind, so callers cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap bitmap, String path)
    {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        File file = files[position];
        // The path is lowercased once, so the .mp4 check ignores case and cache names built from
        // it are lowercase.
        String path = file.getAbsolutePath().toLowerCase();
        String videoSuffix = ".mp4";
        Bitmap bitmap = null;
        if (path.endsWith(videoSuffix)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String duration;
            try {
                retriever.setDataSource(path);
                // The duration metadata is a millisecond count held as a string. If it is missing
                // or the file cannot be read, the parse or read throws, the exception is caught,
                // and the label becomes null.
                duration = formatDuration(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (Exception e) {
                e.printStackTrace();
                duration = null;
            } catch (Throwable t) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                throw t;
            }
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            mediaHolder.text.setText(duration);
            // The directory is created on demand so the first thumbnail save into it can succeed.
            File thumbDir = new File(MainApplication.instance.getExternalFilesDir("media"), "thumbnail");
            if (!thumbDir.exists()) {
                thumbDir.mkdirs();
            }
            int slashIndex = path.lastIndexOf("/");
            // The first 13 lowercased characters (or the whole shorter name) form the cache key,
            // so videos sharing them share one thumbnail.
            String baseName = path.substring((slashIndex + 1), Math.min(slashIndex + 14, path.length()));
            File thumbFile = new File(thumbDir, TextFormat.concat(baseName, ".jpg"));
            if (thumbFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
            } else {
                MediaMetadataRetriever frameRetriever = new MediaMetadataRetriever();
                try {
                    frameRetriever.setDataSource(path);
                    // getFrameAtTime takes microseconds, so this asks for the frame closest to 300
                    // µs into the video.
                    Bitmap frame = frameRetriever.getFrameAtTime(300, MediaMetadataRetriever.OPTION_CLOSEST);
                    // The frame is stretched into a square a third of getThumbSize on each side,
                    // for example 359x359 from 1077. If no frame comes back, the exception is
                    // caught and bitmap stays null.
                    Bitmap scaled = scaleBitmap((getThumbSize() / 3), (getThumbSize() / 3), frame);
                    saveBitmap(scaled, thumbFile.getAbsolutePath());
                    bitmap = scaled;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    try {
                        frameRetriever.release();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    throw t;
                }
                try {
                    frameRetriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // bitmap is null when frame extraction failed, which clears the view instead of
            // leaving a recycled holder's old picture.
            mediaHolder.image.setImageBitmap(bitmap);
        } else {
            // A single space replaces any duration text left over from a recycled holder.
            mediaHolder.text.setText(" ");
            File thumbDir = new File(MainApplication.instance.getExternalFilesDir("media"), "thumbnail");
            if (!thumbDir.exists()) {
                thumbDir.mkdirs();
            }
            int slashIndex = path.lastIndexOf("/");
            String fileName = path.substring((slashIndex + 1));
            // Image thumbnails are cached under the full lowercased file name, so each cached JPEG
            // keeps its source's extension.
            File thumbFile = new File(thumbDir, fileName);
            if (thumbFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This first pass only fills outWidth and outHeight, without decoding any pixels.
                BitmapFactory.decodeFile(path, options);
                int maxWidth = (getThumbSize() / 3);
                int maxHeight = (getThumbSize() / 3);
                int halfHeight = options.outHeight;
                int halfWidth = options.outWidth;
                int sampleSize = 1;
                // grow the power-of-two sample size while the halved image still exceeds the target
                if ((halfHeight > maxHeight) || (halfWidth > maxWidth)) {
                    halfHeight = (halfHeight / 2);
                    halfWidth = (halfWidth / 2);
                    // For a 4000x3000 photo with a 359 target, the halves are 2000 and 1500.
                    // sampleSize then goes 1 to 2 to 4 to 8 while both halves stay at least 359,
                    // and stops at 8 because 1500/8 is 187. The image is decoded at 500x375, so
                    // neither side falls below the target.
                    while ((halfHeight / sampleSize) >= maxHeight) {
                        if ((halfWidth / sampleSize) < maxWidth) {
                            break;
                        } else {
                            sampleSize *= 2;
                        }
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(path, options);
                // Scales the decoded image and crops its centre to a square, so unlike scaleBitmap
                // this keeps the aspect ratio.
                bitmap = ThumbnailUtils.extractThumbnail(decoded, (getThumbSize() / 3), (getThumbSize() / 3));
                saveBitmap(bitmap, thumbFile.getAbsolutePath());
            }
            mediaHolder.image.setImageBitmap(bitmap);
        }
        // Listeners are set again on every bind so that a recycled view acts on its new file.
        mediaHolder.image.setOnClickListener(new MediaItemClickListener(this, file));
        mediaHolder.image.setOnLongClickListener(new MediaItemLongClickListener(this, file));
    }

    @Override
    public final int getItemCount()
    {
        int count;
        File[] files = this.files;
        if (files == null) {
            count = 0;
        } else {
            count = files.length;
        }
        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching to the parent, since RecyclerView adds item views itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_media, parent, false);
        return new MediaViewHolder(itemView);
    }

    /**
     * Looks up the image and label views once per inflated item, so later binds reuse them without
     * searching the layout again.
     */
    public final class MediaViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public MediaViewHolder(View itemView)
        {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_media_img);
            text = (TextView) itemView.findViewById(R.id.item_media_txt);
        }
    }
}
