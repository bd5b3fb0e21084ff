/*
 * Fetches courses.json from the server base URL on a background thread, parses each array element
 * into a bean in order, and posts the result to the view on the main thread. Any exception in the
 * fetch or the parse is logged and posted as null, so each loadData yields one view call.
 */
package com.jalnoren.plugin.parentcenter.ui.presenter

import com.jalnoren.managers.ThreadManager
import com.jalnoren.plugin.parentcenter.bean.PersonalizedCourseAppBean
import com.jalnoren.plugin.parentcenter.ui.view.PersonalizedCourseView
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.UrlUtil
import org.json.JSONArray
import java.net.URL

/**
 * 从服务器获取个性化课程
 */
class PersonalizedCoursePresenter(private val view: PersonalizedCourseView) {

    fun loadData() {
        ThreadManager.getInstance().run {
            val list = try {
                // A base URL without a trailing slash loses its last path segment when
                // courses.json is resolved against it.
                parse(URL(URL(UrlUtil.getBaseUrl()), "courses.json").readText())
            } catch (e: Exception) {
                LogUtil.e("PersonalizedCourse", "load failed: $e")
                null
            }
            UIUtil.postTaskDelay({ view.updatePersonalizedCourse(list) }, 0)
        }
    }

    private fun parse(json: String): List<PersonalizedCourseAppBean> {
        val array = JSONArray(json)
        return (0 until array.length()).map {
            val course = array.getJSONObject(it)
            PersonalizedCourseAppBean(
                course.getString("appKey"), course.getString("appName"), course.getString("unitName"),
                course.getString("iconUrl"), course.getLong("size"), course.getString("downloadUrl")
            )
        }
    }
}
