/*
 * Declares callback interfaces for asynchronous work on matches, reminders, adverts and search.
 * Each interface pairs an onSuccess, carrying that operation's result, with an onFailed that
 * carries an error message string. The outer class only groups them, so callers name them as
 * Listeners.OnGetMatches and so on.
 */
package com.jalvatec.business.core.listener;

import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;

import java.util.List;

public class Listeners {

    public interface OnGetMatches{
        void onSuccess(List<MatchGroupByDate> matches);
        void onFailed(String errorMsg);
    }

    public interface OnSyncMyMatches{
        void onSuccess();
        void onFailed(String errorMsg);
    }

    public interface OnGetSpecialMatch{
        void onSuccess(Match match);
        void onFailed(String errorMsg);
    }

    public interface OnGetAdverts{
        void onSuccess(List<Advert> advertArrayList);
        void onFailed(String errorMsg);
    }

    public interface OnSyncReminder{
        void onSuccess();
        void onFailed(String errorMsg);
    }

    public interface OnUploadReminder{
        void onSuccess();
        void onFailed(String errorMsg);
    }
    public interface OnDeleteReminder{
        /**
         * Among the reminder callbacks, only the delete result hands data back: a list of strings.
         */
        void onSuccess(List<String> matchList);
        void onFailed(String errorMsg);
    }

    public interface OnSearchMatch{
        /**
         * The total comes in its own parameter, next to the grouped list.
         */
        void onSuccess(List<MatchGroupByDate> matches, int total);
        void onFailed(String errorMsg);
    }
}
