/*
 * Feeds a pager with one CategoryFragment per object in a JSON array of categories, passing the
 * object and its index, and titles each tab with the object's "cnm" value.
 */
package mivevo.instapicaso.magic;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private JSONArray categories;

    public TabsPagerAdapter(FragmentManager fm, Context context, JSONArray categories) {
        super(fm);
        this.categories = categories;
    }

    /**
     * Returns null when the entry at index cannot be read as a JSON object; the exception is only
     * printed.
     */
    @Override
    public Fragment getItem(int index) {
        CategoryFragment fragment = null;
        try {
            fragment = CategoryFragment.newInstance(categories.getJSONObject(index), index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return categories.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String cnm = null;
        try {
            // The title is null when the entry has no "cnm".
            cnm = categories.getJSONObject(position).getString("cnm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cnm;
    }


    /**
     * Ignores null observers and forwards every other one to the base class.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
