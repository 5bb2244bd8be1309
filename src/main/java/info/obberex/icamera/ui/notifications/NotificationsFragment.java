/*
 * Builds a tab screen of six clickable text rows and a preview of one event photo from the past
 * week. onCreateView inflates the layout, checks that every required view exists and wraps the
 * kept ones in NotificationsBinding. It then gives each row a click listener built with this
 * fragment. onViewCreated marks tab 3 in MainActivity, hides the toolbar, forces portrait and
 * sizes the root to fill the space between the status bar and the bottom navigation.
 */
package info.obberex.icamera.ui.notifications;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import base.ToolbarBinding;

import bindings.NotificationsBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database.EventRecord;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;

import java.util.List;
import java.util.Objects;

import app.media.EventsOpenListener;
import app.media.FeedbackListener;
import app.media.MediaOpenListener;
import app.media.PrivacyPolicyListener;
import app.media.UpdateCheckListener;
import app.media.UserAgreementListener;

import views.ViewLookup;

public class NotificationsFragment extends Fragment {

    public NotificationsBinding binding;
    /**
     * Set in onCreateView. NotificationsHandler reads it to show dialogs, and onViewCreated casts
     * it to MainActivity.
     */
    public FragmentActivity activity;
    public final String phoneNumber="tel:12345678900";
    // 自定义 Handler 类
    public final NotificationsHandler handler= new NotificationsHandler(this, Looper.myLooper());
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = requireActivity();
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        // 依次查找布局中必需的控件，缺少任何一个时抛出异常
        int missingId;
        ImageView eventImgView;
        TextView eventLstTxt;
        TextView feedback;
        TextView photoAndVideo;
        TextView privacyPolicy;
        TextView userAgreement;
        TextView version;
        if ((eventImgView = (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.eventImageView)) == null
                || (eventLstTxt = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.eventlsttxt)) == null
                || (feedback = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.feedback)) == null
                || (photoAndVideo = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.photoandvideo)) == null
                || (privacyPolicy = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.privacypolicy)) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico1) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico2) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico3) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico4) == null
                || (ImageView) ViewLookup.findChildViewById(root, missingId = R.id.rightico5) == null
                || ViewLookup.findChildViewById(root, missingId = R.id.splitline) == null
                || ViewLookup.findChildViewById(root, missingId = R.id.splitline2) == null
                || ViewLookup.findChildViewById(root, missingId = R.id.splitline3) == null
                || ViewLookup.findChildViewById(root, missingId = R.id.splitline4) == null
                || ViewLookup.findChildViewById(root, missingId = R.id.splitline5) == null
                || (TextView) ViewLookup.findChildViewById(root, missingId = R.id.textView) == null
                || (userAgreement = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.useragreement)) == null
                || (version = (TextView) ViewLookup.findChildViewById(root, missingId = R.id.version)) == null) {
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Only some checked views are kept; the icons, split lines and textView must exist but are
        // not stored. root must be a ScrollView, or the cast throws.
        binding = new NotificationsBinding((ScrollView) root, eventImgView, eventLstTxt, feedback, photoAndVideo,
                privacyPolicy, userAgreement, version);

        // Queries type 0 with a one-week bound and shows only the first returned record's painted
        // photo. With no records, the image view keeps its layout content.
        List<EventRecord> records = EventRecord.queryEvents(0, System.currentTimeMillis()-7 * 24 * 3600 * 1000);
        if (records != null && records.size() > 0){
            EventRecord eventRecord = records.get(0);
            String imgPath = eventRecord.photoPainted;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
            eventImgView.setImageBitmap(bitmap);
        }
        // Each listener is built with this fragment rather than the activity.
        binding.eventLstTxt.setOnClickListener(new EventsOpenListener(this));
        binding.photoAndVideo.setOnClickListener(new MediaOpenListener(this));
        binding.feedback.setOnClickListener(new FeedbackListener(this));
        binding.userAgreement.setOnClickListener(new UserAgreementListener(this));
        binding.privacyPolicy.setOnClickListener(new PrivacyPolicyListener(this));
        binding.version.setOnClickListener(new UpdateCheckListener(this));
        return binding.root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) activity).setCurrentTab(3);
        ToolbarBinding mBinding = ((MainActivity) activity).getToolbar();
        Objects.requireNonNull(mBinding.container);
        mBinding.hide();

        Window window = activity.getWindow();
        // 禁用 FLAG_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait is requested only when the screen is currently landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 强制将屏幕方向设置为竖屏

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 获取屏幕高度
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;

        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;

        // 获取底部导航栏高度
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.nav_view);
        // getHeight is 0 before the bottom bar has been laid out, hence the fallback below.
        float navigationBarHeight = bottomNavigationView.getHeight();

        if (navigationBarHeight == 0){
            // Falls back to 56 dp in pixels; at density 3 that is 168 px.
            navigationBarHeight = 56*displayMetrics.density;
        }
        // 设置父布局的高度
        float parentLayoutHeight = screenHeight - statusBarHeight - navigationBarHeight;

        // Example: a 2400 px screen, an 84 px status bar and a 168 px bar give a root height of
        // 2148 px, truncated to int.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) parentLayoutHeight;
        view.setLayoutParams(layoutParams);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone here while the fragment may live on, so the binding is dropped.
        binding = null;
    }
}
