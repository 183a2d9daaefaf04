/*
 * Provides the base for fragments hosted in an activity's main_container. After the view exists,
 * onViewCreated runs the subclass's setupViews, so subclasses can look up their views there
 * through findView. addFragment and replaceFragment put a new fragment into the same
 * main_container through the activity's support fragment manager. Each one records the transaction
 * on the back stack under the fragment class's simple name, so popping the back stack undoes them
 * in order. getMainFragment reads back whatever currently sits in that container.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zooinc.applock.R;

abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super, so the view returned by onCreateView is already set and
        // setupViews can call findView.
        setupViews();
    }

    public abstract void setupViews();

    @Override
    public void onClick(View v) {

    }

    /**
     * Only valid between onCreateView returning a view and that view being destroyed; outside that
     * window getView() is null and this call throws.
     */
    protected View findView(int resId) {
        return getView().findViewById(resId);
    }

    /**
     * Returns null when the fragment has no activity, or when main_container holds no fragment.
     */
    public Fragment getMainFragment() {
        if (getActivity() != null) {
            return getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container);
        }
        return null;
    }

    /**
     * Needs an attached activity. The current fragment stays in the container under the new one.
     * saveStack only decides whether the slide animations are set; the transaction goes on the
     * back stack in both cases.
     */
    public void addFragment(Fragment fragment, boolean saveStack) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (saveStack) {
            // The same enter/exit pair is passed as the pop animations, so going back slides the
            // same way as coming in.
            ft.setCustomAnimations(
                    R.anim.slide_right_enter,
                    R.anim.slide_right_exit,
                    R.anim.slide_right_enter,
                    R.anim.slide_right_exit);
        }

        // Add the fragment on top of the container's contents
        ft.add(R.id.main_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Works like addFragment, except that the fragment in main_container is removed rather than
     * kept underneath; popping the back stack brings it back.
     */
    public void replaceFragment(Fragment fragment, boolean saveStack) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (saveStack) {
            ft.setCustomAnimations(
                    R.anim.slide_right_enter,
                    R.anim.slide_right_exit,
                    R.anim.slide_right_enter,
                    R.anim.slide_right_exit);
        }

        // Replace the contents of the container with the new fragment
        ft.replace(R.id.main_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }
}
