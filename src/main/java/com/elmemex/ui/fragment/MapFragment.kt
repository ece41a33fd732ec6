/*
 * Shows GPS altitude and coordinates while the tab is both visible and resumed. onResume and
 * setUserVisibleHint each call locate only when the other condition also holds, and onPause
 * removes the listener. locate asks for the location permissions through PermissionUtils; in its
 * callback it requests GPS updates every second and shows the last known fix, so the screen has
 * values before the first update.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.fragment_map.*
import java.util.Locale

/** Tab 海拔仪 (altimeter): altitude, latitude and longitude from GPS, once the location permission is granted. */
class MapFragment : BaseFragment() {
    private val locationManager by lazy { mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    /**
     * One listener instance, so removeUpdates drops exactly what was registered and a repeated
     * request replaces the earlier one instead of adding another.
     */
    private val listener = LocationListener { show(it) }

    override fun getLayoutId(): Int = R.layout.fragment_map

    override fun onResume() {
        super.onResume()
        // Covers coming back to a tab that is already visible.
        if (userVisibleHint) locate()
    }

    @Deprecated("the tab pager still reports visibility this way")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Covers switching to this tab while the fragment is already resumed.
        if (isVisibleToUser && isResumed) locate()
    }

    override fun onPause() {
        super.onPause()
        locationManager.removeUpdates(listener)
    }

    @SuppressLint("MissingPermission")
    private fun locate() {
        PermissionUtils.askPermission(
            mActivity, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            // A minimum distance of 0 means updates keep coming each second even when the device
            // doesn't move.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener)
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { show(it) }
        }
    }

    private fun show(location: Location) {
        // Location.altitude is in metres above the WGS84 ellipsoid and is 0 when the fix has none.
        tv_altitude.text = String.format(Locale.US, "%.1f 米", location.altitude)
        tv_location.text = String.format(Locale.US, "纬度：%.6f  经度：%.6f", location.latitude, location.longitude)
    }
}
