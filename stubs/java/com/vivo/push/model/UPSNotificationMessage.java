// Stand-in for the vivo push SDK (not served): a notification message; only its type is used by the app.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
