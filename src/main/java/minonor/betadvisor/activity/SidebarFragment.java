/*
 * Navigation drawer shown as an expandable list of groups and children, built from the current
 * user and fonts. The host activity calls setUp to pass the DrawerLayout, drawer view, main
 * content view and listener. Before that, isDrawerOpen is false and clicks report to no one. A
 * click closes the drawer and reports the group and child, with -1 for a group. It then
 * re-highlights the row by reading the positions back from the host SidebarActivity, so the
 * highlight always mirrors the host's state rather than the click.
 */
package minonor.betadvisor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import javax.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.SidebarAdapter;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.ws.BetAdvisor;

public class SidebarFragment extends RoboFragment {

    private static final String STATE_SELECTED_POSITION = "sidebar_selected_position";

    @InjectView(R.id.sidebar_list_view) ExpandableListView listView;

    @Inject BetAdvisor betAdvisor;

    @Inject FontsConfig fontsConfig;

    private View fragment;
    private DrawerLayout layout;
    private OnItemSelectListener itemSelectListener;
    private SidebarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sidebar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list view handle the click itself; true consumes it.
                boolean handled = false;
                // the tipsters group is left to the list view so it expands instead of navigating
                if (groupPosition != TipstersActivity.SIDEBAR_POSITION) {
                    selectItem(groupPosition);
                    handled = true;
                }
                return handled;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectItem(groupPosition, childPosition);
                // Consumes every child click so the list does nothing further with it.
                return true;
            }
        });

        // The adapter is rebuilt with the current user each time the view is created.
        adapter = new SidebarAdapter(betAdvisor.getUser(), fontsConfig, getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity is available from here, and persistPosition reads the current group
        // and child from it.
        persistPosition();
    }

    public boolean isDrawerOpen() {
        // False until setUp has stored the layout.
        return layout != null && layout.isDrawerOpen(fragment);
    }

    public void setUp(DrawerLayout layout, View fragment, final View main, OnItemSelectListener itemSelectListener) {
        this.fragment = fragment;
        this.layout = layout;
        this.itemSelectListener = itemSelectListener;

        // The content is not dimmed; the drawer slide listener below moves it aside instead.
        layout.setScrimColor(Color.TRANSPARENT);
        this.layout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Pushes the content by the revealed width, e.g. a 300px drawer at offset 0.5
                // shifts it 150px.
                main.setTranslationX(drawerView.getWidth() * slideOffset);
                // Keeps the drawer drawn above the shifted content, with a relayout so the new
                // order applies.
                SidebarFragment.this.layout.bringChildToFront(drawerView);
                SidebarFragment.this.layout.requestLayout();
            }
        });
    }

    /**
     * Relies on setUp having stored the layout and drawer view.
     */
    public void toggleDrawer() {
        if (isDrawerOpen()) {
            layout.closeDrawer(fragment);
        } else {
            layout.openDrawer(fragment);
        }
    }

    private void persistPosition() {
        if (listView != null) {
            // Defaults used when the host is not a SidebarActivity: first group, no child.
            int groupPosition = 0, childPosition = -1;
            Activity activity = getActivity();
            if (activity != null && activity instanceof SidebarActivity) {
                SidebarActivity sidebarActivity = (SidebarActivity) activity;
                groupPosition = sidebarActivity.getSidebarGroupPosition();
                childPosition = sidebarActivity.getSidebarChildPosition();
            }
            if (adapter != null) {
                // Collapsing every group leaves only the current one expanded below, which keeps
                // flat indexes predictable.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.collapseGroup(i);
                }
            }
            // A negative group skips highlighting entirely.
            if (groupPosition >= 0) {
                listView.expandGroup(groupPosition);
                int position;
                if (childPosition >= 0) {
                    // Flat positions count visible rows across groups; with only group 2 expanded,
                    // child 1 is row 4 (groups 0, 1, 2, child 0, child 1).
                    position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                    listView.setSelectedChild(groupPosition, childPosition, true);
                } else {
                    position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                    listView.setSelectedGroup(groupPosition);
                }
                // Checked state is set by flat index, hence the conversions above.
                listView.setItemChecked(position, true);
            }
        }
    }

    private void selectItem(int position) {
        // A child of -1 marks a group-level click.
        selectItem(position, -1);
    }

    private void selectItem(int groupPosition, int childPosition) {
        if (layout != null) {
            layout.closeDrawer(fragment);
        }
        if (itemSelectListener != null) {
            itemSelectListener.onSidebarItemSelect(groupPosition, childPosition);
        }
        // Runs after the listener so a subsection the host just changed is reflected; if the host
        // launched another screen, the host's existing positions are shown.
        persistPosition();
    }

    /**
     * Implemented by SidebarActivity; childPosition is -1 for a group click.
     */
    public interface OnItemSelectListener {
        public void onSidebarItemSelect(int groupPosition, int childPosition);
    }
}
