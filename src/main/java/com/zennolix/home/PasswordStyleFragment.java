/*
 * Shows a two-column grid of the lock styles of the given mode, with a back arrow that pops this
 * screen. The mode is passed to StyleAdapter, which decides which styles are listed.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolix.adapter.StyleAdapter;
import com.zooinc.applock.R;

/**
 * Two-column list of the lock styles of one mode (10 passcode, 20 pattern).
 */
public class PasswordStyleFragment extends BaseFragment {

    /**
     * Set only in newInstance and passed to StyleAdapter in setupViews.
     */
    private int mode;

    public static PasswordStyleFragment newInstance(int mode) {
        PasswordStyleFragment fragment = new PasswordStyleFragment();
        fragment.mode = mode;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_style, container, false);
    }

    @Override
    public void setupViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.password_style));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the activity's back stack to leave the style list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        RecyclerView styles = (RecyclerView) findView(R.id.rvStyle);
        // Two styles per row.
        styles.setLayoutManager(new GridLayoutManager(getContext(), 2));
        styles.setAdapter(new StyleAdapter(getContext(), mode));
    }
}
