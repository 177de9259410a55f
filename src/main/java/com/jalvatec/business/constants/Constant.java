/*
 * Holds compile-time constants shared across the app: request URLs for reminders, adverts and
 * match lists, the local database name, version and table name, and integer codes for match
 * states, list kinds and pages. The primitive and String constants are inlined into callers at
 * compile time, so changing a value means recompiling the code that uses it.
 */
package com.jalvatec.business.constants;

public class Constant {
    // URL
    public static final String URL_USER_REMINDER_LIST = "http://m.example/d/easySports/GetUserReminderList.json?";
    /**
     * Each URL here ends with '?', so a query string is appended straight after it with no
     * separator.
     */
    public static final String URL_CREATE_USER_REMINDER_LIST = "http://m.example/d/easySports/CreateUserReminderList.json?";
    public static final String URL_DELETE_USER_REMINDER_LIST = "http://m.example/d/easySports/DeleteUserReminderList.json?";
    public static final String URL_GET_ADVERT_LIST            = "http://m.example/d/easySports/GetAdvertList.json?";
    public static final String URL_GET_SPECIAL_MATCH_LIST     = "http://m.example/d/easySports/GetSpecialMatchList.json?";
    public static final String URL_GET_MAIN_MATCH_LIST        = "http://m.example/d/easySports/GetMainMatchList.json?";
    public static final String URL_SEARCH_MATCH               = "http://m.example/d/easySports/SearchMatch.json?";

    // DB
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "com.huaeros.easysport.db";
    public static final String TABLE_NAME_MATCH_LIST = "push_list";

    public static final int MATCH_LOAD_COUNT = 7;
    public static final int ADVANCE_TIME     = 5;

    /**
     * State codes 1 to 3. Match uses 2 for BEGINNING and 3 for FINISH, the reverse of FINISH_MATCH
     * and MATCHING here, so a state value must be read against the set it came from.
     */
    public static final int NOT_BEGIN_MATCH   = 1;
    public static final int FINISH_MATCH      = 2;
    public static final int MATCHING          = 3;
    /**
     * These list-kind codes share the values 2 and 3 with the state codes above, so only context
     * tells them apart.
     */
    public static final int IS_MAIN_MATCH     = 2;
    public static final int IS_MY_MATCH       = 3;
    public static final int IS_SEARCH_MATCH   = 4;
    public static final int IS_FINISH_MATCH   = 5;


    /**
     * OTHER_PAGE is -1, outside the positive page codes.
     */
    public static final int OTHER_PAGE        = -1;
    public static final int PAGE_MAIN_BANNER  = 1;
    public static final int PAGE_MAIN_LIST    = 2;
}
