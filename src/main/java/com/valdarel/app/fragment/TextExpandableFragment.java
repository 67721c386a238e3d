/*
 * Lists text headings grouped by category in an expandable list, and opens a TextPreviewFragment
 * for a tapped heading. onCreateView starts LocalTask, which loads all categories in the
 * background and then each category's texts, sorting both by name and heading, into the parallel
 * groups and children arrays. onPostExecute then builds the adapter, which copies those array
 * references when it is constructed, so the adapter must be created only after the task has filled
 * them. The last group the user opened is kept on the application and is expanded and selected
 * again when the list is rebuilt.
 */
package com.valdarel.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextExpandableFragment extends SherlockFragment {
    private final String TAG = getClass().getName();
    private String[] groups;
    private String[][] children;
    private MyExpandableListAdapter myExpandableListAdapter;
    private ExpandableListView expandableListView;
    private Db4oHelper db4oHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view = inflater.inflate(R.layout.expandable_list, null);
        db4oHelper = ((MainApplication) getActivity().getApplication())
            .getDb4oHelper();
        expandableListView = (ExpandableListView) view
            .findViewById(R.id.expandableListView);
        // Started from onCreateView, so every time the view is recreated the lists are reloaded.
        // The arrays are written on the background thread and are read on the UI thread only after
        // onPostExecute.
        new LocalTask().execute(null, null, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        getSherlockActivity().setTitle("Tekstovi");
    }

    private class LocalTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getText(R.string.pls_wait));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<TextCategory> textCategories = new ArrayList<TextCategory>(
                db4oHelper.getAll(new TextCategory()));
            // String.compareTo is case-sensitive, so for example "b" sorts after "Z". A null name
            // throws here, and because nothing catches it, doInBackground is aborted.
            Collections.sort(textCategories, new Comparator<TextCategory>() {
                @Override
                public int compare(TextCategory lhs, TextCategory rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            // groups[i] and children[i] must stay aligned. Both are filled from the same index of
            // the sorted textCategories.
            groups = new String[textCategories.size()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = textCategories.get(i).getName();
            }
            children = new String[groups.length][];
            for (int i = 0; i < children.length; i++) {
                // A Text carrying only this category's id is passed to getAll as the query, and
                // the result is treated as this category's texts for children[i].
                Text text = new Text();
                text.setIdCategory(textCategories.get(i).getId());
                List<Text> texts = new ArrayList<Text>(db4oHelper.getAll(text));
                Collections.sort(texts, new Comparator<Text>() {
                    @Override
                    public int compare(Text lhs, Text rhs) {
                        return lhs.getHeading().compareTo(rhs.getHeading());
                    }
                });
                String[] child = new String[texts.size()];
                for (int j = 0; j < child.length; j++) {
                    // If one heading read fails, that slot stays null and the loop continues with
                    // the next text.
                    try {
                        child[j] = texts.get(j).getHeading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                children[i] = child;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Left while loading: the spinner closes, unless its window went with the activity.
            if (getActivity() == null) {
                if (dialog.getWindow().getDecorView().isAttachedToWindow())
                    dialog.dismiss();
                return;
            }
            // The adapter snapshots groups and children here, so they must already be filled by
            // doInBackground.
            myExpandableListAdapter = new MyExpandableListAdapter();
            expandableListView.setAdapter(myExpandableListAdapter);
            expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView parent, View v,
                        int groupPosition, int childPosition, long id) {
                        // The tapped row is the TextView built by getChildView, so its text is the
                        // heading. TextPreviewFragment looks the text up again by this string.
                        TextView textViewChild = (TextView) v;
                        // The tapped group index is saved on the application before switching, so
                        // that when this list is rebuilt onPostExecute expands and scrolls back to
                        // this group.
                        MainApplication.getGaTracker().send(
                            MapBuilder.createEvent(
                                AppProperties.eventCategoryContentPreview,
                                AppProperties.eventActionTextCategory,
                                groups[groupPosition], null).build());
                        ((MainApplication) getSherlockActivity().getApplication())
                            .setLastVisibleListItem(groupPosition);
                        Bundle bundle = new Bundle();
                        bundle.putString("heading", textViewChild.getText().toString());
                        TextPreviewFragment textPreviewFragment = new TextPreviewFragment();
                        textPreviewFragment.setArguments(bundle);
                        ((MainActivity) getActivity())
                            .switchFragment(textPreviewFragment);
                        // Returning false reports the click as unhandled, but the fragment switch
                        // has already been requested.
                        return false;
                    }
                });
            // The stored index is boxed, so it is checked for null before the comparison unboxes
            // it; negative values skip the restore. With a newly set adapter only this group gets
            // expanded, so its flat position equals its group index. For example, group 3 is row
            // 3, after the collapsed groups 0 to 2.
            if (((MainApplication) getActivity().getApplication()).getLastVisibleListItem() != null)
                if (((MainApplication) getActivity().getApplication()).getLastVisibleListItem() >= 0) {
                    expandableListView.expandGroup(((MainApplication) getActivity()
                        .getApplication()).getLastVisibleListItem());
                    expandableListView.setSelection(((MainApplication) getActivity()
                        .getApplication()).getLastVisibleListItem());
                }
            myExpandableListAdapter.notifyDataSetChanged();
            if (dialog.isShowing())
                dialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
    }

    /**
     * Reads only the arrays captured when it is constructed, so a later reassignment of the
     * fragment's fields does not reach an existing adapter. Item ids are the positions themselves.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        // children[i] contains the children (String[]) for groups[i].
        private String[] groups = TextExpandableFragment.this.groups;
        private String[][] children = TextExpandableFragment.this.children;

        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            // A category with no texts has a zero-length child array, so its group expands to
            // nothing.
            return children[groupPosition].length;
        }

        /**
         * Called for every group and child row, so each getGroupView and getChildView call builds
         * a new TextView instead of reusing convertView.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(lp);
            // Centre the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextSize(20f);
            textView.setPadding(65, 0, 0, 0);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            // Child rows override the group defaults of size 20 and 65 px left padding with 18 and
            // 70, so they draw smaller and indented further.
            textView.setTextSize(18f);

            textView.setPadding(70, 0, 0, 0);
            return textView;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }
}
