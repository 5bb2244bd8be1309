/*
 * Shows one image file, given by path in the "imgPath" intent extra, with the shared toolbar
 * hidden. Without the extra, the ImageView stays empty.
 */
package info.obberex.icamera.ui.notifications;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import base.BaseActivity;
import base.ToolbarBinding;

import info.obberex.icamera.R;

import java.util.Objects;

public class ImgViewer extends BaseActivity {

    public ImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_viewer);
        ToolbarBinding mBinding = getToolbar();
        Objects.requireNonNull(mBinding.container);
        mBinding.hide();
        getWindow().setStatusBarColor(getColor(R.color.purple_500));
        imageView = findViewById(R.id.imgViewer);
        String imgPath = getIntent().getStringExtra("imgPath");
        if (imgPath != null){
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            // Decodes at full resolution, since inJustDecodeBounds is false and no sample size is
            // set. decodeFile returns null for an unreadable file, which leaves the view blank.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
            imageView.setImageBitmap(bitmap);
        }

    }

}
