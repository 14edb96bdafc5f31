/*
 * Receives customer pushes, which NotificationBuilder.showCustomer passes here instead of posting
 * a notification.
 */
package com.lorrerex.push.common.base;

import com.lorrerex.push.core.model.CustomerInfo;

public interface PushListener {
    void onCustomerMessage(CustomerInfo customerInfo);
}
