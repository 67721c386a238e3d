/*
 * Builds the side menu from a fixed list of labels and turns a tapped label into a new content
 * fragment for MainActivity. The labels both display the rows and drive the routing in
 * switchFragment, so renaming one in reloadMenu also needs the matching equalsIgnoreCase check
 * changed. Each switch resets the application's last visible list item and clears the activity's
 * fragment stack before the new fragment is shown.
 */
package com.valdarel.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends SherlockListFragment {

    private final String TAG = this.getClass().getName();
    List<String> labels;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        Log.v(TAG, "onCreateView()");
        View v = inflater.inflate( R.layout.menu_list, null);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onActivityCreated()");
        loadMenu();
    }

    private void loadMenu() {
        Log.v(TAG, "loadMenu()");
        reloadMenu();
    }

	/**
	 * Each call creates a new label list and a new adapter, which replace the previous ones.
	 */
	public void reloadMenu() {
        Log.v(TAG, "reloadMenu()");
        labels = new ArrayList<String>();
        labels.add("Omiljeni");
        labels.add("Tekstovi");
        labels.add("Hadisi");
        labels.add("Qur'an");
        // The separator row matches no branch in switchFragment, so tapping it leaves newContent
        // null and no switch happens.
        labels.add( "*********" );
        labels.add( "Podešavanja" );
        labels.add( "Sinhronizacija" );
        String[] listItems = labels.toArray( new String[labels.size()] );
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>( getActivity(), R.layout.list_view_item, listItems );
        setListAdapter( listAdapter );
    }

    @Override
    public void onListItemClick( ListView lv, View v, int position, long id ) {
        Log.v(TAG, "onListItemClick()");
        // The cast requires the root of list_view_item to be a TextView.
        String label = ((TextView)v).getText().toString();
        // Tapping the separator leaves the highlight unchanged. Any other row resets every row on
        // screen to the plain background and then highlights the tapped one.
        if(!label.equalsIgnoreCase("*********") ) {
        	for(int i = 0; i < lv.getChildCount(); i++ ) {
        		lv.getChildAt(i).setBackgroundResource(R.drawable.shape_menu);
            }
            v.setBackgroundResource(R.drawable.shape_menu_clicked);
        }
        switchFragment( label );
    }

    private void switchFragment(String label) {
        Log.v(TAG, "switchFragment()");
        Fragment newContent = null;

        // Each check is a separate if. Because the labels are distinct ignoring case, at most one
        // of them assigns newContent.
        if( label.equalsIgnoreCase("omiljeni") )
            newContent = new FavoriteFragment();
        if(label.equalsIgnoreCase("qur'an")) 
        	newContent = new QuranSurahFragment();
        if(label.equalsIgnoreCase("hadisi")) 
        	newContent = new HadithCategoryFragment();
        if(label.equalsIgnoreCase("tekstovi")) 
        	newContent = new TextExpandableFragment();
        if(label.equalsIgnoreCase("podešavanja")) {
            // ICE_CREAM_SANDWICH is API 14, so API 15 and above get SettingsFragment and API 14
            // and below get SettingsSimpleFragment.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newContent = new SettingsFragment();
            } else {
                newContent = new SettingsSimpleFragment();
            }
        }
        if(label.equalsIgnoreCase("sinhronizacija"))
            newContent = new SyncFragment();

        ((MainApplication)getActivity().getApplication()).setLastVisibleListItem(null);
        // The switch needs a MainActivity host and a matched label. The stack is cleared first,
        // and then the new content is shown.
        if ( getActivity() != null && getActivity() instanceof MainActivity && newContent != null ) {
            ((MainApplication)getSherlockActivity().getApplication()).setLastVisibleListItem(null);
            MainActivity ma = ((MainActivity) getActivity());
            ma.clearFragmentStack();
            ma.switchFragment( newContent );
        }
       
    }
	
}
