/*
 * Runs on the dashboard's looper and turns the codes posted by queryCameras and by card clicks
 * into UI changes. Code 0 rebuilds the camera list from the reply string, codes 1 and 4 show
 * confirm dialogs that can lead to the settings screen, and code 2 reports a pull timeout and
 * hides each card's progress image. Each card click starts a background lookAT request; its reply
 * either launches the player activity with that URL or posts code 2 back here. View work in cases
 * 0 and 2 is guarded by the fragment's binding, which becomes null once its view is destroyed.
 */
package info.obberex.icamera.ui.dashboard;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.BaseInfo;
import app.net.ServerClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import util.AppExecutors;

import databinding.DashboardBinding;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.IJKPlayerActivity;
import info.obberex.icamera.ui.home.SettingsActivity;

import java.io.File;

import app.dialog.DialogUtils;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import androidx.navigation.ui.NavigationUI;

import callback.ResultCallback;

/**
 * 处理UI更新信息
 *
 */
final class MessageHandler extends Handler {

    private final DashboardFragment dashboard;

    public MessageHandler(DashboardFragment dashboard, Looper looper) {
        super(looper);

        this.dashboard = dashboard;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted when the stored phone number fails validation; a positive answer opens
            // SettingsActivity, and a negative answer does nothing.
            case 1: {
                DialogUtils.showConfirmDialog(dashboard.activity, R.string.tips, R.string.nocamera, R.string.pstvsetting, R.string.ngtvsetting, new DialogUtils.BooleanCallback() {
                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk) {
                            Intent intent = new Intent(dashboard.activity, SettingsActivity.class);
                            dashboard.startActivity(intent);
                        }
                    }
                });
            }
            break;
            case 0: {
                DashboardBinding binding = dashboard.binding;

                // A reply can arrive after onDestroyView, and the null binding then drops it.
                if (binding != null) {
                    ViewGroup cameras = binding.cameras;
                    // Clearing first makes each reply replace the list rather than append to it.
                    cameras.removeAllViews();
                    String obj = (String) msg.obj;
                    // Entries are separated by "::" and each is split on ":". Part 1 is the
                    // numeric id and cover file name, part 2 is the label, and parts 0 and 1 are
                    // sent back on click. For "a:17:Door::b:18:Yard", two cards with ids 17 and 18
                    // are built. An entry with fewer than three parts or a non-numeric part 1
                    // throws.
                    String[] media = obj.split("::");
                    final int mediaLength = media.length;
                    for (int i = 0; i < mediaLength; i++) {
                        String s = media[i];
                        // The last card gets a 50 px bottom margin; every other card gets the -1
                        // marker, which is resolved to 10 px below.
                        int margin = (i == mediaLength - 1) ? 50 : -1;

                        MediaCard card = new MediaCard(dashboard.activity);
                        dashboard.getResources();

                        // Width and a 16:9 height come from the system display metrics, e.g. 1080
                        // px wide gives 1.0*1080/16*9 = 607.5, which the cast truncates to 607.
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int cardHeight = (int) (1.0f * Resources.getSystem().getDisplayMetrics().widthPixels/16*9);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, cardHeight);

                        margin = margin == -1 ? 10 : margin;
                        params.setMargins(0, 0, 0, margin);

                        card.setForegroundGravity(Gravity.CENTER);
                        card.setLayoutParams(params);
                        card.setRadius(30);
                        card.setCardElevation(30);
                        String[] items = s.split(":");
                        card.mediaId = Long.valueOf(items[1]);
                        File mediaDir = MainApplication.instance.getExternalFilesDir("media");
                        File coverDir = new File(mediaDir, "cover");
                        File coverFile = new File(coverDir, items[1]);

                        // Cover files of 10 bytes or less are skipped and a built-in image is used
                        // instead.
                        if (coverFile.exists() && coverFile.length() > 10) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            // With inJustDecodeBounds false, the whole bitmap is decoded at its
                            // stored size.
                            Bitmap coverBitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
                            card.setBackground(new BitmapDrawable(dashboard.getResources(), coverBitmap));
                        } else {
                            // The fallback image is picked from the clock modulo 3, so it can
                            // change between rebuilds and is not tied to the camera.
                            long pick = System.currentTimeMillis() % 3;
                            if (pick == 0) {
                                card.setBackgroundResource(R.drawable.home1);
                            } else if (pick == 1) {
                                card.setBackgroundResource(R.drawable.home2);
                            } else {
                                card.setBackgroundResource(R.drawable.home3);
                            }
                        }

                        TextView label = new TextView(dashboard.activity);
                        // The label and the progress image reuse the card's layout params, so both
                        // span the whole card.
                        label.setLayoutParams(params);
                        label.setText(items[2]);
                        label.setTextSize(16.0F);
                        label.setPaddingRelative(0, 0, 12, 16);
                        label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        label.setTextColor(dashboard.activity.getColor(R.color.white));
                        label.setTypeface(label.getTypeface(), Typeface.BOLD);
                        card.addView(label);
                        ImageView progressView = new ImageView(dashboard.activity);
                        progressView.setLayoutParams(params);
                        progressView.setImageResource(R.drawable.progressbar_style);
                        card.addView(progressView);
                        card.progressView = progressView;
                        // The progress image is added and then hidden at once; it is shown again
                        // only when the card is clicked.
                        card.hideProgress();

                        // 绑定查看监听
                        final String[] clickParts = s.split(":");
                        // clickParts holds the same parts as items and is captured for use inside
                        // the click listener and its background task.
                        card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Progress stays visible until the code 2 dialog hides it or the
                                // list is rebuilt.
                                card.showProgress();

                                // Records an event with the current time and "-" as its third
                                // argument before the request starts.
                                EventBroadcastReceiver.saveEvent("\u542f\u52a8\u4e92\u770b", System.currentTimeMillis(), "-");
                                AppExecutors.executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseInfo info = BaseInfo.load();
                                        String content = "lookAT:sincTimeLocal=" + info.sinceTimeLocal + ",sincTimeServer=" + info.sinceTimeServer
                                                + ",stl=" + clickParts[0] + ",sts=" + clickParts[1];
                                        // Each click gets a fresh holder, so requests from
                                        // different clicks do not share a reply.
                                        ResultCallback result = new ResultCallback(3);
                                        ServerClient.sendRequest(content, result);

                                        // A missing reply and the value "-" are both treated as
                                        // failure and post code 2.
                                        if (result.value == null) {
                                            Message message = new Message();
                                            message.what = 2;
                                            dashboard.handler.sendMessage(message);
                                        } else if ("-".equals(result.value)) {
                                            Message message = new Message();
                                            message.what = 2;
                                            dashboard.handler.sendMessage(message);
                                        } else {
                                            String url = result.value;
                                            // The player receives mediaType "rtmp", the reply as
                                            // its params, and the entry's first two parts;
                                            // startActivity is called here on the executor thread,
                                            // not through the handler.
                                            Intent intent = new Intent(dashboard.activity, IJKPlayerActivity.class);
                                            intent.putExtra("mediaType", "rtmp");
                                            intent.putExtra("params", url);
                                            intent.putExtra("stl", clickParts[0]);
                                            intent.putExtra("sts", clickParts[1]);
                                            dashboard.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });

                        // 将视图添加到Fragment中
                        cameras.addView(card, i);
                    }
                }
            }
            break;
            case 2: {
                // The timeout dialog is shown only while the view exists.
                if (dashboard.binding != null) {
                    DialogUtils.showMessageDialog(dashboard.activity, R.string.pulltimeout, new DialogUtils.BooleanCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            // 隐藏所有卡片的进度条
                            DashboardBinding binding = dashboard.binding;
                            // binding is read when the dialog is answered; every child of cameras
                            // is a card added by case 0, so the cast to BaseCard holds.
                            int count = binding.cameras.getChildCount();
                            ViewGroup cameras = binding.cameras;
                            for (int i = 0; i < count; i++) {
                                DashboardFragment.BaseCard media = (DashboardFragment.BaseCard) cameras.getChildAt(i);
                                media.hideProgress();
                            }
                        }
                    });
                }
            }
            break;
            // Posted for a successful query with no reply value; a positive answer selects bottom
            // menu item index 2 through NavigationUI and then opens SettingsActivity.
            case 4:
                DialogUtils.showConfirmDialog(dashboard.activity, R.string.tips, R.string.nocamera2, R.string.pstvsetting, R.string.ngtvsetting, new DialogUtils.BooleanCallback() {
                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk) {
                            MainActivity activity = (MainActivity) dashboard.activity;
                            BottomNavigationView navView = activity.findViewById(R.id.nav_view);
                            NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
                            NavigationUI.onNavDestinationSelected(navView.getMenu().getItem(2), controller);
                            Intent settingIntent = new Intent(dashboard.activity, SettingsActivity.class);
                            dashboard.startActivity(settingIntent);
                        }
                    }
                });
                break;
        }
    }
}
