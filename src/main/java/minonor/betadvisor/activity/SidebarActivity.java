/*
 * Base screen for activities with a slide-out navigation drawer. It tracks a "subsection": the
 * selected child within this screen's drawer group, with -1 meaning no child. The value comes from
 * saved state or the launching intent, in that order. onCreate hands the drawer views to
 * SidebarFragment and registers this activity as its listener. Drawer clicks return through
 * onSidebarItemSelect, which logs out, launches the screen mapped to another group, or updates the
 * subsection in place. Subclasses supply their group position and may react to child changes.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.fennozo.util.Nullable;
import it.fennozo.util.WSError;

import roboguice.inject.InjectView;

import minonor.betadvisor.R;

public abstract class SidebarActivity extends ProtectedActivity implements SidebarFragment.OnItemSelectListener {

  private static final String EXTRA_SUBSECTION = "extra_subsection";

  private static final String STATE_SUBSECTION = "state_subsection";

  /**
   * Group index that triggers logout instead of navigation.
   */
  private static final int LOGOUT_POSITION = 9;

  private static final String TAG = SidebarActivity.class.getName();

  @InjectView(R.id.main_container) View container;
  @InjectView(R.id.main_drawer_layout) DrawerLayout drawerLayout;
  @InjectView(R.id.main_sidebar) View sidebar;
  /**
   * Layouts may omit the menu button, so onCreate wires it only when present.
   */
  @Nullable
  @InjectView(R.id.main_menu_button) ImageView menuButton;

  private SidebarFragment sidebarFragment;
  protected int subsection;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over the intent, so a recreated screen keeps a subsection chosen after
    // launch (changed in onSidebarItemSelect and saved in onSaveInstanceState).
    if (savedInstanceState != null) {
      subsection = savedInstanceState.getInt(STATE_SUBSECTION, -1);
    } else {
      Intent intent = getIntent();
      if (intent != null) {
        subsection = intent.getIntExtra(EXTRA_SUBSECTION, -1);
      } else {
        subsection = -1;
      }
    }

    // Assumes the layout holds a SidebarFragment at main_sidebar; setUp must run before the menu
    // button can toggle the drawer, since toggling uses the layout it stores.
    sidebarFragment = (SidebarFragment) getSupportFragmentManager().findFragmentById(R.id.main_sidebar);
    sidebarFragment.setUp(drawerLayout, sidebar, container, this);
    if (menuButton != null) {
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sidebarFragment.toggleDrawer();
        }
      });
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_SUBSECTION, subsection);
  }

  public abstract int getSidebarGroupPosition();

  /**
   * SidebarFragment reads this to highlight a child row; -1 highlights only the group.
   */
  public int getSidebarChildPosition() {
    return subsection;
  }

  @Override
  public void onSidebarItemSelect(int groupPosition, int childPosition) {
    if (groupPosition == LOGOUT_POSITION) {
      // Both outcomes call onLogout, so the session is ended locally even when the server call
      // fails.
      betAdvisor.logout(new Callback<Void>("Failed to logout") {
        @Override
        public void onSuccess(Void nothing) {
          onLogout();
        }

        @Override
        public void onFailure(WSError... errors) {
          onLogout();
        }
      });
    } else if (groupPosition != getSidebarGroupPosition()) {
      Class<? extends SidebarActivity> targetClass;
      switch (groupPosition) {
        case HomeActivity.SIDEBAR_POSITION:
          targetClass = HomeActivity.class;
          break;
        case MyProfileActivity.SIDEBAR_POSITION:
          targetClass = MyProfileActivity.class;
          break;
        case TipstersActivity.SIDEBAR_POSITION:
          targetClass = TipstersActivity.class;
          break;
        case ActiveTipsActivity.SIDEBAR_POSITION:
          targetClass = ActiveTipsActivity.class;
          break;
        case LastTipsActivity.SIDEBAR_POSITION:
          targetClass = LastTipsActivity.class;
          break;
        case SettingsActivity.SIDEBAR_POSITION:
          targetClass = SettingsActivity.class;
          break;
        case BankrollActivity.SIDEBAR_POSITION:
          targetClass = BankrollActivity.class;
          break;
        case InfoActivity.SIDEBAR_POSITION:
          targetClass = InfoActivity.class;
          break;
        // Unmapped positions leave targetClass null and are only logged.
        default:
          targetClass = null;
      }
      if (targetClass != null) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra(EXTRA_SUBSECTION, childPosition);
        // Outside home, CLEAR_TASK with NEW_TASK replaces the whole task so the new screen becomes
        // its root; from home only NEW_TASK is set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        if (!isHome()) {
          flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        intent.addFlags(flags);
        startActivity(intent);
      } else {
        Log.d(TAG, String.format("Cannot find an activity at position %d", groupPosition));
      }
    } else {
      // Stored even when negative so a group-only selection is remembered, but the hook fires only
      // for a real child.
      subsection = childPosition;
      if (childPosition >= 0) {
        onSubsectionSelect(childPosition);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // A non-home screen at the root of its task, as CLEAR_TASK launches leave it, goes back to
    // home instead of exiting.
    if (isTaskRoot() && !isHome()) {
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Empty by default; subclasses override to switch content for a child item.
   */
  protected void onSubsectionSelect(int subsection) {
  }

  private void onLogout() {
    showMessage(R.string.logout_warning);
    onSessionExpired();
  }

}
