/*
 * Presents the user's tasks and keeps their completions and reminders in step. Tasks are read from
 * the Realm repository and their completions are filled in for today, and for premium bad habits
 * also for past days. They go to the view at once, and chart data follows later from a background
 * ChartDataLoader. Increment and decrement change a task's completion map in place, persist the
 * task and notify the view. Deleting tasks cancels their alarms and notifications, removes the
 * tasks and their index entries, and renumbers the remaining indexes. bind sets the view, and
 * unBind clears it and disposes any pending chart load.
 */
package com.elnodex.habittracker.user_tasks.mvp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.ReminderReceiver
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class TasksPresenterImpl : TasksPresenter {

    private val taskRepository = RealmTaskRepository()
    private val taskIndexRepository = RealmTaskIndexRepository()
    private var view: TasksView? = null
    /**
     * Holds the running chart-data load. It starts empty, so the first dispose in loadChartData
     * does nothing.
     */
    private var subscription = Disposables.empty()

    override fun bind(view: TasksView) {
        this.view = view
    }

    override fun unBind() {
        view = null
        subscription.dispose()
    }

    override fun loadTasks(isPremiumUser: Boolean) {
        // The view gets the filled tasks first, and the copies carrying chart data arrive later
        // through onChartDataReady.
        val tasks = taskRepository.query(TaskSpecification())
        val filledTasks = fillMissingCompletions(tasks, isPremiumUser)
        view?.onTasksLoaded(filledTasks)
        loadChartData(filledTasks)
    }

    override fun incrementCompletion(task: Task, today: DateTime, oldCompletions: Int) {
        // The new count comes from the caller's oldCompletions, not the map, for example
        // oldCompletions 2 with an increment value of 1 stores 3.
        task.completions[today] = oldCompletions + task.taskType.incrementValue
        taskRepository.update(task)
        view?.onTaskCompletionsChanged(task)
    }

    override fun decrementCompletion(task: Task, today: DateTime) {
        // A day with no entry counts as 0, so decrementing it with an increment value of 1 stores
        // -1.
        val oldCompletions = task.completions[today] ?: 0
        task.completions[today] = oldCompletions - task.taskType.incrementValue
        taskRepository.update(task)
        view?.onTaskCompletionsChanged(task, false)
    }

    override fun deleteItems(context: Context?, tasks: List<Task>) {
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        tasks.forEach {
            // Only the automatic and custom reminder modes have an alarm to cancel; every other
            // mode goes straight to the notification cancel.
            when (it.notificationMode) {
                NotificationMode.AUTOMATIC_TIME -> it.modeImplementation.cancelAutomaticReminder(context, alarmManager, it)
                NotificationMode.CUSTOM_TIME -> it.modeImplementation.cancelCustomReminder(context, alarmManager, it)
                else -> Unit
            }
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(it.id?.hashCode() ?: ReminderReceiver.NOTIFICATION_ID)
        }
        // All indexes are read before anything is removed, so the one list can be split into
        // removed and remaining entries.
        val taskIndexes = taskIndexRepository.query(TaskIndexSpecification())
        val deletedTaskIds = tasks.map { it.id }
        val indexesToRemove = taskIndexes.filter { deletedTaskIds.contains(it.taskId) }
        taskRepository.remove(tasks)
        taskIndexRepository.remove(indexesToRemove)
        //update index number for leftover tasks
        val indexesToUpdate = taskIndexes.filter { !deletedTaskIds.contains(it.taskId) }
        // The remaining indexes are renumbered from zero in query order, for example indexes 0, 2
        // and 5 become 0, 1 and 2.
        var index = 0
        indexesToUpdate.forEach {
            it.taskIndex = index
            taskIndexRepository.update(it)
            index++
        }
    }

    private fun fillMissingCompletions(tasks: List<Task>, isPremium: Boolean): List<Task> {
        val today: DateTime = DateTime.now().withTimeAtStartOfDay()
        tasks.forEach {
            // Premium bad habits fill every day after the last entry up to yesterday with
            // timesPerDay. The last map entry is taken as the latest day, so this relies on the
            // completions order. For example, a last entry on Monday and today Thursday sets
            // Tuesday and Wednesday.
            if (isPremium && it.taskType == TaskType.BAD_HABIT && it.completions.isNotEmpty()) {
                var day: DateTime? = it.completions.toList().last().first.plusDays(1)
                while (day != null && day.isBefore(today)) {
                    // A null timesPerDay is stored as 0.
                    it.completions[day] = it.timesPerDay ?: 0
                    day = day.plusDays(1)
                }
            }
            val modeImplementation = it.modeImplementation
            // Today gets a default only when it has no entry and the mode's shouldAddDate agrees,
            // so an existing count is never overwritten.
            if (!it.completions.keys.contains(today) && modeImplementation.shouldAddDate(it)) {
                addDefaultCompletion(it, today)
            }
        }
        // Returns the same list it received, with its tasks changed in place.
        return tasks
    }

    private fun addDefaultCompletion(task: Task, today: DateTime) {
        // Positive habits start the day at 0, and other types start at timesPerDay, or 0 when that
        // is null. The task is persisted straight away.
        val defaultValue = if (task.taskType == TaskType.POSITIVE_HABIT) null else task.timesPerDay
        task.completions[today] = defaultValue ?: 0
        taskRepository.update(task)
    }

    private fun loadChartData(tasks: List<Task>) {
        // Runs on a computation thread and delivers on the main thread. A result arriving after
        // unBind is dropped because view is null, and a newer load drops the one before it.
        subscription.dispose()
        subscription = Single.create(ChartDataLoader(tasks))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                view?.onChartDataReady(it)
            }
            .subscribe()
    }

    companion object {
        /**
         * Window lengths in days that ChartDataLoader passes to percentage.
         */
        const val DAYS_7 = 7
        const val DAYS_30 = 30
    }
}
