/*
 * Lists the lock-screen style previews for either passcode or pattern locks, chosen by the type
 * given to the constructor, and stores the chosen style in PassPrefs. Each bind works out the
 * check mark again from the stored preferences rather than from adapter fields. A style is shown
 * as selected only when both its style number and its lock type match the stored values. A tap on
 * a style whose type equals the stored lock type saves that type and style, shows a toast and
 * rebinds every row. Taps on styles of any other type do nothing.
 */
package com.zennolix.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolix.customview.CustomToast;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.model.LockStyle;
import com.zennolix.util.AppUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.Logger;
import com.zooinc.applock.R;

public class StyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Picks which registry list bindStyle reads and which count getItemCount returns. A successful
     * tap reassigns it to the tapped style's type.
     */
    private int styleType;
    /**
     * Starts as the stored style for this adapter's type and is overwritten on each successful tap
     * before being written to PassPrefs.
     */
    private int selectedStyle;

    public StyleAdapter(Context context, int type) {
        this.context = context;
        this.styleType = type;
        if (styleType == LockStyleRegistry.PASSCODE_TYPE) {
            selectedStyle = PassPrefs.getStylePasscode(context);
        } else {
            selectedStyle = PassPrefs.getStylePattern(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStyleViewHolder(parent, viewType);
    }

    public StyleViewHolder createStyleViewHolder(ViewGroup parent, int viewType) {
        // This inflates with the parent's context instead of the stored one, and attachToRoot is
        // false so the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_style_lock, parent, false);
        return new StyleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStyle((StyleViewHolder) holder, position);
    }

    public void bindStyle(StyleViewHolder holder, int position) {
        LockStyle style = null;
        switch (styleType) {
            case LockStyleRegistry.PASSCODE_TYPE:
                // This changes the selected flag on the registry's own LockStyle object, so
                // whoever else reads that object sees the flag from the latest bind.
                style = LockStyleRegistry.passcodeStyles.get(position);
                // Both checks are needed. For example, if the stored lock type is pattern, no
                // passcode style is checked, even one whose number equals the stored passcode
                // style.
                if (style.getStyle() == PassPrefs.getStylePasscode(context) && style.getType() == PassPrefs.getType(context)) {
                    style.setSelected(true);
                } else {
                    style.setSelected(false);
                }
                break;

            default:
                // Any type other than 10 lists the pattern styles, as getItemCount counts them.
                style = LockStyleRegistry.patternStyles.get(position);
                if (style.getStyle() == PassPrefs.getStylePattern(context) && style.getType() == PassPrefs.getType(context)) {
                    style.setSelected(true);
                } else {
                    style.setSelected(false);
                }
                break;
        }

        Logger.log("CHANGGGGG " + style.isSelected());

        bindStyleItem(holder, style);
    }

    private void bindStyleItem(final StyleViewHolder holder, final LockStyle style) {
        holder.previewView.setImageResource(style.getImageRes());
        if (style.isSelected()) {
            // INVISIBLE keeps the check mark's space, so rows do not change size when the
            // selection moves.
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only acts when the style's type equals the stored lock type. A style of
                // the other type gets no save and no toast.
                if (style.getType() == PassPrefs.getType(context)) {
                    Logger.log("SELECTTTT 11 " + style.getStyle());

                    selectedStyle = style.getStyle();
                    styleType = style.getType();

                    // The type is saved first, and then only the style setting that belongs to
                    // that type is written.
                    PassPrefs.setType(styleType, context);
                    if (styleType == LockStyleRegistry.PASSCODE_TYPE) {
                        PassPrefs.setStylePasscode(selectedStyle, context);
                    } else {
                        PassPrefs.setStylePattern(selectedStyle, context);
                    }
                    CustomToast.show(context, context.getString(R.string.change_style_success));

                    // A full rebind is needed because the row that lost the check mark is a
                    // different row from the one tapped.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts come from separate registry fields, so each one must not be larger than its list,
        // or bindStyle would read past the end.
        return (styleType == LockStyleRegistry.PASSCODE_TYPE) ? LockStyleRegistry.passcodeStyleCount : LockStyleRegistry.patternStyleCount;
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView previewView;
        private AppCompatImageView checkView;

        public StyleViewHolder(View itemView) {
            super(itemView);

            previewView = itemView.findViewById(R.id.ivStyleLock);
            checkView = itemView.findViewById(R.id.ivCheckLock);

            // For example, a screenWidth of 1080 gives a width of 540, and a ratio of 1.5 gives a
            // height of 810. Fractions are cut off by the int casts.
            int width = (int) (AppUtils.screenWidth / 2.0F);
            int height = (int) (width * AppUtils.ratio);

            previewView.getLayoutParams().width = width;
            previewView.getLayoutParams().height = height;
        }
    }
}
