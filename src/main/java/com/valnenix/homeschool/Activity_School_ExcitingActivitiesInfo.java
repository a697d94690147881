package com.valnenix.homeschool;

/**
 * 活动详情 (校方): shows the `content` extra (HTML) in a WebView; the screen is Activity_Family_NoticeDeclareInfo's.
 */
public class Activity_School_ExcitingActivitiesInfo extends Activity_Family_NoticeDeclareInfo {
}
