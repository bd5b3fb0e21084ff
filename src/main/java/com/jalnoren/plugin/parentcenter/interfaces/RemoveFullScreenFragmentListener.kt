/*
 * Callback a full-screen fragment uses to ask its host to remove it.
 */
package com.jalnoren.plugin.parentcenter.interfaces

import android.app.Fragment

interface RemoveFullScreenFragmentListener {
    fun closeCourseIntroduce(fragment: Fragment)
}
