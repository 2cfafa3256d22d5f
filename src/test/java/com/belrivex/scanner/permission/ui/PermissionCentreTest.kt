/*
 * Opens SecurityPermActivity against grant states set through Robolectric's shadows and the secure
 * settings, then checks which cards show their active view. One test follows a grant from a card
 * click, through the recorded permission request, to the card and to the icon on AppMainActivity's
 * MainFragment. The other flows feed denials back through onRequestPermissionsResult and check
 * that no further request or screen follows. The WiFi test calls
 * PermissionManager.requestForFunction directly and expects one second round through a dialog
 * before the flow ends.
 */
package com.belrivex.scanner.permission.ui

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.launcher.CallParam
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.dialog.BuilderDialog
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import app.home.MainFragment
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.renviria.NotificationCleanService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import permissions.PermissionManager

/** The permission centre: real grant states on the cards, one grant through the flow, a denial. */
@RunWith(RobolectricTestRunner::class)
class PermissionCentreTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Cleared like the manager below, so it is created again for this test.
        galnetec.StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The manager keeps the first context of the process.
        PermissionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun open(): SecurityPermActivity =
        Robolectric.buildActivity(SecurityPermActivity::class.java).setup().get()

    @Test
    fun cardsShowRealStates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The secure setting lists enabled listener components in flattened form; writing
        // NotificationCleanService's name marks that listener enabled.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            android.content.ComponentName(app, NotificationCleanService::class.java).flattenToString())
        val b = open().viewBinding
        // Only location and notification-listener access are set above. Cards seven and six lose
        // their active view, while cards one and five keep it.
        assertEquals(View.GONE, b.cardSeven.activeView.visibility)
        assertEquals(View.GONE, b.cardSix.activeView.visibility)
        assertEquals(View.VISIBLE, b.cardOne.activeView.visibility)
        assertEquals(View.VISIBLE, b.cardFive.activeView.visibility)
    }

    @Test
    fun grantThroughFlowUpdatesCardAndMainIcon() {
        // Everything but location is granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.QUERY_ALL_PACKAGES)
        // Allowing the MANAGE_EXTERNAL_STORAGE op is how all-files access reads as granted.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            android.content.ComponentName(app, NotificationCleanService::class.java).flattenToString())
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup()
        // single() fails unless exactly one MainFragment is attached.
        val icon = main.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().binding.iconView
        // With location still missing, the icon is expected to appear.
        waitFor { icon.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, icon.visibility)
        // Paused so that the resume below makes the main screen check again after the grant.
        main.pause()

        val activity = open()
        val b = activity.viewBinding
        assertEquals(View.VISIBLE, b.cardSeven.activeView.visibility)
        // Clicking card seven's active view asks for the missing permission.
        b.cardSeven.activeView.performClick()
        // The shadow keeps the last requestPermissions call. The grant is applied in the shadow
        // before the result is reported, so later checks read the permission as granted.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, b.cardSeven.activeView.visibility)
        // After the grant, the card swaps its active view for its inactive one.
        assertEquals(View.VISIBLE, b.cardSeven.inactiveView.visibility)

        main.resume()
        // With nothing missing after the resume, the icon is expected to hide.
        waitFor { icon.visibility == View.GONE }
        assertEquals(View.GONE, icon.visibility)
    }

    /** The main screen checks the permissions on a background thread. */
    private fun waitFor(done: () -> Boolean) {
        // Waits up to 5 seconds and returns without failing, so each caller asserts afterwards.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun denialEndsFlow() {
        val activity = open()
        val b = activity.viewBinding
        b.cardSeven.activeView.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Drains any activity the click started, so the check below sees only activities started
        // after the denial.
        shadowOf(activity).nextStartedActivity
        deny(activity, request)
        // The same request object means no new request was made after the denial.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.VISIBLE, b.cardSeven.activeView.visibility)
    }

    @Test
    fun wifiFunctionAsksAgainOnceAfterPlainDenialThenEnds() {
        // A plain denial: the system may still ask again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = ArrayList<Boolean>()
        // The callback appends whether the function's permissions ended up granted.
        PermissionManager.getInstance(activity).requestForFunction(activity,
            CallParam(GlobalDefine.SFunctionId.WifiSecurity)) { granted, _, _ -> results.add(granted) }
        val first = shadowOf(activity).lastRequestedPermission
        deny(activity, first)
        // The second round first lists the missing permission in a dialog.
        (ShadowDialog.getLatestDialog() as BuilderDialog).getPrimaryView()!!.performClick()
        ShadowLooper.idleMainLooper()
        val second = shadowOf(activity).lastRequestedPermission
        // A different request object shows that the second round asked again.
        assertNotSame(first, second)
        deny(activity, second)
        // After the second denial there is no third request, and the callback was called exactly
        // once, with false.
        assertSame(second, shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(false), results)
    }

    private fun deny(activity: FragmentActivity, request: ShadowActivity.PermissionsRequest) {
        // Every requested permission is reported as denied, and idling lets any posted follow-up
        // run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
    }
}
