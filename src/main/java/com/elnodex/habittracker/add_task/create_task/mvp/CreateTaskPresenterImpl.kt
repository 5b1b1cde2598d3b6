/*
 * Saves a new task, gives it the lowest free position index, and schedules its reminder when
 * per-task notifications are on.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import android.app.AlarmManager
import android.content.Context

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.reminders.AllNotificationsMode
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.utils.readNotificationsMode

import java.util.UUID

class CreateTaskPresenterImpl() : CreateTaskPresenter {

    private var view: CreateTaskView? = null
    private val taskRepository: RealmTaskRepository = RealmTaskRepository()
    private val taskIndexRepository: RealmTaskIndexRepository = RealmTaskIndexRepository()

    override fun bind(view: CreateTaskView) {
        this.view = view
    }

    override fun unBind() {
        this.view = null
    }

    override fun createTask(context: Context?, task: Task) {
        taskRepository.add(task)
        // Collects the indexes already in use. The loop below picks the smallest non-negative
        // index that is missing: for example, [0, 1, 3] gives 2, and no records at all gives 0.
        val indexes = taskIndexRepository.query(TaskIndexSpecification()).map {taskIndex -> taskIndex.taskIndex}.toList()
        var index = 0
        if (indexes.isNotEmpty())
            while (indexes.contains(index))
                index++
        taskIndexRepository.add(TaskIndex(UUID.randomUUID().toString(), task.id, index))
        // Reminders are set only in FOR_EACH_TASK mode, and the task's modeImplementation decides
        // how the alarm is scheduled.
        if (context.readNotificationsMode() == AllNotificationsMode.FOR_EACH_TASK) {
            val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            task.modeImplementation.setUpAutomaticReminder(context, alarmManager, task)
        }
    }
}
