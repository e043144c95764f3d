/*
 * Handles taps in the dashboard's navigation drawer, sending each menu item to a screen or action
 * on the DashboardActivity found through the navigation view's tag. Items that need an account
 * match only while activity.userAccount is non-null. Plain screens build an Intent and share one
 * common launch step, while screens that return a result launch themselves with request codes.
 * After any selection the drawer closes, and exceptions are logged instead of thrown.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beltevan.worklifebalance.BalanceTrackerActivity;
import com.beltevan.worklifebalance.DashboardActivity;
import com.beltevan.worklifebalance.DesignedActsActivity;
import com.beltevan.worklifebalance.FeedbackActivity;
import com.beltevan.worklifebalance.HabitsActivity;
import com.beltevan.worklifebalance.LABookActivity;
import com.beltevan.worklifebalance.R;
import com.beltevan.worklifebalance.SettingsActivity;
import com.beltevan.worklifebalance.WeeklySummaryActivity;
import com.google.android.material.navigation.NavigationView;
import kotlin.jvm.internal.Intrinsics;

public class NavigationItemSelectedListener implements MenuBuilder.Callback {
    /**
     * Unless its tag holds an ActivityRef, every selection is reported as unhandled.
     */
    public final NavigationView navigationView;


    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // The hub keeps its ActivityRef as the navigation view's tag.
        Object listener = navigationView.getTag();
        boolean handled = false;
        if (listener != null) {
            // This cast is outside the try block, so a tag of any other type throws a
            // ClassCastException to the caller.
            DashboardActivity activity = ((ActivityRef) listener).activity;
            try {
                int itemId = item.getItemId();
                Intent intent = null;
                // One Bundle is shared by all branches. The account-gated branches put the
                // parcelable account under Full_User_Account.
                Bundle bundle = new Bundle();
                // Tracked acts and the to-do list are delegated to activity methods. Tracked acts
                // passes the ALL kind code and false.
                if (itemId == R.id.miTrackedActs) {
                    activity.navToActivities(ActivityKind.ALL.code, false);
                } else if (itemId == R.id.miDesignedActs && activity.userAccount != null) {
                    Intent intent2 = new Intent(activity.getApplicationContext(), DesignedActsActivity.class);
                    bundle.putParcelable("Full_User_Account", activity.userAccount);
                    intent = intent2;
                } else if (itemId == R.id.miWeeklySum && activity.userAccount != null) {
                    Intent intent3 = new Intent(activity.getApplicationContext(), WeeklySummaryActivity.class);
                    bundle.putParcelable("Full_User_Account", activity.userAccount);
                    intent = intent3;
                } else if (itemId == R.id.miLABook && activity.userAccount != null) {
                    // This branch and the next two launch for a result and leave intent null. They
                    // therefore skip the common launch step below and get no User_Account_ID. The
                    // LA book uses request code 5005, while habits and balance both use 5007.
                    Intent intent4 = new Intent(activity.getApplicationContext(), LABookActivity.class);
                    bundle.putParcelable("Full_User_Account", activity.userAccount);
                    intent4.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent4, 5005);
                } else if (itemId == R.id.miHabitTracker && activity.userAccount != null) {
                    Intent intent5 = new Intent(activity.getApplicationContext(), HabitsActivity.class);
                    bundle.putParcelable("Full_User_Account", activity.userAccount);
                    intent5.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent5, 5007);
                } else if (itemId == R.id.miBalanceTracker && activity.userAccount != null) {
                    Intent intent6 = new Intent(activity.getApplicationContext(), BalanceTrackerActivity.class);
                    bundle.putParcelable("Full_User_Account", activity.userAccount);
                    intent6.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent6, 5007);
                } else if (itemId == R.id.miTodo && activity.userAccount != null) {
                    activity.navToTodoList();
                } else if (itemId == R.id.miSettings) {
                    intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
                } else if (itemId == R.id.miAgreement) {
                    activity.launchUserAgreement(null);
                } else if (itemId == R.id.miFaq) {
                    activity.launchQA(0);
                } else if (itemId == R.id.miShare) {
                    activity.shareApp();
                } else if (itemId == R.id.miFeedback && activity.userAccount != null) {
                    Intent intent7 = new Intent(activity.getApplicationContext(), FeedbackActivity.class);
                    UserAccount userAccount = activity.userAccount;
                    // The branch condition has already ensured the account is non-null. The
                    // feedback screen gets only the player ID, not the whole account.
                    Intrinsics.checkNotNull(userAccount);
                    bundle.putString("Player_ID", userAccount.playerId);
                    intent = intent7;
                }
                // Common launch step for settings, designed acts, weekly summary and feedback.
                // Each one gets the account ID, including settings, whose bundle otherwise stays
                // empty.
                if (intent != null) {
                    bundle.putInt("User_Account_ID", activity.userAccountId);
                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                }
                // The drawer closes after every handled selection, including items that matched no
                // branch.
                DrawerLayout drawerLayout = activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            } catch (Exception e) {
                // An exception is logged under the activity's tag, and the selection is still
                // reported as handled.
                ErrorLogger.logError(e, WorkLifeUtils.INSTANCE, activity.tag);
            }
            handled = true;
        }
        return handled;
    }

    public NavigationItemSelectedListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }
}
