/*
 * Declares a read/write accessor pair for every stored property of a task, so callers reach its
 * text, numeric codes, dates, linked days object and completion list through one contract rather
 * than through fields.
 */
package io.realm;

import com.elnodex.habittracker.user_tasks.models.CompletionRealm;
import com.elnodex.habittracker.user_tasks.models.DaysRealm;

import java.util.Date;

public interface TaskRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * The numeric properties use boxed Integer, so implementations can return or accept null
     * instead of a number.
     */
    public Integer realmGet$taskType();
    public void realmSet$taskType(Integer value);
    public Integer realmGet$partOfDay();
    public void realmSet$partOfDay(Integer value);
    public Integer realmGet$timesPerDay();
    public void realmSet$timesPerDay(Integer value);
    /**
     * Completions are held as a RealmList of CompletionRealm rather than a plain Java list.
     */
    public RealmList<CompletionRealm> realmGet$completions();
    public void realmSet$completions(RealmList<CompletionRealm> value);
    public Integer realmGet$iconCode();
    public void realmSet$iconCode(Integer value);
    public DaysRealm realmGet$days();
    public void realmSet$days(DaysRealm value);
    public Date realmGet$customTime();
    public void realmSet$customTime(Date value);
    public Integer realmGet$notificationMode();
    public void realmSet$notificationMode(Integer value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
}
