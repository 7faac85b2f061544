/*
 * Feeds a ListView of lockable apps mixed with splitter and title rows, and lets the user toggle
 * each app's lock by tapping its lock icon. getView reuses rows through a view holder, picks the
 * row kind from the package name, and loads the icons of installed apps through Glide. Glide gets
 * a pass-through loader and a decoder that reads the icon from the package manager. The lock
 * icon's tag holds the row position, which the shared click listener uses to find the AppInfo.
 * After a left animation, the listener flips the lock state both in LockPrefs and in the AppInfo,
 * then plays the right animation.
 */
package applock.code.mf.mfapplock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.model.AppInfo;
import applock.code.mf.mfapplock.util.ConnectionToggles;
import applock.code.mf.mfapplock.util.LockPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;

import tool.applock.R;

public class AppListAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied. Lock toggles change its AppInfo objects, so redrawn
     * rows show the new state.
     */
    private ArrayList<AppInfo> appList;
    private PackageManager packageManager;
    /**
     * Must be an Activity, because getView casts it to inflate rows. Locking the phone entry also
     * casts it to MainActivity.
     */
    private Context context;

    /**
     * Loaded once and shared by every row's lock icon as the second half of the toggle.
     */
    private Animation rightAnimation;

    public AppListAdapter(Context context, ArrayList<AppInfo> appList) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.appList = appList;

        rightAnimation = AnimationUtils.loadAnimation(context, R.anim.right);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return appList != null ? appList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of an exception.
        return appList.size() > position ? appList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.listview_item, parent, false);
            holder = new AppViewHolder();
            holder.splitter = convertView.findViewById(R.id.spliter);
            holder.categoryName = (TextView) convertView.findViewById(R.id.categoty_name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.app_lock);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.appDesc = (TextView) convertView.findViewById(R.id.app_desc);
            // The listener is attached once for each inflated row. It finds the row to act on from
            // the tag set on each bind, so a recycled row acts on the position it shows now.
            holder.lockIcon.setOnClickListener(lockClickListener);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = appList.get(position);

        // Both are reset on every bind, because a recycled row may have shown a splitter or a
        // title before.
        holder.splitter.setVisibility(View.GONE);
        holder.categoryName.setVisibility(View.GONE);

        // A package name of "SPLITER" or "TITLE" marks a row with no app. Its name holds the title
        // text.
        if (appInfo.getPackageName().equals("SPLITER")) {
            holder.splitter.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
        } else if (appInfo.getPackageName().equals("TITLE")) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.categoryName.setVisibility(View.VISIBLE);
            holder.categoryName.setText(appInfo.getName());
        } else {
            // The tag is set only for app rows. Splitter and title rows hide the content layout,
            // so their lock icon can't be tapped.
            holder.lockIcon.setTag(position);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.appName.setText(appInfo.getName());
            // A description of "1" or "0" shows as the third-party or system type string. Any other
            // value is shown as-is.
            String desc = appInfo.getDescription();
            if (desc.equals("1")) {
                desc = context.getString(R.string.type_third);
            } else if (desc.equals("0")) {
                desc = context.getString(R.string.type_system);
            }
            holder.appDesc.setText(desc);
            if (appInfo.isEnabled()) {
                holder.lockIcon.setImageResource(R.mipmap.lock);
            } else {
                holder.lockIcon.setImageResource(R.mipmap.unlock);
            }

            // An icon resource of -1 means the icon comes from the installed package. Any other
            // value is used directly as a drawable resource id.
            if (appInfo.getIconRes() == -1) {
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the package is not installed, the lookup fails, no icon load is started and
                // the default icon is shown.
                if (info != null) {
                    // Disk caching is off. The decoder's package-name id goes into Glide's cache
                    // key, so memory-cache entries are kept per package.
                    Glide.with(context).using(new AppPassThroughLoader(), ApplicationInfo.class)
                            .from(ApplicationInfo.class).as(Drawable.class)
                            .decoder(new AppIconDecoder(appInfo.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(info)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into(holder.appIcon);
                } else {
                    Glide.clear(holder.appIcon);
                    holder.appIcon.setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                // A recycled row may still have an icon load pending; it is cancelled first.
                Glide.clear(holder.appIcon);
                holder.appIcon.setImageResource(appInfo.getIconRes());
            }
        }
        return convertView;
    }

    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in getView, and the AppInfo is looked up at tap
            // time, not when the row was bound.
            int position = (int) v.getTag();
            final AppInfo appInfo = appList.get(position);
            final ImageView imageView = (ImageView) v;

            // Each tap loads its own left animation, so a tap on another row before this one ends
            // cannot replace this row's listener. The right animation is shared by all rows.
            Animation leftAnimation = AnimationUtils.loadAnimation(context, R.anim.left);
            leftAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The state flips only when the left animation ends, so the stored list, the
                    // icon image and the AppInfo change together.
                    if (appInfo.isEnabled()) {
                        LockPrefs.removeFromLockList(context, appInfo.getPackageName());
                        imageView.setImageResource(R.mipmap.unlock);
                        appInfo.setEnabled(false);
                    } else {
                        LockPrefs.addToLockList(context, appInfo.getPackageName());
                        imageView.setImageResource(R.mipmap.lock);
                        appInfo.setEnabled(true);

                        // After one of the wifi, bluetooth or network switch entries is locked,
                        // the matching ConnectionToggles sync runs. Unlocking runs no sync.
                        if (appInfo.getPackageName().equals("mifly.switch.wifi")) {
                            ConnectionToggles.syncWifiState(context);
                        } else if (appInfo.getPackageName().equals("mifly.switch.bluetooth")) {
                            ConnectionToggles.syncBluetoothState(context);
                        } else if (appInfo.getPackageName().equals("mifly.switch.network")) {
                            ConnectionToggles.syncNetworkState(context);
                        }

                        // Locking the phone app asks MainActivity for a phone permission.
                        if (appInfo.getPackageName().equals("com.android.phone")) {
                            ((MainActivity) context).requestPhonePermission();
                        }
                    }
                    // Plays after either flip, lock or unlock, to finish the animation.
                    imageView.startAnimation(rightAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(leftAnimation);
        }
    };

    private class AppViewHolder {
        View splitter;
        TextView categoryName;
        RelativeLayout contentLayout;
        ImageView appIcon;
        ImageView lockIcon;
        TextView appName;
        TextView appDesc;
    }

    // Hands the model itself to the decoder without fetching anything.
    class AppPassThroughLoader<T> implements ModelLoader<T, T> {

        @Override
        public DataFetcher<T> getResourceFetcher(final T model, int width, int height) {
            return new DataFetcher<T>() {
                @Override
                public T loadData(Priority priority) {
                    return model;
                }

                @Override
                public void cleanup() {
                }
                @Override
                public String getId() {
                    // Every model gets the same constant id. Cached icons are told apart by the
                    // decoder's package-name id.
                    return "PassThroughDataFetcher";
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    // Decodes an installed app's icon from its ApplicationInfo.
    class AppIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

        private String packageName;

        public AppIconDecoder(String packageName) {
            this.packageName = packageName;
        }
        public Resource<Drawable> decode(ApplicationInfo applicationInfo, int width, int height) {
            // Runs in Glide's decode step, off the main thread, so the package manager call
            // doesn't block the list.
            Drawable drawable = applicationInfo.loadIcon(packageManager);

            return new com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable>(drawable) {
                @Override
                public void recycle() {
                }
                @Override
                public int getSize() {
                    // Size counted for memory-cache accounting. For example, a 96x96 ARGB_8888
                    // bitmap icon counts 96*96*4 = 36864 bytes, while a drawable that isn't a
                    // bitmap counts 1.
                    return drawable instanceof BitmapDrawable ?
                            Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap()) : 1;
                }
            };
        }

        @Override
        public String getId() {
            // Two rows for the same package map to one cache entry, because the id is the package
            // name.
            return packageName;
        }
    }

}
