/*
 * Shows installed-app records in a RecyclerView, one row per record, with icon, name, size, date,
 * padlock state and an optional section header. Every row whose position is a multiple of
 * AD_INTERVAL also requests a native content ad and puts it into that row's ad container when the
 * ad arrives. Taps and long presses go to the AppActionListener. A tap on a locked row for this
 * app's own package or the Play Store package asks the listener for a lock request. A tap on any
 * other row toggles the lock and rebinds the row. The adapter keeps the caller's list object and
 * reads it at bind time and in getItemCount.
 */
package com.zennolix.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.model.AppInfo;
import com.zennolix.util.AppUtils;
import com.zennolix.util.DateFormatUtils;
import com.zennolix.util.Logger;
import com.zennolix.util.SizeFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zooinc.applock.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position test for ad rows: with 10, positions 0, 10 and 20 load an ad, and positions 1 to 9
     * clear the ad container.
     */
    public static final int AD_INTERVAL = 10;
    public static int VIEW_TYPE_LARGE = 2;
    public static int VIEW_TYPE_SMALL = 1;
    public static int VIEW_TYPE_NONE = 0;
    private Context context;
    /**
     * This is the same list object the caller passed in, so bind positions and getItemCount follow
     * its current size, and any change to it has to be announced with a notify call.
     */
    private List<AppInfo> apps;
    private AppActionListener listener;

    /**
     * Callbacks for row taps and long presses, so the screen that owns the adapter decides what
     * locking means.
     */
    public interface AppActionListener {
        void onItemLongClick(int position);

        void onLockRequested(AppInfo info);

        void onLockToggled(AppInfo info, boolean lock);
    }

    public AppListAdapter(Context context, List<AppInfo> apps, AppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored, so every row, ad row or not, uses item_app_info. Passing the parent
     * with attachToRoot false gives the row RecyclerView layout params without adding it to the
     * parent.
     */
    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_info, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because onCreateViewHolder only ever returns AppViewHolder
        // instances.
        bindAppInfo(((AppViewHolder) holder), position);
    }

    public void bindAppInfo(AppViewHolder holder, final int position) {
        // position has to be below apps.size(), which RecyclerView ensures while getItemCount
        // matches the list.
        final AppInfo info = apps.get(position);
        holder.iconView.setImageDrawable(info.icon);
        holder.nameView.setText(info.name);
        // An unknown size shows no text, so a recycled holder keeps none from another app.
        String size = SizeFormatter.format(info.size);
        if (size != null) {
            holder.sizeView.setText(size);
        } else {
            holder.sizeView.setText("");
        }
        // The pattern gives an abbreviated month, a two-digit day and a four-digit year.
        String date = DateFormatUtils.format(info.date, "MMM dd, yyyy");
        holder.dateView.setText(date);

        if (info.locked) {
            holder.lockIcon.setImageResource(R.drawable.ic_locked_padlock);
        } else {
            holder.lockIcon.setImageResource(R.drawable.ic_unlocked_padlock);
        }

        // The holder may be recycled from a row that had a header, so old header views are removed
        // before a new one is added.
        holder.sectionView.removeAllViews();
        if (info.showSection) {
            addSectionHeader(holder, info);
        }

        Logger.log("APPPINFOOOO " + position);

        // For example, position 20 gives 20 % 10 == 0 and requests an ad, while position 21 clears
        // the container so a recycled ad row does not keep showing its old ad.
        if (position % AD_INTERVAL == 0) {
            loadNativeAd(holder);
        } else {
            holder.adContainer.removeAllViews();
        }

        // A new listener replaces the old one on every bind, so a tap always acts on the info and
        // position from the latest bind of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a locked row for this app or the Play Store goes through onLockRequested.
                // Locking those two packages, and any tap on other packages, toggles directly.
                if ((info.packageName.equals(AppUtils.getPackageName(context)) || info.packageName.equals("com.android.vending")) && info.locked) {
                    listener.onLockRequested(info);
                } else {
                    listener.onLockToggled(info, !info.locked);
                    // The row is rebound, so the padlock shows whatever locked value the listener
                    // left on info.
                    notifyItemChanged(position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(position);
                // Consumed, so the click listener does not also toggle the lock when the finger lifts.
                return true;
            }
        });
    }

    private void addSectionHeader(AppViewHolder holder, AppInfo info) {
        // The view is inflated without a parent, so it gets no layout params and explicit
        // RelativeLayout params are set to fill the width of the header container.
        View view = LayoutInflater.from(context).inflate(R.layout.item_section_app, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        ((TextView) view.findViewById(R.id.tvSection)).setText(info.section);

        holder.sectionView.addView(view);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Caches each row's child views once, so binding does no findViewById lookups.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout sectionView;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        AppCompatImageView lockIcon;

        FrameLayout adContainer;

        public AppViewHolder(View itemView) {
            super(itemView);

            sectionView = itemView.findViewById(R.id.viewSection);
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            sizeView = itemView.findViewById(R.id.app_size);
            dateView = itemView.findViewById(R.id.app_date);
            lockIcon = itemView.findViewById(R.id.ivLockApp);

            adContainer = itemView.findViewById(R.id.viewAds);
        }
    }

    /**
     * The loaded ad is attached only if this holder still shows an ad row when the callback
     * arrives. A failed load is only logged and leaves the container as it was.
     */
    private void loadNativeAd(final AppViewHolder holder) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_advance_content)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // By the time the ad arrives, the holder may hold another row. A detached holder
                // reports -1, and -1 % 10 is -1, so it drops the ad. A holder rebound to position
                // 30 still passes the test and shows the ad.
                if (holder.getAdapterPosition() % AD_INTERVAL != 0) {
                    return;
                }
                // Each loaded ad gets a freshly inflated view, so no ad assets carry over from an
                // earlier ad.
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_content, null);
                populateAdView(contentAd, adView);
                // The container is cleared first so a second load for the same holder replaces the
                // ad rather than stacking under it.
                holder.adContainer.removeAllViews();
                holder.adContainer.addView(adView);

                Logger.log("LOADDDDDDDDDD content");
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Logger.log("LOADDDDDDDDDD onAdFailedToLoad");
            }
        }).build();

        // A new request is sent on every bind of an ad row, including rebinds caused by
        // notifyItemChanged.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The asset views are registered on the NativeContentAdView before setNativeAd, so the ad SDK
     * links the headline, image and body views to this ad.
     */
    private void populateAdView(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.tvHeadline));
        adView.setImageView(adView.findViewById(R.id.ivAvatarAds));
        adView.setBodyView(adView.findViewById(R.id.tvContent));

        TextView textHeadline = ((TextView) adView.getHeadlineView());
        TextView textContent = (TextView) adView.getBodyView();
        AppCompatImageView imageView = (AppCompatImageView) adView.getImageView();

        textHeadline.setText(nativeAd.getHeadline());
        textContent.setText(nativeAd.getBody());

        Logger.log("LOADDDDDDDDDDDDDDD DONEEE");

        List<NativeAd.Image> images = nativeAd.getImages();
        // The image is set only when the ad has at least one image, and then the first one is
        // used. Otherwise the image view keeps what the layout gives it.
        if (images.size() > 0) {
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }
}
