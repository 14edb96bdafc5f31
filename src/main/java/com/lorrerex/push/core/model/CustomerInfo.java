/*
 * Customer-push content handed to PushListener; intent holds the already parsed Intent, or null.
 */
package com.lorrerex.push.core.model;

import android.content.Intent;

public class CustomerInfo {
    public String title;
    public String content;
    public Integer actionType;
    public String url;
    public String activityName;
    public Intent intent;
}
