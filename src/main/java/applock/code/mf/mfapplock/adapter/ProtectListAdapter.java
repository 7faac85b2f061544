/*
 * Feeds a ListView of apps with a checkbox image on each row for choosing which apps to protect.
 * The caller supplies the selection listener, and it is attached to each row's box. The box's tag
 * holds the row position, so the caller can find the AppInfo in the list it passed in. Each bind
 * shows the app name and picks the selected or unselected box from isEnabled. The icon comes
 * either from a resource id or from the installed package, through Glide with a pass-through
 * loader and a package-manager decoder.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import applock.code.mf.mfapplock.model.AppInfo;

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

public class ProtectListAdapter extends BaseAdapter {

    /**
     * Supplied by the caller, because the adapter never changes a selection itself. A box image
     * changes only after the AppInfo's enabled flag changes and the row is bound again.
     */
    private View.OnClickListener clickListener;
    /**
     * Shared with the caller by reference, and the positions stored in the box tags index into it.
     */
    private ArrayList<AppInfo> appList;
    private PackageManager packageManager;
    private Context context;

    public ProtectListAdapter(Context context, ArrayList<AppInfo> appList, View.OnClickListener listener) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.appList = appList;
        this.clickListener = listener;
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
        ProtectViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.protect_item, parent, false);
            holder = new ProtectViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.selectBox = (ImageView) convertView.findViewById(R.id.select_box);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            // Attached once for each inflated row. The tag set on each bind tells the listener
            // which position a recycled row shows now.
            holder.selectBox.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ProtectViewHolder) convertView.getTag();
        }
        AppInfo appInfo = appList.get(position);
        holder.appName.setText(appInfo.getName());
        // Reset on every bind so a recycled box reports its current position, not the one it was
        // inflated for.
        holder.selectBox.setTag(position);
        if (appInfo.isEnabled()) {
            holder.selectBox.setImageResource(R.mipmap.box_selected);
        } else {
            holder.selectBox.setImageResource(R.mipmap.box_unselected);
        }

        // An icon resource of -1 means the icon comes from the installed package. Any other value
        // is used directly as a drawable resource id.
        if (appInfo.getIconRes() == -1) {
            ApplicationInfo info = null;
            try {
                info = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the package is not installed, the lookup fails, no icon load is started and the
            // default icon is shown.
            if (info != null) {
                // No disk cache. The decoder's package-name id keys the memory cache, so each
                // package has its own entry.
                Glide.with(context).using(new ProtectPassThroughLoader(), ApplicationInfo.class)
                        .from(ApplicationInfo.class).as(Drawable.class)
                        .decoder(new ProtectIconDecoder(appInfo.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(info)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(holder.icon);
            } else {
                Glide.clear(holder.icon);
                holder.icon.setImageResource(R.mipmap.ic_launcher);
            }
        } else {
            // A recycled row may still have an icon load pending; it is cancelled first.
            Glide.clear(holder.icon);
            holder.icon.setImageResource(appInfo.getIconRes());
        }

        return convertView;
    }

    private class ProtectViewHolder {
        ImageView icon;
        ImageView selectBox;
        TextView appName;
    }

    // Hands the model itself to the decoder without fetching anything.
    class ProtectPassThroughLoader<T> implements ModelLoader<T, T> {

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
                    // Every model gets the same constant id, so icons are told apart only by the
                    // decoder id.
                    return "PassThroughDataFetcher";
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    // Decodes an installed app's icon from its ApplicationInfo.
    class ProtectIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

        private String packageName;

        public ProtectIconDecoder(String packageName) {
            this.packageName = packageName;
        }
        public Resource<Drawable> decode(ApplicationInfo applicationInfo, int width, int height) {
            // Runs in Glide's decode step, off the main thread, so the package manager lookup
            // doesn't stall scrolling.
            Drawable drawable = applicationInfo.loadIcon(packageManager);

            return new com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable>(drawable) {
                @Override
                public void recycle() {
                }
                @Override
                public int getSize() {
                    // For example, a 144x144 ARGB_8888 bitmap counts 144*144*4 = 82944 bytes,
                    // while a drawable that isn't a bitmap counts 1.
                    return drawable instanceof BitmapDrawable ?
                            Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap()) : 1;
                }
            };
        }

        @Override
        public String getId() {
            // The package name, so rows for the same package share one cache entry.
            return packageName;
        }
    }

}
