/*
 * Receives each load's result from the presenter, on the main thread.
 */
package com.jalnoren.plugin.parentcenter.ui.view

import com.jalnoren.plugin.parentcenter.bean.PersonalizedCourseAppBean

interface PersonalizedCourseView {
    /** list 为 null 表示获取失败 */
    fun updatePersonalizedCourse(list: List<PersonalizedCourseAppBean>?)
}
